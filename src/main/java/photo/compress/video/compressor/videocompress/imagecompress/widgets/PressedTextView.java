/*
 * Text view that fades to 30% opacity when disabled, pressed or selected, and shows at full
 * opacity only when enabled and idle; drawableStateChanged reapplies the alpha on each state
 * change.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PressedTextView extends TextView {
    public PressedTextView(Context context) {
        super(context);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // A disabled view stays faded whatever its pressed or selected state.
        if (!isEnabled()) {
            setAlpha(0.3f);
        } else {
            if (isPressed() || isSelected()) setAlpha(0.3f);
            else setAlpha(1.0f);
        }
    }
}
