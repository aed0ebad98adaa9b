/*
 * Gatekeeper for the privacy prompt: a stored flag skips it; otherwise it builds the dialog and
 * attaches the agree and link handlers.
 */
package photo.compress.video.compressor.videocompress.imagecompress.webview;

import android.app.Activity;
import android.content.Context;

import app.ui.dialog.PolicyDialog;

/**
 * Shows the privacy prompt until the user agrees, which PolicyAgreeListener stores as "agree" in the
 * "policy_config" preferences; the links open their pages in BasicWebActivity.
 */
public class PrivaceManager {

    public static void showPolicy(Activity activity) {
        // A missing key reads as false, so the prompt appears on every call until the agree button
        // stores true; closing it any other way leaves the flag unset.
        if (activity.getSharedPreferences("policy_config", Context.MODE_PRIVATE).getBoolean("agree", false)) {
            return;
        }
        PolicyDialog dialog = new PolicyDialog(activity);
        dialog.show();
        dialog.agreeButton.setOnClickListener(new PolicyAgreeListener(dialog, activity));
        dialog.agreementLink.setOnClickListener(new AgreementLinkListener(activity));
        dialog.privacyLink.setOnClickListener(new PrivacyLinkListener(activity));
    }
}
