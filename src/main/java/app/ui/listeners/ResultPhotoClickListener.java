package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PhotoPreviewActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResultActivity;

public class ResultPhotoClickListener implements O00000o0.O00000Oo.O000000o.O000000o.O000000o.O000000o_2.O00000Oo_2 {

    public final PicResultActivity activity;

    public ResultPhotoClickListener(PicResultActivity activity) {
        this.activity = activity;
    }

    /**
     * The paths are rebuilt from the adapter data on each tap.
     */
    @Override
    public void O000000o(O00000o0.O00000Oo.O000000o.O000000o.O000000o.O000000o_2 adapter, View view, int position) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        // position indexes the returned list, so collectPaths must keep the adapter's order and
        // length.
        intent.putStringArrayListExtra("extra_photos", activity.collectPaths(activity.adapter.O00oOooO));
        intent.putExtra("extra_current_item", position);
        activity.startActivity(intent);
    }
}
