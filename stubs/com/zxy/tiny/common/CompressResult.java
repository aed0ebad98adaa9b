// Stand-in for Tiny's CompressResult (com.zxy.tiny.common), which no registry here serves: the
// outcome of compressing one picture.
package com.zxy.tiny.common;

import android.graphics.Bitmap;

public class CompressResult {
    public boolean success;
    public String outfile;
    public Bitmap bitmap;
    public Throwable throwable;
}
