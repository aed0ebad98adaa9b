/*
 * Tests the video resolution screen and the compress queue it feeds. TestVideos' video() registers
 * sources of given size, and optionally rotation, that TimedExtractor reads, and pauseAt with
 * runUntilPause stops a run partway. Each finished output is compared as 64 'V' bytes per video
 * sample followed by 500 'A' bytes per audio sample. encoderFormats records the width, height and
 * bit rate chosen for each encode, and OrientedMuxer captures the rotation passed to the muxer.
 * The tests cover the step list, size estimates, cancel, skipped or missing inputs, trimming and
 * rotation.
 */
package photo.compress.video.compressor.videocompress.imagecompress.videocompress;

import static app.media.TestVideos.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import app.compress.util.CompressUtils;
import app.media.TestVideos;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TimedExtractor.class, VideoCompressTest.OrientedMuxer.class})
public class VideoCompressTest {
    /** Keeps the orientation hint, which ShadowMediaMuxer drops. */
    @Implements(MediaMuxer.class)
    public static class OrientedMuxer extends ShadowMediaMuxer {
        /**
         * The last degrees passed to the muxer; setUp resets it to -1, so a run that sets no hint
         * is visible.
         */
        static volatile int hint;

        @Implementation
        protected static void nativeSetOrientationHint(long muxer, int degrees) {
            hint = degrees;
        }
    }

    @Before
    public void setUp() {
        TestVideos.setUp();
        OrientedMuxer.hint = -1;
    }

    // The adapter's step labels in display order.
    static List<String> labels(VideoResolutionActivity screen) {
        List<String> labels = new ArrayList<>();
        for (Object resolution : screen.adapter.items) {
            labels.add(((VideoResolutionActivity.Resolution) resolution).label);
        }
        return labels;
    }

    // Clicks compress, then opens the task list filtered to "vcompress_" outputs.
    static VCompressManagerActivity compress(VideoResolutionActivity screen) {
        screen.compressButton.performClick();
        return tasks(screen, "vcompress_");
    }

