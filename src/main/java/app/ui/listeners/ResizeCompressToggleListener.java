/*
 * Shows the resize screen's compress options only while the switch is on; off maps to GONE, which
 * removes the layout from the flow rather than leaving a blank gap.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.CompoundButton;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeActivity;

public class ResizeCompressToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final PicResizeActivity activity;

    public ResizeCompressToggleListener(PicResizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.compressLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
