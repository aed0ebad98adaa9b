/*
 * Maps the WebView's load progress onto the activity's progress bar. Below 80 the bar follows the
 * value directly; from 80 on, a single 3-second animation to 100 is started that ends loading with
 * true. activity.finishAnimating is shared state that marks that animation as running.
 */
package app.webview.client;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import photo.compress.video.compressor.videocompress.imagecompress.webview.BasicWebActivity;
import photo.compress.video.compressor.videocompress.imagecompress.webview.HProgressBarLoading;

public class ProgressWebChromeClient extends WebChromeClient {

    public final BasicWebActivity activity;

    public ProgressWebChromeClient(BasicWebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (View.INVISIBLE == activity.progressBar.getVisibility()) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        // Reports keep arriving after 80, for example 85 and then 100; the flag lets only the
        // first of them start the animation.
        if (newProgress >= 80) {
            // the final animation is already running
            if (activity.finishAnimating) {
                return;
            }
            activity.progressBar.animateProgress(100, 3000L, new HProgressBarLoading.ProgressEndListener() {
                @Override
                public void onFinished() {
                    BasicWebActivity.finishLoading(activity, true);
                    // Cleared only after finishLoading, so a later load can run the final
                    // animation again.
                    activity.finishAnimating = false;
                }
            });
            activity.finishAnimating = true;
        } else {
            activity.progressBar.setNormalProgress(newProgress);
        }
    }
}
