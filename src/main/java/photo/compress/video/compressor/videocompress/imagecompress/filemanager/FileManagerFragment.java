/*
 * Shows compress entries as RecyclerView rows, with section header rows mixed in, and lets the
 * user open a finished result or cancel or dequeue an unfinished one. Callers feed rows through
 * setItems, which refills items and posts a copy of it to the adapter through the RecyclerView.
 * updateProgress then patches the progress bar and percent text of a row already on screen,
 * without a rebind. editMode and each FileItem's selected flag are shared between the fragment,
 * which sets them in setEditMode and selectAll, and the holders, which update them when a check
 * box changes. The path label comes from the file of the first entity.
 */
package photo.compress.video.compressor.videocompress.imagecompress.filemanager;

import app.rating.ui.BaseFragment;
import app.rating.ui.ListAdapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.ResultEditDialog;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

/**
 * Lists compress entries in a RecyclerView. items holds both section header rows and entry rows,
 * and the adapter reads a copy of it by position, taken when the refresh runs.
 */
public class FileManagerFragment extends BaseFragment {
    /**
     * Master list of rows. setItems replaces its contents but keeps the same list object, and
     * selectAll, updateProgress, updatePathText and isFirstEntity read it directly.
     */
    public List<FileItem> items = new ArrayList<>();
    public FileAdapter adapter;
    public RecyclerView recyclerView;
    public TextView pathText;
    /**
     * When true, entry rows show a check box instead of the trash or more button. A change only
     * shows after a full rebind, which setEditMode triggers.
     */
    public boolean editMode = false;
    /**
     * Set by selectAll and cleared as soon as any row's check box is unchecked. Checking boxes one
     * by one never sets it back to true.
     */
    public boolean allSelected = false;

