/*
 * Result list tap handler that passes the activity and the tapped position to the static
 * PicResultActivity.enterSelectionMode, which holds the selection logic.
 */
package app.ui.listeners;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResultActivity;

/**
 * A tap outside selection mode enters it with the tapped picture selected.
 */
public class ResultHolder implements OnItemClickListener {

    public final PicResultActivity activity;

    public ResultHolder(PicResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Only the position is passed; the adapter and view arguments are not used.
        PicResultActivity.enterSelectionMode(activity, position);
    }
}
