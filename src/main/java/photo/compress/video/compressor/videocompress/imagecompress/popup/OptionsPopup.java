package photo.compress.video.compressor.videocompress.imagecompress.popup;

import android.content.Context;
import android.view.View;

import photo.compress.video.compressor.imagecompress.videocompress.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Popup whose content is inflated from popup_option. onCreateContentView returns that view to the
 * base class.
 */
public class OptionsPopup extends BasePopupWindow {
    public OptionsPopup(Context context) {
        super(context);
    }
    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_option);
    }
}
