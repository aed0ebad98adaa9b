// Stand-in for NavigationTabStrip (com.gigamole.navigationtabstrip), which no registry here serves:
// a row of tab titles (android:entries) whose selected index a tap or the code sets.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private final CharSequence[] titles;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tabIndex;
    private OnTabStripSelectedIndexListener listener;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The titles come from android:entries here; the library reads them from its own
        // nts_titles attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = array.getTextArray(0);
        array.recycle();
        titles = entries != null ? entries : new CharSequence[0];
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Selects the tab and tells the listener, first that the selection starts and then that it
     * ends.
     */
    public void setTabIndex(int index) {
        tabIndex = index;
        invalidate();
        if (listener != null) {
            String title = index >= 0 && index < titles.length ? titles[index].toString() : null;
            // Both calls come at once here, with no animation; the library calls onEndTabSelected
            // when its slide animation ends.
            listener.onStartTabSelected(title, index);
            listener.onEndTabSelected(title, index);
        }
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    /**
     * A tap selects the tab under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (titles.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setTabIndex(Math.max(0, Math.min(titles.length - 1, (int) (event.getX() * titles.length / getWidth()))));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) Math.max(1, titles.length);
        for (int i = 0; i < titles.length; i++) {
            paint.setColor(i == tabIndex ? Color.BLACK : Color.GRAY);
            canvas.drawText(titles[i].toString(), cell * i + cell / 2, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawRect(cell * tabIndex, getHeight() - 4, cell * (tabIndex + 1), getHeight(), paint);
    }
}
