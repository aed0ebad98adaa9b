/*
 * Outlines a view over its own width and height, rounded by radius when radius is above zero and
 * square otherwise, then invalidates the view so the new outline is drawn.
 */
package app.ui.outline;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundOutlineProvider extends ViewOutlineProvider {

    public float radius;

    public RoundOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The outline is in the view's own coordinates, starting at 0,0, wherever the view sits on
        // screen.
        Rect selfRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        if (radius > 0) {
            // 圆角裁剪
            outline.setRoundRect(selfRect, radius);
            view.invalidate();
        } else {
            // 不裁剪
            outline.setRect(selfRect);
            view.invalidate();
        }
    }
}
