package photo.compress.video.compressor.videocompress.imagecompress.videocompress;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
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
import java.util.concurrent.CopyOnWriteArrayList;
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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.compress.util.CompressUtils;
import app.rating.handler.HandlerRegistry;
import app.rating.handler.MessageHandler;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

/**
 * The run describes each video through the media shadows: 10 s, one sample a second, an H.264
 * track the decoder turns into 1920x1080 frames and an AAC track of 500-byte samples; the encoder
 * turns each frame into 64 bytes of 'V'. ShadowMediaMuxer writes the samples' bytes in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoCompressTest.TimedExtractor.class)
public class VideoCompressTest {
    static final int FRAME = 1920 * 1080 * 3 / 2;
    static final List<MediaFormat> encoderFormats = new CopyOnWriteArrayList<>();
    static final AtomicInteger frames = new AtomicInteger();
    static volatile int pauseAt;
    static final CountDownLatch[] latches = new CountDownLatch[2];

    /** Sample times, which ShadowMediaExtractor leaves out: sample n is at n seconds. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        int advanced;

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

    /**
     * The device's media store as far as the job uses it (Robolectric's own one refuses the _data
     * column that an app with legacy storage writes): inserts are kept, scans answered.
     */
    public static class MediaProvider extends ContentProvider {
        static final List<ContentValues> inserted = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri);
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    final CompressInstance instance = CompressInstance.Instance.INSTANCE.instance;

    @Before
    public void setUp() {
        instance.queue.clear();
        instance.cacheEntities.clear();
        encoderFormats.clear();
        MediaProvider.inserted.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        frames.set(0);
        pauseAt = -1;
        latches[0] = new CountDownLatch(1);
        latches[1] = new CountDownLatch(1);
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(1000, FRAME, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.position(FRAME);
            }
        }));
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(FRAME, 64, new CodecConfig.Codec() {
            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                encoderFormats.add(format);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (in.hasRemaining()) {
                    in.position(in.limit());
                    byte[] sample = new byte[64];
                    Arrays.fill(sample, (byte) 'V');
                    out.put(sample);
                    if (frames.incrementAndGet() == pauseAt) {
                        latches[0].countDown();
                        try {
                            latches[1].await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }));
    }

    static String video(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(10 << 20);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", width, height), new byte[10 * 1000]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 500);
        byte[] samples = new byte[10 * 500];
        Arrays.fill(samples, (byte) 'A');
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, samples);
        return path;
    }

    static Looper looperOf(MessageHandler handler) {
        return HandlerRegistry.getInstance().lookup(handler).getLooper();
    }

    static void ui() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static VideoResolutionActivity open(String... paths) {
        Intent intent = new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(paths)));
        VideoResolutionActivity screen = Robolectric.buildActivity(VideoResolutionActivity.class, intent).setup().get();
        shadowOf(looperOf(screen.threadHandler2.handler)).idle();
        ui();
        return screen;
    }

    static List<String> labels(VideoResolutionActivity screen) {
        List<String> labels = new ArrayList<>();
        for (Object resolution : screen.adapter.items) {
            labels.add(((VideoResolutionActivity.Resolution) resolution).label);
        }
        return labels;
    }

    static VCompressManagerActivity compress(VideoResolutionActivity screen) {
        screen.compressButton.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("vcompress_", next.getStringExtra("Prefix"));
        return Robolectric.buildActivity(VCompressManagerActivity.class, next).setup().get();
    }

    /** The queue check is posted 30 ms after enqueueing; the worker then runs every job. */
    void runQueue() {
        ui();
        shadowOf(looperOf(instance.handler)).idle();
        ui();
    }

    /** Lets the worker start and waits until the encoder holds frame pauseAt. */
    void runUntilPause() throws InterruptedException {
        ui();
        assertTrue(latches[0].await(10, TimeUnit.SECONDS));
        ui();
    }

    static <T extends View> T row(VCompressManagerActivity tasks, int row, int id) {
        return tasks.fileFragment.recyclerView.getChildAt(row).findViewById(id);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII);
    }

    static List<String> insertedVideos() {
        List<String> paths = new ArrayList<>();
        for (ContentValues values : MediaProvider.inserted) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        }
        return paths;
    }

    @Test
    public void compressesBothVideosInTurnOnTheTaskList() throws Exception {
        VideoResolutionActivity screen = open(video("clip1.mp4", 1920, 1080), video("clip2.mp4", 1920, 1080));
        assertEquals(screen.getString(R.string.compress_resolution_digest, 2, 20f), screen.resolutionDigest.getText().toString());
        assertEquals(Arrays.asList("960P", "720P", "640P", "480P", "360P", "320P", "240P"), labels(screen));
        assertSame(screen.adapter.items.get(0), screen.selectedResolution);
        // 2 x 10 s at 1712 x 960 x 5 bit/s = 20062.5 KB, against 2 x 10 MB of source
        assertEquals(screen.getString(R.string.after_compress_size) + "19.59MB", screen.selectedResolution.sizeText);
        assertEquals("-2%", screen.selectedResolution.percentText);

        pauseAt = 6;
        VCompressManagerActivity tasks = compress(screen);
        runUntilPause();
        // five frames of ten encoded, no audio yet: (0.4 + 0) / 2
        assertEquals("20%", ((TextView) row(tasks, 0, R.id.tv_tips)).getText().toString());
        latches[1].countDown();
        runQueue();

        List<String> outputs = new ArrayList<>();
        for (String name : new String[]{"clip1.mp4", "clip2.mp4"}) {
            String output = CompressUtils.getCompressedPath(name, "vcompress_");
            outputs.add(output);
            assertEquals("V".repeat(10 * 64) + "A".repeat(10 * 500), read(output));
        }
        assertEquals(outputs, insertedVideos());
        assertEquals(2, encoderFormats.size());
        for (MediaFormat format : encoderFormats) {
            assertEquals(1712, format.getInteger(MediaFormat.KEY_WIDTH));
            assertEquals(960, format.getInteger(MediaFormat.KEY_HEIGHT));
            assertEquals(1712 * 960 * 5, format.getInteger(MediaFormat.KEY_BIT_RATE));
        }
        assertEquals(tasks.getString(R.string.success), ((TextView) row(tasks, 0, R.id.tv_type)).getText().toString());
        assertEquals(tasks.getString(R.string.success), ((TextView) row(tasks, 1, R.id.tv_tips)).getText().toString());
        assertEquals(tasks.getString(R.string.success), ((TextView) row(tasks, 2, R.id.tv_tips)).getText().toString());
    }

    @Test
    public void smallVideoLeftOutAtThePickedStepAndCancelMovesOn() throws Exception {
        VideoResolutionActivity screen = open(video("clip1.mp4", 1920, 1080), video("clip2.mp4", 1920, 1080), video("small.mp4", 320, 240));
        screen.resolutionList.scrollToPosition(3);
        ui();
        screen.resolutionList.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("480P", screen.selectedResolution.label);
        pauseAt = 3;
        VCompressManagerActivity tasks = compress(screen);

        runUntilPause();
        row(tasks, 0, R.id.iv_trash).performClick();
        latches[1].countDown();
        runQueue();

        String cancelled = CompressUtils.getCompressedPath("clip1.mp4", "vcompress_");
        String next = CompressUtils.getCompressedPath("clip2.mp4", "vcompress_");
        assertFalse(new File(cancelled).exists());
        assertEquals("V".repeat(10 * 64) + "A".repeat(10 * 500), read(next));
        assertEquals(Arrays.asList(next), insertedVideos());
        // the 320x240 video was never queued
        assertFalse(new File(CompressUtils.getCompressedPath("small.mp4", "vcompress_")).exists());
        assertEquals(2, encoderFormats.size());
        assertEquals(864, encoderFormats.get(1).getInteger(MediaFormat.KEY_WIDTH));
        assertFalse(instance.cancelled);
        assertNull(instance.currentEntity);
    }

    @Test
    public void trimWindowKeepsOnlyItsSamples() throws Exception {
        String path = video("clip1.mp4", 1920, 1080);
        CompressEntity entity = new CompressEntity(path, CompressUtils.getCompressedPath(path, "vcorp_"), CodecEnum._720, false);
        entity.progress = 2000;
        entity.count = 5000;
        instance.enqueue(entity);
        runQueue();
        // the samples at 2, 3, 4, 5 and 6 s
        assertEquals("V".repeat(5 * 64) + "A".repeat(5 * 500), read(entity.name));
        assertEquals(1280, encoderFormats.get(0).getInteger(MediaFormat.KEY_WIDTH));
    }

    @Test
    public void stepsFollowTheShorterSideAndSizesRoundUpTo16() throws Exception {
        VideoResolutionActivity portrait = open(video("tall.mp4", 720, 1280));
        assertEquals(Arrays.asList("720P", "640P", "480P", "360P", "320P", "240P"), labels(portrait));
        VideoResolutionActivity tiny = open(video("tiny.mp4", 300, 200));
        assertTrue(tiny.adapter.items.isEmpty());
        tiny.compressButton.performClick();
        assertNull(shadowOf(tiny).getNextStartedActivity());

        assertArrayEquals(new int[]{480, 864, 480 * 864 * 5}, CompressUtils.computeVideoSize(562, 1000, CodecEnum._480P));
        assertArrayEquals(new int[]{320, 240, 320 * 240 * 5}, CompressUtils.computeVideoSize(320, 240, CodecEnum._480P));
    }
}
