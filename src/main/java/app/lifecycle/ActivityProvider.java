/*
 * Keeps a weak reference to the activity most recently created or resumed, and clears it when that
 * activity is destroyed. It gets events only once it is registered as the application's lifecycle
 * callbacks. Holder.INSTANCE is the shared instance, made when Holder is first used.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the top activity through the application's lifecycle callbacks.
 */
public class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so a finished activity can still be collected; get then returns null.
     */
    public WeakReference<Activity> topActivity;

    public static class Holder {
        public static final ActivityProvider INSTANCE = new ActivityProvider();
    }

    /**
     * Null before any activity was created and after the tracked one was destroyed.
     */
    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming also sets the top, so going back to an earlier activity tracks it again.
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity: destroying an activity that is no longer on top, such as A after B
        // has resumed, leaves B tracked.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }
}
