/*
 * Linear layout with corners clipped to a 10dp radius that dims to 70% opacity while pressed or
 * selected. The shorter constructors chain into the three-argument one, so every instance gets the
 * rounded outline and clipping.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import app.ui.outline.RoundOutlineProvider;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class RoundPressedLinearLayout extends LinearLayout {
    public RoundPressedLinearLayout(Context context) {
        this(context, null);
    }

    public RoundPressedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        // The radius is 10dp converted to pixels for this screen and truncated to int, e.g. 30 px
        // at density 3.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        RoundOutlineProvider roundOutlineProvider = new RoundOutlineProvider(radius);
        setOutlineProvider(roundOutlineProvider);
        setClipToOutline(true);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() || isSelected()) {
            setAlpha(0.7f);
        } else {
            setAlpha(1.0f);
        }
    }
}
