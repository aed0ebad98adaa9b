/*
 * Builds and shows the rating prompt, and decides after each compression whether to show it. A
 * stored "star_finish" flag stops all further prompts, and a per-day counter in shared data limits
 * how often the prompt appears.
 */
package app.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.compress.util.CompressUtils;
import app.storage.pictures.TimeFormatUtils;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.admanager.RatingConfirmListener;

public class RatingDialogs {
    public static boolean isRatingFinished(Context context) {
        return ((Boolean) CompressUtils.getSharedData(context, "star_finish", false)).booleanValue();
    }

    public static void showRatingDialog(Activity activity) {
        String title = activity.getString(R.string.star_title);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.star_layout, null);
        // The positive button gets a null listener here and a real one after show(), so clicking
        // it does not auto-dismiss the dialog; RatingConfirmListener decides what happens.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(contentView).setPositiveButton(activity.getString(R.string.five_star), null).setNegativeButton(activity.getString(R.string.cancel), new DismissOnClickListener()).create();
        dialog.show();
        // getButton only returns the button once the dialog has been shown, so this must follow
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RatingConfirmListener(dialog, activity));
    }

    public static void showRatingAfterCompress(Activity activity) {
        if (!isRatingFinished(activity)) {
            // The key holds only the date, so the counter starts again each day.
            String formatTime = TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy/MM/dd");
            String key = formatTime + "compress_count";
            Log.d("vedit", key);
            // A missing key reads as 1. The first compression of the day sees 1 (no prompt, stores
            // 2), the second sees 2 (prompt, stores 3), so the prompt appears on every second
            // compression.
            int count = ((Integer) CompressUtils.getSharedData(activity, key, 1)).intValue();
            if (count % 2 == 0 && count != 0) {
                showRatingDialog(activity);
            }
            CompressUtils.putSharedData(activity, key, Integer.valueOf(count + 1));
        }
    }
}
