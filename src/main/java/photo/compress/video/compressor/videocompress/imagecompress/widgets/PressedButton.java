/*
 * A button that dims to 70% opacity while pressed or selected and returns to full opacity
 * otherwise.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class PressedButton extends AppCompatButton {
    public PressedButton(Context context) {
        super(context);
    }

    public PressedButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PressedButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // drawableStateChanged runs on every state change, such as a press or release, so the
        // alpha follows the state without a listener.
        if (isPressed() || isSelected()) {
            setAlpha(0.7f);
        } else {
            setAlpha(1.0f);
        }
    }
}
