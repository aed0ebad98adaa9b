/*
 * Shows the jobs held by the shared CompressInstance singleton as swipeable tabs, one
 * FileManagerFragment per file-name prefix, and lets the user select, share or delete their
 * outputs. onCreate builds each tab's rows once through filterEntries, connects the ViewPager to
 * the fragments list and the MagicIndicator title strip, and keeps currentFragment pointing at the
 * visible page. While the activity is resumed it puts compressListener on the singleton, and job
 * events then update only the tab currently shown, by posting RefreshRunnable or calling the
 * fragment directly. The toolbar switches between a select-all icon and a share/delete group,
 * following the current fragment's edit mode.
 */
package photo.compress.video.compressor.videocompress.imagecompress.filemanager;

import androidx.fragment.app.FragmentPagerAdapter;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import app.compress.callback.CompressListener;
import app.compress.callback.LoadingDialog;
import app.compress.util.CompressUtils;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

public class FileManagerActivity extends BaseThreadHandlerActivity implements View.OnClickListener {

    /**
     * The shown page index decides which tab a job event may touch: the listener and
     * RefreshRunnable compare getCurrentItem against the fixed positions 0 to 3.
     */
    public ViewPager viewPager;
    public MagicIndicator indicator;
    /**
     * Tab titles, filled in the same order as fragments, so the indicator's title at an index
     * names the pager's page at that index.
     */
    public List<String> titles = new ArrayList<>();

    /**
     * Pages in pager order; the pager adapter reads its count and items straight from this list,
     * so the list is filled before setAdapter runs in onCreate.
     */
    public List<FileManagerFragment> fragments = new ArrayList<>();
    public FileManagerFragment compressFragment;
    public FileManagerFragment cropFragment;
    public FileManagerFragment audioCompressFragment;
    public FileManagerFragment videoToAudioFragment;
    /**
     * Fragment the toolbar buttons act on; it is set from onCreate and on each page selection, and
     * the click and back handlers check it for null before use.
     */
    public FileManagerFragment currentFragment;

    public ImageView selectAllView, shareView, deleteView, backView;
    public View moreLayout;
    /**
     * Created lazily by showProgress and reused afterwards; it cannot be cancelled by touch or
     * back, so only the code that showed it can dismiss it.
     */
    public LoadingDialog progressDialog;

