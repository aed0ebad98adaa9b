// Stand-in for the Tiny image-compression library (com.zxy.tiny), which no registry here serves:
// only the members this app calls, written from its callers.
package com.zxy.tiny;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.zxy.tiny.core.CompressEngine;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Tiny {
    private static Tiny instance;

    private Application application;
    private volatile boolean cancel;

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
     * The picture files at these paths, as a file-array source.
     */
    public CompressEngine source(List<String> paths) {
        File[] files = new File[paths.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(paths.get(i));
        }
        return new CompressEngine(files, CompressEngine.SourceType.FILE_ARRAY);
    }

    /**
     * Asks the running batch to stop before its next picture.
     */
    public void cancel() {
        cancel = true;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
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

    /**
     * Options for writing picture files: JPEG/WEBP quality (0-100), a target size in KB (0 means
     * none), the output format (null means JPEG) and folder, whether to keep the full resolution,
     * to delete or replace the source, and to copy its EXIF data; files of ignoreBy KB or less are
     * left alone by the caller.
     */
    public static class FileCompressOptions extends BitmapCompressOptions {
        public int quality = 80;
        public int size;
        public int ignoreBy;
        public Bitmap.CompressFormat compressFormat;
        public String outFilePath;
        public boolean isKeepSampling;
        public boolean isDeleteOldFile;
        public boolean isReplaceOldFile;
        public boolean isKeepExif;
    }
}
