/*
 * A bare holder whose fields start null; nothing here checks that source and sourceType agree.
 */
package imagekit.compress.engine.core;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.core.CompressEngine;

/**
 * One compress call: the source, what kind of source it is, and the options to apply.
 */
public class CompressParams {
    public Object source;
    public CompressEngine.SourceType sourceType;
    public Tiny.FileCompressOptions options;
}
