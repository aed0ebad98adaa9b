/*
 * Switches the resize screen between two panels when a tab selection ends. Index 0 shows
 * qualityModeLayout and hides sizeModeLayout, and every other index does the reverse, so exactly
 * one panel is visible afterward. onStartTabSelected does nothing.
 */
package app.ui.listeners;

import android.view.View;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeActivity;

public class ResizeTabModeListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {

    public final PicResizeActivity activity;

    public ResizeTabModeListener(PicResizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTabSelected(String title, int index) {

    }

    @Override
    public void onEndTabSelected(String title, int index) {
        if (index == 0) {
            activity.qualityModeLayout.setVisibility(View.VISIBLE);
            activity.sizeModeLayout.setVisibility(View.GONE);
        } else {
            activity.qualityModeLayout.setVisibility(View.GONE);
            activity.sizeModeLayout.setVisibility(View.VISIBLE);
        }
    }
}
