// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator), which no
// registry here serves: the view CommonNavigator draws over its titles to mark the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface IPagerIndicator {
    /** The bounds of each title, in page order. */
    void onPositionDataProvide(List<PositionData> dataList);

    /**
     * In the library this method also takes positionOffsetPixels, and the interface adds
     * onPageSelected and onPageScrollStateChanged.
     */
    void onPageScrolled(int position, float positionOffset);
}
