/*
 * Draws a circular progress indicator: a full background ring, then a colored arc sweeping
 * progress percent of 360 degrees from startAngle, then a number label centred inside. Defaults
 * are set in code first, and XML attributes then override them. The label is a TextView in a
 * LinearLayout that is never attached to the view hierarchy, so onDraw measures, lays out and
 * draws it by hand on every pass. onMeasure forces a square size and fits the arc bounds inside
 * it. Each setter updates its field together with the matching paint or label, then requests a
 * redraw, or a new layout where the bounds depend on the change.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import app.compress.util.CompressUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class CircleProgressView extends View {
    /**
     * Filled in onMeasure and shared by the background oval and the progress arc, so both rings
     * line up.
     */
    public RectF arcBounds;
    public float backgroundWidth;
    public Paint backgroundPaint;
    public int backgroundColor;
    /**
     * Percentage; setProgress caps it at 100, and it is rounded only for the label.
     */
    public float progress;
    public float circleWidth;
    public Paint progressPaint;
    public int circleColor;
    public int textColor;
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so the default of -90 starts the
     * arc at the top.
     */
    public float startAngle;
    public int textSize;
    public String textPrefix;
    public String textSuffix;
    public boolean textEnabled;
    public LinearLayout textLayout;
    public TextView textView;
    public Interpolator interpolator;

    public interface ProgressAnimationListener {
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcBounds = new RectF();
        progress = 0;
        // The default stroke widths go through CompressUtils.dpToPx with 20 and 5 dp; XML
        // dimensions below replace them.
        circleWidth = CompressUtils.dpToPx(getContext(), 20);
        backgroundWidth = CompressUtils.dpToPx(getContext(), 5);
        circleColor = Color.BLACK;
        textColor = Color.BLACK;
        backgroundColor = Color.GRAY;
        startAngle = -90;
        textEnabled = true;
        // The single-argument TextView.setTextSize reads this value as scaled pixels (sp).
        textSize = 20;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);
        // The try/finally recycles the TypedArray even if reading an attribute throws.
        try {
            progress = typedArray.getFloat(R.styleable.CircleProgressView_circleProgress, progress);
            circleWidth = typedArray.getDimension(R.styleable.CircleProgressView_circleWidth, circleWidth);
            backgroundWidth = typedArray.getDimension(R.styleable.CircleProgressView_backgroundWidth, backgroundWidth);
            circleColor = typedArray.getInt(R.styleable.CircleProgressView_circleColor, circleColor);
            backgroundColor = typedArray.getInt(R.styleable.CircleProgressView_backgroundColor, backgroundColor);
            textColor = typedArray.getInt(R.styleable.CircleProgressView_textColor, textColor);
            textSize = typedArray.getInt(R.styleable.CircleProgressView_textSize, textSize);
            // The prefix and suffix are null when the attribute is absent; their getters turn null
            // into an empty string for the label.
            textPrefix = typedArray.getString(R.styleable.CircleProgressView_textPrefix);
            textSuffix = typedArray.getString(R.styleable.CircleProgressView_textSuffix);
        } finally {
            typedArray.recycle();
        }
        // Anti-aliasing gives smooth ring edges.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundWidth);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(circleColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(circleWidth);
        textView = new TextView(context);
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor);
        textLayout = new LinearLayout(context);
        textLayout.addView(textView);
        // The label starts out showing the initial progress.
        updateText(this.textEnabled);
    }

    public final void updateText(boolean enabled) {
        // With progress 42.6, no prefix and suffix "%", the label reads "43%".
        this.textView.setText(getTextPrefix() + String.valueOf(Math.round(this.progress)) + getTextSuffix());
        this.textView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        invalidate();
    }

    public int getCircleColor() {
        return this.circleColor;
    }

    public float getCircleWidth() {
        return this.circleWidth;
    }

    public Interpolator getInterpolator() {
        return this.interpolator;
    }

    public float getProgress() {
        return this.progress;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getTextPrefix() {
        return this.textPrefix == null ? "" : this.textPrefix;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public String getTextSuffix() {
        return this.textSuffix == null ? "" : this.textSuffix;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(this.arcBounds, this.backgroundPaint);
        // The sweep is progress*360/100, so progress 25 gives 90 degrees, from the top to the 3
        // o'clock position.
        canvas.drawArc(this.arcBounds, this.startAngle, (this.progress * 360.0f) / 100.0f, false, this.progressPaint);
        // The detached layout never gets a layout pass from a parent, so it is measured and placed
        // here before it is drawn.
        this.textLayout.measure(canvas.getWidth(), canvas.getHeight());
        this.textLayout.layout(0, 0, canvas.getWidth(), canvas.getHeight());
        // The canvas is shifted so the text view's centre sits on the canvas centre; with a 400 px
        // canvas and a 100 px wide label, the x shift is 150.
        canvas.translate((canvas.getWidth() / 2) - (this.textView.getWidth() / 2), (canvas.getHeight() / 2) - (this.textView.getHeight() / 2));
        this.textLayout.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Both sides take the smaller of the two default sizes, which keeps the ring circular.
        int size = Math.min(View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), defaultHeight);
        setMeasuredDimension(size, size);
        float maxWidth = this.circleWidth > this.backgroundWidth ? this.circleWidth : this.backgroundWidth;
        RectF bounds = this.arcBounds;
        // The bounds are inset by half the wider stroke so no stroke is clipped at the edge; with
        // size 300 and strokes of 20 and 5 px, the bounds run from 10 to 290.
        float inset = maxWidth / 2.0f;
        float left = 0.0f + inset;
        maxWidth = size - inset;
        bounds.set(left, left, maxWidth, maxWidth);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        this.progressPaint.setColor(circleColor);
        invalidate();
    }

    public void setCirclerWidth(float circleWidth) {
        this.circleWidth = circleWidth;
        this.progressPaint.setStrokeWidth(circleWidth);
        // requestLayout is needed because onMeasure derives the arc bounds from the stroke width.
        requestLayout();
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setProgress(float progress) {
        // Values above 100 become 100; NaN also fails the test and becomes 100, while negative
        // values pass through unchanged.
        if (!(progress <= 100)) {
            progress = 100;
        }
        this.progress = progress;
        this.textView.setText(this.textPrefix + String.valueOf(Math.round(this.progress)) + this.textSuffix);
        // updateText rewrites the label with the null-safe prefix and suffix and applies the
        // visibility flag.
        updateText(this.textEnabled);
        invalidate();
    }


    /**
     * No redraw is requested here, so a new angle appears only on the next draw.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textView.setTextColor(textColor);
        invalidate();
    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
        updateText(this.textEnabled);
    }

    public void setTextPrefix(String textPrefix) {
        this.textPrefix = textPrefix;
        updateText(this.textEnabled);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.textView.setTextSize(textSize);
        invalidate();
    }

    public void setTextSuffix(String textSuffix) {
        this.textSuffix = textSuffix;
        updateText(this.textEnabled);
    }

    public void setProgressAnimationListener(ProgressAnimationListener listener) {
    }

}
