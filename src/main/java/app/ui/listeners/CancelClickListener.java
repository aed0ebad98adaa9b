/*
 * Dialog button handler that cancels the work held by the Tiny singleton; the activity passed to
 * the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.zxy.tiny.Tiny;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicProgressActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public CancelClickListener(PicProgressActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Tiny.getInstance().cancel();
    }
}
