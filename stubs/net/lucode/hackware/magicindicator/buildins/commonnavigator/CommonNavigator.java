// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware.magicindicator), which no
// registry here serves: a row of the adapter's titles, one per page, with its indicator on top.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private int position;
    private float positionOffset;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Titles always share the width equally here, as in the library's adjust mode; with that mode
     * off, the library lays titles out at their own widths in a horizontal scroll.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        titleContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            titleContainer.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (indicator != null) {
            removeView((View) indicator);
        }
        indicator = adapter.getIndicator(getContext());
        addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageScrolled(position, positionOffset);
    }

    /**
     * Hands the indicator each title's bounds, and the bounds of its text (centred in the title).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        List<PositionData> list = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            int contentWidth = title instanceof TextView
                    ? (int) ((TextView) title).getPaint().measureText(((TextView) title).getText().toString())
                    : title.getWidth();
            PositionData data = new PositionData();
            data.mLeft = title.getLeft();
            data.mTop = title.getTop();
            data.mRight = title.getRight();
            data.mBottom = title.getBottom();
            data.mContentLeft = data.mLeft + (title.getWidth() - contentWidth) / 2;
            data.mContentTop = data.mTop;
            data.mContentRight = data.mContentLeft + contentWidth;
            data.mContentBottom = data.mBottom;
            list.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(list);
            indicator.onPageScrolled(position, positionOffset);
        }
    }

    /**
     * Each title is as selected as the scroll is near its page: 1 on it, 0 a page or more away.
     */
    public void onPageScrolled(int position, float positionOffset) {
        // The library tells each title through onEnter, onLeave, onSelected and onDeselected; this
        // stub gives it one selection fraction instead.
        this.position = position;
        this.positionOffset = positionOffset;
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            float distance = Math.abs(i - (position + positionOffset));
            ((IPagerTitleView) titleContainer.getChildAt(i)).onSelectFraction(Math.max(0f, 1f - distance));
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
    }
}