    /**
     * Put on the singleton in onResume and cleared in onPause, so this activity gets events
     * through it only while in the foreground.
     */
    public CompressListener compressListener = new CompressListener() {
        @Override
        public void onCompressStart(CompressEntity entity) {
            // Start, failure and cancel all go through notifyRefresh, which rebuilds the whole
            // list of the matching visible tab.
            notifyRefresh(entity);
        }

        @Override
        public void onCompressSuccess(final CompressEntity entity) {
            // Work is deferred through postRunnable rather than done in the callback. The routing
            // mirrors RefreshRunnable, but success goes through dispatchEntity, which can update
            // the entity in place instead of rebuilding the list.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (entity == null || TextUtils.isEmpty(entity.name)) return;
                    String name = entity.name;
                    // Branches are tried in order, and each needs both the name prefix and the
                    // matching visible page; for example a name containing vcompress_ while page 1
                    // is shown matches no branch unless it also contains vcorp_, and the event is
                    // dropped.
                    if (name.contains("vcompress_") && viewPager.getCurrentItem() == 0) {
                        dispatchEntity(compressFragment, entity);
                    } else if (name.contains("vcorp_") && viewPager.getCurrentItem() == 1) {
                        dispatchEntity(cropFragment, entity);
                    } else if (name.contains("video2audio_") && viewPager.getCurrentItem() == 2) {
                        dispatchEntity(videoToAudioFragment, entity);
                    } else if (name.contains("acompress_") && viewPager.getCurrentItem() == 3) {
                        dispatchEntity(audioCompressFragment, entity);
                    }
                }
            });
        }

        @Override
        public void onCompressFailure(CompressEntity entity) {
            notifyRefresh(entity);
        }

        @Override
        public void onCompressCancel(CompressEntity entity) {
            notifyRefresh(entity);
        }
    };
    /**
     * Keeps currentFragment, and with it the toolbar icons, in step with the page the user swipes
     * or taps to; positions map to the same fragments as the listener's routing.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // If the field for a position is null, currentFragment becomes null and
            // setCurrentFragment leaves the toolbar as it was.
            switch (position) {
                case 0:
                    setCurrentFragment(compressFragment);
                    break;
                case 1:
                    setCurrentFragment(cropFragment);
                    break;
                case 2:
                    setCurrentFragment(videoToAudioFragment);
                    break;
                case 3:
                    setCurrentFragment(audioCompressFragment);
                    break;
            }
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Builds one tab's rows from entries whose name contains prefix. The running entity comes
     * first with no header, if it matches. Then come the done, queued and cached groups,
     * each newest first behind a header row (type 3, 1, 2) that has no entity. A group with no
     * match gets no header. For example, queued entries added A, B, C give [header 1, C, B, A].
     */
    public List<FileManagerFragment.FileItem> filterEntries(String prefix) {
        List<FileManagerFragment.FileItem> items = new ArrayList<>();
        // The singleton's collections are read directly on each call. The maps are LinkedHashMaps,
        // so copying entrySet into a list keeps insertion order, and walking that list backwards
        // gives the reverse order.
        CompressInstance instance= CompressInstance.Instance.INSTANCE.instance;
        LinkedHashMap<String, CompressEntity> queuedEntries = instance.queue;
        LinkedHashMap<String, CompressEntity> cachedEntries = instance.cacheEntities;
        LinkedHashMap<String, CompressEntity> doneEntries = instance.doneEntities;

        CompressEntity currentEntity = instance.currentEntity;
        if (null != currentEntity && currentEntity.name.contains(prefix)) {
            FileManagerFragment.FileItem item = new FileManagerFragment.FileItem();
            item.type = 0;
            item.entity = currentEntity;
            items.add(item);
        }

        if (doneEntries != null && doneEntries.size() > 0) {
            ArrayList<Map.Entry<String, CompressEntity>> list = new ArrayList<Map.Entry<String, CompressEntity>>(doneEntries.entrySet());
            // listIterator(size) starts past the last element, so hasPrevious and previous walk
            // backwards. index counts matches only, so the header goes in just before the first
            // matching entry and never for entries skipped by the prefix test.
            ListIterator<Map.Entry<String, CompressEntity>> iter = list.listIterator(doneEntries.size());
            int index = 0;
            while (iter.hasPrevious()) {
                Map.Entry<String, CompressEntity> entry = iter.previous();
                CompressEntity entity = entry.getValue();
                if (!entity.name.contains(prefix)) continue;
                if (index == 0) {
                    FileManagerFragment.FileItem header = new FileManagerFragment.FileItem();
                    header.type = 3;
                    items.add(header);
                }
                index++;
                FileManagerFragment.FileItem item = new FileManagerFragment.FileItem();
                item.type = 0;
                item.entity = entity;
                items.add(item);
            }
        }

        if (queuedEntries != null && queuedEntries.size() > 0) {
            ArrayList<Map.Entry<String, CompressEntity>> list = new ArrayList<Map.Entry<String, CompressEntity>>(queuedEntries.entrySet());
            ListIterator<Map.Entry<String, CompressEntity>> iter = list.listIterator(queuedEntries.size());
            int index = 0;
            while (iter.hasPrevious()) {
                Map.Entry<String, CompressEntity> entry = iter.previous();
                CompressEntity entity = entry.getValue();
                if (!entity.name.contains(prefix)) continue;
                if (index == 0) {
                    FileManagerFragment.FileItem header = new FileManagerFragment.FileItem();
                    header.type = 1;
                    items.add(header);
                }
                index++;
                FileManagerFragment.FileItem item = new FileManagerFragment.FileItem();
                item.type = 0;
                item.entity = entity;
                items.add(item);
            }
        }

        if (cachedEntries != null && cachedEntries.size() > 0) {
            ArrayList<Map.Entry<String, CompressEntity>> list = new ArrayList<Map.Entry<String, CompressEntity>>(cachedEntries.entrySet());
            ListIterator<Map.Entry<String, CompressEntity>> iter = list.listIterator(cachedEntries.size());
            int index = 0;
            while (iter.hasPrevious()) {
                Map.Entry<String, CompressEntity> entry = iter.previous();
                CompressEntity entity = entry.getValue();
                // The size label is refreshed for every cached entity, including those the prefix
                // test on the next line skips, because this assignment comes first.
                entity.label = CompressUtils.getFileSizeText(entity.name);
                if (!entity.name.contains(prefix)) continue;
                if (index == 0) {
                    FileManagerFragment.FileItem header = new FileManagerFragment.FileItem();
                    header.type = 2;
                    items.add(header);
                }
                index++;
                FileManagerFragment.FileItem item = new FileManagerFragment.FileItem();
                item.type = 0;
                item.entity = entity;
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Shows the shared dialog, creating it on first use; callers dismiss it themselves when their
     * work ends.
     */
    public final void showProgress() {
        if (progressDialog==null){
            progressDialog=new LoadingDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        // Views are looked up before the tab loop below, because setCurrentFragment changes the
        // visibility of selectAllView and moreLayout.
        viewPager = findViewById(R.id.viewpager);
        indicator = findViewById(R.id.magic_indicator);

        selectAllView = findViewById(R.id.iv_select_all);
        selectAllView.setOnClickListener(this);
        moreLayout = findViewById(R.id.ll_more);

        shareView = findViewById(R.id.iv_share);
        shareView.setOnClickListener(this);

        deleteView = findViewById(R.id.iv_delete);
        deleteView.setOnClickListener(this);

        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        getSupportActionBar().hide();

        // Builds tabs in position order 0, 1, 2, each seeded with a snapshot from filterEntries
        // for its prefix. The compress tab is made current because the pager opens on page 0. No
        // branch handles i == 3, so audioCompressFragment stays null and three pages and titles
        // are added.
        for (int i = 0; i < 4; i++) {
            if (i == 1) {
                cropFragment = new FileManagerFragment();
                cropFragment.setItems(filterEntries("vcorp_"));
                titles.add(getString(R.string.video_crop));
                fragments.add(cropFragment);
            } else if (i == 0) {
                compressFragment = new FileManagerFragment();
                compressFragment.setItems(filterEntries("vcompress_"));
                titles.add(getString(R.string.video_compress));
                fragments.add(compressFragment);
                setCurrentFragment(compressFragment);
            } else if (i == 2) {
                videoToAudioFragment = new FileManagerFragment();
                videoToAudioFragment.setItems(filterEntries("video2audio_"));
                titles.add(getString(R.string.video_to_audio));
                fragments.add(videoToAudioFragment);
            }
        }
        // getItem returns the instances built above, so the pages are the same objects that the
        // fields name and that setItems and the listener update.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // The title count comes from titles, so it equals the page count only while titles and
        // fragments are filled together.
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Unselected titles are translucent white and the selected title is opaque white;
                // ColorTransitionPagerTitleView blends between the two while the pages scroll.
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#99ffffff"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#ffffff"));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title selects its page, which in turn fires pageListener and
                        // updates currentFragment.
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline is sized to the title text rather than to the full tab width.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(Color.WHITE);
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // The forwarder passes the pager's scroll and selection events to the indicator so the
        // underline follows the pages; pageListener is added separately to switch currentFragment.
        viewPager.addOnPageChangeListener(new net.lucode.hackware.magicindicator.PageChangeForwarder(indicator));
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the singleton's listener field stops it calling into this activity while
        // paused; onResume sets it again.
        CompressInstance.Instance.INSTANCE.instance.listener = null;
    }

    /**
     * Also syncs the toolbar: in edit mode the share/delete group replaces the select-all icon. A
     * null fragment changes no views, and the toolbar keeps its last state.
     */
    public final void setCurrentFragment(FileManagerFragment fragment) {
        currentFragment = fragment;
        if (currentFragment != null) {
            if (currentFragment.editMode) {
                selectAllView.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                selectAllView.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CompressInstance.Instance.INSTANCE.instance.listener = compressListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and restores the toolbar; only a back press outside edit
        // mode finishes the activity.
        if (currentFragment != null && currentFragment.editMode) {
            currentFragment.setEditMode(false);
            selectAllView.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
        } else {
            closeActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Delete and share follow one pattern: outside edit mode the first tap only enters edit
        // mode so the user can select rows, and the next tap acts on the selection and leaves edit
        // mode.
        switch (v.getId()) {
            case R.id.iv_delete:
                if (currentFragment != null) {
                    if (currentFragment.editMode) {
                        final List<FileManagerFragment.FileItem> tabItems = currentFragment.items;
                        if (tabItems != null && tabItems.size() > 0) {
                            showProgress();
                            // The worker loops over a copy of the list, so a later replacement or
                            // resize of the fragment's items, for example by RefreshRunnable, does
                            // not change what it iterates.
                            final List<FileManagerFragment.FileItem> itemsCopy=new ArrayList<>(tabItems);
                            // Deletion runs through postWorkerRunnable, while edit mode is
                            // switched off right below without waiting for the worker to finish.
                            postWorkerRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    List<CompressEntity> compressFailedEntities = null;
                                    List<CompressEntity> compressCompleteEntities = null;
                                    for (FileManagerFragment.FileItem item : itemsCopy) {
                                        if (null == item.entity) continue;
                                        if (item.selected) {
                                            File file = new File(item.entity.name);
                                            // A progress of 100 or more counts as completed: the
                                            // file is deleted and the entity goes to the completed
                                            // list. A progress of -1 counts as failed: only the
                                            // entity is dropped and no file is touched. Any other
                                            // progress is left alone even if selected.
                                            if (item.entity.progress >= 100) {
                                                if (null == compressCompleteEntities) {
                                                    compressCompleteEntities = new ArrayList<>();
                                                }
                                                compressCompleteEntities.add(item.entity);
                                                CompressUtils.deleteMediaFile(FileManagerActivity.this, file);
                                            } else if (item.entity.progress == -1) {
                                                if (null == compressFailedEntities) {
                                                    compressFailedEntities = new ArrayList<>();
                                                }
                                                compressFailedEntities.add(item.entity);
                                            }
                                        }
                                    }

                                    // Failed entities are removed from the queue and completed
                                    // ones from the cache. Either list is still null when nothing
                                    // of that kind was selected.
                                    CompressInstance.Instance.INSTANCE.instance.removeAllFromQueue(compressFailedEntities);
                                    CompressInstance.Instance.INSTANCE.instance.removeAllFromCache(compressCompleteEntities);
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                            });
                        }
                        selectAllView.setVisibility(View.VISIBLE);
                        moreLayout.setVisibility(View.GONE);
                        currentFragment.setEditMode(false);
                    } else {
                        currentFragment.setEditMode(true);
                        selectAllView.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_share:
                if (null != currentFragment) {
                    if (currentFragment.editMode) {
                        final List<FileManagerFragment.FileItem> list = currentFragment.items;

                        if (list != null && list.size() > 0) {
                            showProgress();
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (FileManagerFragment.FileItem item : list) {
                                // Only selected rows whose job reached progress 100 or more are
                                // shared, as file URIs built from the path stored in the entity's
                                // name.
                                if (item.selected && item.entity != null && item.entity.progress >= 100) {
                                    File file = new File(item.entity.name);
                                    uris.add(Uri.fromFile(file));
                                }
                            }
                            // With no finished row selected, no chooser opens, but edit mode still
                            // ends and the dialog is dismissed below.
                            if (uris.size() > 0) {
                                String type = "video/*";
                                // The MIME type follows the tab by comparing fragment instances:
                                // audio for the video-to-audio and audio tabs, video for all
                                // others.
                                if (currentFragment == videoToAudioFragment || currentFragment == audioCompressFragment) {
                                    type = "audio/*";
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                shareIntent.setType(type);
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                startActivity(Intent.createChooser(shareIntent, "分享"));
                            }
                        }
                        selectAllView.setVisibility(View.VISIBLE);
                        moreLayout.setVisibility(View.GONE);
                        currentFragment.setEditMode(false);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } else {
                        currentFragment.setEditMode(true);
                        selectAllView.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_select_all:
                if (null != currentFragment) {
                    if (currentFragment.editMode) {
                        // In edit mode this button toggles. A first tap selects all; a second tap
                        // clears every row's selected flag, resets allSelected and redraws through
                        // the adapter when one exists.
                        if (!currentFragment.allSelected) {
                            currentFragment.selectAll();
                        } else {
                            for (FileManagerFragment.FileItem item : currentFragment.items) {
                                item.selected = false;
                            }
                            currentFragment.allSelected = false;
                            if (currentFragment.adapter != null) {
                                currentFragment.adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Outside edit mode one tap enters edit mode and selects every row at
                        // once.
                        currentFragment.setEditMode(true);
                        selectAllView.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.VISIBLE);
                        currentFragment.selectAll();
                    }
                }
                break;
            case R.id.iv_back:
                closeActivity();
                break;
        }

    }

    /**
     * The fragment is dereferenced directly, so callers pass a non-null one. When isFirstEntity
     * accepts the entity, updateProgress updates it in place; otherwise the tab is rebuilt through
     * notifyRefresh.
     */
    public final void dispatchEntity(FileManagerFragment fragment, CompressEntity entity) {
        if (fragment.isFirstEntity(entity)) {
            fragment.updateProgress(entity);
        } else {
            notifyRefresh(entity);
        }
    }

    /**
     * RefreshRunnable checks the visible page when it runs, so the page shown at run time counts,
     * not the page shown when the event arrived.
     */
    public final void notifyRefresh(CompressEntity entity) {
        postRunnable(new RefreshRunnable(this, entity));
    }

}
