/*
 * Reports several compressed bitmaps with their output file paths, or error.
 */
package app.compress.callback;

import android.graphics.Bitmap;

public interface BitmapListCallback {
    void onResult(boolean isSuccess, Bitmap[] bitmaps, String[] outfiles, Throwable t);
}
