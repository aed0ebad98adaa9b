/*
 * Texture view that sizes itself to the aspect ratio of a video whose pixel size the caller stores
 * in videoWidth and videoHeight. onMeasure fits that ratio into the parent's width and height
 * constraints, swapping them first when the view is turned a quarter-turn, and setRotation
 * requests a new layout whenever the angle changes so the swap takes effect.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class VideoTextureView extends TextureView {
    /**
     * Both sizes must be positive for aspect fitting; while either is zero, onMeasure falls back
     * to default view sizing.
     */
    public int videoWidth;
    public int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rotation = getRotation();

        // A quarter-turn rotation swaps the axes of the measure specs
        if (rotation == 90.0F || rotation == 270.0F) {
            int swappedSpec = heightMeasureSpec;
            heightMeasureSpec = widthMeasureSpec;
            widthMeasureSpec = swappedSpec;
        }

        // These defaults are the result only when the video size is unknown; otherwise they are
        // replaced below.
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            width = widthSpecSize;
            height = heightSpecSize;
            // With both sides fixed, the side that would stretch the video shrinks, e.g. 1920x1080
            // video in 1080x1080 gives height 1080*1080/1920 = 607.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                if (this.videoWidth * heightSpecSize < widthSpecSize * this.videoHeight) {
                    width = this.videoWidth * heightSpecSize / this.videoHeight;
                } else if (this.videoWidth * heightSpecSize > widthSpecSize * this.videoHeight) {
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                int scaledHeight = widthSpecSize * this.videoHeight / this.videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && scaledHeight > heightSpecSize) {
                    width = this.videoWidth * heightSpecSize / this.videoHeight;
                } else {
                    height = scaledHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                int scaledWidth = heightSpecSize * this.videoWidth / this.videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && scaledWidth > widthSpecSize) {
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                } else {
                    width = scaledWidth;
                }
            } else {
                int scaledWidth = this.videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && this.videoHeight > heightSpecSize) {
                    scaledWidth = this.videoWidth * heightSpecSize / this.videoHeight;
                } else {
                    height = this.videoHeight;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && scaledWidth > widthSpecSize) {
                    height = this.videoHeight * widthSpecSize / this.videoWidth;
                } else {
                    width = scaledWidth;
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        // Setting the same angle again skips the relayout.
        if (rotation != this.getRotation()) {
            super.setRotation(rotation);
            this.requestLayout();
        }
    }
}
