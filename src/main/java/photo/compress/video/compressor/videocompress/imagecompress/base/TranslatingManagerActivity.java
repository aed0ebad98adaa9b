/*
 * Shows the live state of one compression job, received as the "CompressEntity" intent extra.
 * While the screen is resumed, it installs its listener on the shared CompressInstance, and it
 * removes it on pause. Every callback, and the first render in onCreate, goes through
 * refreshEntity. That method posts the UI update and applies it only when the reported entity
 * equals the one this screen was opened for. Once the job is complete, tapping the item opens a
 * ResultEditDialog on the output file; the background text, back and the up button all finish the
 * screen.
 */
package photo.compress.video.compressor.videocompress.imagecompress.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;

import java.io.File;

import app.compress.callback.CompressListener;
import app.rating.RatingDialogs;
import app.compress.util.CompressUtils;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.ResultEditDialog;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class TranslatingManagerActivity extends BaseThreadHandlerActivity implements View.OnClickListener {

    public ImageView iconView;
    public ImageView moreView;
    public TextView fileNameView;
    public TextView tipsView, sizeView;
    public TextView backgroundTranslatingView;
    public View compressItemView;

    public ProgressBar progressBar;

    public CompressEntity compressEntity;

    /**
     * All four callbacks are handled the same way, because the screen's state is derived entirely
     * from the entity's progress value, not from which callback fired.
     */
    public CompressListener progressListener = new CompressListener() {
        @Override
        public void onCompressStart(CompressEntity compressEntity) {
            refreshEntity(compressEntity);
        }

        @Override
        public void onCompressSuccess(CompressEntity compressEntity) {
            refreshEntity(compressEntity);
        }

        @Override
        public void onCompressFailure(CompressEntity compressEntity) {
            refreshEntity(compressEntity);
        }

        @Override
        public void onCompressCancel(CompressEntity entity) {
            refreshEntity(entity);
        }
    };


    /**
     * Callbacks for any other job fail the equals check and are ignored. If the intent carried no
     * entity, compressEntity is null and nothing is ever rendered.
     */
    public void refreshEntity(final CompressEntity refreshed) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                Log.i("TranslatingManager", "notifyProgressChanged "
                        + (refreshed==null?"compressEntity is null":refreshed.progress) );
                if (compressEntity != null && refreshed != null && refreshed.equals(compressEntity)) {

                    if (refreshed != null) {
                        // A finished job loads its thumbnail from name, the output file; an
                        // unfinished one loads from path, and no image is loaded if path is null.
                        if (refreshed.progress >= 100){
                            Glide.with(TranslatingManagerActivity.this)
                                    .load(Uri.fromFile(new File(refreshed.name)))
                                    .into(iconView);
                        } else if (refreshed.path != null){
                            Glide.with(TranslatingManagerActivity.this)
                                    .load(Uri.fromFile(new File(refreshed.path)))
                                    .into(iconView);
                        }
                    }

                    if (!TextUtils.isEmpty(refreshed.name)) {
                        String fileName = new File(refreshed.name).getName();
                        fileNameView.setText(fileName);
                    }

                    // The more icon is hidden on every refresh and shown again only in the
                    // completed branch.
                    moreView.setVisibility(View.GONE);
                    // -1 means waiting, -2 means failed, otherwise the value is a percentage
                    switch (refreshed.progress) {

                        case -1:
                            progressBar.setVisibility(View.GONE);
                            tipsView.setText(getString(R.string.waiting));
                            break;

                        case -2:
                            progressBar.setVisibility(View.GONE);
                            tipsView.setText("压缩失败");
                            break;

                        default:
                            // For example, progress 42 shows the bar at 42 and the text "42%".
                            // Values of 100 or more fall to the completed branch.
                            if (refreshed.progress < 100) {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(refreshed.progress);

                                tipsView.setText(refreshed.progress + "%");

                                backgroundTranslatingView.setText(R.string.background_convert);

                            } else if (refreshed.progress >= 100) {
                                // The success text is set just below, so the rating prompt appears
                                // only on the first completed refresh. Suppose a later callback
                                // reports 100 again: the text already reads success, and the
                                // prompt is skipped.
                                if (!getString(R.string.success).equals(backgroundTranslatingView.getText().toString())){
                                    RatingDialogs.showRatingAfterCompress(TranslatingManagerActivity.this);
                                }
                                progressBar.setVisibility(View.GONE);
                                backgroundTranslatingView.setText(R.string.success);
                                tipsView.setText(R.string.success);
                                moreView.setVisibility(View.VISIBLE);
                                getSupportActionBar().setTitle(getString(R.string.success));
                                sizeView.setText(CompressUtils.getFileSizeText(refreshed.name));
                            }
                            break;
                    }

                    // The latest entity is cached on the item view so onClick can tell whether the
                    // job has finished.
                    compressItemView.setTag(R.id.tag_cache, refreshed);
                }
            }
        });

    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.compress_item:
                // Before the first matching refresh the tag is null, so taps do nothing. Only an
                // entity at 100 or above opens the dialog.
                Object object = v.getTag(R.id.tag_cache);
                if (object != null && object instanceof CompressEntity) {
                    CompressEntity entity = (CompressEntity) object;
                    if(entity.progress >= 100 ){
                        // The dialog is given the output path, which is stored in name.
                        ResultEditDialog resultEditDialog = new ResultEditDialog(this);
                        resultEditDialog.setFilePath(entity.name);
                        resultEditDialog.setListener(new TranslatingResultListener(this, resultEditDialog));

                        resultEditDialog.show();
                    }
                }
                break;
            case R.id.tv_background_translating:
                closeActivity();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_manager);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.waiting);

        iconView = findViewById(R.id.iv_icon);
        moreView = findViewById(R.id.iv_more);
        fileNameView = findViewById(R.id.tv_filename);
        sizeView = findViewById(R.id.tv_size);
        tipsView = findViewById(R.id.tv_tips);
        progressBar = findViewById(R.id.pb_compress);
        // The maximum of 100 matches progress being used directly as a percentage.
        progressBar.setMax(100);
        compressItemView = findViewById(R.id.compress_item);
        compressItemView.setOnClickListener(this);

        // This may be null if the extra is absent. All later refreshes then do nothing.
        compressEntity = getIntent().getParcelableExtra("CompressEntity");
        backgroundTranslatingView = findViewById(R.id.tv_background_translating);
        backgroundTranslatingView.setOnClickListener(this);

        // Renders the state that came with the intent before onResume installs the listener for
        // further updates.
        refreshEntity(compressEntity);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button is treated exactly like back, which finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // CompressInstance holds a single listener field, so clearing it stops callbacks from
        // reaching a paused screen. onResume sets it again, replacing any other listener.
        CompressInstance.Instance.INSTANCE.instance.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        CompressInstance.Instance.INSTANCE.instance.listener = progressListener;
    }
}
