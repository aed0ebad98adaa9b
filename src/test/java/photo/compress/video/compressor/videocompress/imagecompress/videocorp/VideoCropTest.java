/*
 * Robolectric tests that drive the video-crop flow end to end with the TimedExtractor shadow in
 * place. A VideoCorpActivity is built from a picked video, its trim bar's handles are dragged, and
 * the confirm dialog's name and resolution choices are checked. Confirming queues a
 * CompressEntity, and its progress screen, a TranslatingManagerActivity, is built from the intent
 * the crop screen started. After runQueue runs the job, the result dialog's share, rename and
 * delete actions are checked against the output file, MediaStoreProvider.rows and
 * instance.cacheEntities. The helpers below send touch sequences, poll for results that arrive
 * later and fetch the latest dialog.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocorp;

import static app.media.TestVideos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.compress.util.CompressUtils;
import app.media.TestVideos;
import app.videocrop.VideoCropFragment;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;
import photo.compress.video.compressor.videocompress.imagecompress.base.TranslatingManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.ResultEditDialog;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.widgets.videocutview.VideoTracerView;

/** The screen is 657 dp wide, so the trim bar is 625 px: 16 ms a pixel over the 10 s video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimedExtractor.class, qualifiers = "w657dp-h800dp-mdpi")
public class VideoCropTest {
    /**
     * TestVideos.setUp runs before every test because the tests read and change statically
     * imported state such as pauseAt and instance's queue.
     */
    @Before
    public void setUp() {
        TestVideos.setUp();
    }

    /**
     * Polls the condition up to 500 times, sleeping 10 ms and calling ui() between checks, so it
     * waits roughly 5 s at most. It asserts at the end, so a condition that never comes true fails
     * the test instead of returning quietly. A condition that is already true costs no sleep.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ui();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * All three events share one timestamp and y = 10. The single MOVE jumps straight from `from`
     * to `to` with no points in between, so the bar sees one step of the whole distance.
     */
    static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Clicking the compress item is expected to show a ResultEditDialog. The cast throws if
     * another kind of dialog was the last one shown.
     */
    static ResultEditDialog edit(TranslatingManagerActivity screen) {
        screen.compressItemView.performClick();
        return (ResultEditDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds and sets up the progress screen with the given intent, then calls ui() once so work
     * it posts while starting has a chance to run before the caller reads it.
     */
    static TranslatingManagerActivity progress(Intent intent) {
        TranslatingManagerActivity screen = Robolectric.buildActivity(TranslatingManagerActivity.class, intent).setup().get();
        ui();
        return screen;
    }

    /**
     * Trace of the drags: at 16 ms a pixel, 125 px gives a start of 2000 ms, and 312.5 px gives an
     * end of 5000 ms, so 3 s are selected.
     */
    @Test
    public void cropsTheChosenWindowAndEditsTheResult() throws Exception {
        VideoCorpActivity screen = Robolectric.buildActivity(VideoCorpActivity.class, picked(video("clip.mp4", 1920, 1080))).setup().get();
        VideoCropFragment fragment = screen.cutFragment;
        VideoTracerView bar = fragment.cropBar;
        try {
            assertEquals(625, bar.getMeasuredWidth());
            drag(bar, 0, 125);
            drag(bar, 625, 312.5f);
        } finally {
            // Set in finally so the bar's frame loading stops even when the width check or a drag
            // throws. The activity is never destroyed in this test, and destroying it is what sets
            // the flag otherwise.
            bar.stopped = true;
        }
        // The labels take float seconds: 2 for the start, 3 for the selection and 5 for the end.
        assertEquals(screen.getString(R.string.video_crop_time, 2f), text(fragment.startTimeText));
        assertEquals(screen.getString(R.string.video_crop_selected_time, 3f), text(fragment.selectedTimeText));
        assertEquals(screen.getString(R.string.video_crop_time, 5f), text(fragment.endTimeText));

        shadowOf(screen).clickMenuItem(R.id.mune_selected);
        ui();
        VideoCorpDialog dialog = (VideoCorpDialog) ShadowDialog.getLatestDialog();
        // The name field holds the picked file's name without its extension.
        assertEquals("clip", text(dialog.nameInput));
        SpinnerAdapter steps = dialog.resolutionSpinner.getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < steps.getCount(); i++) {
            labels.add(steps.getItem(i));
        }
        // For a 1920*1080 source the spinner lists seven width*height steps, largest first. A
        // 320*240 source gets none, as confirmWithNoResolutionToOfferQueuesNothing shows.
        assertEquals(Arrays.asList("960*1712", "720*1280", "640*1152", "480*864", "368*640", "320*576", "240*432"), labels);
        dialog.confirmButton.performClick();
        // Only one job has been queued, so the first value is the one just confirmed.
        CompressEntity queued = instance.queue.values().iterator().next();
        // The output name is the vcorp_ prefix, a run of digits, then the source name.
        assertTrue(new File(queued.name).getName().matches("vcorp_\\d+clip\\.mp4"));
        // Start and duration are in ms and match the drags: 2000 ms start and 3000 ms length.
        assertEquals(2000, queued.startTime);
        assertEquals(3000, queued.duration);

        // the job is held at its first frame, so the screen is read before any progress
        pauseAt = 1;
        // The progress screen is built from the intent the crop screen started when the job was
        // confirmed.
        TranslatingManagerActivity progress = progress(shadowOf(screen).getNextStartedActivity());
        assertEquals(progress.getString(R.string.waiting), text(progress.tipsView));
        runQueue();
        assertEquals(progress.getString(R.string.success), text(progress.tipsView));
        // the samples at 2, 3 and 4 s
        assertEquals("V".repeat(3 * 64) + "A".repeat(3 * 500), read(queued.name));

        // The started activity wraps the send intent under EXTRA_INTENT, and its stream is the
        // output file's URI.
        edit(progress).shareView.performClick();
        Intent send = shadowOf(progress).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(queued.name)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An empty name is confirmed here. Once the progress dialog closes, the folder still holds
        // only the original output, so nothing was renamed.
        ResultEditDialog empty = edit(progress);
        empty.renameView.performClick();
        empty.renameEditText.setText("");
        empty.renameConfirmView.performClick();
        // The rename has not finished when the click returns; the test polls until the progress
        // dialog is hidden.
        until(() -> !empty.progressDialog.isShowing());
        File dir = new File(queued.name).getParentFile();
        assertEquals(Arrays.asList(new File(queued.name).getName()), Arrays.asList(dir.list()));

        // The typed name "trip.mp4" comes out as vcorp_trip.mp4, so the prefix is put in front.
        // The old file is gone, leaving one file in the folder.
        ResultEditDialog rename = edit(progress);
        rename.renameView.performClick();
        rename.renameEditText.setText("trip.mp4");
        rename.renameConfirmView.performClick();
        until(() -> text(progress.fileNameView).equals("vcorp_trip.mp4"));
        assertEquals(Arrays.asList("vcorp_trip.mp4"), Arrays.asList(dir.list()));
    }

    /**
     * A one-byte file cannot be read as a video, so the job fails. The tips view then shows the
     * literal failure text, not a resource string.
     */
    @Test
    public void aCropThatFailsShowsFailed() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.mp4");
        Files.write(broken.toPath(), new byte[]{1});
        // The output path comes from getCompressedPath with the same vcorp_ prefix the crop screen
        // uses.
        CompressEntity entity = new CompressEntity(broken.getPath(), CompressUtils.getCompressedPath(broken.getPath(), "vcorp_"), CodecEnum._720, false);
        instance.enqueue(entity);
        // The entity travels under the "CompressEntity" extra, the key the progress screen reads
        // it from.
        TranslatingManagerActivity progress = progress(new Intent().putExtra("CompressEntity", entity));
        runQueue();
        assertEquals("压缩失败", text(progress.tipsView));
    }

    /**
     * Destroying the crop screen sets the trim bar's stopped flag. The other tests set that flag
     * by hand when they never destroy the screen.
     */
    @Test
    public void closingTheScreenStopsTheFrameLoader() throws Exception {
        ActivityController<VideoCorpActivity> screen = Robolectric.buildActivity(VideoCorpActivity.class, picked(video("clip.mp4", 1920, 1080))).setup();
        VideoTracerView bar = screen.get().cutFragment.cropBar;
        screen.pause().stop().destroy();
        assertTrue(bar.stopped);
    }

    /**
     * After the job runs there is one cache entry and one media row whose DATA column is the
     * output path. Delete must remove all three things, then finish the screen, which is polled
     * for.
     */
    @Test
    public void deleteRemovesTheOutputItsRowAndItsCacheEntryAndCloses() throws Exception {
        String video = video("clip.mp4", 1920, 1080);
        CompressEntity entity = new CompressEntity(video, CompressUtils.getCompressedPath(video, "vcorp_"), CodecEnum._720, false);
        instance.enqueue(entity);
        TranslatingManagerActivity progress = progress(new Intent().putExtra("CompressEntity", entity));
        runQueue();
        assertEquals(1, instance.cacheEntities.size());
        assertEquals(entity.name, MediaStoreProvider.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));

        edit(progress).deleteView.performClick();
        until(progress::isFinishing);
        assertFalse(new File(entity.name).exists());
        assertTrue(MediaStoreProvider.rows.isEmpty());
        assertTrue(instance.cacheEntities.isEmpty());
    }

    @Test
    public void confirmWithNoResolutionToOfferQueuesNothing() throws Exception {
        // A 320*240 source gets no resolution choices, so confirming queues no job and starts no
        // progress screen.
        VideoCorpActivity screen = Robolectric.buildActivity(VideoCorpActivity.class, picked(video("small.mp4", 320, 240))).setup().get();
        // Set by hand because this test never destroys the screen, which is what stops the bar
        // otherwise.
        screen.cutFragment.cropBar.stopped = true;
        shadowOf(screen).clickMenuItem(R.id.mune_selected);
        ui();
        VideoCorpDialog dialog = (VideoCorpDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.resolutionSpinner.getAdapter().getCount());
        dialog.confirmButton.performClick();
        assertTrue(instance.queue.isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theSelectItemWithNoPickedVideoOpensNoDialog() {
        // An empty intent carries no picked video, so the select item must not open the crop
        // dialog.
        VideoCorpActivity screen = Robolectric.buildActivity(VideoCorpActivity.class, new Intent()).setup().get();
        shadowOf(screen).clickMenuItem(R.id.mune_selected);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
