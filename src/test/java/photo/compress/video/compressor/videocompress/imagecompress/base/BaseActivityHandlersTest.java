/*
 * Robolectric tests that drive a WorkerScreen, built on BasePlayerActivity, through setup and
 * destroy to check two things: the daily cap on interstitial ad clicks, and the screen's pair of
 * handlers. One handler runs on the main looper and the other on a worker looper. WorkerScreen
 * overrides dispatchWorkerMessage to record each message code and the thread it ran on, so the
 * test can prove that sendWhat reaches the worker thread. HandlerRegistry.lookup resolves each
 * handler key to its WeakHandler, and after destroy both lookups return null and the worker thread
 * ends.
 */
package photo.compress.video.compressor.videocompress.imagecompress.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import app.rating.handler.HandlerRegistry;
import app.rating.handler.WeakHandler;
import photo.compress.video.compressor.imagecompress.videocompress.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityHandlersTest {

    /** A screen on the bases that records what reaches its worker handler. */
    public static class WorkerScreen extends BasePlayerActivity {
        /**
         * Message codes in arrival order; the tests read its size and first element.
         */
        final List<Integer> workerMessages = new ArrayList<>();
        /**
         * The thread that last ran dispatchWorkerMessage, compared with the worker looper's
         * thread.
         */
        Thread workerThread;

        @Override
        public void dispatchWorkerMessage(Message msg) {
            workerMessages.add(msg.what);
            workerThread = Thread.currentThread();
        }
    }

    /** Keeps the listener that the screen gives its interstitial, so that a test can click the ad. */
    @Implements(InterstitialAd.class)
    public static class ClickableInterstitial {
        /**
         * Static so the test can read it after the screen sets it; each new interstitial
         * overwrites it with its own listener.
         */
        static InterstitialAdListener listener;

        @Implementation
        protected void setAdListener(InterstitialAdListener adListener) {
            listener = adListener;
        }
    }

    @Test
    @Config(shadows = ClickableInterstitial.class, instrumentedPackages = "com.facebook.ads.InterstitialAd")
    public void afterSixAdClicksADayNoMoreInterstitialsAreCreated() {
        ActivityController<WorkerScreen> controller = Robolectric.buildActivity(WorkerScreen.class);
        // The theme is set on the built but not yet created activity, so it is in place before
        // setup runs onCreate.
        controller.get().setTheme(R.style.AppTheme);
        WorkerScreen screen = controller.setup().get();
        for (int i = 0; i < 6; i++) {
            // Each round starts from null, so the non-null check shows a new ad was built while
            // the click count is under the cap.
            screen.interstitialAd = null;
            screen.loadInterstitialAd("YOUR_PLACEMENT_ID");
            assertNotNull(screen.interstitialAd);
            // Fires a click through the listener the screen itself registered, so the screen
            // counts it as a real click; after six, the seventh load below leaves the field null.
            ClickableInterstitial.listener.onAdClicked(screen.interstitialAd);
        }
        screen.interstitialAd = null;
        screen.loadInterstitialAd("YOUR_PLACEMENT_ID");
        assertNull(screen.interstitialAd);
        controller.pause().stop().destroy();
    }

    @Test
    public void uiAndWorkerHandlersRunPostedWorkAndAreUnregisteredOnDestroy() throws Exception {
        ActivityController<WorkerScreen> controller = Robolectric.buildActivity(WorkerScreen.class);
        controller.get().setTheme(R.style.AppTheme);
        WorkerScreen screen = controller.setup().get();
        // Both handlers are looked up through the registry by their keys; the WeakHandler objects
        // are kept so their state can be checked after destroy.
        WeakHandler ui = HandlerRegistry.getInstance().lookup(screen.uiThreadHandler.handler);
        WeakHandler worker = HandlerRegistry.getInstance().lookup(screen.workerHandler.handler);
        assertEquals(Looper.getMainLooper(), ui.getLooper());
        assertTrue(worker.getLooper() != Looper.getMainLooper());

        // A one-element array lets the lambdas write a result the test can read.
        final boolean[] ran = new boolean[1];
        screen.postRunnable(() -> ran[0] = Looper.myLooper() == Looper.getMainLooper());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);

        screen.sendWhat(7);
        // Idling the worker looper makes the queued message run before the assertions below.
        shadowOf(worker.getLooper()).idle();
        assertEquals(1, screen.workerMessages.size());
        assertEquals(7, (int) screen.workerMessages.get(0));
        assertEquals(worker.getLooper().getThread(), screen.workerThread);

        // With no ad service the interstitial never loads: nothing to show, and the screen goes on.
        screen.loadInterstitialAd("YOUR_PLACEMENT_ID");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isInterstitialReady());
        assertFalse(screen.showInterstitialAd());

        controller.pause().stop().destroy();
        // Destroy removes both registry entries and clears each WeakHandler's listenerRef.
        assertNull(HandlerRegistry.getInstance().lookup(screen.uiThreadHandler.handler));
        assertNull(HandlerRegistry.getInstance().lookup(screen.workerHandler.handler));
        assertNull(ui.listenerRef);
        assertNull(worker.listenerRef);
        // The join waits up to five seconds so the isAlive check does not race the looper's
        // shutdown.
        worker.getLooper().getThread().join(5000);
        assertFalse(worker.getLooper().getThread().isAlive());
        // Later sends find no handler and are dropped.
        screen.sendWhat(8);
        // This runnable would set the flag to false, so the flag staying true shows the post was
        // dropped.
        screen.postRunnable(() -> ran[0] = false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
        // Still only the message with code 7.
        assertEquals(1, screen.workerMessages.size());
    }
}
