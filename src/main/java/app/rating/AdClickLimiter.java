/*
 * Reports whether an ad click is still allowed, using a per-time-string counter kept in shared
 * data under a key built from the formatted current time plus "_limitadclick".
 */
package app.rating;

import app.common.KeyBuilder;
import app.compress.util.CompressUtils;
import app.storage.pictures.TimeFormatUtils;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseApplication;

public class AdClickLimiter {
    public static boolean isAdClickAllowed() {
        String formatTime = TimeFormatUtils.formatTime(System.currentTimeMillis());
        String key = KeyBuilder.buildKey(formatTime, "_limitadclick");
        int clickCount = ((Integer) CompressUtils.getSharedData(BaseApplication.getContext(), key, 0)).intValue();
        // The count is only read here; a stored 5 still allows a click, and 6 or more blocks it.
        return clickCount <= 5;
    }
}
