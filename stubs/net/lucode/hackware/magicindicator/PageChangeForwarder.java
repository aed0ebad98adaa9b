// Stand-in for MagicIndicator's ViewPager binder (net.lucode.hackware.magicindicator), which no
// registry here serves: a page listener that makes the indicator follow the pager.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class PageChangeForwarder implements ViewPager.OnPageChangeListener {
    private final MagicIndicator indicator;
    private int state = ViewPager.SCROLL_STATE_IDLE;

    public PageChangeForwarder(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset);
    }

    /**
     * The library's ViewPagerHelper.bind passes every page callback straight to the indicator;
     * this one turns a selection into a scroll.
     */
    @Override
    public void onPageSelected(int position) {
        // A selection with no scroll going on moves the indicator at once; otherwise the scroll
        // carries it there.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            indicator.onPageScrolled(position, 0f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.state = state;
    }
}
