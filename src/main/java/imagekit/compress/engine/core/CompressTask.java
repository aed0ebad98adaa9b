/*
 * Wraps a Callable and its request so the work can be submitted as a Runnable, for example to the
 * shared executor.
 */
package imagekit.compress.engine.core;

import java.util.concurrent.Callable;

import app.compress.callback.CompressRequest;
import app.compress.util.CompressUtils;

/**
 * Runs one compress job and hands its result, or what it threw, to the request's callback on the
 * main thread.
 */
public class CompressTask<T> implements Runnable {
    public final Callable<T> task;
    public final CompressRequest<T> request;

    public CompressTask(Callable<T> task, CompressRequest<T> request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // A null throwable tells postResult that the call completed and its value is the
            // result.
            CompressUtils.postResult(task.call(), request, null);
        } catch (Throwable t) {
            // Catching Throwable rather than Exception also routes errors such as running out of
            // memory to the callback as a null result plus the throwable.
            CompressUtils.postResult(null, request, t);
        }
    }
}
