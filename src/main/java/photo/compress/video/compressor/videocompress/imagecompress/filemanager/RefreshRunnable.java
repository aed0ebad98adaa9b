/*
 * Rebuilds one tab of FileManagerActivity from the shared job lists when a job event arrives. It
 * takes the entity's name, picks the tab whose prefix the name contains, and replaces that
 * fragment's rows with a fresh filterEntries result, but only when that tab is the page currently
 * shown.
 */
package photo.compress.video.compressor.videocompress.imagecompress.filemanager;

import android.text.TextUtils;
import android.util.Log;

import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;

public class RefreshRunnable implements Runnable {
    public final FileManagerActivity activity;
    public final CompressEntity entity;

    public RefreshRunnable(FileManagerActivity activity, CompressEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void run() {
        // Entities without a name are ignored, and tabs that are not shown keep their older rows.
        if (entity == null || TextUtils.isEmpty(entity.name)) return;
        String name = entity.name;
        Log.i("FileManagerActivity", "notifyRefresh " + name);

        if (name.contains("vcompress_") && activity.viewPager.getCurrentItem() == 0) {
            activity.compressFragment.setItems(activity.filterEntries("vcompress_"));
        } else if (name.contains("vcorp_") && activity.viewPager.getCurrentItem() == 1) {
            activity.cropFragment.setItems(activity.filterEntries("vcorp_"));
        } else if (name.contains("video2audio_") && activity.viewPager.getCurrentItem() == 2) {
            activity.videoToAudioFragment.setItems(activity.filterEntries("video2audio_"));
        } else if (name.contains("acompress_") && activity.viewPager.getCurrentItem() == 3) {
            activity.audioCompressFragment.setItems(activity.filterEntries("acompress_"));
        }


    }
}
