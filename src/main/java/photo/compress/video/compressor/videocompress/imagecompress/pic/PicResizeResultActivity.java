/*
 * Lists the result image paths from the "result" extra in a four-column grid through ImageAdapter
 * and offers sharing. Thumbnail taps go to ResizeResultPhotoClickListener along with the adapter;
 * the share icon turns every path into a File and hands the list to FileSizeUtils.shareFiles.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import app.compress.dispatch.FileSizeUtils;
import app.compress.util.CompressUtils;

import app.ui.listeners.ResizeResultPhotoClickListener;
import app.compress.ui.common.view.list.adapter.ImageAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;

/**
 * Shows the resized images in a grid and lets the user share them.
 */
public class PicResizeResultActivity extends BaseActivity {

    public ArrayList<String> resultPaths;

    public TextView tvPath;
    public RecyclerView lvPic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_resize_result);
        // Read before the adapter is built, which takes this same list.
        resultPaths = getIntent().getStringArrayListExtra("result");
        // The label shows the current CompressUtils output folder, not a folder derived from the
        // paths received.
        tvPath.setText(("存储路径：" + CompressUtils.getPicCompressPath()));

        lvPic.setLayoutManager(new GridLayoutManager(this, 4));
        ImageAdapter picAdapter = new ImageAdapter(resultPaths);
        lvPic.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new ResizeResultPhotoClickListener(this, picAdapter));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The File list is rebuilt on every share tap from all of resultPaths, so every
                // result is shared together, never a selection.
                ArrayList<File> files = new ArrayList<>();
                for (String path : resultPaths) {
                    files.add(new File(path));
                }
                FileSizeUtils.shareFiles(PicResizeResultActivity.this, files);
            }
        });
    }
}