    @Test
    public void compressesBothVideosInTurnOnTheTaskList() throws Exception {
        VideoResolutionActivity screen = open(VideoResolutionActivity.class, video("clip1.mp4", 1920, 1080), video("clip2.mp4", 1920, 1080));
        // The digest shows two videos and 20 MB of source, 10 MB each.
        assertEquals(screen.getString(R.string.compress_resolution_digest, 2, 20f), screen.resolutionDigest.getText().toString());
        assertEquals(Arrays.asList("960P", "720P", "640P", "480P", "360P", "320P", "240P"), labels(screen));
        // The first step is selected by default.
        assertSame(screen.adapter.items.get(0), screen.selectedResolution);
        // 2 x 10 s at 1712 x 960 x 5 bit/s = 20062.5 KB, against 2 x 10 MB of source
        assertEquals(screen.getString(R.string.after_compress_size) + "19.59MB", screen.selectedResolution.sizeText);
        // 19.59 MB against 20 MB is 98 percent, shown as -2%.
        assertEquals("-2%", screen.selectedResolution.percentText);

        pauseAt = 6;
        VCompressManagerActivity tasks = compress(screen);
        runUntilPause();
        // five frames of ten encoded, no audio yet: (0.4 + 0) / 2
        assertEquals("20%", tips(tasks, 0));
        runQueue();

        List<String> outputs = new ArrayList<>();
        for (String name : new String[]{"clip1.mp4", "clip2.mp4"}) {
            String output = CompressUtils.getCompressedPath(name, "vcompress_");
            outputs.add(output);
            // All ten video samples come first, then all ten audio samples.
            assertEquals("V".repeat(10 * 64) + "A".repeat(10 * 500), read(output));
        }
        // Stored results list both outputs in queue order.
        assertEquals(outputs, stored());
        assertEquals(2, encoderFormats.size());
        for (MediaFormat format : encoderFormats) {
            assertEquals(1712, format.getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(960, format.getInteger(MediaFormat.KEY_HEIGHT));
            // The bit rate is width times height times 5: 1712 × 960 × 5 = 8,217,600.
            assertEquals(1712 * 960 * 5, format.getInteger(MediaFormat.KEY_BIT_RATE));
        }
        assertEquals(tasks.getString(R.string.success), ((TextView) row(tasks, 0, R.id.tv_type)).getText().toString());
        assertEquals(tasks.getString(R.string.success), tips(tasks, 1));
        assertEquals(tasks.getString(R.string.success), tips(tasks, 2));
    }

    @Test
    public void smallVideoLeftOutAtThePickedStepAndCancelMovesOn() throws Exception {
        VideoResolutionActivity screen = open(VideoResolutionActivity.class, video("clip1.mp4", 1920, 1080), video("clip2.mp4", 1920, 1080), video("small.mp4", 320, 240));
        // Scrolling and a UI pass are needed so the holder at position 3 exists before it is
        // clicked.
        screen.resolutionList.scrollToPosition(3);
        ui();
        screen.resolutionList.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("480P", screen.selectedResolution.label);
        pauseAt = 3;
        VCompressManagerActivity tasks = compress(screen);

        runUntilPause();
        // Trashing row 0 while clip1 runs cancels it and deletes its partial output.
        row(tasks, 0, R.id.iv_trash).performClick();
        runQueue();

        String cancelled = CompressUtils.getCompressedPath("clip1.mp4", "vcompress_");
        String next = CompressUtils.getCompressedPath("clip2.mp4", "vcompress_");
        assertFalse(new File(cancelled).exists());
        assertEquals("V".repeat(10 * 64) + "A".repeat(10 * 500), read(next));
        assertEquals(Arrays.asList(next), stored());
        // the 320x240 video was never queued
        assertFalse(new File(CompressUtils.getCompressedPath("small.mp4", "vcompress_")).exists());
        assertEquals(2, encoderFormats.size());
        // At 480P a 1920 by 1080 source scales to 1920 × 480 / 1080 ≈ 853.3 wide, rounded up to
        // the next multiple of 16, which gives 864.
        assertEquals(864, encoderFormats.get(1).getInteger(MediaFormat.KEY_WIDTH));
        assertFalse(instance.cancelled);
        assertNull(instance.currentEntity);
    }

    @Test
    public void aVideoDoneBeforeOrGoneDoesNotHoldBackTheOthers() throws Exception {
        String clip1 = video("clip1.mp4", 1920, 1080);
        // clip1 is compressed once on its own; the second batch repeats clip1, adds gone.mp4
        // (deleted after listing) and clip2, yet only two encodes happen in total: clip1 is not
        // encoded again and gone.mp4 never is.
        compress(open(VideoResolutionActivity.class, clip1));
        runQueue();
        String gone = video("gone.mp4", 1920, 1080);
        VideoResolutionActivity screen = open(VideoResolutionActivity.class, clip1, gone, video("clip2.mp4", 1920, 1080));
        new File(gone).delete();
        compress(screen);
        runQueue();
        assertEquals("V".repeat(10 * 64) + "A".repeat(10 * 500), read(CompressUtils.getCompressedPath("clip2.mp4", "vcompress_")));
        assertEquals(2, encoderFormats.size());
        assertNull(instance.currentEntity);
    }

    @Test
    public void aVideoWithNoCodecIsSkippedAndAnEmptyBatchQueuesNothing() throws Exception {
        // An empty batch queues and starts nothing; an entity with a null codec is skipped, and
        // the next entity still runs.
        instance.enqueueAll(new ArrayList<>());
        String skipped = video("nocodec.mp4", 1920, 1080);
        instance.enqueue(new CompressEntity(skipped, CompressUtils.getCompressedPath(skipped, "vcompress_"), null, false));
        String next = video("clip1.mp4", 1920, 1080);
        instance.enqueue(new CompressEntity(next, CompressUtils.getCompressedPath(next, "vcompress_"), CodecEnum._480P, false));
        runQueue();
        assertEquals("V".repeat(10 * 64) + "A".repeat(10 * 500), read(CompressUtils.getCompressedPath(next, "vcompress_")));
        assertNull(instance.currentEntity);
    }

    @Test
    public void portraitVideoKeepsItsRotation() throws Exception {
        // Rotated 90 degrees, the source is still encoded 864 wide and the hint 90 reaches the
        // muxer.
        String path = video("portrait.mp4", 1920, 1080, 90);
        instance.enqueue(new CompressEntity(path, CompressUtils.getCompressedPath(path, "vcompress_"), CodecEnum._480P, false));
        runQueue();
        assertEquals(864, encoderFormats.get(0).getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(90, OrientedMuxer.hint);
    }

    @Test
    public void trimWindowKeepsOnlyItsSamples() throws Exception {
        String path = video("clip1.mp4", 1920, 1080);
        // The trim starts at 2000 ms and lasts 5000 ms; at 720 the width is 1920 × 720 / 1080 =
        // 1280, already a multiple of 16.
        CompressEntity entity = new CompressEntity(path, CompressUtils.getCompressedPath(path, "vcorp_"), CodecEnum._720, false);
        entity.startTime = 2000;
        entity.duration = 5000;
        instance.enqueue(entity);
        runQueue();
        // the samples at 2, 3, 4, 5 and 6 s
        assertEquals("V".repeat(5 * 64) + "A".repeat(5 * 500), read(entity.name));
        assertEquals(Arrays.asList(entity.name), stored());
        assertEquals(1280, encoderFormats.get(0).getInteger(MediaFormat.KEY_WIDTH));
    }

    @Test
    public void stepsFollowTheShorterSideAndSizesRoundUpTo16() throws Exception {
        // Steps follow the shorter side, so the 720 by 1280 source lists 720P first; a 300 by 200
        // source gets no steps, and compress then starts nothing.
        VideoResolutionActivity portrait = open(VideoResolutionActivity.class, video("tall.mp4", 720, 1280));
        assertEquals(Arrays.asList("720P", "640P", "480P", "360P", "320P", "240P"), labels(portrait));
        VideoResolutionActivity tiny = open(VideoResolutionActivity.class, video("tiny.mp4", 300, 200));
        assertTrue(tiny.adapter.items.isEmpty());
        tiny.compressButton.performClick();
        assertNull(shadowOf(tiny).getNextStartedActivity());

        // 562 by 1000 at 480P keeps 480 and scales 1000 × 480 / 562 ≈ 854.1 up to 864; a 320 by
        // 240 source already below the step keeps its size, and the bit rate is again width ×
        // height × 5.
        assertArrayEquals(new int[]{480, 864, 480 * 864 * 5}, CompressUtils.computeVideoSize(562, 1000, CodecEnum._480P));
        assertArrayEquals(new int[]{320, 240, 320 * 240 * 5}, CompressUtils.computeVideoSize(320, 240, CodecEnum._480P));
    }
}
