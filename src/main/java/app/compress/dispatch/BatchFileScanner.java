package app.compress.dispatch;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.compress.util.CompressUtils;

public final class BatchFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public final Context context;
    public final String[] paths;
    public final String[] mimeTypes;

    public BatchFileScanner(Context context, String[] paths, String[] mimeTypes) {
        this.context = context;
        this.paths = paths;
        this.mimeTypes = mimeTypes;
    }

    /**
     * Uses a separate connection with no listener. Paths and mimeTypes pair by index.
     */
    @Override public void onMediaScannerConnected() {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }

    /**
     * Disconnects the shared CompressUtils connection.
     */
    @Override public void onScanCompleted(String path, Uri uri) {
        CompressUtils.mediaScanner.disconnect();
    }
}
