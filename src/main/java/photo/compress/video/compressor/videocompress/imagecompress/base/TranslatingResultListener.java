/*
 * Couples the translating screen with the result edit dialog so the dialog's callback can reach
 * both; both references are final, fixed in the constructor and never checked for null.
 */
package photo.compress.video.compressor.videocompress.imagecompress.base;

import photo.compress.video.compressor.videocompress.imagecompress.videocompress.ResultEditDialog;

/**
 * The result dialog's callback on the translating screen: it holds the screen that shows the
 * result and the dialog that reports to it.
 */
public class TranslatingResultListener implements ResultEditDialog.ResultCallback {
    public final TranslatingManagerActivity activity;
    public final ResultEditDialog dialog;

    public TranslatingResultListener(TranslatingManagerActivity activity, ResultEditDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
