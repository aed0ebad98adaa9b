/*
 * Fakes every media piece the video jobs touch, so that a job can run end to end under
 * Robolectric. video() registers a file's metadata and extractor tracks under its path. setUp()
 * resets the shared job queue and installs the media-store provider and the H.264 codecs. The
 * other helpers open screens and pump the main and worker loopers. The encoder calls step() once
 * per frame, so a test can hold the worker at step pauseAt with runUntilPause() and release it
 * with runQueue(). All of this state is static, so setUp() must run before every test that uses
 * it.
 */
package app.media;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.rating.handler.HandlerRegistry;
import app.rating.handler.MessageHandler;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.VCompressManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressInstance;

/**
 * Videos described through the media shadows: 10 s, one sample a second, an H.264 track the
 * decoder turns into 1920x1080 frames and an AAC track of 500-byte 'A' samples; the encoder turns
 * each frame into 64 bytes of 'V' and keeps the formats it is configured with. ShadowMediaMuxer
 * writes the samples' bytes in order. Tests using it name TimedExtractor in @Config(shadows) and
 * call setUp() before the run; the steps they take through the screens and the queue are here too.
 */
public class TestVideos {
    /**
     * Bytes in one 1920x1080 frame at 12 bits per pixel: 1920 * 1080 * 3 / 2 = 3,110,400. It is
     * the size of the decoder's output buffer and of the encoder's input buffer.
     */
    public static final int FRAME = 1920 * 1080 * 3 / 2;
    /**
     * The app-wide job queue. Its lists and current job outlive a test, which is why setUp()
     * clears them.
     */
    public static final CompressInstance instance = CompressInstance.Instance.INSTANCE.instance;
    /**
     * Each format the encoder is configured with, in order. The list is thread-safe because the
     * codec may be configured off the test thread while the test reads it.
     */
    public static final List<MediaFormat> encoderFormats = new CopyOnWriteArrayList<>();
    /** The worker's step (an encoded frame, or what a test counts with step()) that holds it until runQueue(). */
    public static volatile int pauseAt;
    /**
     * Steps counted since setUp(). It is atomic because the worker thread increments it through
     * step().
     */
    static final AtomicInteger steps = new AtomicInteger();
    /**
     * paused opens when the worker reaches pauseAt, and resumed opens when runQueue() lets it go.
     * A latch cannot be re-armed once open, so setUp() makes new ones.
     */
    static CountDownLatch paused, resumed;

    /** Sample times, which ShadowMediaExtractor leaves out: sample n is at n seconds. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Successful advances of this extractor, which is also the index of the current sample.
         */
        int advanced;

        @Implementation
        protected boolean advance() {
            // Counts only when super.advance() finds another sample. At the end of a ten-sample
            // track the time therefore stays at the last sample's, 9,000,000.
            boolean more = super.advance();
            advanced += more ? 1 : 0;
            return more;
        }

