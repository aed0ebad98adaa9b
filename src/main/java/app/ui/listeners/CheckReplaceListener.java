/*
 * Ticking the watched box disables the compress screen's checkReplace box, and unticking enables
 * it again; the state comes from isChecked, not from compoundButton.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressActivity;

public class CheckReplaceListener implements CompoundButton.OnCheckedChangeListener{

    public final PicCompressActivity activity;

    public CheckReplaceListener(PicCompressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.checkReplace.setEnabled(!isChecked);
    }
}
