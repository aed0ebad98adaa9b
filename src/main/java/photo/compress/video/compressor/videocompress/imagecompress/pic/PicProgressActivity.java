/*
 * Runs a batch of image compressions or resizes in the background and shows progress on screen.
 * onCreate reads the paths, skipped paths, original size and options from the intent, dispatches
 * one task to the shared executor according to the engine's source type, and starts a timer that
 * ticks every 200 ms. The callback and tick objects receive this activity and can call back into
 * updateProgress, saveResults and openResultPage. updateProgress posts its work to the UI thread,
 * so it can be called from worker threads.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import app.ui.listeners.BatchCompressCallback;
import app.ui.listeners.CancelClickListener;
import app.ui.listeners.ProgressTickTask;

import app.compress.callback.BitmapListCallback;
import app.compress.callback.CompressRequest;
import app.compress.dispatch.BitmapOptionsFactory;
import imagekit.compress.engine.core.CompressParams;
import imagekit.compress.engine.core.CompressTask;
import imagekit.compress.engine.core.ExecutorHolder;
import imagekit.compress.engine.task.BitmapSourceTask;
import imagekit.compress.engine.task.ResIdSourceTask;
import imagekit.compress.engine.task.FileSourceTask;
import imagekit.compress.engine.task.UriSourceTask;
import app.compress.util.CompressUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.core.CompressEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseActivity;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;

public class PicProgressActivity extends BaseActivity {
    public TextView tvTitle;
    public TextView tvDes;
    public ImageView ivPic;
    public ProgressBar progressBar;
    public TextView tvProgress;

    /**
     * A value of 1 selects compression and any other value selects resizing. It defaults to 1 when
     * the "type" extra is missing.
     */
    public int compressType;
    /**
     * totalCount is the number of action paths and also the progress bar's maximum.
     */
    public int totalCount, pendingCount;

    public ArrayList<String> actionPaths; //压缩的图片
    public ArrayList<String> skipPaths; //跳过的图片
    /**
     * This is the original total size from the "size" extra, forwarded unchanged to the result
     * page as "origin".
     */
    public long originSize;
    public Tiny.FileCompressOptions compressOptions;
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_progress);

        // For example, a type of 2 gives the resize titles here and later opens
        // PicResizeResultActivity.
        compressType = getIntent().getIntExtra("type", 1);
        tvTitle.setText(compressType == 1 ? "图片压缩" : "图片缩放");
        tvDes.setText(compressType == 1 ? "图片压缩中..." : "图片缩放中...");
        skipPaths = getIntent().getStringArrayListExtra("skip");
        actionPaths = getIntent().getStringArrayListExtra("action");
        originSize = getIntent().getLongExtra("size", 0);

        compressOptions = (Tiny.FileCompressOptions) getIntent().getSerializableExtra("option");

        // Without an "action" extra, no task is started and no timer is created.
        if (actionPaths != null) {
            totalCount = actionPaths.size();
            progressBar.setMax(totalCount);
            // With 5 paths, the bar's maximum is 5 and the label is formatted with 0 and 5.
            tvProgress.setText(String.format(getString(R.string.pic_progress), 0, totalCount));

            // The engine derives the source array and its type from the path list, and only those
            // two values are copied into params.
            CompressEngine engine = Tiny.getInstance().source(actionPaths);
            CompressParams params = new CompressParams();
            params.source = engine.source;
            params.sourceType = engine.sourceType;
            Tiny.FileCompressOptions options = compressOptions;
            // The config is normalized before the options are stored in params.
            options.config = BitmapOptionsFactory.normalizeConfig(options.config);
            params.options = options;
            BatchCompressCallback callback = new BatchCompressCallback(this);
            // Resets the engine's cancel flag so that a cancel from an earlier run does not stop
            // this one.
            Tiny.getInstance().setCancel(false);
            if (params.source == null) {
                callback.onResult(false, null, new RuntimeException("the source is null!"));
            } else {
                // Tells each source task whether the callback expects bitmaps back.
                boolean withBitmap = callback instanceof BitmapListCallback;
                if (params.options == null) {
                    params.options = new Tiny.FileCompressOptions();
                }
                //按来源类型分派压缩任务
                CompressEngine.SourceType type = params.sourceType;
                // At most one branch runs. A source type that matches none of the four starts no
                // task, but the timer below still starts.
                if (type == CompressEngine.SourceType.FILE_ARRAY) {
                    File[] files = (File[]) params.source;
                    ExecutorHolder.executor.execute(new CompressTask<>(new FileSourceTask(params.options,
                            withBitmap, files), new CompressRequest<>(callback)));
                } else if (type == CompressEngine.SourceType.BITMAP_ARRAY) {
                    Bitmap[] bitmaps = (Bitmap[]) params.source;
                    ExecutorHolder.executor.execute(new CompressTask<>(new BitmapSourceTask(params.options,
                            withBitmap, bitmaps), new CompressRequest<>(callback)));
                } else if (type == CompressEngine.SourceType.URI_ARRAY) {
                    Uri[] uris = (Uri[]) params.source;
                    ExecutorHolder.executor.execute(new CompressTask<>(new UriSourceTask(params.options,
                            withBitmap, uris), new CompressRequest<>(callback)));
                } else if (type == CompressEngine.SourceType.RES_ID_ARRAY) {
                    int[] resIds = (int[]) params.source;
                    ExecutorHolder.executor.execute(new CompressTask<>(new ResIdSourceTask(params.options,
                            withBitmap, resIds), new CompressRequest<>(callback)));
                }
            }

            timer = new Timer();
            // A delay of 0 runs the first tick at once, then once every 200 ms on the timer's own
            // thread.
            timer.schedule(new ProgressTickTask(this), 0, 200);
        }
    }

    /**
     * Wired to the stop view. The "确定" button runs CancelClickListener, while "取消" only closes the
     * dialog.
     */
    public void clickView(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("是否停止?");
        alertDialog.setNegativeButton("确定", new CancelClickListener(this));
        alertDialog.setPositiveButton("取消", null);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // timer is null when onCreate found no action paths.
        if (timer != null) {
            timer.cancel();
        }
        // Signals the engine to cancel the work started in onCreate.
        Tiny.getInstance().cancel();
    }

    /**
     * Builds one ResultBean per path using the current compressType, places them ahead of the
     * cached results, and stores the combined list under the Hawk key "result". For example, 2 new
     * paths and 3 cached results give a 5-item list with the new ones first.
     */
    public final void saveResults(ArrayList<String> paths) {
        ArrayList<ResultBean> saveList = new ArrayList<>();
        for (String path : paths) {
            saveList.add(new ResultBean(compressType, path));
        }
        ArrayList<ResultBean> oldData = CompressUtils.getCachedResults();
        // When nothing is cached yet, only the new results are stored.
        if (oldData != null) {
            saveList.addAll(oldData);
        }
        Hawk.put("result", saveList);
    }

    //跳转到结果页面
    public final void openResultPage(ArrayList<String> paths) {
        Intent intent = new Intent();
        // The same compressType that chose the titles in onCreate picks the result screen here.
        intent.setClass(this, compressType == 1 ? PicCompressResultActivity.class : PicResizeResultActivity.class);
        intent.putStringArrayListExtra("result", paths);
        intent.putStringArrayListExtra("skip", skipPaths);
        intent.putExtra("origin", originSize);
        startActivity(intent);
        // Finishing here means the back button does not return to this progress screen.
        finish();
    }

    /**
     * progress is the finished count and drives both the bar and the label. path is the image
     * shown as the current preview.
     */
    public void updateProgress(final String path, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                tvProgress.setText(String.format(getString(R.string.pic_progress), progress, totalCount));
                Glide.with(PicProgressActivity.this).load(path).into(ivPic);
            }
        });
    }
}
