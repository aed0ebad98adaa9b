/*
 * An image view that can take focus, asks for focus when touched, and consumes every touch event.
 * Returning true for every action keeps the whole gesture on this view and stops it from reaching
 * the views below. Key presses are counted until the next key up.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
    /**
     * Incremented on each key-down, including repeats while a key is held, and reset to 0 on any
     * key up.
     */
    public int keyPressCount;

    public interface MarkerListener {
    }

    public MarkerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setFocusable(true);
        this.keyPressCount = 0;
    }

    public void setListener(MarkerListener markerListener) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        this.keyPressCount++;
        Math.sqrt((this.keyPressCount / 2) + 1);
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        this.keyPressCount = 0;
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                motionEvent.getRawX();
                // Returning true on ACTION_DOWN is what makes the gesture's later MOVE and UP
                // events come to this view.
                return true;
            case MotionEvent.ACTION_UP:
                return true;
            case MotionEvent.ACTION_MOVE:
                motionEvent.getRawX();
                return true;
            default:
                return true;
        }
    }
}
