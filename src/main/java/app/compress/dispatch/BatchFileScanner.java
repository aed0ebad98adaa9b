package app.compress.dispatch;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;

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
     * Uses a separate connection with no listener, so the shared one, which scans nothing, is
     * disconnected at once. Paths and mimeTypes pair by index.
     */
    @Override public void onMediaScannerConnected() {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        CompressUtils.mediaScanner.disconnect();
    }

    /**
     * Disconnects the shared CompressUtils connection.
     */
    @Override public void onScanCompleted(String path, Uri uri) {
        CompressUtils.mediaScanner.disconnect();
    }

    /**
     * Scans the files into the media store on the shared CompressUtils connection, each with the
     * MIME type of its extension.
     */
    public static void scan(Context context, ArrayList<String> paths) {
        String[] mimeTypes = new String[paths.size()];
        for (int i = 0; i < mimeTypes.length; i++) {
            mimeTypes[i] = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(paths.get(i)));
        }
        CompressUtils.mediaScanner = new MediaScannerConnection(context,
                new BatchFileScanner(context, paths.toArray(new String[0]), mimeTypes));
        CompressUtils.mediaScanner.connect();
    }
}
