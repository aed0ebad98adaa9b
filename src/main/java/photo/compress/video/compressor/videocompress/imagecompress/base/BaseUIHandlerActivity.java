/*
 * Base activity that joins a main-thread message receiver with loading and showing interstitial,
 * native and native banner ads. onCreate wraps messageCallback in uiThreadHandler. sendUiMessage,
 * obtainUiMessage and postRunnable look up the real Handler in HandlerRegistry by that receiver's
 * callback, and give up when none is registered. Incoming messages go from messageCallback to
 * dispatchMessage and then to the receiver's onEvent. onDestroy destroys the interstitial and
 * calls unregisterHandler, which the worker subclass also calls for its own target. Interstitials
 * reload after each dismissal and count clicks in shared data, while native ads fill a container
 * from an inflated layout once loaded.
 */
package photo.compress.video.compressor.videocompress.imagecompress.base;

import app.rating.handler.MainThreadReceiver;
import app.rating.handler.MessageHandler;
import app.rating.handler.Notifiable;
import app.rating.handler.WeakHandler;
import app.rating.handler.HandlerRegistry;
import app.rating.AdClickLimiter;
import app.common.KeyBuilder;
import app.compress.util.CompressUtils;
import app.storage.pictures.TimeFormatUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class BaseUIHandlerActivity extends AppCompatActivity implements Notifiable {

    /**
     * Null until a loadInterstitialAd call gets past AdClickLimiter; afterwards it holds the
     * newest ad, which onDestroy destroys.
     */
    public InterstitialAd interstitialAd;

    /**
     * Created during field initialization, so it already exists when onCreate hands it to the
     * receiver; every message goes on to dispatchMessage.
     */
    public MessageHandler messageCallback = new MessageHandler() {

        @Override
        public void handleMessage(Message msg) {
            dispatchMessage(msg);
        }
    };

    /**
     * Null until onCreate; sendUiMessage, obtainUiMessage, postRunnable and onDestroy dereference
     * it unchecked, so calling them earlier throws NullPointerException.
     */
    public MainThreadReceiver uiThreadHandler;

    /**
     * Sends a message that carries only what. If the receiver has no callback, or the registry has
     * no handler for it, the message is dropped without notice.
     */
    public void sendUiMessage(int what) {
        if (this.uiThreadHandler.handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.uiThreadHandler.handler);
            if (handler != null) {
                handler.obtainMessage(what).sendToTarget();
            }
        }
    }

    /**
     * Returns an unsent message bound to the registered handler, so the caller can fill arg or obj
     * before sending. It returns null wherever sendUiMessage would drop its message, so callers
     * must check for null.
     */
    public Message obtainUiMessage(int what) {
        if (this.uiThreadHandler.handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.uiThreadHandler.handler);
            if (handler != null) {
                return handler.obtainMessage(what);
            }
        }
        return null;
    }

    /**
     * Only signals the receiver through onEvent; msg itself is not forwarded, so its what, arg and
     * obj never reach the receiver from here.
     */
    public void dispatchMessage(Message msg) {
        this.uiThreadHandler.onEvent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate returns, so the receiver exists before a subclass's onCreate
        // body runs after its own super call.
        this.uiThreadHandler = new MainThreadReceiver(this.messageCallback, true);
    }

    /**
     * The same test as canShowInterstitial, applied to the field: an ad exists, has finished
     * loading and has not been invalidated.
     */
    public boolean isInterstitialReady() {
        return this.interstitialAd != null && this.interstitialAd.isAdLoaded() && !this.interstitialAd.isAdInvalidated();
    }

    /**
     * Returns true only when show ran without throwing. A null, unloaded or invalidated ad, or any
     * exception, yields false, and the exception is swallowed.
     */
    public boolean showInterstitialAd() {
        try {
            if (canShowInterstitial(this.interstitialAd)) {
                this.interstitialAd.show();
                return true;
            }
        } catch (Throwable th) {
        }
        return false;
    }

    /**
     * Order of teardown: framework destroy, then the interstitial, then the registry entry for the
     * UI receiver's callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        unregisterHandler(this.uiThreadHandler.handler);
    }

    /**
     * Unregisters the handler kept for the callback, clears its reference and quits a worker
     * looper.
     */
    public void unregisterHandler(MessageHandler callback) {
        // A null callback leaves the registry untouched.
        if (callback != null) {
            // Unregister this activity's handler and release its callback
            HandlerRegistry registry = HandlerRegistry.getInstance();
            Hashtable hashtable = registry.handlers;
            if (hashtable != null) {
                // Entries are keyed by the decimal string of the callback's hashCode; lookup and
                // removal build the same key.
                WeakHandler weakHandler = (WeakHandler) hashtable.get("" + callback.hashCode());
                if (weakHandler != null) {
                    weakHandler.removeCallbacks(null);
                    // Clearing the soft reference and nulling the field stop the handler from
                    // reaching the callback, which as an inner class holds the activity.
                    SoftReference<MessageHandler> reference = weakHandler.listenerRef;
                    if (reference != null) {
                        reference.clear();
                        weakHandler.listenerRef = null;
                    }
                    // The main looper is never quit; any other looper is quit, which ends its
                    // thread's loop.
                    if (weakHandler.getLooper() != Looper.getMainLooper()) {
                        weakHandler.getLooper().quit();
                    }
                }
                // Removal runs even when no handler was found, so after any non-null call the key
                // is gone whenever the table exists.
                registry.handlers.remove("" + callback.hashCode());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Queues the runnable on the looper of the handler registered for the UI receiver; like
     * sendUiMessage, it is dropped silently when no handler is registered.
     */
    public void postRunnable(Runnable runnable) {
        if (this.uiThreadHandler.handler != null) {
            Handler handler = HandlerRegistry.getInstance().lookup(this.uiThreadHandler.handler);
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }

    /**
     * Null-safe readiness check, so showInterstitialAd only calls show for an ad that is loaded
     * and still valid.
     */
    public boolean canShowInterstitial(InterstitialAd ad) {
        return ad != null && ad.isAdLoaded() && !ad.isAdInvalidated();
    }

    /**
     * When AdClickLimiter refuses, nothing changes and any existing interstitial is kept.
     * Otherwise a new ad is created for unitId, given its listener and loaded. Exceptions anywhere
     * are swallowed.
     */
    public void loadInterstitialAd(final String unitId) {
        try {
            if (!AdClickLimiter.isAdClickAllowed()) {
                return;
            }
            // Each call destroys and replaces interstitialAd, so the listener below always belongs
            // to the newest ad.
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
            }
            this.interstitialAd = new InterstitialAd(this, unitId);
            this.interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The subclass hook runs first, then the same unit is requested again. If the
                    // limiter refuses that request, the dismissed ad remains in interstitialAd.
                    onAdDismissed();
                    loadInterstitialAd(unitId);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Failures are only logged and no retry is scheduled, so the ad stays unloaded
                    // until loadInterstitialAd is called again.
                    Log.e("facebook", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("facebook", "Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("facebook", "Interstitial ad clicked!");
                    // Today's count, which AdClickLimiter reads before creating another ad.
                    String key = KeyBuilder.buildKey(TimeFormatUtils.formatTime(System.currentTimeMillis()), "_limitadclick");
                    // Reads the stored count, defaulting to 0 for a new key, and writes count + 1:
                    // a stored 2 becomes 3. The cast expects an Integer stored under the key.
                    int count = ((Integer) CompressUtils.getSharedData(BaseUIHandlerActivity.this, key, Integer.valueOf(0))).intValue();
                    CompressUtils.putSharedData(BaseUIHandlerActivity.this, key, Integer.valueOf(count + 1));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("facebook", "Interstitial ad impression logged!");
                }
            });
            // loadAd is asynchronous; readiness is reported only through onAdLoaded, so
            // isInterstitialReady is still false right after this call.
            this.interstitialAd.loadAd();
        } catch (Throwable th) {
        }
    }

    /**
     * Empty hook, called from the dismissal listener before the reload; subclasses can override it
     * to react when an interstitial closes.
     */
    public void onAdDismissed() {
    }

    /**
     * With rootView non-null, the container and the ad-choices view are looked up inside it,
     * otherwise in the activity layout. A missing required view throws and is caught here,
     * possibly after the ad view was already added.
     */
    public void populateNativeAd(NativeAd ad, View rootView, int container_id, int banner_id) {
        try {
            // Detaches the ad from any views of an earlier population before new ones are
            // registered.
            ad.unregisterView();
            NativeAdLayout adLayout = null;
            if (rootView != null) {
                adLayout = rootView.findViewById(container_id);

            } else {
                adLayout = findViewById(container_id);
            }
            adLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            // Add the Audience Network ad to the native ad view
            View adView = inflater.inflate(banner_id, null, false);
            // Each call adds one more ad view; views from earlier calls stay in the container.
            adLayout.addView(adView);
            LinearLayout adChoicesContainer = null;
            if (rootView == null) {
                adChoicesContainer = findViewById(R.id.ad_choices_container);
            } else {
                adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
            }
            // Create the AdOptionsView
            AdOptionsView adOptionsView = new AdOptionsView(this, ad, adLayout);
            // Emptied before adding, so repeated calls keep a single options view, at index 0.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // The social context view, sponsored label, title and button are required; a null one
            // throws, and registration for interaction is then skipped.
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // Without a call to action the button becomes INVISIBLE rather than GONE, so it still
            // takes up its space.
            int visibility = ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE;


            nativeAdCallToAction.setVisibility(visibility);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            // We create a list of clickable views

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdTitle);
            nativeAdTitle.setText(ad.getAdvertiserName());
            // The body view is optional: when the layout lacks it, its text is skipped and it is
            // left out of the clickable list.
            if (nativeAdBody != null) {
                nativeAdBody.setText(ad.getAdBodyText());
                clickableViews.add(nativeAdBody);
            }
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            // Registering a touch to the native ad which would trigger a click
            if (nativeAdMedia != null) {
                ad.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            } else {
                ad.registerViewForInteraction(
                        adView,
                        nativeAdIcon,
                        clickableViews);
            }
        } catch (Throwable e) {
            Log.e("facebook", e.getMessage());
        }
    }

    /**
     * Attaches a listener to a caller-created ad and starts loading; a null ad returns at once.
     * Population happens only after a successful load, and only when both resource ids are
     * positive.
     */
    public void loadNativeAd(final NativeAd nativeAd, final View rootView, final int container_id, final int banner_id) {
        if (nativeAd == null) {
            return;
        }
        try {
            nativeAd.setAdListener(new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Errors are only logged; nothing is populated or retried.
                    Log.d("facebook", "fb error:" + adError);
                    Log.d("facebook", "fb fail , load admob  buchong");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("facebook", "fb ad success load:");


                    // Example: container_id 0 with a valid banner_id skips populateNativeAd, so
                    // the ad loads but is never shown here.
                    if (container_id > 0 && banner_id > 0) {
                        populateNativeAd(nativeAd, rootView, container_id, banner_id);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("facebook", "fb ad click:");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("facebook", "onLoggingImpression");
                }
            });
            nativeAd.loadAd();
        } catch (Throwable th) {
        }
    }

    /**
     * Unlike loadNativeAd, this creates the NativeBannerAd from context and unitId and populates
     * it after every successful load without checking the ids. Exceptions while creating or
     * loading the ad are swallowed.
     */
    public void loadNativeBannerAd(Context context, final View rootView, String unitId, final int container_id, final int banner_id) {
        try {
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, unitId);
            nativeBannerAd.setAdListener(new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Identity check, so the log line appears only for this listener's own ad
                    // object.
                    if (nativeBannerAd == ad) {
                        Log.d("facebook", "onMediaDownloaded");
                    }

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d("facebook", "error = " + adError.getErrorMessage());

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("facebook", "fb ad success load:");
                    // Passes the captured ad rather than the callback argument, so the populated
                    // object is the one this method created.
                    populateNativeBannerAd(nativeBannerAd, rootView, container_id,banner_id);


                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("facebook", "fb ad click:");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.d("facebook", "onLoggingImpression");
                }
            });
            nativeBannerAd.loadAd();
        } catch (Throwable th) {
        }
    }

    /**
     * Follows populateNativeAd with two differences: the layout is inflated with adLayout as
     * parent (attach false), so its root layout params apply, and interaction is always registered
     * without a MediaView, even if the layout has one.
     */
    public void populateNativeBannerAd(NativeBannerAd ad, View rootView, int container_id, int banner_id) {
        try {
            ad.unregisterView();
            NativeAdLayout adLayout = null;
            if (rootView != null) {
                adLayout = rootView.findViewById(container_id);

            } else {
                adLayout = findViewById(container_id);
            }
            adLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            // Add the Audience Network ad to the native ad view
            View adView = inflater.inflate(banner_id, adLayout, false);
            adLayout.addView(adView);
            LinearLayout adChoicesContainer = null;
            if (rootView == null) {
                adChoicesContainer = findViewById(R.id.ad_choices_container);
            } else {
                adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
            }
            // Create the AdOptionsView
            AdOptionsView adOptionsView = new AdOptionsView(this, ad, adLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // The social context view, sponsored label, title and button must exist in the layout;
            // the body is optional, as in populateNativeAd.
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            int visibility = ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE;


            nativeAdCallToAction.setVisibility(visibility);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            // We create a list of clickable views

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdTitle);
            nativeAdTitle.setText(ad.getAdvertiserName());
            if (nativeAdBody != null) {
                nativeAdBody.setText(ad.getAdBodyText());
                clickableViews.add(nativeAdBody);
            }
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            // Registering a touch to the native ad which would trigger a click
            ad.registerViewForInteraction(
                    adView,
                    nativeAdIcon,
                    clickableViews);
        } catch (Throwable e) {
            // Any failure ends population here; an ad view already added above stays in adLayout.
            Log.e("facebook", e.getMessage());
        }
    }

}
