/*
 * Quick adapter that shows item_image cells; convert loads each path into the cell's iv_image with
 * Glide.
 */
package app.compress.ui.common.view.list.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;

/**
 * Grid cells over picture paths, each showing its picture.
 */
public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ImageAdapter(List<String> paths) {
        super(R.layout.item_image, paths);
    }

    @Override
    protected void convert(BaseViewHolder holder, String path) {
        // Glide loads asynchronously and ties the request to the view, so a recycled cell shows
        // its new path.
        Glide.with(getContext()).load(path).into((ImageView) holder.getView(R.id.iv_image));
    }
}
