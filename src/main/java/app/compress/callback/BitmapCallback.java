/*
 * Reports a single bitmap compress: success flag, the bitmap, or error.
 */
package app.compress.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onResult(boolean isSuccess, Bitmap bitmap, Throwable t);
}
