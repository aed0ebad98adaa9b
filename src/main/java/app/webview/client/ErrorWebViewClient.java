/*
 * Handles load failures for a BasicWebActivity's WebView. On a page error the WebView is hidden
 * and the activity's progress bar is shown and animated to 80. ProgressEndCallback then carries
 * the bar to 100 and ends loading with false. On an SSL error a dialog is shown whose two buttons
 * and back key all cancel the request through the handler, so the page does not load past the
 * failed certificate.
 */
package app.webview.client;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import photo.compress.video.compressor.videocompress.imagecompress.webview.BasicWebActivity;

public class ErrorWebViewClient extends WebViewClient {

    /**
     * This is the activity whose webView and progressBar fields this client drives.
     */
    public final BasicWebActivity activity;

    public ErrorWebViewClient(BasicWebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // INVISIBLE rather than GONE, so the WebView keeps its layout space while the progress bar
        // runs.
        activity.webView.setVisibility(View.INVISIBLE);
        if (View.INVISIBLE == activity.progressBar.getVisibility()) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        // The first leg runs to 80 over 3500 ms; the callback starts the second leg to 100.
        activity.progressBar.animateProgress(80, 3500L, new ProgressEndCallback(activity));
    }


    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("ssl error"); // 弹框内容
        android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the page is not shown over a certificate that failed its check
                handler.cancel();
            }
        };
        builder.setPositiveButton("Continue", okListener);
        android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        };
        builder.setNegativeButton("Cancel", cancelListener);
        // the back key cancels the request and closes the dialog
        android.content.DialogInterface.OnKeyListener keyListener = new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                // Only ACTION_UP is handled, so the down event passes through and the request is
                // cancelled once per press.
                if (event.getAction() == android.view.KeyEvent.ACTION_UP && keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    // 处理返回事件
                    handler.cancel();
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        };
        builder.setOnKeyListener(keyListener);
        builder.create().show();
    }

}
