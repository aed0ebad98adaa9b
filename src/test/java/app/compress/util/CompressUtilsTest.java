/*
 * Robolectric tests, with native graphics so real pixels are decoded, for CompressUtils: size text
 * and units, file and folder sizes, bitmap sampling, scaling, cropping and EXIF rotation, video
 * output sizes, and MediaStore inserts. fileOf writes its files under the app cache directory; the
 * MediaStore test registers a null provider so inserts are only recorded by the shadow resolver.
 */
package app.compress.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.zxy.tiny.Tiny;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Locale;

import photo.compress.video.compressor.videocompress.imagecompress.enums.CodecEnum;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a zero-filled file of the given length, creating parent folders first so nested names
     * like "dir/sub/b.jpg" work.
     */
    private File fileOf(String name, int bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void sizeTextPicksTheUnitAndTwoDecimals() throws Exception {
        // Zero is special-cased as "0B"; every other size gets two decimals, even plain bytes.
        assertEquals("0B", CompressUtils.formatFileSize(0));
        assertEquals("512.00B", CompressUtils.formatFileSize(512));
        // Units step by 1024: 1536 = 1.5 × 1024, 1572864 = 1.5 × 1024², and 1610612736 = 1.5 ×
        // 1024³, which needs a long.
        assertEquals("1.50KB", CompressUtils.formatFileSize(1536));
        assertEquals("1.50MB", CompressUtils.formatFileSize(1572864));
        assertEquals("1.50GB", CompressUtils.formatFileSize(1610612736L));
        // Unit 2 is KB here, so 1536 gives 1.5; an unknown unit such as 5 gives 0.
        assertEquals(1.5, CompressUtils.formatSizeAs(1536, 2), 0);
        assertEquals(0, CompressUtils.formatSizeAs(1536, 5), 0);
        Locale locale = Locale.getDefault();
        // A German locale writes decimals with a comma, so getting 1.5 again shows the numeric
        // result does not hang on the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5, CompressUtils.formatSizeAs(1536, 2), 0);
        } finally {
            Locale.setDefault(locale);
        }

        File file = fileOf("dir/a.jpg", 2048);
        fileOf("dir/sub/b.jpg", 1024);
        // A file reports its own size; its folder sums recursively, 2048 + 1024 from the sub
        // folder = 3072 bytes = 3.00KB.
        assertEquals("2.00KB", CompressUtils.getFileSizeText(file.getPath()));
        assertEquals("3.00KB", CompressUtils.getFileSizeText(file.getParent()));
        assertEquals(3.0, CompressUtils.getFileSizeInUnit(file.getParent(), 2), 0);

        File large = new File(context.getCacheDir(), "large.mp4");
        try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
            // setLength makes a 3 GiB file (3L << 30 = 3221225472 bytes) without writing data; the
            // length must come back as a long, past int's range.
            out.setLength(3L << 30);
        }
        assertEquals(3L << 30, CompressUtils.getFileLength(large));
        large.delete();
    }

    @Test
    public void sampleSizeScaleAndCenterCrop() {
        // Both sides within 1280 give 1. 3000x4000 gives 2 though 4000 / 2 = 2000 is still above
        // 1280, and 5120 gives 4, landing exactly on 1280, so the result does not promise the
        // decoded long side fits under the limit.
        assertEquals(1, CompressUtils.calculateSampleSize(1279, 800, 1280));
        assertEquals(2, CompressUtils.calculateSampleSize(3000, 4000, 1280));
        assertEquals(4, CompressUtils.calculateSampleSize(5120, 100, 1280));

        Bitmap big = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // The long side goes to 1000 and the 2:1 ratio is kept; true recycles the source, and a
        // bitmap already within the limit comes back as the same instance.
        Bitmap scaled = CompressUtils.scaleBitmapToMax(big, 1000, true);
        assertEquals(1000, scaled.getWidth());
        assertEquals(500, scaled.getHeight());
        assertTrue(big.isRecycled());
        assertSame(scaled, CompressUtils.scaleBitmapToMax(scaled, 1000, true));

        // 320x640 into 300x300 is close enough not to scale: the crop takes the middle rows.
        Bitmap tall = Bitmap.createBitmap(320, 640, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        for (int y = 320; y < 640; y++) {
            for (int x = 0; x < 320; x++) {
                tall.setPixel(x, y, Color.BLUE);
            }
        }
        // The crop starts at row (640 − 300) / 2 = 170 and column 10, so crop row 149 is source
        // row 319, still red, and row 150 is source row 320, the first blue one.
        Bitmap crop = CompressUtils.centerCropBitmap(tall, 300, 300, false);
        assertEquals(300, crop.getWidth());
        assertEquals(300, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(150, 149));
        assertEquals(Color.BLUE, crop.getPixel(150, 150));

        // A 1000x500 source still comes out exactly 100 by 100.
        Bitmap wide = CompressUtils.centerCropBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 100, 100, true);
        assertEquals(100, wide.getWidth());
        assertEquals(100, wide.getHeight());
    }

    @Test
    public void exifRotationIsAppliedWhenDecoding() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        File jpeg = new File(context.getCacheDir(), "rotated.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // The tag is written into the file after encoding, so decodeSampled must take it from the
        // bytes; the stored pixels are still 400 wide.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(jpeg.toPath());

        Bitmap decoded = CompressUtils.decodeSampled(bytes, 1, new Tiny.BitmapCompressOptions());
        // A 90-degree turn swaps the sides: 400x200 decodes as 200x400.
        assertEquals(200, decoded.getWidth());
        assertEquals(400, decoded.getHeight());

        // The whole path: decode, rotate, then center-crop to the asked size.
        Tiny.BitmapCompressOptions options = new Tiny.BitmapCompressOptions();
        options.width = 100;
        options.height = 150;
        Bitmap compressed = CompressUtils.compressBytes(bytes, options, true);
        // The rotated 200x400 (1:2) has another shape than the asked 100x150 (2:3), yet the output
        // matches the asked size exactly.
        assertEquals(100, compressed.getWidth());
        assertEquals(150, compressed.getHeight());

        // PNG bytes carry no orientation, and only quarter turns rotate.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(400, CompressUtils.decodeSampled(png.toByteArray(), 1, new Tiny.BitmapCompressOptions()).getWidth());
        assertSame(source, CompressUtils.rotateBitmap(source, 45));
    }

    @Test
    public void videoSizeScalesToTheProfileAndRoundsUpTo16() {
        // Landscape 1920x1080 maps to 1280x720 and portrait keeps its orientation; the third value
        // is width × height × 5 of the output size.
        assertArrayEquals(new int[]{1280, 720, 1280 * 720 * 5}, CompressUtils.computeVideoSize(1920, 1080, CodecEnum._720));
        assertArrayEquals(new int[]{720, 1280, 720 * 1280 * 5}, CompressUtils.computeVideoSize(1080, 1920, CodecEnum._720));
        // Sides are rounded up to a multiple of 16: 360 becomes 368 and 1000 becomes 1008; neither
        // of these sources is scaled down.
        assertArrayEquals(new int[]{640, 368, 640 * 368 * 5}, CompressUtils.computeVideoSize(640, 360, CodecEnum._480P));
        assertArrayEquals(new int[]{1008, 1008, 1008 * 1008 * 5}, CompressUtils.computeVideoSize(1000, 1000, CodecEnum._480P));
        // 480 * 1000 / 562 = 854, padded to 864.
        assertArrayEquals(new int[]{864, 480, 864 * 480 * 5}, CompressUtils.computeVideoSize(1000, 562, CodecEnum._480P));
        // A null profile returns null rather than throwing.
        assertNull(CompressUtils.computeVideoSize(1000, 562, null));
    }

    @Test
    public void mediaStoreRowsCarryTheFileFacts() throws Exception {
        // The upper-case extension still maps to image/png, and .3gp to video/3gp.
        File png = fileOf("out/shot.PNG", 300);
        File video = fileOf("out/clip.3gp", 700);
        // The app keeps legacy storage, where MediaStore rows may name their _data path; the
        // host's scoped-storage media provider refuses that, so the resolver just records rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        CompressUtils.insertImageToMediaStore(context, png.getPath(), 1234L);
        CompressUtils.insertVideoToMediaStore(context, video.getPath(), 0, 0);
        // A path with no file behind it inserts nothing, which is why only two statements are
        // recorded.
        CompressUtils.insertImageToMediaStore(context, new File(png.getParent(), "missing.jpg").getPath(), 1L);

        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        assertEquals(2, resolver.getInsertStatements().size());
        ShadowContentResolver.InsertStatement image = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getUri());
        ContentValues values = image.getContentValues();
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("shot.PNG", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The row names the absolute path and takes its size from the file's length, 300 bytes,
        // while the date taken is the value passed in.
        assertEquals(png.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(300L, (long) values.getAsLong(MediaStore.MediaColumns.SIZE));
        assertEquals(1234L, (long) values.getAsLong(MediaStore.Images.Media.DATE_TAKEN));

        ContentValues videoValues = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals("video/3gp", videoValues.getAsString(MediaStore.Video.Media.MIME_TYPE));
        // The video row gets a positive modified time; with zeros for both extra arguments no
        // duration column is written.
        assertTrue(videoValues.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED) > 0);
        assertTrue(!videoValues.containsKey(MediaStore.Video.Media.DURATION));
    }
}
