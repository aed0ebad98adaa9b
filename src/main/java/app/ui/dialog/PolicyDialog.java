/*
 * The layout is inflated and the three views are looked up only in onCreate, which runs when the
 * dialog is first shown. Until then the public fields are null, so any wiring of them has to
 * follow show().
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import photo.compress.video.compressor.imagecompress.videocompress.R;

/**
 * The privacy prompt: the two links and the agree button, whose listeners PrivaceManager sets once
 * the dialog is shown. It cannot be cancelled, so it stays until the user agrees.
 */
public class PolicyDialog extends Dialog {
    public TextView agreementLink;
    public TextView privacyLink;
    public TextView agreeButton;

    public PolicyDialog(Context context) {
        super(context, R.style.CustomDialog);
        // With cancelable false, neither the back key nor a touch outside closes the dialog; only
        // code can dismiss it.
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_policy);
        agreementLink = findViewById(R.id.tv_agreement);
        privacyLink = findViewById(R.id.tv_privacy);
        agreeButton = findViewById(R.id.tv_agree);
    }
}
