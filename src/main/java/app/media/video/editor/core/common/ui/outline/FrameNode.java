/*
 * Public fields with no logic; callers link nodes through prev and next and fill bitmap.
 */
package app.media.video.editor.core.common.ui.outline;

import android.graphics.Bitmap;

/**
 * One thumbnail of the trim bar: its time in the video, its bitmap once loaded, and its neighbours.
 */
public class FrameNode {
    public long timeMs;
    public Bitmap bitmap;
    public FrameNode prev;
    public FrameNode next;
}
