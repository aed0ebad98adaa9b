/*
 * Opens the full-screen preview when a picture in the resize result list is tapped. The whole path
 * list from photoSource goes along with the tapped position, so the preview starts on that picture
 * and can page through the others.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;

import app.compress.ui.common.view.list.adapter.ImageAdapter;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PhotoPreviewActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeResultActivity;

public class ResizeResultPhotoClickListener implements OnItemClickListener {

    public final PicResizeResultActivity activity;
    public final ImageAdapter photoSource;

    public ResizeResultPhotoClickListener(PicResizeResultActivity activity, ImageAdapter photoSource) {
        this.activity = activity;
        this.photoSource = photoSource;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter argument of this callback is ignored; the list always comes from
        // photoSource.
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        // This cast needs photoSource.getData() to be an ArrayList of String paths; any other List
        // type throws ClassCastException.
        intent.putStringArrayListExtra("extra_photos", (ArrayList<String>) photoSource.getData());
        // position indexes the list sent as extra_photos, so it only matches the tapped picture
        // while photoSource backs the tapped list.
        intent.putExtra("extra_current_item", position);
        activity.startActivity(intent);
    }
}
