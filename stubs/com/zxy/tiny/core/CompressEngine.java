// Stand-in for Tiny's CompressEngine (com.zxy.tiny.core), which no registry here serves: what a
// compress call was handed, and which kind of source that is.
package com.zxy.tiny.core;

/**
 * Only holds the source here; Tiny's engine goes on from it with asFile() or asBitmap() to
 * compress.
 */
public class CompressEngine {
    public enum SourceType {
        FILE_ARRAY, BITMAP_ARRAY, URI_ARRAY, RES_ID_ARRAY
    }

    public final Object source;
    public final SourceType sourceType;

    public CompressEngine(Object source, SourceType sourceType) {
        this.source = source;
        this.sourceType = sourceType;
    }
}
