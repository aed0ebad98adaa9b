// Stand-in for MagicIndicator's PositionData (net.lucode.hackware.magicindicator), which no
// registry here serves: the bounds of one pager title and of its content.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * The library class also has height, centre and content-size helpers.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }
}
