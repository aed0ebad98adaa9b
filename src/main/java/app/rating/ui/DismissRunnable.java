/*
 * Runnable that dismisses the listener's dialog and then closes its activity.
 */
package app.rating.ui;

import photo.compress.video.compressor.videocompress.imagecompress.base.TranslatingResultListener;

public class DismissRunnable implements Runnable {
    public final TranslatingResultListener host;

    public DismissRunnable(TranslatingResultListener host) {
        this.host = host;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The dialog is dismissed before the activity closes.
        this.host.dialog.dismiss();
        this.host.activity.closeActivity();
    }
}
