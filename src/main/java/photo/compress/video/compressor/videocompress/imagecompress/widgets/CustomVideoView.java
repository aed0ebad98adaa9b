/*
 * A VideoView that resizes itself to the video's aspect ratio once the media is prepared. Every
 * constructor installs a prepared listener that records the video's pixel size and then requests a
 * new layout. onMeasure then narrows the width or the height inside the space offered. VideoView
 * keeps a single prepared listener, so a caller that sets its own listener replaces this one; the
 * size then stays zero and default measuring is used.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public int videoHeight;
    public int videoWidth;

    class VideoSizeListener implements MediaPlayer.OnPreparedListener {
        VideoSizeListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            CustomVideoView.this.videoWidth = mediaPlayer.getVideoWidth();
            CustomVideoView.this.videoHeight = mediaPlayer.getVideoHeight();
            // The layout request is posted, so it runs from the view's message queue after the
            // prepared callback returns.
            CustomVideoView.this.post(new Runnable() {
                @Override
                public void run() {
                    CustomVideoView.this.requestLayout();
                }
            });
        }
    }

    public CustomVideoView(Context context) {
        super(context);
        setupPreparedListener();
    }

    public CustomVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupPreparedListener();
    }

    public CustomVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupPreparedListener();
    }

    public CustomVideoView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        setupPreparedListener();
    }

    public final void setupPreparedListener() {
        setOnPreparedListener(new VideoSizeListener());
    }

    /** Shrinks one side so the view keeps the video's aspect ratio. */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until both dimensions are known, default measuring is used; the check also keeps the
        // ratio from dividing by zero.
        if (this.videoHeight > 0 && this.videoWidth > 0) {
            float videoRatio = (this.videoWidth * 1.0f) / this.videoHeight;
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            float viewRatio = (viewWidth * 1.0f) / viewHeight;
            // A 720x1280 video (ratio 0.5625) in a 1920x1080 area (ratio 1.78) gets an exact width
            // of 1080*0.5625 = 607. A 1920x1080 video in a 1080x1920 area takes the next branch
            // and gets a height of 1080/1.78 = 607.
            if (videoRatio < viewRatio) {
                super.onMeasure(MeasureSpec.makeMeasureSpec((int) (viewHeight * videoRatio), MeasureSpec.EXACTLY), heightMeasureSpec);
                return;
            } else if (videoRatio > viewRatio) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (viewWidth / videoRatio), MeasureSpec.EXACTLY));
                return;
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
