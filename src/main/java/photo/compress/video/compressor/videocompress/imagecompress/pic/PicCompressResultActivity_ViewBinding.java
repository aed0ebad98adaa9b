/*
 * Looks up the compression result screen's views in a given root view and stores them in the
 * activity's public fields, then nulls them again on unbind. The constructor must run before the
 * activity touches any of these fields, and unbind may run only once.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class PicCompressResultActivity_ViewBinding implements Unbinder {
  public PicCompressResultActivity target;

  public PicCompressResultActivity_ViewBinding(PicCompressResultActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the requested
    // class. The quoted text names the field in that error.
    target.tvOrigin = Utils.findRequiredViewAsType(source, R.id.tvOrigin, "field 'tvOrigin'", TextView.class);
    target.tvShrink = Utils.findRequiredViewAsType(source, R.id.tvShrink, "field 'tvShrink'", TextView.class);
    target.lvPic = Utils.findRequiredViewAsType(source, R.id.lv_pic, "field 'lvPic'", RecyclerView.class);
    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'tvPath'", TextView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'tvDone'", TextView.class);
    target.shrinkBar = Utils.findRequiredViewAsType(source, R.id.shrinkBar, "field 'shrinkBar'", ProgressBar.class);
    target.llResult1 = Utils.findRequiredViewAsType(source, R.id.ll_result1, "field 'llResult1'", LinearLayout.class);
    target.llResult2 = Utils.findRequiredViewAsType(source, R.id.ll_result2, "field 'llResult2'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PicCompressResultActivity target = this.target;
    // Clearing target before the fields makes a second unbind fail here instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrigin = null;
    target.tvShrink = null;
    target.lvPic = null;
    target.tvPath = null;
    target.tvDone = null;
    target.shrinkBar = null;
    target.llResult1 = null;
    target.llResult2 = null;
  }
}
