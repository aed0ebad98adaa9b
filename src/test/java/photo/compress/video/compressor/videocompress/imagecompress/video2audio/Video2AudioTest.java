/*
 * Tests the video-to-audio screen and the shared compress queue that runs its jobs. Fake videos
 * are registered with the media shadows, so no real media is decoded. The TestVideos helpers are
 * imported statically: open, tasks, runUntilPause, runQueue, tips, read, plus the queue instance
 * and pauseAt, which is set before runUntilPause to stop a run partway. Each job is queued as a
 * CompressEntity of type 2 named by output(). The tests check the audio bytes written, the
 * progress tips on VCompressManagerActivity and the queue state after success, cancel and failure.
 */
package photo.compress.video.compressor.videocompress.imagecompress.video2audio;

import static app.media.TestVideos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.compress.callback.CompressListener;
import app.compress.util.CompressUtils;
import app.media.transcode.ClipMuxer;
import app.media.TestVideos;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.VCompressManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

/**
 * Each video is described through the media shadows: an H.264 track and, unless silent, an AAC
 * track whose sample n is the two bytes letter + n, one a second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Video2AudioTest.SampledExtractor.class, Video2AudioTest.HeldRetriever.class})
public class Video2AudioTest {
    /**
     * Reads as a device does: one 2-byte sample at the offset, the buffer's position left alone; each read is a step.
     * A seek moves on to the sample at or after the time; a file with no tracks is no video and fails to open.
     */
    @Implements(MediaExtractor.class)
    public static class SampledExtractor extends TimedExtractor {
        @Implementation
        protected void setDataSource(String path) {
            // A path with no registered tracks throws IOException once the tracks are loaded;
            // fail() throws it unchecked, because this override cannot declare a checked
            // exception.
            super.setDataSource(path);
            if (getTrackCount() == 0) {
                SampledExtractor.<RuntimeException>fail(new IOException("not a video: " + path));
            }
        }

        /**
         * The cast to T is erased, so nothing is checked at run time and the original IOException
         * propagates unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> void fail(Throwable e) throws T {
            throw (T) e;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Reads and advances until the current sample time reaches timeUs, stopping early when
            // a read returns a negative size or advance returns false; with one sample a second, a
            // seek to 2,000,000 us stops on the sample at 2 s.
            while (getSampleTime() < timeUs && super.readSampleData(ByteBuffer.allocate(2), 0) >= 0 && advance()) {
            }
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // The step is counted before any data is read, so each read, including one that finds
            // no sample, counts once.
            step();
            // Reads into a scratch buffer, then copies with absolute puts at offset, so the
            // caller's buffer position never moves.
            ByteBuffer sample = ByteBuffer.allocate(2);
            int size = super.readSampleData(sample, 0);
            for (int i = 0; i < size; i++) {
                buffer.put(offset + i, sample.get(i));
            }
            return size;
        }
    }

    /** Holds the screen's reading of the video named held.mp4 until the test lets it go. */
    @Implements(MediaMetadataRetriever.class)
    public static class HeldRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static one-shot latches: held opens when the screen starts reading held.mp4, and go is
         * opened by the test; once opened, a latch lets every later wait through at once.
         */
        static final CountDownLatch held = new CountDownLatch(1);
        static final CountDownLatch go = new CountDownLatch(1);

        @Implementation
        protected void setDataSource(String path) {
            if (path.endsWith("held.mp4")) {
                held.countDown();
                try {
                    // The wait is bounded at ten seconds, so the read goes on even if the test
                    // never opens go.
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            super.setDataSource(path);
        }
    }

    @Before
    public void setUp() {
        TestVideos.setUp();
    }

    // Makes a 1 MB file and registers its duration, a 640 by 360 H.264 track with a 100-byte
    // sample and, when samples is above zero, an AAC track. For 'a' with 10 samples the audio
    // track is "a0a1...a9", twenty bytes read two at a time, so samples must stay at or below 10
    // to keep every entry two bytes.
    static String video(String name, int durationMs, char letter, int samples) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(1 << 20);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[100]);
        if (samples > 0) {
            StringBuilder audio = new StringBuilder();
            for (int n = 0; n < samples; n++) {
                audio.append(letter).append(n);
            }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2),
                    audio.toString().getBytes(StandardCharsets.US_ASCII));
        }
        return path;
    }

    // Output path: the compress directory, then "video2audio_", the base name and ".aac".
    static String output(String name) {
        return CompressUtils.getCompressDir() + File.separator + "video2audio_" + name + ".aac";
    }

    // Joins a row's filename and duration texts with a space.
    static String listed(Video2AudioActivity screen, int row) {
        return ((TextView) screen.recyclerView.getChildAt(row).findViewById(R.id.tv_filename)).getText() + " "
                + ((TextView) screen.recyclerView.getChildAt(row).findViewById(R.id.tv_duration)).getText();
    }

    @Test
    public void convertsEachVideosAudioInTurnOnTheTaskList() throws Exception {
        // Durations of 10000 and 65000 ms are listed as 00:10 and 01:05.
        Video2AudioActivity screen = open(Video2AudioActivity.class, video("clip1.mp4", 10000, 'a', 10), video("clip2.mp4", 65000, 'b', 5));
        assertEquals("clip1.mp4 00:10", listed(screen, 0));
        assertEquals("clip2.mp4 01:05", listed(screen, 1));

        pauseAt = 6;
        screen.confirmView.performClick();
        List<String> queued = new ArrayList<>();
        // Queue iteration follows the picked order, as the list comparison below requires.
        for (CompressEntity entity : instance.queue.values()) {
            assertEquals(2, entity.type);
            queued.add(entity.name);
        }
        assertEquals(Arrays.asList(output("clip1"), output("clip2")), queued);
        VCompressManagerActivity tasks = tasks(screen, "video2audio_");
        runUntilPause();
        // five samples of clip1 written, the last at 4 s of 10 s
        assertEquals("40%", tips(tasks, 0));
        runQueue();

        // Each output holds every audio sample of its video, in order, with nothing from the video
        // track.
        assertEquals("a0a1a2a3a4a5a6a7a8a9", read(output("clip1")));
        assertEquals("b0b1b2b3b4", read(output("clip2")));
        for (CompressEntity entity : instance.cacheEntities.values()) {
            assertEquals(100, entity.progress);
        }
        assertEquals(tasks.getString(R.string.success), tips(tasks, 1));
        assertEquals(tasks.getString(R.string.success), tips(tasks, 2));
    }

    @Test
    public void formatDialogStartsOnlyOnConfirmSilentVideoEndsAndCancelDeletesTheOutput() throws Exception {
        Video2AudioActivity screen = open(Video2AudioActivity.class, video("silent.mp4", 10000, 'x', 0), video("clip1.mp4", 10000, 'a', 10),
                video("clip2.mp4", 10000, 'b', 5));
        // Opening the format dialog and cancelling it starts no screen and queues nothing.
        screen.audioFormatView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_audio_cancel).performClick();
        ui();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(instance.queue.isEmpty());

        pauseAt = 3;
        // Tapping a row opens the format dialog too, and only its confirm button starts the
        // conversion.
        screen.recyclerView.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_audio_confirm).performClick();
        ui();
        VCompressManagerActivity tasks = tasks(screen, "video2audio_");
        runUntilPause();
        // the silent video has ended; clip1 runs at 10%
        assertEquals("10%", tips(tasks, 0));
        // Trashing the running row cancels clip1; its partial output is deleted, and the queue
        // runs on to clip2 and ends with no current entity and the cancelled flag cleared.
        row(tasks, 0, R.id.iv_trash).performClick();
        runQueue();

        assertFalse(new File(output("clip1")).exists());
        assertEquals("b0b1b2b3b4", read(output("clip2")));
        assertTrue(instance.queue.isEmpty());
        assertNull(instance.currentEntity);
        assertFalse(instance.cancelled);
    }

    @Test
    public void confirmQueuesNothingUntilTheListHasLoaded() throws Exception {
        String clip = video("clip1.mp4", 10000, 'a', 10);
        // Built with picked() and setup() directly, so the test can act while the list load is
        // blocked inside HeldRetriever on held.mp4.
        Video2AudioActivity screen = Robolectric.buildActivity(Video2AudioActivity.class, picked(clip, video("held.mp4", 10000, 'b', 5))).setup().get();
        assertTrue(HeldRetriever.held.await(10, TimeUnit.SECONDS));
        // Confirming while the list is still loading queues nothing.
        screen.confirmView.performClick();
        assertTrue(instance.queue.isEmpty());

        HeldRetriever.go.countDown();
        // After release, the worker handler's looper and then the UI are idled so the loaded list
        // reaches the screen; only then does confirm queue both clips in order.
        shadowOf(looperOf(screen.workerHandler.handler)).idle();
        ui();
        screen.confirmView.performClick();
        assertEquals(Arrays.asList(output("clip1"), output("held")), names(instance.queue.values()));
    }

    static List<String> names(Collection<CompressEntity> entities) {
        List<String> names = new ArrayList<>();
        for (CompressEntity entity : entities) {
            names.add(entity.name);
        }
        return names;
    }

    @Test
    public void videosThatCannotBeReadOrWrittenFailAndTheNextRuns() throws Exception {
        // A one-byte file with a duration but no tracks, which SampledExtractor refuses to open.
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.mp4");
        Files.write(notes.toPath(), new byte[]{1});
        ShadowMediaMetadataRetriever.addMetadata(notes.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Video2AudioActivity screen = open(Video2AudioActivity.class, notes.getPath(), video("locked.mp4", 10000, 'l', 10), video("clip2.mp4", 10000, 'b', 5));
        // a folder stands where the output would go
        new File(output("locked")).mkdirs();

        // At the first pause clip2 is already current, so notes.mp4 and locked.mp4 failed without
        // holding the queue back.
        pauseAt = 1;
        screen.confirmView.performClick();
        tasks(screen, "video2audio_");
        runUntilPause();
        assertEquals(output("clip2"), instance.currentEntity.name);
        runQueue();

        assertFalse(new File(output("notes")).exists());
        assertEquals("b0b1b2b3b4", read(output("clip2")));
        // Only successful jobs reach cacheEntities; the two failed ones are absent.
        assertEquals(Arrays.asList(output("clip2")), names(instance.cacheEntities.values()));
    }

    @Test
    public void aCutClipRunsOnFromZeroAndCountsAgainstTheCut() throws Exception {
        // A clip cut at 2000 ms for 3000 ms runs through ClipMuxer directly, and
        // CompressInstance.MuxerListener forwards progress to a listener that records
        // entity.progress on each success callback.
        VideoInfo clip = new VideoInfo();
        clip.path = video("cut.mp4", 10000, 'c', 10);
        clip.cutPoint = 2000;
        clip.cutDuration = 3000;
        clip.duration = 10000;
        ClipMuxer muxer = new ClipMuxer();
        muxer.videos = Arrays.asList(clip);
        muxer.outputPath = output("cut");
        muxer.listener = new CompressInstance.MuxerListener(instance, null);
        instance.currentEntity = new CompressEntity(clip.path, muxer.outputPath, 2);
        List<Integer> progress = new ArrayList<>();
        instance.listener = new CompressListener() {
            @Override
            public void onCompressStart(CompressEntity entity) {
            }

            @Override
            public void onCompressSuccess(CompressEntity entity) {
                progress.add(entity.progress);
            }

            @Override
            public void onCompressFailure(CompressEntity entity) {
            }

            @Override
            public void onCompressCancel(CompressEntity entity) {
            }
        };
        try {
            muxer.run();
        } finally {
            // Cleared in finally so that later tests get no callbacks, even when the run throws.
            instance.listener = null;
        }
        // The seek lands on the sample at 2 s, and the cut ends after the sample at 4 s.
        assertEquals("c2c3c4", read(output("cut")));
        // the samples at 2, 3 and 4 s are written at 0, 1 and 2 s of the 3 s cut
        assertEquals(Arrays.asList(33, 66, 100), progress.subList(1, progress.size()));
    }
}
