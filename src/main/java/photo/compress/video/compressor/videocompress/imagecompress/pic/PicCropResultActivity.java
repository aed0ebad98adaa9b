/*
 * Shows one cropped image from the path passed in the "item" extra, together with the folder where
 * compressed pictures are saved. Tapping the image opens a preview with a one-item list holding
 * that path. The share button hands that same file to the sharing helper, and the back button
 * finishes the activity.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import app.compress.dispatch.FileSizeUtils;
import app.compress.util.CompressUtils;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;

/**
 * 图片剪裁的结果
 */

public class PicCropResultActivity extends BaseActivity {
    public String filePath;

    public TextView tvPath;
    public ImageView ivPic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_crop_result);

        // This is null if the caller sent no "item" extra, and every later use reads this field.
        filePath = getIntent().getStringExtra("item");
        tvPath.setText("存储路径：" + CompressUtils.getPicCompressPath());
        Glide.with(PicCropResultActivity.this).load(filePath).into(ivPic);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PicCropResultActivity.this, PhotoPreviewActivity.class);
                intent.putStringArrayListExtra("extra_photos", getPathList());
                // Index 0 is the only entry in the list built by getPathList.
                intent.putExtra("extra_current_item", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<File> files = new ArrayList<>();
                files.add(new File(filePath));
                // The list holds just this file, so exactly one file is offered for sharing.
                FileSizeUtils.shareFiles(PicCropResultActivity.this, files);
            }
        });
    }

    /**
     * Wraps filePath in a new single-item list on each call, because the preview takes a string
     * list extra.
     */
    public final ArrayList<String> getPathList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(filePath);
        return list;
    }
}
