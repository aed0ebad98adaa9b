package photo.compress.video.compressor.videocompress.imagecompress.video2audio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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

import app.compress.util.CompressUtils;
import app.rating.handler.HandlerRegistry;
import app.rating.handler.MessageHandler;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.VCompressManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

/**
 * Each video is described through the media shadows: an H.264 track and, unless silent, an AAC
 * track whose sample n is the two bytes letter + n, one a second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Video2AudioTest.SampledExtractor.class)
public class Video2AudioTest {
    static final AtomicInteger reads = new AtomicInteger();
    static volatile int pauseAt;
    static final CountDownLatch[] latches = new CountDownLatch[2];

    /**
     * Reads as a device does: one 2-byte sample at the offset, the buffer's position left alone;
     * sample n is at n seconds. Read number pauseAt waits for the test.
     */
    @Implements(MediaExtractor.class)
    public static class SampledExtractor extends ShadowMediaExtractor {
        int advanced;

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (reads.incrementAndGet() == pauseAt) {
                latches[0].countDown();
                try {
                    latches[1].await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            ByteBuffer sample = ByteBuffer.allocate(2);
            int size = super.readSampleData(sample, 0);
            for (int i = 0; i < size; i++) {
                buffer.put(offset + i, sample.get(i));
            }
            return size;
        }

        @Implementation
        protected boolean advance() {
            boolean more = super.advance();
            advanced += more ? 1 : 0;
            return more;
        }

        @Implementation
        protected long getSampleTime() {
            return advanced * 1_000_000L;
        }
    }

    final CompressInstance instance = CompressInstance.Instance.INSTANCE.instance;

    @Before
    public void setUp() {
        instance.queue.clear();
        instance.cacheEntities.clear();
        reads.set(0);
        pauseAt = -1;
        latches[0] = new CountDownLatch(1);
        latches[1] = new CountDownLatch(1);
    }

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

    static String output(String name) {
        return CompressUtils.getCompressDir() + File.separator + "video2audio_" + name + ".aac";
    }

    static Looper looperOf(MessageHandler handler) {
        return HandlerRegistry.getInstance().lookup(handler).getLooper();
    }

    static void ui() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Video2AudioActivity open(String... paths) {
        Intent intent = new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(paths)));
        Video2AudioActivity screen = Robolectric.buildActivity(Video2AudioActivity.class, intent).setup().get();
        shadowOf(looperOf(screen.threadHandler2.handler)).idle();
        ui();
        return screen;
    }

    static String listed(Video2AudioActivity screen, int row) {
        return ((TextView) screen.recyclerView.getChildAt(row).findViewById(R.id.tv_filename)).getText() + " "
                + ((TextView) screen.recyclerView.getChildAt(row).findViewById(R.id.tv_duration)).getText();
    }

    static VCompressManagerActivity tasks(Video2AudioActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("video2audio_", next.getStringExtra("Prefix"));
        return Robolectric.buildActivity(VCompressManagerActivity.class, next).setup().get();
    }

    static String tips(VCompressManagerActivity tasks, int row) {
        return ((TextView) tasks.fileFragment.recyclerView.getChildAt(row).findViewById(R.id.tv_tips)).getText().toString();
    }

    /** Lets the worker start and waits until the extractor holds read pauseAt. */
    static void runUntilPause() throws InterruptedException {
        ui();
        assertTrue(latches[0].await(10, TimeUnit.SECONDS));
        ui();
    }

    void runQueue() {
        latches[1].countDown();
        ui();
        shadowOf(looperOf(instance.handler)).idle();
        ui();
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void convertsEachVideosAudioInTurnOnTheTaskList() throws Exception {
        Video2AudioActivity screen = open(video("clip1.mp4", 10000, 'a', 10), video("clip2.mp4", 65000, 'b', 5));
        assertEquals("clip1.mp4 00:10", listed(screen, 0));
        assertEquals("clip2.mp4 01:05", listed(screen, 1));

        pauseAt = 6;
        screen.confirmView.performClick();
        List<String> queued = new ArrayList<>();
        for (CompressEntity entity : instance.queue.values()) {
            assertEquals(2, entity.type);
            queued.add(entity.name);
        }
        assertEquals(Arrays.asList(output("clip1"), output("clip2")), queued);
        VCompressManagerActivity tasks = tasks(screen);
        runUntilPause();
        // five samples of clip1 written, the last at 4 s of 10 s
        assertEquals("40%", tips(tasks, 0));
        runQueue();

        assertEquals("a0a1a2a3a4a5a6a7a8a9", read(output("clip1")));
        assertEquals("b0b1b2b3b4", read(output("clip2")));
        for (CompressEntity entity : instance.cacheEntities.values()) {
            assertEquals(100, entity.index);
        }
        assertEquals(tasks.getString(R.string.success), tips(tasks, 1));
        assertEquals(tasks.getString(R.string.success), tips(tasks, 2));
    }

    @Test
    public void formatDialogStartsOnlyOnConfirmSilentVideoEndsAndCancelDeletesTheOutput() throws Exception {
        Video2AudioActivity screen = open(video("silent.mp4", 10000, 'x', 0), video("clip1.mp4", 10000, 'a', 10),
                video("clip2.mp4", 10000, 'b', 5));
        screen.audioFormatView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_audio_cancel).performClick();
        ui();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(instance.queue.isEmpty());

        pauseAt = 3;
        screen.recyclerView.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_audio_confirm).performClick();
        ui();
        VCompressManagerActivity tasks = tasks(screen);
        runUntilPause();
        // the silent video has ended; clip1 runs at 10%
        assertEquals("10%", tips(tasks, 0));
        tasks.fileFragment.recyclerView.getChildAt(0).findViewById(R.id.iv_trash).performClick();
        runQueue();

        assertFalse(new File(output("clip1")).exists());
        assertEquals("b0b1b2b3b4", read(output("clip2")));
        assertTrue(instance.queue.isEmpty());
        assertNull(instance.currentEntity);
        assertFalse(instance.cancelled);
    }
}
