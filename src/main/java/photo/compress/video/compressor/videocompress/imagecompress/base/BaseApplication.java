/*
 * onCreate prepares the shared services in order before any activity starts. It sets the static
 * context, then the VM policy, then Hawk and Tiny, then the activity tracker, and finally loads
 * CompressInstance's cache.
 */
package photo.compress.video.compressor.videocompress.imagecompress.base;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.orhanobut.hawk.Hawk;
import com.zxy.tiny.Tiny;

import app.lifecycle.ActivityProvider;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

/**
 * The application: the shared context, Hawk storage, the Tiny compressor and the top-activity
 * tracker.
 */
public class BaseApplication extends Application {
    /**
     * Set once in onCreate; it is null before then, for example in a content provider created
     * ahead of the application's onCreate.
     */
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The screens hand file:// URIs to other apps, which the default policy refuses from SDK 24 on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Hawk.init(this).build();
        Tiny.getInstance().init(this);
        registerActivityLifecycleCallbacks(ActivityProvider.Holder.INSTANCE);
        CompressInstance.Instance.INSTANCE.instance.loadCache();
    }
}
