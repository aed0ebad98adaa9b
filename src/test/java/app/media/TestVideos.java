package app.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Videos described through the media shadows: 10 s, one sample a second, an H.264 track the
 * decoder turns into 1920x1080 frames and an AAC track of 500-byte 'A' samples; the encoder turns
 * each frame into 64 bytes of 'V'. ShadowMediaMuxer writes the samples' bytes in order. Tests using
 * it name TimedExtractor in @Config(shadows) and call setUp() before the run.
 */
public class TestVideos {
    public static final int FRAME = 1920 * 1080 * 3 / 2;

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
     * The device's media store as far as the jobs use it (Robolectric's own one refuses the _data
     * column that an app with legacy storage writes): rows are kept as inserted, and a delete by
     * "_data=?" removes the rows with that path and counts them. As on a device, a worker's call
     * returns only after the UI thread has run what was already handed to it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        public static final List<ContentValues> rows = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            for (int i = 0; i < 500 && Looper.myLooper() != Looper.getMainLooper() && !Looper.getMainLooper().getQueue().isIdle(); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            int deleted = 0;
            for (ContentValues row : rows) {
                if ("_data=?".equals(selection) && args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)) && rows.remove(row)) {
                    deleted++;
                }
            }
            return deleted;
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
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs the media store, and an H.264 decoder and encoder as described above. */
    public static void setUp() {
        MediaStoreProvider.rows.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(1000, FRAME, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.position(FRAME);
            }
        }));
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(FRAME, 64, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                byte[] sample = new byte[64];
                Arrays.fill(sample, (byte) 'V');
                out.put(sample);
            }
        }));
    }

    /** A 10 MB file in the app's files folder, described as a 10 s video of the given size. */
    public static String video(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            data.setLength(10 << 20);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", width, height), new byte[10 * 1000]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 500);
        byte[] samples = new byte[10 * 500];
        Arrays.fill(samples, (byte) 'A');
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, samples);
        return path;
    }
}
