/*
 * Writes every message at debug level under the fixed tag PictureLog, with no filtering.
 */
package vendor.app.storage.pictures.common.util.log;

import android.util.Log;

/**
 * Debug log of the picture and video entities.
 */
public final class PictureLog {
    public static void log(String msg) {
        Log.d("PictureLog", msg);
    }
}
