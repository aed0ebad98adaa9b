/*
 * Connects PicCompressActivity's views and click handlers from a root view, and later releases
 * them. The constructor looks up each required view by id and casts it into the activity's public
 * fields. It also gives five buttons a debouncing listener that forwards to the activity's
 * clickView, which switches on the view id. The button views are kept only so unbind can detach
 * their listeners; unbind nulls the activity's view fields and this object's references, and works
 * only once.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.EditSeekBar;

public class PicCompressActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  public PicCompressActivity target;

  public View btnSizeView;

  public View btnShrinkView;

  public View btnPathView;

  public View btnFormatView;

  public View ivBackView;

  public PicCompressActivity_ViewBinding(final PicCompressActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description if the id is missing from the
    // layout or the view has another type.
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tabMode = Utils.findRequiredViewAsType(source, R.id.tabMode, "field 'tabMode'", NavigationTabStrip.class);
    target.qualitySeekbar = Utils.findRequiredViewAsType(source, R.id.qualitySeekbar, "field 'qualitySeekbar'", EditSeekBar.class);
    target.sizeSeekbar = Utils.findRequiredViewAsType(source, R.id.sizeSeekbar, "field 'sizeSeekbar'", EditSeekBar.class);
    target.checkResolution = Utils.findRequiredViewAsType(source, R.id.checkResolution, "field 'checkResolution'", Switch.class);
    target.checkResolutionForSize = Utils.findRequiredViewAsType(source, R.id.checkResolutionForSize, "field 'checkResolutionForSize'", Switch.class);
    target.qualityModeLayout = Utils.findRequiredViewAsType(source, R.id.qualityModeLayout, "field 'qualityModeLayout'", LinearLayout.class);
    target.sizeModeLayout = Utils.findRequiredViewAsType(source, R.id.sizeModeLayout, "field 'sizeModeLayout'", LinearLayout.class);
    target.tvPath = Utils.findRequiredViewAsType(source, R.id.tvPath, "field 'tvPath'", TextView.class);
    target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tvFormat, "field 'tvFormat'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.checkDelete = Utils.findRequiredViewAsType(source, R.id.checkDelete, "field 'checkDelete'", Switch.class);
    target.checkRestoreExif = Utils.findRequiredViewAsType(source, R.id.checkRestoreExif, "field 'checkRestoreExif'", Switch.class);
    target.checkReplace = Utils.findRequiredViewAsType(source, R.id.checkReplace, "field 'checkReplace'", Switch.class);
    // Each button is kept in a field so unbind can remove its listener; DebouncingOnClickListener
    // suppresses rapid repeat clicks before forwarding to clickView.
    view = Utils.findRequiredView(source, R.id.btnShrink, "method 'clickView'");
    btnShrinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPath, "method 'clickView'");
    btnPathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSize, "method 'clickView'");
    btnSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFormat, "method 'clickView'");
    btnFormatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickView'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PicCompressActivity target = this.target;
    // A second unbind throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree once unbound.
    target.tvTotal = null;
    target.tabMode = null;
    target.qualitySeekbar = null;
    target.sizeSeekbar = null;
    target.checkResolution = null;
    target.checkResolutionForSize = null;
    target.qualityModeLayout = null;
    target.sizeModeLayout = null;
    target.tvPath = null;
    target.tvFormat = null;
    target.tvSize = null;
    target.checkDelete = null;
    target.checkRestoreExif = null;
    target.checkReplace = null;

    // Listeners are removed before the references are dropped, because each listener reaches the
    // activity through target.
    btnShrinkView.setOnClickListener(null);
    btnShrinkView = null;
    btnPathView.setOnClickListener(null);
    btnPathView = null;
    btnSizeView.setOnClickListener(null);
    btnSizeView = null;
    btnFormatView.setOnClickListener(null);
    btnFormatView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
