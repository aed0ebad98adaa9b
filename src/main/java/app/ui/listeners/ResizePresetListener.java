/*
 * Fills the resize screen's width and height fields from a preset tapped in the options popup,
 * then closes the popup.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeActivity;
import photo.compress.video.compressor.videocompress.imagecompress.popup.OptionsPopup;

public class ResizePresetListener implements AdapterView.OnItemClickListener {

    public final PicResizeActivity activity;
    public final OptionsPopup popup;

    public ResizePresetListener(PicResizeActivity activity, OptionsPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 1 to 6 map to fixed sizes; position 3, for example, writes 800 and 600.
        // Position 0 and any index above 6 match no case and leave both fields as they were.
        switch (position) {
            case 1:
                activity.etWidth.setText("320");
                activity.etHeight.setText("240");
                break;
            case 2:
                activity.etWidth.setText("640");
                activity.etHeight.setText("480");
                break;
            case 3:
                activity.etWidth.setText("800");
                activity.etHeight.setText("600");
                break;
            case 4:
                activity.etWidth.setText("1024");
                activity.etHeight.setText("768");
                break;
            case 5:
                activity.etWidth.setText("1280");
                activity.etHeight.setText("800");
                break;
            case 6:
                activity.etWidth.setText("1024");
                activity.etHeight.setText("1024");
                break;
        }
        // Dismissal sits outside the switch, so the popup closes on every tap, including unmatched
        // positions.
        popup.dismiss();
    }
}
