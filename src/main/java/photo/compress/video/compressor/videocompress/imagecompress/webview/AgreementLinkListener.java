/*
 * Click handler that PrivaceManager puts on the prompt's user-agreement link; each click starts a
 * new BasicWebActivity with a fixed page address and title, from the activity it was built with.
 */
package photo.compress.video.compressor.videocompress.imagecompress.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class AgreementLinkListener implements View.OnClickListener {
    public final Activity activity;

    public AgreementLinkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens BasicWebActivity; "url" and "title" are the extra keys that activity reads in
        // loadWebPage.
        Intent intent = new Intent(this.activity, BasicWebActivity.class);
        intent.putExtra("url", "https://storage.example/appconfig/xy.html");
        intent.putExtra("title", "用户协议");
        this.activity.startActivity(intent);
    }
}
