/*
 * Reports a compress of several bitmaps: success flag, bitmaps, or error.
 */
package app.compress.callback;

import android.graphics.Bitmap;

public interface BitmapArrayCallback {
    void onResult(boolean isSuccess, Bitmap[] bitmaps, Throwable t);
}
