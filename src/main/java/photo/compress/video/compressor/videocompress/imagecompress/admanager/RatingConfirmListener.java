/*
 * On confirm, the star count is read from the dialog's rating bar and one of three paths is taken:
 * no star, five stars, or one to four stars. Five stars opens the app's store page, and lower
 * ratings show a thank-you toast. Both of those paths dismiss the dialog and store true under
 * star_finish through CompressUtils.putSharedData.
 */
package photo.compress.video.compressor.videocompress.imagecompress.admanager;

import app.compress.util.CompressUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import photo.compress.video.compressor.imagecompress.videocompress.R;

/**
 * Confirm-button handler for the rating dialog. It holds the dialog that contains the rating bar
 * and the activity that showed it.
 */
public final class RatingConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;

    public RatingConfirmListener(AlertDialog alertDialog, Activity activity) {
        this.dialog = alertDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The bar is looked up on every click, so the dialog must be showing and its layout must
        // contain R.id.ratingbar.
        SimpleRatingBar simpleRatingBar = this.dialog.findViewById(R.id.ratingbar);
        float rating = simpleRatingBar.getRating();
        // A rating of zero means no star was chosen. The bar shakes, the dialog stays open and
        // completion is not recorded.
        if (rating == 0.0f) {
            simpleRatingBar.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.shake_slow));
        } else {
            // Only an exact 5.0 counts; on a bar that allows half stars, 4.5 takes the toast path.
            if (rating == 5.0f) {
                // The dismiss listener is cleared first, so dismissing the dialog below does not
                // run it on the five-star path.
                this.dialog.setOnDismissListener(null);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URL is built from the running app's package name, so it opens the page for
                // whatever id is installed.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName()));
                // The store link is opened only if some app can handle it; startActivity would
                // otherwise throw ActivityNotFoundException.
                if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                    this.activity.startActivity(intent);
                }
            } else {
                Toast.makeText(this.activity, R.string.thank_star, Toast.LENGTH_SHORT).show();
            }
            // For ratings of one to four stars the dismiss listener is still set, so it runs when
            // the dialog closes here.
            this.dialog.dismiss();
            // Any nonzero rating marks the prompt as finished, after the dialog is dismissed.
            CompressUtils.putSharedData(this.activity, "star_finish", Boolean.valueOf(true));
        }
    }
}
