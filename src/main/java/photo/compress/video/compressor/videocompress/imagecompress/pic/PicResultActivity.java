/*
 * Shows the compressed photos passed in the launching intent as a three-column grid and lets the
 * user select some of them to share or delete. The photos arrive under the "list" extra. When that
 * list is null or empty, only the empty-state view is shown and no adapter is created. Selection
 * mode is entered from the floating share button or through enterSelectionMode, which shows the
 * share and delete icons. exitSelectionMode leaves it and clears the adapter's selectedPaths.
 * Deleting removes the files, rewrites the cached results stored under the Hawk key "result", and
 * refills the grid from that cache.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import app.compress.dispatch.FileSizeUtils;
import app.compress.util.CompressUtils;
import app.ui.listeners.ResultHolder;
import app.ui.listeners.ResultPhotoClickListener;

import app.compress.ui.common.view.list.adapter.ResultAdapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;

public class PicResultActivity extends BaseActivity {
    /**
     * Null or empty means no adapter was built, so the share, delete and floating-button branches
     * check this before they touch the adapter.
     */
    public ArrayList<ResultBean> results;
    public ResultAdapter adapter;
    public RecyclerView recyclerView;
    public ImageView ivShare;
    public ImageView ivDelete;
    public RelativeLayout ivEmpty;
    //是否在选择模式
    public boolean selectionMode;
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_result);
        // The extra must be a serialized ArrayList of ResultBean. The unchecked cast here is what
        // the SuppressWarnings above covers.
        results = (ArrayList<ResultBean>) getIntent().getSerializableExtra("list");
        if (results==null){
            ivEmpty.setVisibility(View.VISIBLE);
        } else if (results.isEmpty()) {
            ivEmpty.setVisibility(View.VISIBLE);
        } else {
            // Only a non-empty list gets a layout manager and an adapter, with three items per
            // grid row.
            recyclerView.setLayoutManager(new GridLayoutManager(this,3));
            adapter = new ResultAdapter(results);
            recyclerView.setAdapter(adapter);
            // Taps and long presses on grid items are handled by these two listener objects, each
            // built with this activity.
            adapter.onItemClickListener = new ResultHolder(this);
            adapter.onItemLongClickListener = new ResultPhotoClickListener(this);

        }
    }

    public void clickView(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                if (results==null){return;}
                // These are whatever paths the adapter currently marks as selected. shareFiles
                // shows a hint instead when there are none.
                ArrayList<String> paths = adapter.selectedPaths;
                Log.d("clickView",paths.size()+"");
                shareFiles(paths);
                break;
            case R.id.iv_delete:
                if (results==null){return;}
                ArrayList<String> selectedPaths = adapter.selectedPaths;
                if (selectedPaths.size()==0){
                    Toast.makeText(this,"请选择需要删除的照片",Toast.LENGTH_LONG).show();
                }else{
                    // For each path, the file is removed if getFile returns an existing regular
                    // file. The cache is then read again and rewritten without that path, so after
                    // the loop it holds none of the selected entries. Example: with cache [a,b,c]
                    // and selection [a,c], the first pass writes [b,c] and the second writes [b].
                    for (String selectedPath : selectedPaths) {
                        File file = FileSizeUtils.getFile(selectedPath);
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        }
                        ArrayList<ResultBean> cachedResults = CompressUtils.getCachedResults();
                        ArrayList<ResultBean> newResults = new ArrayList<>();
                        if (cachedResults!=null){
                            for (ResultBean bean : cachedResults) {
                                if (!bean.path.equals(selectedPath)){
                                    newResults.add(bean);
                                }
                            }
                        }
                        Hawk.put("result",newResults);
                    }
                    // The grid is refilled from the rewritten cache rather than from results.
                    ArrayList<ResultBean> newResult = CompressUtils.getCachedResults();
                    if (newResult.isEmpty()){
                        // When nothing is left, results becomes this empty list. The floating
                        // share button then returns early, because its size is 0.
                        results = newResult;
                        ivEmpty.setVisibility(View.VISIBLE);
                        newResult = new ArrayList<>();
                    }
                    adapter.setItems(newResult);
                    // Selection is cleared after every delete.
                    exitSelectionMode();
                }
                break;
            case R.id.fb_share:
                // Any Throwable raised in this branch is caught and ignored.
                try {
                    if (results==null || results.size()==0){
                        return;
                    }
                    // The first press only switches selection on, with no item preselected (-1). A
                    // press while already selecting shares the chosen paths.
                    if (!selectionMode) {
                        ivDelete.setVisibility(View.VISIBLE);
                        ivShare.setVisibility(View.VISIBLE);
                        selectionMode = true;
                        adapter.setEditMode(true,-1);
                        break;
                    } else {
                        shareFiles(adapter.selectedPaths);
                    }
                }catch (Throwable ignored){}
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back first leaves selection mode. Only a press made outside selection mode runs the
        // default back handling.
        if (selectionMode){
            exitSelectionMode();
            return;
        }
        super.onBackPressed();
    }
    /**
     * Turns selection on with the given item position passed to the adapter. These are the same
     * steps the floating button takes with -1.
     */
    public static void enterSelectionMode(PicResultActivity activity, int position) {
        activity.ivDelete.setVisibility(View.VISIBLE);
        activity.ivShare.setVisibility(View.VISIBLE);
        activity.selectionMode = true;
        activity.adapter.setEditMode(true, position);
    }
    public final void exitSelectionMode() {
        ivDelete.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        selectionMode = false;
        adapter.setEditMode(false,0);
        // A fresh list replaces the selection so earlier picks don't carry into the next round.
        // Every item is then redrawn.
        adapter.selectedPaths = new ArrayList<>();
        adapter.notifyDataSetChanged();
    }
    /**
     * Collects each bean's path in list order. An empty list gives an empty result.
     */
    public final ArrayList<String> collectPaths(List<ResultBean> beans) {
        ArrayList<String> paths = new ArrayList<>();
        for (ResultBean bean : beans) {
            paths.add(bean.path);
        }
        return paths;
    }
    /**
     * An empty selection shows a hint instead of sharing. Each path is wrapped as a File and
     * handed to FileSizeUtils.shareFiles.
     */
    public final void shareFiles(ArrayList<String> paths) {
        if (paths.size() == 0) {
            Toast.makeText(this, "请选择需要分享的照片", Toast.LENGTH_LONG).show();
        } else {
            ArrayList<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(new File(path));
            }
            FileSizeUtils.shareFiles(this, files);
        }
    }
}
