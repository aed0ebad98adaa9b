/*
 * Delivers one compression outcome to the callback held by a CompressRequest, as a Runnable so it
 * can be handed to whatever thread should run it. run checks the callback's type through an
 * instanceof chain and unpacks result into that callback's arguments: Bitmap, Bitmap[],
 * CompressResult or BatchCompressResult. When result is null or of another type, the callback gets
 * a failure carrying the throwable given here. A null callback means nothing is delivered.
 */
package app.compress.dispatch;

import android.graphics.Bitmap;

import app.compress.callback.BitmapArrayCallback;
import app.compress.callback.BitmapCallback;
import app.compress.callback.BitmapFileCallback;
import app.compress.callback.BitmapListCallback;
import app.compress.callback.CompressRequest;
import app.compress.callback.FileCallback;
import app.compress.callback.FileListCallback;

import com.zxy.tiny.common.BatchCompressResult;
import com.zxy.tiny.common.CompressResult;

import java.util.ArrayList;

/**
 * 结果分发
 *
 */
public final class ResultDispatcher implements Runnable {
    public final CompressRequest request;
    /**
     * Must match the callback type, as Bitmap, Bitmap[], CompressResult or BatchCompressResult;
     * any other value is reported to the callback as a failure.
     */
    public final Object result;
    /**
     * Passed on only in the failure branches; results that carry their own throwable report that
     * one instead.
     */
    public final Throwable throwable;

    public ResultDispatcher(CompressRequest request, Object result, Throwable throwable) {
        this.request = request;
        this.result = result;
        this.throwable = throwable;
    }

    @Override public void run() {
        if (request.callback != null) {
            CompressRequest request = this.request;
            Object result = this.result;
            Throwable throwable = this.throwable;
            // Only the first matching branch runs, so a callback implementing several of these
            // interfaces is served as the earliest one listed.
            if (request.callback instanceof BitmapCallback) {
                if (result != null && result instanceof Bitmap) {
                    ((BitmapCallback) request.callback).onResult(true, (Bitmap) result, null);
                } else {
                    ((BitmapCallback) request.callback).onResult(false, null, throwable);
                }
            } else if (request.callback instanceof BitmapArrayCallback) {
                if (result != null && result instanceof Bitmap[]) {
                    ((BitmapArrayCallback) request.callback).onResult(true, (Bitmap[]) result, null);
                } else {
                    ((BitmapArrayCallback) request.callback).onResult(false, null, throwable);
                }
            } else if (request.callback instanceof FileCallback) {
                // The success flag and throwable come from the CompressResult itself, so a failed
                // compression still arrives through this branch rather than the else branch.
                if (result != null && result instanceof CompressResult) {
                    ((FileCallback) request.callback)
                            .onResult(
                                    ((CompressResult) result).success,
                                    ((CompressResult) result).outfile,
                                    ((CompressResult) result).throwable);
                } else {
                    ((FileCallback) request.callback).onResult(false, null, throwable);
                }
            } else if (request.callback instanceof BitmapFileCallback) {
                if (result != null && result instanceof CompressResult) {
                    ((BitmapFileCallback) request.callback)
                            .onResult(
                                    ((CompressResult) result).success,
                                    ((CompressResult) result).bitmap,
                                    ((CompressResult) result).outfile,
                                    ((CompressResult) result).throwable);
                } else {
                    ((BitmapFileCallback) request.callback).onResult(false, null, null, throwable);
                }
            } else if (request.callback instanceof FileListCallback) {
                // A batch whose results array is null is reported as a failure with the
                // constructor's throwable.
                if (result != null && result instanceof BatchCompressResult
                        && ((BatchCompressResult) result).results != null) {
                    ArrayList<String> outputList = new ArrayList<String>();
                    for (CompressResult res : ((BatchCompressResult) result).results) {
                        // Only successful outputs are kept, so the list can be shorter than the
                        // batch and its positions need not match the inputs; for example, three
                        // results with the second failed give two paths.
                        if (res.success) {
                            outputList.add(res.outfile);
                        }
                    }
                    ((FileListCallback) request.callback)
                            .onResult(((BatchCompressResult) result).success, outputList, ((BatchCompressResult) result).throwable);
                } else {
                    ((FileListCallback) request.callback).onResult(false, null, throwable);
                }
            } else if (request.callback instanceof BitmapListCallback) {
                if (result != null && result instanceof BatchCompressResult && ((BatchCompressResult) result).results != null) {
                    // Both arrays keep the batch's length and order, with null slots for null
                    // results, so index i refers to the i-th input; for example, results [r0,
                    // null, r2] give bitmaps [r0.bitmap, null, r2.bitmap].
                    Bitmap[] bitmaps = new Bitmap[((BatchCompressResult) result).results.length];
                    String[] outputList = new String[((BatchCompressResult) result).results.length];
                    for (int i = 0; i < ((BatchCompressResult) result).results.length; i++) {
                        CompressResult res = ((BatchCompressResult) result).results[i];
                        bitmaps[i] = res == null ? null : res.bitmap;
                        outputList[i] = res == null ? null : res.outfile;
                    }

                    ((BitmapListCallback) request.callback)
                            .onResult(((BatchCompressResult) result).success, bitmaps, outputList, ((BatchCompressResult) result).throwable);
                } else {
                    ((BitmapListCallback) request.callback).onResult(false, null, null, throwable);
                }
            }
        }
    }
}
