/*
 * Reports one compressed bitmap with its output file path, or error.
 */
package app.compress.callback;

import android.graphics.Bitmap;

public interface BitmapFileCallback {
    void onResult(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t);
}
