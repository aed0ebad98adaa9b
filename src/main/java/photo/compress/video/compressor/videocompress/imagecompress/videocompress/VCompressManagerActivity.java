/*
 * Screen listing compression tasks whose names contain the prefix passed in the launch intent,
 * built from the shared CompressInstance into sections for the running task, finished tasks,
 * queued tasks and cached results. While resumed it installs a CompressListener on the singleton;
 * each event posts work that either updates the first row's progress in place or posts an
 * EntityRefreshTask that rebuilds the list through buildItems. Building the list may also show a
 * rating dialog. Back or the home arrow shows an interstitial when one is ready, and the activity
 * finishes when it closes or when none is ready.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.compress.callback.CompressListener;
import app.compress.util.CompressUtils;
import app.rating.RatingDialogs;
import app.storage.pictures.TimeFormatUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.filemanager.FileManagerFragment;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class VCompressManagerActivity extends BaseThreadHandlerActivity {
    public FileManagerFragment fileFragment;
    /**
     * Read from the "Prefix" extra in onCreate and used as the substring filter for every entity
     * name; a launch without that extra fails at the equals call in onCreate, so start this screen
     * through createIntent.
     */
    public String prefix;
    /**
     * Set once the rating check has run, so it happens at most once per activity instance however
     * often the list is rebuilt.
     */
    public boolean promptShown;
    /**
     * Registered on CompressInstance only between onResume and onPause, so events raised while
     * paused never reach this activity.
     */
    public CompressListener compressListener = new CompressListener() {

        @Override
        public void onCompressStart(CompressEntity entity) {
            VCompressManagerActivity.dispatchEntity(VCompressManagerActivity.this, entity);
        }

        @Override
        public void onCompressSuccess(final CompressEntity entity) {
            VCompressManagerActivity.this.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (entity != null && !TextUtils.isEmpty(entity.name) && entity.name.contains(prefix)) {
                        updateFragmentEntity(fileFragment, entity);
                    }
                }
            });
        }

        @Override
        public void onCompressFailure(CompressEntity entity) {
            VCompressManagerActivity.dispatchEntity(VCompressManagerActivity.this, entity);
        }

        @Override
        public void onCompressCancel(CompressEntity entity) {
            VCompressManagerActivity.dispatchEntity(VCompressManagerActivity.this, entity);
        }
    };

    /**
     * When the entity is the fragment's first item, only its progress is refreshed; any other
     * entity posts a full rebuild, which repeats the prefix check.
     */
    public final void updateFragmentEntity(FileManagerFragment fragment, CompressEntity entity) {
        if (fragment.isFirstEntity(entity)) {
            fragment.updateProgress(entity);
        } else {
            postRunnable(new EntityRefreshTask(this, entity));
        }
    }

    public static void dispatchEntity(VCompressManagerActivity activity, CompressEntity entity) {
        activity.updateEntity(entity);
    }

    public final void updateEntity(CompressEntity entity) {
        postRunnable(new EntityRefreshTask(this, entity));
    }

    /**
     * Builds the flat list shown by FileManagerFragment: type 0 rows carry an entity, while types
     * 3, 1 and 2 are section headers for done, queued and cached entries. A header is added only
     * before the first matching entry of its section, so a section with no match leaves no trace.
     * For example, filter vcompress_ with one matching done task and nothing else gives a type 3
     * header followed by one type 0 row.
     */
    public List<FileManagerFragment.FileItem> buildItems(String filter) {
        List<FileManagerFragment.FileItem> targetList = new ArrayList<>();
        CompressInstance compressInstance = CompressInstance.Instance.INSTANCE.instance;
        LinkedHashMap<String, CompressEntity> pendingEntities = compressInstance.queue;
        Map<String, CompressEntity> cacheEntities = compressInstance.cacheEntities;
        LinkedHashMap<String, CompressEntity> doneEntities = compressInstance.doneEntities;
        CompressEntity currentEntity = compressInstance.currentEntity;
        // The running task gets a row without any header, placed before all sections.
        if (currentEntity != null && currentEntity.name.contains(filter)) {
            FileManagerFragment.FileItem fileItem = new FileManagerFragment.FileItem();
            fileItem.type = 0;
            fileItem.entity = currentEntity;
            targetList.add(fileItem);
        }
        if (doneEntities != null && doneEntities.size() > 0) {
            // Each collection is locked while iterated, so writers that synchronize on the same
            // object cannot change it mid-loop.
            synchronized (doneEntities) {
                boolean firstDone = true;
                for (Map.Entry<String, CompressEntity> entry : doneEntities.entrySet()) {
                    CompressEntity entity = entry.getValue();
                    if (entity.name.contains(filter)) {
                        if (firstDone) {
                            FileManagerFragment.FileItem header = new FileManagerFragment.FileItem();
                            header.type = 3;
                            targetList.add(header);
                        }
                        firstDone = false;
                        FileManagerFragment.FileItem row = new FileManagerFragment.FileItem();
                        row.type = 0;
                        row.entity = entity;
                        targetList.add(row);
                    }
                }
            }
        }
        if (pendingEntities != null && pendingEntities.size() > 0) {
            synchronized (pendingEntities) {
                boolean firstQueued = true;
                for (Map.Entry<String, CompressEntity> entry : pendingEntities.entrySet()) {
                    CompressEntity entity = entry.getValue();
                    if (entity.name.contains(filter)) {
                        if (firstQueued) {
                            FileManagerFragment.FileItem header = new FileManagerFragment.FileItem();
                            header.type = 1;
                            targetList.add(header);
                        }
                        firstQueued = false;
                        FileManagerFragment.FileItem row = new FileManagerFragment.FileItem();
                        row.type = 0;
                        row.entity = entity;
                        targetList.add(row);
                    }
                }
            }
        }
        if (cacheEntities != null && cacheEntities.size() > 0) {
            // Every second day with more than two finished tasks asks for a rating, once per screen
            if (cacheEntities.size() > 2 && !this.promptShown) {
                this.promptShown = true;
                if (!RatingDialogs.isRatingFinished(this)) {
                    // The key combines today's date with a fixed suffix, so the count restarts
                    // each calendar day.
                    String key = TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy/MM/dd") + "compress_count_t";
                    Log.d("vedit", key);
                    int count = ((Integer) CompressUtils.getSharedData(this, key, Integer.valueOf(0))).intValue();
                    if (count % 2 == 0 && count != 0) {
                        RatingDialogs.showRatingDialog(this);
                    }
                    CompressUtils.putSharedData(this, key, Integer.valueOf(count + 1));
                }
            }
            synchronized (cacheEntities) {
                // Copied to a list so it can be walked backwards; starting the iterator at size()
                // makes cached results appear in reverse of the map's iteration order.
                ArrayList<Map.Entry<String, CompressEntity>> list = new ArrayList<>(cacheEntities.entrySet());
                ListIterator<Map.Entry<String, CompressEntity>> iterator = list.listIterator(cacheEntities.size());
                boolean firstCache = true;
                while (iterator.hasPrevious()) {
                    Map.Entry<String, CompressEntity> entry = iterator.previous();
                    CompressEntity mediaEntity = entry.getValue();
                    if (mediaEntity.name.contains(filter)) {
                        // The label is overwritten on the shared entity on every rebuild with size
                        // text from CompressUtils.
                        mediaEntity.label = CompressUtils.getFileSizeText(mediaEntity.name);
                        if (firstCache) {
                            FileManagerFragment.FileItem header = new FileManagerFragment.FileItem();
                            header.type = 2;
                            targetList.add(header);
                        }
                        firstCache = false;
                        FileManagerFragment.FileItem row = new FileManagerFragment.FileItem();
                        row.type = 0;
                        row.entity = mediaEntity;
                        targetList.add(row);
                    }
                }
            }
        }
        return targetList;
    }

    @Override
    public void onAdDismissed() {
        super.onAdDismissed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_vcompress);
        this.prefix = getIntent().getStringExtra("Prefix");
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        if (this.prefix.equals("video2audio_")) {
            supportActionBar.setTitle(R.string.task_list);
        } else {
            supportActionBar.setTitle(R.string.task_list);
        }
        // The fragment receives its items before it is added, and later rebuilds replace them
        // through setItems.
        this.fileFragment = new FileManagerFragment();
        this.fileFragment.setItems(buildItems(this.prefix));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_content, this.fileFragment, null);
        transaction.commit();
        loadInterstitialAd("YOUR_PLACEMENT_ID");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When no interstitial is ready the screen just finishes; otherwise finishing waits for
        // onAdDismissed.
        if (isInterstitialReady()) {
            showInterstitialAd();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the singleton stops calling into this activity while it is not in the
        // foreground.
        CompressInstance.Instance.INSTANCE.instance.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        CompressInstance.Instance.INSTANCE.instance.listener = this.compressListener;
    }

    /**
     * Supplies the "Prefix" extra that onCreate and buildItems depend on.
     */
    public static Intent createIntent(Context context, String prefix) {
        Intent intent = new Intent(context, VCompressManagerActivity.class);
        intent.putExtra("Prefix", prefix);
        return intent;
    }
}