        @Implementation
        protected long getSampleTime() {
            // MediaExtractor times are in microseconds, so after 3 advances this gives 3,000,000,
            // which is 3 s.
            return advanced * 1_000_000L;
        }
    }

    /**
     * The device's media store as far as the jobs use it (Robolectric's own one refuses the _data
     * column that an app with legacy storage writes): rows inserted in the video table are kept as
     * inserted, and a delete there by "_data=?" removes the rows with that path and counts them;
     * other tables hold nothing. As on a device, a worker's call returns only after the UI thread
     * has run what was already handed to it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in insert order, shared by every provider instance and read by stored(). The list
         * is copy-on-write so delete() can remove while iterating and a worker can insert while
         * the test reads.
         */
        public static final List<ContentValues> rows = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts into any other table are dropped, and the caller gets no URI.
            if (!MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return null;
            }
            rows.add(values);
            // The id is the list size after adding, so while nothing is deleted the first three
            // rows get ids 1, 2 and 3.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Off the main thread, polls every 10 ms for at most 500 rounds (5 s) until the main
            // queue is idle, then deletes anyway. On the main thread it does not wait, since that
            // queue only drains when the thread is free.
            for (int i = 0; i < 500 && Looper.myLooper() != Looper.getMainLooper() && !Looper.getMainLooper().getQueue().isIdle(); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interruption fails the provider call instead of deleting.
                    throw new RuntimeException(e);
                }
            }
            int deleted = 0;
            // The loop walks a snapshot of the copy-on-write list, so removing rows inside it
            // skips none. Every row with the path counts: two rows for /x give 2.
            for (ContentValues row : rows) {
                // A different table or selection matches no row and returns 0. With this
                // selection, args[0] must hold the path.
                if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri) && "_data=?".equals(selection)
                        && args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)) && rows.remove(row)) {
                    deleted++;
                }
            }
            return deleted;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries get no cursor at all, not an empty one.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    /** Empties the queue, and installs the media store and an H.264 decoder and encoder as described above. */
    public static void setUp() {
        // Static state survives from test to test, so the queue and the lists start empty here.
        instance.queue.clear();
        instance.cacheEntities.clear();
        instance.doneEntities.clear();
        instance.currentEntity = null;
        MediaStoreProvider.rows.clear();
        encoderFormats.clear();
        steps.set(0);
        // Steps count from 1, so -1 never matches and the worker never pauses unless a test sets
        // pauseAt.
        pauseAt = -1;
        paused = new CountDownLatch(1);
        resumed = new CountDownLatch(1);
        // Binds the provider to the media store's authority, so content-resolver calls on media
        // URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Decoder with 1000-byte input and FRAME-byte output buffers. A non-empty input is
        // consumed whole and the output is marked as one full frame without writing pixels. An
        // empty input, as at end of stream, yields nothing.
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(1000, FRAME, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.position(FRAME);
            }
        }));
        // Encoder with FRAME-byte input and 64-byte output buffers. Its configure call records the
        // format, so a test can check the size and settings the job asked for.
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(FRAME, 64, new CodecConfig.Codec() {
            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                encoderFormats.add(format);
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Only a real frame counts as a step, so step n is the n-th encoded frame. With
                // pauseAt 3 the worker holds right after writing the third frame.
                if (in.hasRemaining()) {
                    in.position(in.limit());
                    byte[] sample = new byte[64];
                    Arrays.fill(sample, (byte) 'V');
                    out.put(sample);
                    step();
                }
            }
        }));
    }

    /** Counts a step of the worker; step pauseAt waits there for runQueue(). */
    public static void step() {
        // incrementAndGet() equals pauseAt at most once, so a run pauses at most once.
        if (steps.incrementAndGet() == pauseAt) {
            paused.countDown();
            try {
                // Waits at most 10 s. If runQueue() never comes, the worker carries on.
                resumed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A 10 MB file in the app's files folder, described as a 10 s video of the given size. */
    public static String video(String name, int width, int height) throws Exception {
        return video(name, width, height, 0);
    }

    /** The same, stored turned by the rotation in degrees, as a phone records portrait. */
    public static String video(String name, int width, int height, int rotation) throws Exception {
        // The metadata and tracks below are keyed by this absolute path, so the app must open the
        // file by the same path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            // Sets the length to 10 << 20 = 10,485,760 bytes without writing any data.
            data.setLength(10 << 20);
        }
        String path = file.getAbsolutePath();
        // Values go in as strings, the form in which MediaMetadataRetriever.extractMetadata
        // returns them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // 10000 ms, matching ten one-second samples.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", width, height);
        // The rotation goes both into the metadata and into the track format, so either way of
        // reading it agrees.
        video.setInteger(MediaFormat.KEY_ROTATION, rotation);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[10 * 1000]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // With a 500-byte maximum input, the 10 * 500 bytes below make ten samples of 500.
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 500);
        byte[] samples = new byte[10 * 500];
        Arrays.fill(samples, (byte) 'A');
        // Both tracks use the same DataSource, so an extractor opened on this path sees both.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, samples);
        return path;
    }

    /** The paths of the media store's rows. */
    public static List<String> stored() {
        // Paths in insert order. A row without _data gives null.
        List<String> paths = new ArrayList<>();
        for (ContentValues row : MediaStoreProvider.rows) {
            paths.add(row.getAsString(MediaStore.MediaColumns.DATA));
        }
        return paths;
    }

    public static String read(String path) throws Exception {
        // Decodes as US-ASCII so that a muxed file of 'V' and 'A' sample bytes can be compared as
        // text.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII);
    }

    public static Looper looperOf(MessageHandler handler) {
        // Finds the thread behind a MessageHandler, so a test can run that thread's queued work
        // with shadowOf(...).idle().
        return HandlerRegistry.getInstance().lookup(handler).getLooper();
    }

    public static void ui() {
        // Moves the paused main looper on by 100 ms, running everything due by then, including
        // shorter delayed posts such as the 30 ms queue check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the video picker hands back. */
    public static Intent picked(String... paths) {
        return new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(paths)));
    }

    /** Starts the screen with the picked videos and lets it load them. */
    public static <T extends BaseThreadHandlerActivity> T open(Class<T> type, String... paths) {
        // setup() creates, starts and resumes the screen with the picker's intent. The worker's
        // looper runs next, so its load is done before ui() delivers what it posted back to the
        // main thread.
        T screen = Robolectric.buildActivity(type, picked(paths)).setup().get();
        shadowOf(looperOf(screen.workerHandler.handler)).idle();
        ui();
        return screen;
    }

    /** The task list the screen started for jobs with the given output prefix. */
    public static VCompressManagerActivity tasks(Activity screen, String prefix) {
        // Takes the intent the screen started last. If it started none, next is null and the call
        // throws.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(prefix, next.getStringExtra("Prefix"));
        return Robolectric.buildActivity(VCompressManagerActivity.class, next).setup().get();
    }

    public static <T extends View> T row(VCompressManagerActivity tasks, int row, int id) {
        // getChildAt() counts only laid-out children, so row is a position among the rows on
        // screen, not in the adapter.
        return tasks.fileFragment.recyclerView.getChildAt(row).findViewById(id);
    }

    public static String tips(VCompressManagerActivity tasks, int row) {
        return ((TextView) row(tasks, row, R.id.tv_tips)).getText().toString();
    }

    /** Lets the worker start and waits until it holds at step pauseAt. */
    public static void runUntilPause() throws InterruptedException {
        // The first ui() runs the delayed queue check that hands the job to the worker. The wait
        // fails the test if the worker does not reach pauseAt within 10 s, and the second ui()
        // delivers what the worker posted before holding.
        ui();
        assertTrue(paused.await(10, TimeUnit.SECONDS));
        ui();
    }

    /** Lets a held worker go on; the queue check is posted 30 ms after enqueueing, then the worker runs every job. */
    public static void runQueue() {
        // Releases the held worker and runs the main looper. It then runs the rest of the queue on
        // the job handler's thread and runs the main looper again for the results posted from
        // there.
        resumed.countDown();
        ui();
        shadowOf(looperOf(instance.handler)).idle();
        ui();
    }
}
