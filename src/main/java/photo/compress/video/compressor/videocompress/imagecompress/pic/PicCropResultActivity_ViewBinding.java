/*
 * Binds the crop result screen's path label and image view into the activity's fields, and clears
 * them on unbind, which throws if called a second time.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class PicCropResultActivity_ViewBinding implements Unbinder {
  public PicCropResultActivity target;

  public PicCropResultActivity_ViewBinding(PicCropResultActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'tvPath'", TextView.class);
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
  }

  @Override
  public void unbind() {
    PicCropResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPath = null;
    target.ivPic = null;
  }
}
