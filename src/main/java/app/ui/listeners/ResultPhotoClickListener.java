/*
 * Opens the preview on a long press in the result list. The path list is built by
 * activity.collectPaths from the activity's own adapter and sent with the pressed position.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PhotoPreviewActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResultActivity;

public class ResultPhotoClickListener implements OnItemLongClickListener {

    public final PicResultActivity activity;

    public ResultPhotoClickListener(PicResultActivity activity) {
        this.activity = activity;
    }

    /**
     * The paths are rebuilt from the adapter data on each long press.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        // The activity's adapter is read rather than the adapter argument, so the list reflects
        // whatever data the activity holds now.
        intent.putStringArrayListExtra("extra_photos", activity.collectPaths(activity.adapter.getData()));
        intent.putExtra("extra_current_item", position);
        activity.startActivity(intent);
        // Returning true consumes the long press, so the list does not also handle it as a normal
        // click.
        return true;
    }
}
