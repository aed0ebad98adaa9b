/*
 * One worker thread is created when the class loads; queued tasks never overlap, so later ones
 * wait behind a long batch.
 */
package imagekit.compress.engine.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The engine's executor: compress tasks run on it one after another, off the main thread.
 */
public final class ExecutorHolder {
    public static final Executor executor = Executors.newSingleThreadExecutor();
}