    /**
     * Before onViewCreated the adapter is null and only the flag changes. The first bind in
     * onViewCreated then honours it.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Header rows are marked too, since they share the FileItem type. The adapter gets copies of
     * the list but the same FileItem objects, so a rebind sees the new flags.
     */
    public void selectAll() {
        for (FileItem item : items) {
            item.selected = true;
        }
        allSelected = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filemanager, container, false);
        // The label that updatePathText fills from the first entity's folder.
        pathText = root.findViewById(R.id.tv_compress);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview);
        // The adapter only exists from here on, so setItems calls made earlier just fill items.
        // The copy handed over below then shows whatever they left.
        adapter = new FileAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setItems(new ArrayList<>(items));
        updatePathText();
    }

    /**
     * A null list keeps the current rows but still refreshes the label and the adapter. The
     * adapter update is posted to the RecyclerView and copies items only when it runs, so it
     * reflects the list as it is at that moment, not as it was when posted.
     */
    public void setItems(List<FileItem> list) {
        if (list != null) {
            Log.i("FileManagerActivity", "initDatas " + list.size());
            this.items.clear();
            this.items.addAll(list);
        } else {
            Log.i("FileManagerActivity", "initDatas null list");
        }
        updatePathText();
        if (adapter != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(new ArrayList<>(items));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Walks the RecyclerView's attached children and reads the FileItem that onBindViewHolder
     * stored on each. It stops at the first row whose entity equals the given one. For example
     * progress 42 sets the bar to 42 and the text to 42%, while 101 only makes the bar visible.
     * Rows off screen pick up the new value at their next bind.
     */
    public void updateProgress(CompressEntity entity) {
        if (adapter != null && entity != null) {
            for (int j = 0; j < items.size(); j++) {
                // getChildAt counts on-screen children, not adapter positions, so the match rests
                // on the tag and not on j.
                View itemView = recyclerView.getChildAt(j);
                if (itemView != null) {
                    Object cache = itemView.getTag(R.id.tag_cache);
                    if (cache != null && cache instanceof FileItem) {
                        CompressEntity fe = ((FileItem) cache).entity;
                        if (fe != null && fe.equals(entity)) {
                            ProgressBar pb = itemView.findViewById(R.id.pb_compress);
                            TextView tv = itemView.findViewById(R.id.tv_tips);
                            if (pb != null) {
                                pb.setVisibility(View.VISIBLE);
                                if (entity.progress <= 100) {
                                    pb.setProgress(entity.progress);
                                    if (pb.getVisibility() == View.VISIBLE) {
                                        tv.setText(entity.progress + "%");
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the first row's entity, or the second row's when the first has none, and shows the
     * story_dic label, a full-width colon and the parent folder of the entity's name. For example
     * a name of /a/b/c.jpg shows the label followed by /a/b. Nothing changes when neither row has
     * an entity or pathText is not yet inflated.
     */
    public final void updatePathText() {
        if (items.size() > 0 && pathText != null) {
            CompressEntity ce = items.get(0).entity;
            if (ce == null && items.size() > 1) {
                ce = items.get(1).entity;
            }
            if (ce != null) {
                File file = new File(ce.name);
                pathText.setText(getString(R.string.story_dic) + "\uff1a" + file.getParent());
            }
        }
    }

    // Also true when the list is empty or no entity is given.
    public boolean isFirstEntity(CompressEntity entity) {
        // Otherwise it compares with the first row's entity using equals, so a first row without
        // an entity never matches a given entity.
        return items.size() <= 0 || entity == null
                || (items.get(0).entity != null && items.get(0).entity.equals(entity));
    }

    /**
     * One row. type selects the layout and the header text, and selected mirrors the row's check
     * box while edit mode is on.
     */
    public static class FileItem {
        public int type;
        public CompressEntity entity;
        public boolean selected = false;
    }


    /**
     * Holds one row's views for either layout. Views missing from a layout stay null, and a
     * non-null typeText is how onBindViewHolder recognises a header holder. The holder is also the
     * row's click and check listener and reads the FileItem from the view tag when the event
     * fires, so a recycled holder acts on its current item.
     */
    public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public ImageView icon;
        public TextView nameText;
        public TextView sizeText;
        public TextView tipsText;
        public ImageView moreButton;
        public ProgressBar progressBar;
        public CheckBox checkBox;
        public ImageView trashButton;
        public TextView typeText;

        public FileHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            moreButton = itemView.findViewById(R.id.iv_more);
            nameText = itemView.findViewById(R.id.tv_filename);
            sizeText = itemView.findViewById(R.id.tv_size);
            tipsText = itemView.findViewById(R.id.tv_tips);
            progressBar = itemView.findViewById(R.id.pb_compress);
            checkBox = itemView.findViewById(R.id.check_box);
            trashButton = itemView.findViewById(R.id.iv_trash);
            // The check box listener is attached only when a trash button is found in the layout.
            if (trashButton != null) {
                trashButton.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
            }
            if (progressBar != null) {
                // Matches the 0..100 percentage scale carried in entity.progress.
                progressBar.setMax(100);
            }
            // Header rows also send clicks here, but they never get a tag, so nothing happens for
            // them.
            itemView.setOnClickListener(this);
            typeText = itemView.findViewById(R.id.tv_type);
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An uncheck made by setChecked during binding clears allSelected just as a user tap
            // would.
            FileItem item = (FileItem) buttonView.getTag(R.id.tag_cache);
            if (item != null) {
                item.selected = isChecked;
            }
            if (!isChecked) {
                allSelected = false;
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. The row itself opens the result dialog only
            // when progress is 100 or more. The trash button cancels a running job (0 to 99) or
            // removes a waiting or failed one (below 0) from the queue.
            switch (v.getId()) {
                case R.id.compress_item:
                    Object cache = v.getTag(R.id.tag_cache);
                    if (cache != null && cache instanceof FileItem) {
                        CompressEntity entity = ((FileItem) cache).entity;
                        if (entity.progress >= 100) {
                            ResultEditDialog resultDialog = new ResultEditDialog(getContext());
                            resultDialog.setFilePath(entity.name);
                            resultDialog.show();
                        }
                    }
                    break;
                case R.id.iv_trash:
                    cache = v.getTag(R.id.tag_cache);
                    if (cache != null && cache instanceof FileItem) {
                        CompressEntity entity = ((FileItem) cache).entity;
                        // For example progress 37 cancels the current job and -1 or -2 drops the
                        // entry from the queue. At 100 or more a trash press does nothing.
                        if (entity.progress < 100 && entity.progress >= 0) {
                            CompressInstance.Instance.INSTANCE.instance.cancelIfCurrent(entity);
                        } else if (entity.progress < 0) {
                            CompressInstance.Instance.INSTANCE.instance.removeFromQueue(entity);
                        }
                    }
                    break;
            }
        }
    }

    public class FileAdapter extends ListAdapter<FileItem, RecyclerView.ViewHolder> {
        public FileAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 is an entry row. Any other type uses the header layout, whose holder has
            // a typeText.
            View view = viewType == 0 ?
                    LayoutInflater.from(context).inflate(R.layout.item_compress, parent, false) :
                    LayoutInflater.from(context).inflate(R.layout.item_compress_type, parent, false);
            return new FileHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // The row's type field doubles as the view type passed to onCreateViewHolder.
            return items == null ? null : items.get(position).type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FileHolder viewHolder = (FileHolder) holder;
            FileItem item = items == null ? null : items.get(position);
            if (viewHolder.typeText != null) {
                // Section header: 1 waiting, 2 success, 3 fail
                if (item.type == 1) {
                    viewHolder.typeText.setText(R.string.waiting);
                } else if (item.type == 2) {
                    viewHolder.typeText.setText(R.string.success);
                } else if (item.type == 3) {
                    viewHolder.typeText.setText(R.string.fail);
                } else {
                    viewHolder.typeText.setText("");
                }
            } else {
                CompressEntity compressEntity = item.entity;
                if (compressEntity != null) {
                    // A finished entry shows a thumbnail of its output file in name. Earlier
                    // states show the source file in path, but only when path is set.
                    if (compressEntity.progress >= 100) {
                        Glide.with(context).load(Uri.fromFile(new File(compressEntity.name))).into(viewHolder.icon);
                    } else if (compressEntity.path != null) {
                        Glide.with(context).load(Uri.fromFile(new File(compressEntity.path))).into(viewHolder.icon);
                    }
                }
                if (!TextUtils.isEmpty(compressEntity.name)) {
                    String name = new File(compressEntity.name).getName();
                    viewHolder.nameText.setText(name);
                }
                if (!TextUtils.isEmpty(compressEntity.label)) {
                    viewHolder.sizeText.setText(compressEntity.label);
                }
                // Hidden first so a recycled row does not keep it. It is shown again below only
                // for finished entries outside edit mode.
                viewHolder.moreButton.setVisibility(View.GONE);
                // Progress: -2 failed, -1 waiting, 0..99 compressing, 100 and above done
                if (compressEntity.progress == -2) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.tipsText.setText(getString(R.string.fail));
                } else if (compressEntity.progress == -1) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.tipsText.setText(getString(R.string.waiting));
                } else if (compressEntity.progress < 100) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setProgress(compressEntity.progress);
                    viewHolder.tipsText.setText(compressEntity.progress + "%");
                } else if (compressEntity.progress >= 100) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.tipsText.setText(getString(R.string.success));
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.tipsText.setText("");
                }
                // The item is stored on the row and its controls so the click handler, the check
                // handler and updateProgress can find it later. It goes on before setChecked below,
                // since that runs the check handler, which must see this row's item.
                viewHolder.itemView.setTag(R.id.tag_cache, item);
                viewHolder.checkBox.setTag(R.id.tag_cache, item);
                viewHolder.trashButton.setTag(R.id.tag_cache, item);
                // Edit mode shows only the check box, restored from item.selected. Outside edit
                // mode, unfinished entries get the trash button and finished ones get the more
                // button.
                if (editMode) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setChecked(item.selected);
                    viewHolder.trashButton.setVisibility(View.GONE);
                    viewHolder.moreButton.setVisibility(View.GONE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                    if (compressEntity.progress < 100) {
                        viewHolder.trashButton.setVisibility(View.GONE);
                        viewHolder.trashButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.trashButton.setVisibility(View.GONE);
                        viewHolder.moreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
