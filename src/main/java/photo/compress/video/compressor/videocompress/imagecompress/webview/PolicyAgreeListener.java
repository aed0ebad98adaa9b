/*
 * Handler for the privacy prompt's agree button: it closes the dialog, then saves consent, so
 * later PrivaceManager.showPolicy calls return before building a dialog. Dismissal comes first, so
 * the prompt is gone before the preference write runs.
 */
package photo.compress.video.compressor.videocompress.imagecompress.webview;

import app.ui.dialog.PolicyDialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public final class PolicyAgreeListener implements View.OnClickListener {
    public final PolicyDialog dialog;
    public final Activity activity;

    public PolicyAgreeListener(PolicyDialog policyDialog, Activity activity) {
        this.dialog = policyDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // Agreeing stores "agree" = true in "policy_config"; commit() writes synchronously, so the
        // flag is saved before the handler returns.
        SharedPreferences.Editor edit = this.activity.getSharedPreferences("policy_config", Context.MODE_PRIVATE).edit();
        edit.putBoolean("agree", true);
        edit.commit();
    }
}
