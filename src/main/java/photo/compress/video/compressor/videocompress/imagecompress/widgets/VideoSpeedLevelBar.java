/*
 * Horizontal segmented picker with one equal-width text cell per entry of the video_speed_texts
 * string array. The index of the highlighted cell, held in selectedIndex, is the only selection
 * state: a tap on a cell or a setSpeed call changes it, and updateLevelViews then repaints every
 * cell from it. getSpeed and setSpeed translate between that index and the five VideoSpeed levels,
 * so positions 0 to 4 of the array line up with SPEED_L0 to SPEED_L4.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.videocorp.VideoSpeed;

public class VideoSpeedLevelBar extends LinearLayout {

    public String[] speedTexts;
    public SparseArray<TextView> speedTextViews;
    /**
     * Starts at 2, which getSpeed maps to SPEED_L2, until a tap or a setSpeed call changes it.
     */
    public int selectedIndex = 2;
    public OnSpeedChangedListener speedChangedListener;
    /**
     * When false, taps on cells leave the selection unchanged; setSpeed still moves it.
     */
    public boolean touchEnabled = true;

    public VideoSpeedLevelBar(Context context) {
        this(context, null);
    }

    public VideoSpeedLevelBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedLevelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        speedTexts = context.getResources().getStringArray(R.array.video_speed_texts);
        speedTextViews = new SparseArray<>();
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.bg_video_speed);
        speedTextViews.clear();
        for (int i = 0; i < speedTexts.length; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(15);
            textView.setTextColor(0x80ffffff);
            textView.setGravity(Gravity.CENTER);
            textView.setText(speedTexts[i]);
            // The loop variable changes on each pass and can't be captured by the listener, so its
            // value is copied into a final local.
            final int finalIndex = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the cell already selected, or any tap while touch is off, does
                    // nothing.
                    if (touchEnabled && selectedIndex != finalIndex) {
                        selectedIndex = finalIndex;
                        updateLevelViews();
                        return;
                    }
                }
            });
            // Zero width with weight 1 splits the bar's width evenly among the cells.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity = Gravity.CENTER;
            this.addView(textView, layoutParams);
            // Keys match child order, which updateLevelViews relies on when it looks cells up by
            // index.
            speedTextViews.append(i, textView);
            updateLevelViews();
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnabled = touchEnable;
    }

    public void updateLevelViews() {
        for (int i = 0; i < speedTextViews.size(); i++) {
            TextView textView = speedTextViews.get(i);
            // The selected cell gets dark text; the first and last cells use left and right
            // drawables, the middle ones a plain white fill.
            if (i == selectedIndex) {
                textView.setTextColor(0x80000000);
                if (i == 0)
                    textView.setBackgroundResource(R.drawable.bg_video_speed_select_left);
                else if (i == speedTextViews.size() - 1)
                    textView.setBackgroundResource(R.drawable.bg_video_speed_select_right);
                else textView.setBackgroundColor(Color.WHITE);
            } else {
                // Resetting background and text color here clears the highlight from the
                // previously selected cell.
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(0x80ffffff);
            }
        }
    }

    /**
     * Indexes outside 0 to 4 fall back to SPEED_L2.
     */
    public VideoSpeed getSpeed() {
        switch (selectedIndex) {
            case 0:
                return VideoSpeed.SPEED_L0;
            case 1:
                return VideoSpeed.SPEED_L1;
            case 2:
                return VideoSpeed.SPEED_L2;
            case 3:
                return VideoSpeed.SPEED_L3;
            case 4:
                return VideoSpeed.SPEED_L4;
        }

        return VideoSpeed.SPEED_L2;
    }

    /**
     * Moves the highlight to the cell for the given level, regardless of touchEnabled.
     */
    public void setSpeed(VideoSpeed speed) {
        switch (speed) {
            case SPEED_L0:
                selectedIndex = 0;
                break;
            case SPEED_L1:
                selectedIndex = 1;
                break;
            case SPEED_L2:
                selectedIndex = 2;
                break;
            case SPEED_L3:
                selectedIndex = 3;
                break;
            case SPEED_L4:
                selectedIndex = 4;
                break;
        }
        updateLevelViews();
    }

    public void setOnSpeedChangedListener(OnSpeedChangedListener speedChangedListener) {
    }

    public interface OnSpeedChangedListener {
    }

}
