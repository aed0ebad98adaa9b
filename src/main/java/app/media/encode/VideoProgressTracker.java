/*
 * Merges audio and video progress into one value for a ProgressListener. Each setter stores its
 * side and reports the mean of both, and shouldContinue passes the listener's answer back to the
 * caller.
 */
package app.media.encode;

import android.util.Log;

public class VideoProgressTracker {
    public float audioProgress;
    public float encodeProgress;
    public int currentStep;
    public int totalSteps;
    public long lastTimestamp = -1;
    public ProgressListener listener;
    public Float timestampCache;

    /**
     * With no listener set, this returns true, so work goes on by default.
     */
    public boolean shouldContinue() {
        if (this.listener == null || !(this.listener instanceof ProgressListener)) {
            return true;
        }
        return this.listener.shouldContinue();
    }

    public void setAudioProgress(float audioProgress) {
        this.audioProgress = audioProgress;
        Log.i("VideoProgressAve",
                new StringBuilder("setAudioProgress mEncodeProgress:")
                        .append(this.encodeProgress)
                        .append(";mAudioProgress:")
                        .append(this.audioProgress)
                        .toString());
        if (this.listener != null) {
            // The reported value is the mean of the two sides. For example, encode 0.6 and audio
            // 0.2 give (0.6 + 0.2) / 2 = 0.4. A side that has not been set yet counts as 0.
            this.listener.onProgress((this.encodeProgress + this.audioProgress) / 2.0f);
        }
        new StringBuilder("mAudioProgress:").append(this.audioProgress).toString();
    }

    /**
     * Same report as setAudioProgress, for the video side.
     */
    public void setEncodeProgress(float encodeProgress) {
        this.encodeProgress = encodeProgress;
        if (this.listener != null) {
            this.listener.onProgress((this.encodeProgress + this.audioProgress) / 2.0f);
        }
    }

    public VideoProgressTracker(ProgressListener listener) {
        this.listener = listener;
    }
}
