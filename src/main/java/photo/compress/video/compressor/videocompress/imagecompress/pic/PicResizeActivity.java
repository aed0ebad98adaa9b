/*
 * Collects resize settings for the image paths from the "item" extra and starts
 * PicProgressActivity with them. onCreate seeds the two sliders and the path label and attaches
 * listeners that receive this activity; clickView then handles back, the save-folder chooser, the
 * preset popup and start. Start parses width and height, adds quality or target size when
 * compression is on, and passes the paths, a fresh options object and the kind code to the
 * progress screen before closing this one.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import app.file.picker.FileChooser;
import app.compress.util.CompressUtils;

import app.ui.listeners.ResizeCompressToggleListener;
import app.ui.listeners.ResizeFilePickListener;
import app.ui.listeners.ResizePresetListener;
import app.ui.listeners.ResizeTabModeListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.zxy.tiny.Tiny;

import java.util.ArrayList;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;
import photo.compress.video.compressor.videocompress.imagecompress.popup.OptionsPopup;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.EditSeekBar;

/**
 * Settings screen for resizing the images in the "item" extra to a width and height, compressed
 * as well when the compress toggle is on. It hands off to the progress screen with type 2.
 */
public class PicResizeActivity extends BaseActivity {

    /**
     * Rebuilt on every start press, so nothing from an earlier press carries over; null until the
     * first press.
     */
    public Tiny.FileCompressOptions options;

    public EditText etWidth;
    public EditText etHeight;
    public EditSeekBar qualitySeekbar;
    public EditSeekBar sizeSeekbar;

    public LinearLayout compressLayout;
    public LinearLayout qualityModeLayout;
    public LinearLayout sizeModeLayout;

    public NavigationTabStrip tabMode;
    public Switch checkCompress;
    public TextView tvTotal;
    public TextView tvPath;

    /**
     * Forwarded unchanged as the "action" extra when starting.
     */
    public ArrayList<String> itemPaths;

    /**
     * The view fields used here are assigned by PicResizeActivity_ViewBinding, which must have run
     * by this point or these calls hit null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_resize);

        qualitySeekbar.setMax(100);
        qualitySeekbar.setProgress(80);
        qualitySeekbar.setTextUnit("%");

        // The raw progress, 0 to 2048 starting at 500, becomes options.size as is.
        sizeSeekbar.setMax(2048);
        sizeSeekbar.setProgress(500);
        sizeSeekbar.setTextUnit("kb");

        // A missing "item" extra yields null here, and the size() call below then throws.
        itemPaths = getIntent().getStringArrayListExtra("item");

        tvTotal.setText(getString(R.string.option_image_select, itemPaths.size()));
        // Tab 0 is the quality mode; the start branch reads the same index to choose between
        // quality and size.
        tabMode.setTabIndex(0);
        tvPath.setText(CompressUtils.getPicCompressPath());

        tabMode.setOnTabStripSelectedIndexListener(new ResizeTabModeListener(this));
        checkCompress.setOnCheckedChangeListener(new ResizeCompressToggleListener(this));
    }

    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btnPath://选择保存路径
                FileChooser chooser = new FileChooser(this);
                chooser.setOptions(true, false);
                chooser.setFilePickListener(new ResizeFilePickListener(this));
                chooser.open();
                chooser.show();
                break;

            case R.id.btnPreset://预设尺寸
                OptionsPopup popup = new OptionsPopup(this);
                ListView lvList = (ListView) popup.findViewById(R.id.lv_list);
                lvList.setAdapter(new ArrayAdapter<>(this, R.layout.popup_option_item, R.id.tv_info,
                        getResources().getStringArray(R.array.resize_presets)));
                lvList.setOnItemClickListener(new ResizePresetListener(this, popup));
                popup.show();
                break;

            case R.id.btnStart://缩放
                options = new Tiny.FileCompressOptions();
                try {
                    // An empty or non-numeric field throws NumberFormatException, which shows a
                    // toast and returns without leaving the screen; zero or negative numbers parse
                    // and pass through.
                    options.width = Integer.parseInt(etWidth.getText().toString());
                    options.height = Integer.parseInt(etHeight.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入宽度和高度", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The quality or the target size applies only with the compress section shown.
                if (checkCompress.isChecked()) {
                    // Exactly one of the two is set, chosen by tab index; the other keeps its
                    // value from the new options object.
                    if (tabMode.getTabIndex() == 0) {
                        options.quality = qualitySeekbar.getProgress();
                    } else {
                        options.size = sizeSeekbar.getProgress();
                    }
                }
                // The output folder is read again from CompressUtils at start, not taken from the
                // tvPath text.
                options.outFilePath = CompressUtils.getPicCompressPath();

                Intent intent = new Intent(this, PicProgressActivity.class);
                intent.putStringArrayListExtra("action", itemPaths);
                intent.putExtra("option", options);
                intent.putExtra("type", 2);
                startActivity(intent);
                // Closing this screen means back from the progress screen does not return to these
                // settings.
                finish();
                break;
        }
    }
}
