/*
 * Runnable posted by VCompressManagerActivity that rebuilds the activity's whole file list for its
 * current prefix, only when the given entity is non-null, has a non-empty name, and that name
 * contains the prefix.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress;

import android.text.TextUtils;

import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;

public class EntityRefreshTask implements Runnable {
    public final VCompressManagerActivity activity;
    public final CompressEntity target;

    public EntityRefreshTask(VCompressManagerActivity activity, CompressEntity target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.target != null && !TextUtils.isEmpty(this.target.name) && this.target.name.contains(this.activity.prefix)) {
            this.activity.fileFragment.setItems(this.activity.buildItems(this.activity.prefix));
        }
    }
}
