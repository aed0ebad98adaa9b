/*
 * Callback that receives progress values and is asked whether work should continue.
 */
package app.media.encode;

public interface ProgressListener {
    void onProgress(float progress);

    boolean shouldContinue();
}
