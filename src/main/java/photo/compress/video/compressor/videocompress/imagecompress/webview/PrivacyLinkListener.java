/*
 * Click handler PrivaceManager puts on the prompt's privacy-policy link; it starts
 * BasicWebActivity with its own fixed page address and title under the same "url" and "title" keys
 * as the agreement link.
 */
package photo.compress.video.compressor.videocompress.imagecompress.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class PrivacyLinkListener implements View.OnClickListener {
    public final Activity activity;

    public PrivacyLinkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Same as the other link handler but for its own page; BasicWebActivity closes itself if
        // "url" is empty.
        Intent intent = new Intent(this.activity, BasicWebActivity.class);
        intent.putExtra("url", "https://storage.example/appconfig/ys.html");
        intent.putExtra("title", "隐私保护政策");
        this.activity.startActivity(intent);
    }
}
