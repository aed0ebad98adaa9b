/*
 * Each uri is turned into a file first, and then the whole batch is handed to FileSourceTask.
 * Naming, cancellation and the replace and delete rules are therefore the same as for files.
 */
package imagekit.compress.engine.task;

import android.net.Uri;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.BatchCompressResult;

import java.io.File;
import java.util.concurrent.Callable;

import app.compress.util.CompressUtils;

/**
 * Compresses the pictures behind content or file uris as the files they stand for; a uri with no
 * file path gets a failed result.
 */
public class UriSourceTask implements Callable<BatchCompressResult> {
    public final Tiny.FileCompressOptions options;
    public final boolean withBitmap;
    public final Uri[] uris;

    public UriSourceTask(Tiny.FileCompressOptions options, boolean withBitmap, Uri[] uris) {
        this.options = options;
        this.withBitmap = withBitmap;
        this.uris = uris;
    }

    @Override
    public BatchCompressResult call() {
        File[] files = new File[uris.length];
        for (int i = 0; i < uris.length; i++) {
            String path = CompressUtils.getRealPathFromUri(uris[i]);
            // A null entry keeps the indexes aligned with uris; FileSourceTask throws on it and
            // records that entry as failed.
            files[i] = path == null ? null : new File(path);
        }
        // Every path is resolved before any compression starts; cancellation is checked only
        // inside the delegated loop.
        return new FileSourceTask(options, withBitmap, files).call();
    }
}
