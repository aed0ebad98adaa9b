// Stand-in for the Tiny image-compression library (com.zxy.tiny), which no registry here serves:
// only the members this app calls, written from its callers.
package com.zxy.tiny;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import java.io.Serializable;

public class Tiny {
    private static Tiny instance;

    private Application application;

    public static synchronized Tiny getInstance() {
        if (instance == null) {
            instance = new Tiny();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Logs are on while the app is a debuggable build.
     */
    public boolean isDebug() {
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Decode and size options: the bitmap config, a center-crop target (width and height both
     * positive) and the longest-side baseline (0 means 1280).
     */
    public static class BitmapCompressOptions implements Serializable {
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        public int width;
        public int height;
        public int baseline;
    }
}
