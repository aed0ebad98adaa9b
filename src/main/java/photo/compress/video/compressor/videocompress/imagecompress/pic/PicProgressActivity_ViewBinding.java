/*
 * Binds the progress screen's title, description, image, bar and count label into the activity,
 * and connects the stop view to clickView. unbind nulls those fields, removes the click listener
 * and releases the stop view. Calling unbind twice throws.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class PicProgressActivity_ViewBinding implements Unbinder {
  public PicProgressActivity target;

  /**
   * Kept so that unbind can detach the listener set in the constructor.
   */
  public View stopView;

  public PicProgressActivity_ViewBinding(final PicProgressActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    // The quoted text names the clickView method in the error thrown when the stop view is
    // missing.
    stopView = Utils.findRequiredView(source, R.id.tv_stop, "method 'clickView'");
    // ButterKnife's debouncing listener drops a click that follows another too closely.
    stopView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickView(v);
      }
    });
  }

  @Override
  public void unbind() {
    PicProgressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind throws instead of repeating.
    this.target = null;

    target.tvTitle = null;
    target.tvDes = null;
    target.ivPic = null;
    target.progressBar = null;
    target.tvProgress = null;

    // Removing the listener stops the view from keeping a reference to the activity through the
    // anonymous class.
    stopView.setOnClickListener(null);
    stopView = null;
  }
}
