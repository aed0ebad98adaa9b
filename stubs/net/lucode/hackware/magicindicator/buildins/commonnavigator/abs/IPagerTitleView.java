// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator), which no
// registry here serves: a title view of CommonNavigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's interface has onSelected, onDeselected, onEnter and onLeave instead of this single
 * fraction callback.
 */
public interface IPagerTitleView {
    /** From 0 (not selected) to 1 (selected), following the pager's scroll. */
    void onSelectFraction(float fraction);
}
