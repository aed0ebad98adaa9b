/*
 * Each call takes one timestamp and numbers its outputs by index. Saving goes through
 * FileSourceTask.save with no source file, so no EXIF data is copied and nothing is deleted.
 */
package imagekit.compress.engine.task;

import android.graphics.Bitmap;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.BatchCompressResult;
import com.zxy.tiny.common.CompressResult;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Writes bitmaps the caller holds into the options' output folder as new pictures; the bitmaps
 * stay the caller's.
 */
public class BitmapSourceTask implements Callable<BatchCompressResult> {
    public final Tiny.FileCompressOptions options;
    public final boolean withBitmap;
    public final Bitmap[] bitmaps;

    public BitmapSourceTask(Tiny.FileCompressOptions options, boolean withBitmap, Bitmap[] bitmaps) {
        this.options = options;
        this.withBitmap = withBitmap;
        this.bitmaps = bitmaps;
    }

    @Override
    public BatchCompressResult call() {
        ArrayList<CompressResult> results = new ArrayList<>();
        // One time serves the whole batch and the index keeps names apart, e.g. IMG_<time>_0.jpg
        // and IMG_<time>_1.jpg.
        long time = System.currentTimeMillis();
        // Cancellation is checked before each bitmap; a cancelled batch returns only the results
        // gathered so far.
        for (int i = 0; i < bitmaps.length && !Tiny.getInstance().isCancel(); i++) {
            try {
                // Unlike file sources, no free name is searched for, so an existing file with this
                // name is overwritten.
                File outFile = new File(options.outFilePath, "IMG_" + time + "_" + i + FileSourceTask.extension(options));
                // A failure on one bitmap is caught below and recorded as a failed result, and the
                // loop moves on to the next.
                results.add(FileSourceTask.save(bitmaps[i], null, outFile, options, withBitmap));
            } catch (Throwable t) {
                results.add(FileSourceTask.failed(t));
            }
        }
        return FileSourceTask.batch(results);
    }
}
