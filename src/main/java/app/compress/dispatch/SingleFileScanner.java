/*
 * Scans one file into the media store with its given MIME type once the shared CompressUtils
 * connection connects, then disconnects that same connection when the scan completes, so that
 * connection must be stored in CompressUtils.mediaScanner.
 */
package app.compress.dispatch;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.compress.util.CompressUtils;

/**
 * 单个文件的媒体扫描回调。
 *
 */
public final class SingleFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public final String path;
    public final String mimeType;

    public SingleFileScanner(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override public void onMediaScannerConnected() {
        CompressUtils.mediaScanner.scanFile(path, mimeType);
    }

    @Override public void onScanCompleted(String path, Uri uri) {
        CompressUtils.mediaScanner.disconnect();
    }
}
