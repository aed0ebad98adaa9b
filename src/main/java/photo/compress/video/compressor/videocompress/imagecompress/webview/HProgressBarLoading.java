/*
 * Draws a horizontal filled bar whose width is the progress as a percentage of the measured width,
 * for use as a page loading indicator. Progress is always read on a 0–100 scale when drawing; the
 * max attribute is stored and returned but plays no part in the drawing. animateProgress moves
 * progress linearly to a target with a ValueAnimator, redrawing on each frame and notifying a
 * ProgressEndListener at the end, while setNormalProgress jumps straight to a value. onMeasure
 * stores the width and height that onDraw then uses.
 */
package photo.compress.video.compressor.videocompress.imagecompress.webview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class HProgressBarLoading extends View {
    public int viewWidth;
    public Paint paint;
    public int max;
    public int barHeight;
    public int progressColor;
    public int viewHeight;
    public Context context;
    /**
     * Percentage from 0 to 100, written by the animator or setNormalProgress and read by onDraw.
     */
    public int progress;

    public interface ProgressEndListener {
        void onFinished();
    }

    class ProgressEndAnimatorListener implements Animator.AnimatorListener {
        private final ProgressEndListener listener;

        ProgressEndAnimatorListener(ProgressEndListener progressEndListener) {
            this.listener = progressEndListener;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        /**
         * Only the end of the run is passed on, and only when a listener was given; a null
         * listener is allowed.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            if (this.listener != null) {
                this.listener.onFinished();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }
    }

    public HProgressBarLoading(Context context) {
        this(context, null);
    }

    public HProgressBarLoading(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HProgressBarLoading(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        TypedArray typedArray = this.context.obtainStyledAttributes(attributeSet, R.styleable.hprogress);
        this.max = typedArray.getInt(R.styleable.hprogress_max, 10);
        this.progress = typedArray.getInt(R.styleable.hprogress_progress, 0);
        // The height is read as a plain integer with a default of 200; onDraw uses it directly as
        // pixels, while AT_MOST measuring scales it by density.
        this.barHeight = typedArray.getInt(R.styleable.hprogress_progressHeight, 200);
        this.progressColor = typedArray.getColor(R.styleable.hprogress_progressColor, Color.parseColor("#0AC416"));
        typedArray.recycle();
        this.paint = new Paint();
        this.paint.setColor(this.progressColor);
    }

    public void animateProgress(int targetProgress, long duration, final ProgressEndListener progressEndListener) {
        // A bar already at 100 restarts from empty, so after a completed run a new call with
        // target 80 animates 0 to 80 instead of shrinking from 100.
        if (this.progress == 100) {
            this.progress = 0;
        }
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{this.progress, targetProgress});
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                HProgressBarLoading.this.progress = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // postInvalidate lets the redraw be requested from any thread.
                HProgressBarLoading.this.postInvalidate();
            }
        });
        animator.start();
        animator.addListener(new ProgressEndAnimatorListener(progressEndListener));
    }

    public int getCurProgress() {
        return this.progress;
    }

    public int getMax() {
        return this.max;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filled width is progress/100 times the view width; with progress 40 and a view width
        // of 1000 px the bar is 400 px wide.
        canvas.drawRect(0.0f, 0.0f, (this.progress / 100.0f) * this.viewWidth, this.barHeight, this.paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // EXACTLY uses the parent's size as given.
        if (widthMode == MeasureSpec.EXACTLY) {
            this.viewWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // AT_MOST gives a fixed 300 dp, rounded. At density 2.0 that is
            // 600 px.
            this.viewWidth = (int) ((this.context.getResources().getDisplayMetrics().density * 300.0f) + 0.5f);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED takes the size carried in the spec, which the parent may leave at 0.
            this.viewWidth = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            this.viewHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // AT_MOST height is barHeight times density, rounded; the default 200 at density 2.0
            // gives 400 px. With UNSPECIFIED height, viewHeight keeps its previous value, 0 on the
            // first pass.
            this.viewHeight = (int) ((this.barHeight * this.context.getResources().getDisplayMetrics().density) + 0.5f);
        }
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Sets progress without animation and redraws; a later animateProgress starts from this value,
     * or from 0 when it is 100.
     */
    public void setNormalProgress(int normalProgress) {
        this.progress = 0;
        this.progress = normalProgress;
        postInvalidate();
    }
}
