/*
 * Each resource's raw bytes are read through the application's Resources and passed to
 * FileSourceTask.compress with no source file. As a result, no EXIF data is copied and nothing is
 * deleted. A bad id or a resource that will not decode gives a failed result for that entry only.
 */
package imagekit.compress.engine.task;

import android.content.res.Resources;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.BatchCompressResult;
import com.zxy.tiny.common.CompressResult;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Compresses picture resources of the app, each named after its resource, into the options'
 * output folder.
 */
public class ResIdSourceTask implements Callable<BatchCompressResult> {
    public final Tiny.FileCompressOptions options;
    public final boolean withBitmap;
    public final int[] resIds;

    public ResIdSourceTask(Tiny.FileCompressOptions options, boolean withBitmap, int[] resIds) {
        this.options = options;
        this.withBitmap = withBitmap;
        this.resIds = resIds;
    }

    @Override
    public BatchCompressResult call() {
        ArrayList<CompressResult> results = new ArrayList<>();
        Resources resources = Tiny.getInstance().getApplication().getResources();
        // Cancellation is checked before each id, so a cancelled batch returns the results
        // gathered so far.
        for (int i = 0; i < resIds.length && !Tiny.getInstance().isCancel(); i++) {
            try {
                // Example: a resource entry named sample becomes sample.jpg for JPEG output; an
                // existing file with that name is overwritten.
                File outFile = new File(options.outFilePath,
                        resources.getResourceEntryName(resIds[i]) + FileSourceTask.extension(options));
                // openRawResource yields the stored bytes undecoded, and readBytes closes that
                // stream when done.
                results.add(FileSourceTask.compress(FileSourceTask.readBytes(resources.openRawResource(resIds[i])),
                        null, outFile, options, withBitmap));
            } catch (Throwable t) {
                results.add(FileSourceTask.failed(t));
            }
        }
        return FileSourceTask.batch(results);
    }
}
