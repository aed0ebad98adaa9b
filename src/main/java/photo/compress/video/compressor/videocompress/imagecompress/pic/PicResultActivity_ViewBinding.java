/*
 * Connects PicResultActivity to its layout. It looks up the grid, share, delete and empty-state
 * views into the activity's fields, and routes clicks on share, delete, back and the floating
 * share button to clickView. Each listener is a DebouncingOnClickListener, so rapid repeat taps
 * are dropped. unbind clears the activity's view fields and all four listeners. A second call to
 * unbind throws.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class PicResultActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. That null is how a repeated unbind is detected.
   */
  public PicResultActivity target;

  public View shareView;

  public View deleteView;

  public View backView;

  public View fbShareView;

  public PicResultActivity_ViewBinding(final PicResultActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, with a message naming the field, when the id is absent from the
    // layout. The field is never silently left null.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'clickView'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'clickView'");
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", RelativeLayout.class);
    // Back and the floating button are not stored on the activity. Only their listeners are set,
    // and the views are kept here so unbind can detach them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickView'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_share, "method 'clickView'");
    fbShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PicResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.ivShare = null;
    target.ivDelete = null;
    target.ivEmpty = null;

    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    backView.setOnClickListener(null);
    backView = null;
    fbShareView.setOnClickListener(null);
    fbShareView = null;
  }
}
