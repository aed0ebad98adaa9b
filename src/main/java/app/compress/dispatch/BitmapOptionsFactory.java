/*
 * Static decoding helpers. Bounds options read an image's size without its pixels, and decode
 * options are new on each call so that no settings carry over between decodes. getScreenSize reads
 * the display metrics of the app's Application, and normalizeConfig narrows any config to one of
 * two.
 */
package app.compress.dispatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.zxy.tiny.Tiny;

/**
 * Decode options and screen facts for the bitmap compress path.
 */
public final class BitmapOptionsFactory {

    /**
     * Fresh options for a full decode; the caller sets the config and the sample size.
     */
    public static BitmapFactory.Options createDecodeOptions() {
        return new BitmapFactory.Options();
    }

    /**
     * Options that only read the image bounds into outWidth/outHeight.
     */
    public static BitmapFactory.Options createBoundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    /**
     * The screen as (width, height) in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize() {
        DisplayMetrics metrics = Tiny.getInstance().getApplication().getResources().getDisplayMetrics();
        // The metrics follow the current orientation, so width and height swap when the screen
        // turns.
        return Pair.create(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * RGB_565 is kept; any other config, or none, decodes as ARGB_8888.
     */
    public static Bitmap.Config normalizeConfig(Bitmap.Config config) {
        // For example, ALPHA_8 or null both become ARGB_8888.
        return config == Bitmap.Config.RGB_565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }
}
