// Stand-in for Tiny's BatchCompressResult (com.zxy.tiny.common), which no registry here serves:
// the outcomes of a batch, one per input in input order.
package com.zxy.tiny.common;

public class BatchCompressResult {
    public boolean success;
    public CompressResult[] results;
    public Throwable throwable;
}
