/*
 * Looks up the path label and the image grid by id in the layout root and stores them in
 * PicResizeResultActivity; a missing or mistyped view throws at bind time. unbind nulls both
 * fields and throws if called twice.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import photo.compress.video.compressor.imagecompress.videocompress.R;

/**
 * Binds the resize result screen's views into the activity's fields.
 */
public class PicResizeResultActivity_ViewBinding implements Unbinder {
  public PicResizeResultActivity target;

  public PicResizeResultActivity_ViewBinding(PicResizeResultActivity target, View source) {
    this.target = target;

    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_path, "field 'tvPath'", TextView.class);
    target.lvPic = Utils.findRequiredViewAsType(source, R.id.lv_pic, "field 'lvPic'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PicResizeResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second call fail the check above.
    this.target = null;

    target.tvPath = null;
    target.lvPic = null;
  }
}
