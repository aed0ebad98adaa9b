/*
 * Shows the result of an image-compression batch: how many images were compressed or skipped, the
 * old and new total sizes with a percentage bar, and a grid of the images. Paths and the original
 * size arrive as intent extras. When nothing was compressed, the grid shows the skipped images
 * instead. Leaving the screen, by back press or the back icon, first shows an interstitial ad when
 * one is ready, and closing that ad then finishes the activity.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import app.compress.dispatch.FileSizeUtils;
import app.compress.util.CompressUtils;

import app.rating.RatingDialogs;
import app.ui.listeners.PhotoPreviewClickListener;
import app.compress.ui.common.view.list.adapter.ImageAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;

public class PicCompressResultActivity extends BaseActivity {

    /**
     * Both come from the intent; if resultPaths is empty it is replaced by skipPaths, and the grid
     * and share button use whatever list it then holds.
     */
    public ArrayList<String> resultPaths, skipPaths;

    public TextView tvDone;
    public TextView tvPath;
    public TextView tvShrink;
    public TextView tvOrigin;
    public LinearLayout llResult1;
    public LinearLayout llResult2;
    public ProgressBar shrinkBar;
    public RecyclerView lvPic;

    /**
     * Total bytes of the inputs before compression, read from the "origin" extra with 0 as
     * default.
     */
    public long originSize;

    // Shows the pending ad if one is ready, otherwise closes the screen
    public static void handleBack(PicCompressResultActivity activity) {
        if (activity.isInterstitialReady()) {
            activity.showInterstitialAd();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isInterstitialReady()) {
            showInterstitialAd();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_compress_result);
        RatingDialogs.showRatingAfterCompress(this);
        skipPaths = getIntent().getStringArrayListExtra("skip");
        resultPaths = getIntent().getStringArrayListExtra("result");
        originSize = getIntent().getLongExtra("origin", 0);
        tvPath.setText(("存储路径：" + CompressUtils.getPicCompressPath()));
        tvDone.setText(("已压缩" + resultPaths.size() + "张图片,其中" + skipPaths.size() + "张图片跳过"));
        // The size and progress panels are hidden when nothing was compressed, since there is no
        // new size to compare.
        if (resultPaths.isEmpty()) {
            llResult1.setVisibility(View.GONE);
            llResult2.setVisibility(View.GONE);
            resultPaths = skipPaths;
        } else {
            long newSize = 0;
            for (String path : resultPaths) {
                newSize += FileSizeUtils.getFileSize(path);
            }
            tvShrink.setText(CompressUtils.formatFileSize(newSize));
            tvOrigin.setText(CompressUtils.formatFileSize(originSize));
            double percentage = 0;
            BigDecimal newSizeDecimal = BigDecimal.valueOf(newSize);
            BigDecimal originSizeDecimal = BigDecimal.valueOf(originSize);
            // Ratio of new size to old, rounded half-up to two decimals, then scaled to a percent
            // for the bar: 300000 new over 1000000 old gives 0.30, then 30.0, then progress 30.
            // originSize must not be zero here, or the division throws.
            BigDecimal ratio = newSizeDecimal.divide(originSizeDecimal, 2, BigDecimal.ROUND_HALF_UP);
            BigDecimal percent = BigDecimal.valueOf(ratio.doubleValue()).multiply(BigDecimal.valueOf(100.0));
            percentage = percent.doubleValue();
            shrinkBar.setProgress((int) percentage);
        }
        // Four columns; a tap on a cell goes to a PhotoPreviewClickListener built with this
        // activity and the adapter.
        lvPic.setLayoutManager(new GridLayoutManager(this, 4));
        ImageAdapter picAdapter = new ImageAdapter(resultPaths);
        lvPic.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new PhotoPreviewClickListener(this, picAdapter));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PicCompressResultActivity.handleBack(PicCompressResultActivity.this);
            }
        });

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps each shown path in a File for FileSizeUtils.shareFiles.
                ArrayList<File> files = new ArrayList<>();
                for (String path : resultPaths) {
                    files.add(new File(path));
                }
                FileSizeUtils.shareFiles(PicCompressResultActivity.this, files);
            }
        });

        loadInterstitialAd("YOUR_PLACEMENT_ID");
    }

    @Override
    public void onAdDismissed() {
        super.onAdDismissed();
        finish();
    }
}
