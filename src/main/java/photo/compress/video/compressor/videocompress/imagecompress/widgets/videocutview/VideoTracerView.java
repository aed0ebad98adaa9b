/*
 * Video cut bar that draws its thumbnails from an Android MediaMetadataRetriever. Every
 * constructor calls initRetriever after super returns, and getMetadataRetriever wraps that
 * retriever in a MetadataRetriever whose getFrameAtTime returns the sync frame nearest the
 * requested time, scaled toward the requested width.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.AttributeSet;

import app.media.video.editor.core.common.ui.outline.MetadataRetriever;

public class VideoTracerView extends VideoCutViewBar {
    public VideoTracerView(Context context) {
        super(context);
        initRetriever();
    }

    public final void initRetriever() {
        retriever = new MediaMetadataRetriever();
    }

    public MediaMetadataRetriever retriever;

    @Override
    public MetadataRetriever getMetadataRetriever() {
        // Frames come from the retriever this MetadataRetriever holds, the one the bar sets the
        // video on; the bar asks for it once.
        return new MetadataRetriever() {
            @Override
            public Bitmap getFrameAtTime(long time, int width, int height) {
                Bitmap frame;
                // From API 27 the retriever scales the frame itself to the requested width and
                // height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    frame = retriever.getScaledFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                } else {
                    frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // Older versions get the full frame, shrunk only if wider than requested and
                    // keeping its ratio, e.g. 1920x1080 to width 160 gives height 90; the
                    // requested height is not used on this path.
                    if (frame != null && frame.getWidth() > width) {
                        frame = Bitmap.createScaledBitmap(frame, width, (int) (width * 1.0f * frame.getHeight() / frame.getWidth()), false);
                    }
                }
                return frame;
            }
        };
    }

    public VideoTracerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRetriever();
    }

    public VideoTracerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRetriever();
    }
}
