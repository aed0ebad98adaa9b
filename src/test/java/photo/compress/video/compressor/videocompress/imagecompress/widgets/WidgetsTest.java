/*
 * Robolectric tests for the custom widgets. Each view is measured with given specs and laid out at
 * its measured size before it is drawn or read. The checks cover: every view drawing at a fixed
 * size without throwing, each view's own sizing rules, a marker consuming touches, and the trim
 * bar reporting a video with no duration to its listener.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

import photo.compress.video.compressor.videocompress.imagecompress.base.BaseUIHandlerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.webview.HProgressBarLoading;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview.VideoCutViewBar;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview.VideoTracerView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Lays the view out at exactly its measured size, so draw and later reads see real bounds.
     */
    private static void measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void eachViewBuildsAndDrawsAtASize() {
        Activity activity = Robolectric.buildActivity(BaseUIHandlerActivity.class).setup().get();
        CircleProgressView circle = new CircleProgressView(activity, null);
        circle.setTextSuffix("%");
        // 42.6 is shown as "43%", so the text rounds to the nearest whole number before the suffix
        // is added.
        circle.setProgress(42.6f);
        HProgressBarLoading bar = new HProgressBarLoading(activity, null);
        bar.setNormalProgress(40);
        View[] views = {
                circle, bar,
                new CustomVideoView(activity, null), new EditSeekBar(activity, null), new MarkerView(activity, null),
                new PressedButton(activity, null), new PressedLinearLayout(activity, null), new PressedTextView(activity, null),
                new RoundPressedLinearLayout(activity, null), new VideoSpeedLevelBar(activity, null), new VideoTextureView(activity, null)};
        // Every view gets an exact 400x200 spec and is drawn into a 400x200 bitmap. The loop only
        // checks that measuring and drawing do not throw.
        for (View view : views) {
            int exactly = MeasureSpec.EXACTLY;
            measure(view, MeasureSpec.makeMeasureSpec(400, exactly), MeasureSpec.makeMeasureSpec(200, exactly));
            Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        assertEquals("43%", circle.textView.getText().toString());
        // views[9] is the VideoSpeedLevelBar, which has built five child views.
        assertEquals(5, ((VideoSpeedLevelBar) views[9]).getChildCount());
    }

    @Test
    public void viewsMeasureByTheirOwnRules() {
        Activity activity = Robolectric.buildActivity(BaseUIHandlerActivity.class).setup().get();
        int exactly = MeasureSpec.EXACTLY, atMost = MeasureSpec.AT_MOST;
        float density = activity.getResources().getDisplayMetrics().density;

        // The ring is square on the shorter side; progress above 100 stops at 100.
        CircleProgressView circle = new CircleProgressView(activity, null);
        // For an exact 400x200 spec the ring takes the shorter side, 200, for both width and
        // height.
        measure(circle, MeasureSpec.makeMeasureSpec(400, exactly), MeasureSpec.makeMeasureSpec(200, exactly));
        assertEquals(200, circle.getMeasuredWidth());
        assertEquals(200, circle.getMeasuredHeight());
        circle.setProgress(150);
        assertEquals(100, circle.getProgress(), 0);

        // A wrapped progress bar is 300 dp wide and barHeight dp high.
        HProgressBarLoading bar = new HProgressBarLoading(activity, null);
        // With AT_MOST 1000 on both sides the bar picks its own size. (int)(x * density + 0.5f)
        // rounds each dp size to the nearest pixel.
        measure(bar, MeasureSpec.makeMeasureSpec(1000, atMost), MeasureSpec.makeMeasureSpec(1000, atMost));
        assertEquals((int) (300 * density + 0.5f), bar.getMeasuredWidth());
        assertEquals((int) (200 * density + 0.5f), bar.getMeasuredHeight());

        // A 16:9 video in a square keeps its ratio, also when the view is turned a quarter.
        VideoTextureView texture = new VideoTextureView(activity, null);
        texture.videoWidth = 1920;
        texture.videoHeight = 1080;
        // Width-bound case: the height is 1080 * 1080 / 1920 = 607.5, which is truncated to 607.
        measure(texture, MeasureSpec.makeMeasureSpec(1080, exactly), MeasureSpec.makeMeasureSpec(1080, exactly));
        assertEquals(1080, texture.getMeasuredWidth());
        assertEquals(607, texture.getMeasuredHeight());
        texture.setRotation(90);
        // Height-bound case after the quarter turn: the measured width is 540, taken from the
        // height limit, and the measured height is 540 * 1080 / 1920 = 303.75, truncated to 303.
        measure(texture, MeasureSpec.makeMeasureSpec(1080, exactly), MeasureSpec.makeMeasureSpec(540, atMost));
        assertEquals(540, texture.getMeasuredWidth());
        assertEquals(303, texture.getMeasuredHeight());

        CustomVideoView video = new CustomVideoView(activity, null);
        video.videoWidth = 4;
        video.videoHeight = 3;
        // A 4:3 video in 1920x1080 is bound by the height: 1080 * 4 / 3 = 1440 wide.
        measure(video, MeasureSpec.makeMeasureSpec(1920, exactly), MeasureSpec.makeMeasureSpec(1080, exactly));
        assertEquals(1440, video.getMeasuredWidth());
    }

    @Test
    public void aMarkerTakesATouch() {
        Activity activity = Robolectric.buildActivity(BaseUIHandlerActivity.class).setup().get();
        MarkerView marker = new MarkerView(activity, null);
        activity.setContentView(marker);
        // Every event of the down-move-up sequence must be consumed, so dispatchTouchEvent returns
        // true each time.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            assertTrue(marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0)));
        }
    }

    @Test
    public void aVideoWithoutADurationIsReportedToTheTrimBarsListener() {
        Activity activity = Robolectric.buildActivity(BaseUIHandlerActivity.class).setup().get();
        // Width and height metadata are registered for this path but no duration, which is the
        // case under test.
        String path = activity.getFilesDir() + "/noduration.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        List<String> errors = new ArrayList<>();
        VideoTracerView bar = new VideoTracerView(activity);
        try {
            bar.setOnVideoCropViewBarListener(new VideoCutViewBar.VideoCropViewBarListener() {
                public void onChangeStart() {
                }

                public void onChanged(long startTimeMs) {
                }

                public void onChanged(long startTimeMs, long duration) {
                }

                public void onChangeEnd() {
                }

                public void onError(String message) {
                    errors.add(message);
                }
            });
            bar.setVideoPath(path);
        } finally {
            // Stops the bar's frame loading even when setting the listener or the path throws.
            bar.stopped = true;
        }
        // The missing duration is reported through onError exactly once.
        assertEquals(1, errors.size());
    }
}
