/*
 * Connects PicResizeActivity's view fields and buttons to a layout root: the constructor looks up
 * eleven views by id and stores them into the activity, then hooks four buttons to the activity's
 * clickView. unbind clears the same fields and detaches those listeners, and may run only once.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.EditSeekBar;

/**
 * Wires the PicResizeActivity view fields and click handlers to the inflated layout; unbind
 * undoes it.
 */
public class PicResizeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
   */
  public PicResizeActivity target;

  /**
   * Kept so unbind can detach exactly the listeners the constructor attached.
   */
  public View[] clickViews;

  /**
   * Utils.findRequiredViewAsType throws IllegalStateException, naming the field from its
   * description string, when an id is absent from source or has another type, so a layout mismatch
   * fails here rather than later as a null.
   */
  public PicResizeActivity_ViewBinding(final PicResizeActivity target, View source) {
    this.target = target;

    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tvPath, "field 'tvPath'", TextView.class);
    target.etWidth = Utils.findRequiredViewAsType(source, R.id.etWidth, "field 'etWidth'", EditText.class);
    target.etHeight = Utils.findRequiredViewAsType(source, R.id.etHeight, "field 'etHeight'", EditText.class);
    target.checkCompress = Utils.findRequiredViewAsType(source, R.id.checkCompress, "field 'checkCompress'", Switch.class);
    target.compressLayout = Utils.findRequiredViewAsType(source, R.id.compressLayout, "field 'compressLayout'", LinearLayout.class);
    target.tabMode = Utils.findRequiredViewAsType(source, R.id.tabMode, "field 'tabMode'", NavigationTabStrip.class);
    target.qualityModeLayout = Utils.findRequiredViewAsType(source, R.id.qualityModeLayout, "field 'qualityModeLayout'", LinearLayout.class);
    target.sizeModeLayout = Utils.findRequiredViewAsType(source, R.id.sizeModeLayout, "field 'sizeModeLayout'", LinearLayout.class);
    target.qualitySeekbar = Utils.findRequiredViewAsType(source, R.id.qualitySeekbar, "field 'qualitySeekbar'", EditSeekBar.class);
    target.sizeSeekbar = Utils.findRequiredViewAsType(source, R.id.sizeSeekbar, "field 'sizeSeekbar'", EditSeekBar.class);
    // All four buttons route to clickView, which tells them apart by view id.
    int[] ids = {R.id.btnStart, R.id.btnPath, R.id.btnPreset, R.id.iv_back};
    clickViews = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, ids[i], "method 'clickView'");
      // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so
      // a double tap calls clickView once.
      clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Uses the constructor's final target parameter, so it still points at the activity
          // after this.target is cleared; detaching the listeners in unbind is what cuts that
          // link.
          target.clickView(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    PicResizeActivity target = this.target;
    // A second call throws here instead of walking a null clickViews array.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotal = null;
    target.tvPath = null;
    target.etWidth = null;
    target.etHeight = null;
    target.checkCompress = null;
    target.compressLayout = null;
    target.tabMode = null;
    target.qualityModeLayout = null;
    target.sizeModeLayout = null;
    target.qualitySeekbar = null;
    target.sizeSeekbar = null;

    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
