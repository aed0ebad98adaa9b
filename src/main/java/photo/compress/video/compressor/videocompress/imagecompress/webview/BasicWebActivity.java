/*
 * Shows a web page whose address and optional title come from the launching intent's "url" and
 * "title" extras, with a thin progress bar on top and a tappable retry text for failed loads.
 * onCreate sets the layout and then calls loadWebPage, which reads the extras, looks up the three
 * views and attaches a progress chrome client and an error page client, both given this activity,
 * before loading. The static finishLoading sets the bar to 100, shows or hides the retry text, and
 * fades the bar out over one second. ReloadClickListener, attached by finishLoading, reloads the
 * page in place.
 */
package photo.compress.video.compressor.videocompress.imagecompress.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.TextView;

import app.webview.client.ErrorWebViewClient;
import app.webview.client.HideAnimationListener;
import app.webview.client.ProgressWebChromeClient;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;

public class BasicWebActivity extends BaseThreadHandlerActivity {
    /**
     * Retry text in the middle of the screen; finishLoading shows it only when loading failed, and
     * tapping it reloads.
     */
    public TextView badNetView;
    public boolean finishAnimating = false;
    /**
     * Top progress bar, set to 100 and then faded out by finishLoading.
     */
    public HProgressBarLoading progressBar;
    public String url;
    public WebView webView;

    /**
     * Holds the activity so the click can reach its views; finishLoading attaches a fresh one on
     * each call, replacing the previous listener.
     */
    public static class ReloadClickListener implements View.OnClickListener {
        public final BasicWebActivity activity;

        public ReloadClickListener(BasicWebActivity basicWebActivity) {
            this.activity = basicWebActivity;
        }

        @Override
        public void onClick(View view) {
            // The retry text is hidden and the page shown again before reloading; a new failure
            // hides the page and finishLoading shows the text again.
            this.activity.badNetView.setVisibility(View.INVISIBLE);
            this.activity.webView.setVisibility(View.VISIBLE);
            this.activity.webView.reload();
        }
    }

    /** Completes the progress bar, shows the retry text on failure and fades the bar out. */
    public static void finishLoading(BasicWebActivity basicWebActivity, boolean isSuccess) {
        basicWebActivity.progressBar.setNormalProgress(100);
        // INVISIBLE rather than GONE keeps the text's space in the layout, so the page area does
        // not shift when it appears.
        basicWebActivity.badNetView.setVisibility(isSuccess ? View.INVISIBLE : View.VISIBLE);
        basicWebActivity.badNetView.setOnClickListener(new ReloadClickListener(basicWebActivity));
        AnimationSet animationSet = new AnimationSet(basicWebActivity, null);
        // Fade runs from fully opaque to fully transparent.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new HideAnimationListener(basicWebActivity));
        basicWebActivity.progressBar.startAnimation(animationSet);
    }

    public void loadWebPage() {
        this.url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // The title is set only when it is non-empty and an action bar exists; otherwise the
        // default title stays.
        if (!(TextUtils.isEmpty(title) || getSupportActionBar() == null)) {
            getSupportActionBar().setTitle(title);
        }
        // With no address there is nothing to load, so the activity closes as cancelled before
        // any view is looked up.
        if (TextUtils.isEmpty(this.url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        this.webView = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.top_progress);
        this.badNetView = findViewById(R.id.tv_center_badnet);
        this.webView.getSettings().setDomStorageEnabled(false);
        this.webView.setWebChromeClient(new ProgressWebChromeClient(this));
        this.webView.setWebViewClient(new ErrorWebViewClient(this));
        this.webView.loadUrl(this.url);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before loadWebPage, because it looks the views up by id.
        setContentView(R.layout.activity_webview);
        loadWebPage();
    }
}
