// Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware.magicindicator), which no
// registry here serves: a line under the selected title that slides along as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

import app.compress.util.CompressUtils;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title's text; in the default mode it spans the whole title. */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private int mode;
    private int[] colors;
    private List<PositionData> positions;
    private float lineLeft;
    private float lineRight;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = CompressUtils.dpToPx(context, 3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** One colour per page, repeated when there are fewer colours than pages. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (positions == null || positions.isEmpty()) return;
        PositionData current = CompressUtils.getPositionData(positions, position);
        PositionData next = CompressUtils.getPositionData(positions, position + 1);
        float fromLeft = mode == MODE_WRAP_CONTENT ? current.mContentLeft : current.mLeft;
        float fromRight = mode == MODE_WRAP_CONTENT ? current.mContentRight : current.mRight;
        float toLeft = mode == MODE_WRAP_CONTENT ? next.mContentLeft : next.mLeft;
        float toRight = mode == MODE_WRAP_CONTENT ? next.mContentRight : next.mRight;
        lineLeft = fromLeft + (toLeft - fromLeft) * positionOffset;
        lineRight = fromRight + (toRight - fromRight) * positionOffset;
        // Only the current page's colour is used here, while the library blends it toward the next
        // page's colour by positionOffset; with no colours set this throws, where the library
        // skips colouring.
        paint.setColor(colors[position % colors.length]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The library draws a rounded rect using roundRadius and offsets; this stub draws a plain
        // rect.
        canvas.drawRect(lineLeft, getHeight() - lineHeight, lineRight, getHeight(), paint);
    }
}
