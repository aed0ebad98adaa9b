/*
 * One clip's extractor, together with its cut window and duration in milliseconds.
 */
package app.media.transcode;

import android.media.MediaExtractor;

public class ClipSource {
    public MediaExtractor extractor;
    public int cutPoint;
    public int duration;
    public int cutDuration;
}
