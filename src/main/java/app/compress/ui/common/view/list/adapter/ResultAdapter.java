/*
 * Quick adapter over ResultBean items. convert draws each picture and a checkbox that shows only
 * in edit mode and is checked when the item's path is in selectedPaths. Clicks are wired in
 * bindViewClickListener. Outside edit mode they go to the public listener fields; in edit mode
 * they toggle the path and rebind that cell.
 */
package app.compress.ui.common.view.list.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;

/**
 * Grid of saved results. In edit mode a tap selects or unselects a picture (its path in
 * selectedPaths); otherwise a tap goes to onItemClickListener. A long press goes to
 * onItemLongClickListener.
 */
public class ResultAdapter extends BaseQuickAdapter<ResultBean, BaseViewHolder> {
    /**
     * Selection is kept by path, not by position, and neither setItems nor leaving edit mode
     * clears it.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public boolean editMode;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public ResultAdapter(List<ResultBean> items) {
        super(R.layout.item_result, items);
    }

    /**
     * A position of 0 or more also selects that picture.
     */
    public void setEditMode(boolean edit, int position) {
        editMode = edit;
        if (edit && position >= 0) {
            // position must index the current data.
            selectedPaths.add(getData().get(position).path);
        }
        // Rebinds every cell, so all checkboxes show or hide at once.
        notifyDataSetChanged();
    }

    public void setItems(List<ResultBean> items) {
        // Replaces the data; selectedPaths is kept as it is.
        setNewInstance(items);
    }

    @Override
    protected void bindViewClickListener(BaseViewHolder holder, int viewType) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since a holder is rebound to other positions as the list
                // scrolls.
                int position = holder.getAdapterPosition();
                if (!editMode) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(ResultAdapter.this, v, position);
                    }
                    return;
                }
                String path = getData().get(position).path;
                // remove returns true when the path was selected, so one click unselects it and
                // the next selects it again.
                if (!selectedPaths.remove(path)) {
                    selectedPaths.add(path);
                }
                notifyItemChanged(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press is not consumed.
                return onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(ResultAdapter.this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, ResultBean item) {
        Glide.with(getContext()).load(item.path).into((ImageView) holder.getView(R.id.iv_image));
        CheckBox check = holder.getView(R.id.cb_select);
        // Visibility follows editMode and the check state follows selectedPaths, so a rebind is
        // enough to refresh a cell.
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(selectedPaths.contains(item.path));
    }
}
