/*
 * Shows a full-screen, swipeable preview of image paths passed in the launching intent, opening at
 * a chosen index. onCreate reads the path list and start index from intent extras and hands the
 * paths to a PreviewAdapter. The activity registers itself as the adapter's tap listener, so a tap
 * on any page closes the screen just as back does.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.compress.ui.common.view.list.adapter.PreviewAdapter;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.ViewPagerFixed;

public class PhotoPreviewActivity extends AppCompatActivity implements PreviewAdapter.OnViewTapListener {


    public ViewPagerFixed viewPager;
    public ArrayList<String> photos;
    public PreviewAdapter adapter;
    public int currentItem = 0;


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on the image goes through onBackPressed, which only calls finish.
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        viewPager = findViewById(R.id.vp_photos);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The extra is copied into a fresh list, so a missing extra gives an empty pager instead
        // of a null adapter source.
        photos = new ArrayList<>();
        ArrayList<String> imagePaths = getIntent().getStringArrayListExtra("extra_photos");
        if (imagePaths != null) {
            photos.addAll(imagePaths);
        }
        // Defaults to the first page when the extra is absent.
        currentItem = getIntent().getIntExtra("extra_current_item", 0);

        adapter = new PreviewAdapter(this, photos);
        adapter.onViewTapListener = this;
        viewPager.setAdapter(adapter);
        // This must come after setAdapter, because the pager needs its pages before it can jump to
        // currentItem.
        viewPager.setCurrentItem(currentItem);
        // Keeps up to five pages on each side of the current one built, so nearby swipes don't
        // reload images.
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
