/*
 * ViewPager adapter that builds a new ImageView for each page and loads the page's path into it
 * with Glide. Each page's touches go to a GestureDetector, so single taps reach onViewTapListener,
 * and destroyItem removes the page view again.
 */
package app.compress.ui.common.view.list.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per picture path, the picture fitted to the page; a tap on a page goes to the tap
 * listener.
 */
public class PreviewAdapter extends PagerAdapter {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public final Context context;
    public final List<String> photos;
    /**
     * May be set or changed after pages exist; it is read at each tap, and a null listener ignores
     * taps.
     */
    public OnViewTapListener onViewTapListener;

    public PreviewAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so the identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Consuming every event, including the first down, lets the detector see whole
                // gestures; the view gets no other touch handling.
                return true;
            }
        });
        // Added at full size before loading, so the picture is fitted to the whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(photos.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned.
        container.removeView((View) object);
    }
}
