/*
 * Hides the activity's progress bar once an animation ends; start and repeat are ignored.
 */
package app.webview.client;

import android.view.View;
import android.view.animation.Animation;

import photo.compress.video.compressor.videocompress.imagecompress.webview.BasicWebActivity;

public class HideAnimationListener implements Animation.AnimationListener {

    public final BasicWebActivity activity;

    public HideAnimationListener(BasicWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE matches the visibility checks in the web clients, which show the bar again
        // when loading restarts.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
