/*
 * Second leg of the error progress animation: when the bar reaches its first target, it animates
 * on to 100 over 3.5 seconds and then ends loading with false.
 */
package app.webview.client;

import photo.compress.video.compressor.videocompress.imagecompress.webview.BasicWebActivity;
import photo.compress.video.compressor.videocompress.imagecompress.webview.HProgressBarLoading;

public class ProgressEndCallback implements HProgressBarLoading.ProgressEndListener {

    public final BasicWebActivity activity;

    public ProgressEndCallback(BasicWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.progressBar.animateProgress(100, 3500L, new HProgressBarLoading.ProgressEndListener() {
            @Override
            public void onFinished() {
                // False here, while ProgressWebChromeClient's normal completion passes true.
                BasicWebActivity.finishLoading(activity, false);
            }
        });
    }
}
