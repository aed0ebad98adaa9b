/*
 * Collects image-compression settings for a batch of picked images and hands the batch to the next
 * screen. onCreate sets default labels and seekbar ranges, and reads the paths from the intent's
 * "item" extra. clickView handles every button; the shrink button builds a
 * Tiny.FileCompressOptions from the current tab, switches and labels. Images at or under the
 * chosen size floor are set aside as skipped. If nothing is left, it goes straight to the result
 * screen, otherwise to the progress screen, and this screen finishes either way.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import app.file.picker.FileChooser;
import app.compress.dispatch.FileSizeUtils;
import app.compress.util.CompressUtils;

import app.ui.listeners.CheckReplaceListener;
import app.ui.listeners.CheckDeleteListener;
import app.ui.listeners.TabModeListener;
import app.ui.listeners.FilePickListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.zxy.tiny.Tiny;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;
import photo.compress.video.compressor.videocompress.imagecompress.popup.OptionsPopup;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.EditSeekBar;

public class PicCompressActivity extends BaseActivity {

    /**
     * Both arrays are loaded from resources in onCreate; index 1 of the size array and index 0 of
     * the format array are the default labels.
     */
    public String[] sizeOptions;
    public String[] formatOptions;
    /**
     * Rebuilt on each shrink click and passed on as the "option" intent extra.
     */
    public Tiny.FileCompressOptions options;

    public EditSeekBar qualitySeekbar;
    public EditSeekBar sizeSeekbar;
    public Switch checkResolution;
    public Switch checkResolutionForSize;

    public LinearLayout qualityModeLayout;
    public LinearLayout sizeModeLayout;

    public NavigationTabStrip tabMode;
    public TextView tvTotal;
    public TextView tvPath;
    public TextView tvFormat;
    public TextView tvSize;
    public Switch checkDelete;
    public Switch checkReplace;
    public Switch checkRestoreExif;

    /**
     * The shrink click fills these: paths at or below the ignoreBy floor go to skipPaths, the rest
     * to actionPaths.
     */
    public ArrayList<String> skipPaths = new ArrayList<>();
    public ArrayList<String> actionPaths = new ArrayList<>();


    public String outputPath;

    /**
     * Supplied by the launching intent's "item" extra; the caller must provide it, since onCreate
     * reads its size at once.
     */
    public ArrayList<String> itemPaths;

    /**
     * Adds up FileSizeUtils.getFileSize for each path; an empty list gives 0.
     */
    public final long getTotalSize(List<String> paths) {
        long size = 0;
        for (String path : paths) {
            size += FileSizeUtils.getFileSize(path);
        }
        return size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_compress);


        // The switches are read right after setContentView, so the view fields must already be
        // bound by this point.
        // Deleting and replacing the source exclude each other: checking one disables the other.
        checkDelete.setOnCheckedChangeListener(new CheckReplaceListener(this));
        checkReplace.setOnCheckedChangeListener(new CheckDeleteListener(this));

        sizeOptions = getResources().getStringArray(R.array.compress_size);
        formatOptions = getResources().getStringArray(R.array.compress_format);

        //图片压缩大小
        tvSize.setText(sizeOptions[1]);
        tvFormat.setText(formatOptions[0]);
        // Quality mode runs 0–100 with 80 preset; size mode below runs 0–2048 with 500 preset,
        // shown with a "kb" unit.
        qualitySeekbar.setMax(100);
        qualitySeekbar.setProgress(80);
        qualitySeekbar.setTextUnit("%");

        sizeSeekbar.setMax(2048);
        sizeSeekbar.setProgress(500);
        sizeSeekbar.setTextUnit("kb");

        itemPaths = getIntent().getStringArrayListExtra("item");

        tvTotal.setText(getString(R.string.option_image_select, itemPaths.size()));
        // Starts in quality mode: the shrink click treats tab index 0 as quality and any other
        // index as size.
        tabMode.setTabIndex(0);

        // This path is only displayed; the shrink click takes options.outFilePath from
        // CompressUtils.getPicCompressPath again rather than from this field.
        outputPath = CompressUtils.getPicCompressPath();
        tvPath.setText(outputPath);


        tabMode.setOnTabStripSelectedIndexListener(new TabModeListener(this));
    }

    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btnPath://选择保存路径

                // Set up with setOptions(true, false); the chosen result comes back through a
                // FilePickListener that holds this activity.
                FileChooser chooser = new FileChooser(this);
                chooser.setOptions(true, false);
                chooser.setFilePickListener(new FilePickListener(this));
                chooser.open();
                chooser.show();
                break;

            case R.id.btnShrink://压缩
                options = new Tiny.FileCompressOptions();

                //质量
                if (tabMode.getTabIndex() == 0) {
                    options.quality = qualitySeekbar.getProgress();
                } else {
                    options.size = sizeSeekbar.getProgress();
                }
                //分辨率
                options.isKeepSampling = (tabMode.getTabIndex() == 0 ? checkResolution : checkResolutionForSize).isChecked();
                //源文件
                options.isDeleteOldFile = checkDelete.isChecked();
                //替换源文件
                options.isReplaceOldFile = checkReplace.isChecked();
                //保持原始exif信息
                options.isKeepExif = checkRestoreExif.isChecked();

                // Maps the chosen size label to a floor in KB, for example "500K以下" to 500; a
                // label not listed leaves ignoreBy at the new options object's value.
                switch (tvSize.getText().toString()) {
                    case "100K以下":
                        options.ignoreBy = 100;
                        break;
                    case "500K以下":
                        options.ignoreBy = 500;
                        break;
                    case "1000K以下":
                        options.ignoreBy = 1000;
                        break;
                    case "50K以下":
                        options.ignoreBy = 50;
                        break;
                    case "30K以下":
                        options.ignoreBy = 30;
                        break;
                }

                //输出路径
                options.outFilePath = CompressUtils.getPicCompressPath();

                //输出格式
                switch (tvFormat.getText().toString()) {
                    case "PNG":
                        options.compressFormat = Bitmap.CompressFormat.PNG;
                        break;
                    case "JPEG":
                        options.compressFormat = Bitmap.CompressFormat.JPEG;
                        break;
                    case "WEBP":
                        options.compressFormat = Bitmap.CompressFormat.WEBP;
                        break;
                }
                // A file is skipped when its size is at or under ignoreBy*1024 bytes: with a floor
                // of 500, a 512000-byte file is skipped and a 512001-byte one is compressed.
                for (String path : itemPaths) {
                    if (FileSizeUtils.getFileSize(path) <= (options.ignoreBy * 1024)) {
                        skipPaths.add(path);
                    } else {
                        actionPaths.add(path);
                    }
                }


                // With nothing to compress, the progress screen is skipped. The result screen gets
                // an empty result list, the skipped list, and the total size of every picked path
                // as the origin.
                if (actionPaths.isEmpty()) {
                    Intent intent = new Intent(this, PicCompressResultActivity.class);
                    intent.putStringArrayListExtra("result", actionPaths);
                    intent.putStringArrayListExtra("skip", skipPaths);
                    intent.putExtra("origin", getTotalSize(itemPaths));
                    startActivity(intent);
                    finish();
                    return;
                }

                // The progress screen gets only the to-compress paths, their total size, the
                // options and type 1.
                Intent intent = new Intent(this, PicProgressActivity.class);
                intent.putStringArrayListExtra("action", actionPaths);
                intent.putStringArrayListExtra("skip", skipPaths);
                intent.putExtra("size", getTotalSize(actionPaths));
                intent.putExtra("option", options);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
                break;

            case R.id.btnSize://大小
                showOptionsPopup(Arrays.asList(sizeOptions), 2);
                break;

            case R.id.btnFormat://格式
                showOptionsPopup(Arrays.asList(formatOptions), 1);
                break;
        }
    }

    /**
     * type 2 writes the picked item into the size label and any other value writes it into the
     * format label; the popup is dismissed after each pick.
     */
    public final void showOptionsPopup(List<String> options, final int type) {
        OptionsPopup popup = new OptionsPopup(this);
        ListView lvList = (ListView) popup.findViewById(R.id.lv_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.popup_option_item, R.id.tv_info, options);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if (type == 2) {
                    tvSize.setText(item);
                } else {
                    tvFormat.setText(item);
                }

                popup.dismiss();
            }
        });
        popup.show();
    }
}
