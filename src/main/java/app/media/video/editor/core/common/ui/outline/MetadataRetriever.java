/*
 * Each instance creates its own MediaMetadataRetriever, and subclasses supply only frame
 * extraction. setDataSource has to be called before metadata or frames can be read from the shared
 * retriever.
 */
package app.media.video.editor.core.common.ui.outline;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * The trim bar's source of metadata and frames: setDataSource and extractMetadata go to retriever,
 * and getFrameAtTime, which a bar supplies, reads its frames from that same retriever.
 */
public abstract class MetadataRetriever {
    public MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    public String extractMetadata(int key) {
        return retriever.extractMetadata(key);
    }

    /**
     * timeUs is in microseconds, the unit MediaMetadataRetriever uses; width and height are the
     * frame size asked for.
     */
    public abstract Bitmap getFrameAtTime(long timeUs, int width, int height);
}
