/*
 * Runs FileSourceTask on random-pixel JPEGs drawn with native graphics, so encoding and decoding
 * are real. The task compresses an array of files with one set of Tiny.FileCompressOptions and
 * returns a BatchCompressResult with one result per handled file. The tests cover output names,
 * the size, format and resolution options, EXIF handling, replacing and deleting sources, a single
 * failing file and cancellation. Tiny's cancel flag is global and outlives a test, so it is
 * cleared after each one.
 */
package imagekit.compress.engine.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.BatchCompressResult;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSourceTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearCancel() {
        // The last test leaves Tiny cancelled, and without this reset later tests would get no
        // results.
        Tiny.getInstance().setCancel(false);
    }

    /** A JPEG of random pixels, which compresses badly, so sizes differ clearly. */
    public static File writeNoiseJpeg(File file, int width, int height, int quality) throws Exception {
        int[] pixels = new int[width * height];
        // The seed depends only on the size, so equal sizes give the same picture: 1600x1200 uses
        // 1600 * 31 + 1200 = 50800.
        Random random = new Random(width * 31 + height);
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha keeps every pixel opaque, and nextInt(0xFFFFFF) gives a colour from 0 to
            // 0xFFFFFE.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality sets how big the source file is. At 95, noise stays large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    public Tiny.FileCompressOptions options(File outDir) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // outFilePath is the output folder, and the task names the file within it.
        options.outFilePath = outDir.getPath();
        return options;
    }

    public static BitmapFactory.Options bounds(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is read. For data that is not a picture, outWidth and outHeight stay -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds;
    }

    public static byte[] head(String path, int n) throws Exception {
        // Arrays.copyOf pads with zeros when the file is shorter than n.
        return Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), n);
    }

    @Test
    public void sizeFormatAndResolutionRules() throws Exception {
        File src = writeNoiseJpeg(tmp.newFile("big.jpg"), 1600, 1200, 95);
        File out = tmp.newFolder("out");

        // Size mode at full resolution: the quality steps down, then the picture shrinks, to fit.
        Tiny.FileCompressOptions options = options(out);
        // The size is in KB, as the check against 100 * 1024 bytes shows.
        options.size = 100;
        options.isKeepSampling = true;
        BatchCompressResult batch = new FileSourceTask(options, false, new File[]{src}).call();
        String sized = batch.results[0].outfile;
        assertTrue(batch.success && batch.results[0].success);
        // The output keeps the source's name in the output folder.
        assertEquals(new File(out, "big.jpg").getPath(), sized);
        assertTrue(new File(sized).length() <= 100 * 1024);
        assertTrue(bounds(sized).outWidth < 1600);

        // Keeping the resolution keeps the size; otherwise the longer side comes down to the screen.
        options = options(out);
        options.isKeepSampling = true;
        options.compressFormat = Bitmap.CompressFormat.PNG;
        String png = new FileSourceTask(options, false, new File[]{src}).call().results[0].outfile;
        assertTrue(png.endsWith("big.png"));
        // Every PNG file opens with 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(png, 4));
        // The full 1600 width shows that isKeepSampling kept the resolution.
        assertEquals(1600, bounds(png).outWidth);

        options = options(out);
        options.compressFormat = Bitmap.CompressFormat.WEBP;
        String webp = new FileSourceTask(options, false, new File[]{src}).call().results[0].outfile;
        assertTrue(webp.endsWith("big.webp"));
        // WebP is a RIFF file, so bytes 8 to 11 read "WEBP".
        assertEquals("WEBP", new String(head(webp, 12), 8, 4, "US-ASCII"));
        // The screen's longer side, which the output's longer side must not exceed when the
        // resolution is not kept.
        int screenMax = Math.max(Tiny.getInstance().getApplication().getResources().getDisplayMetrics().widthPixels,
                Tiny.getInstance().getApplication().getResources().getDisplayMetrics().heightPixels);
        assertTrue(Math.max(bounds(webp).outWidth, bounds(webp).outHeight) <= screenMax);

        // A width and height crop to exactly that size; a lower quality gives less data.
        options = options(out);
        options.width = 640;
        options.height = 480;
        options.quality = 90;
        // Both outputs land beside the earlier big.jpg in the same folder, so they get new names
        // rather than overwriting it.
        String q90 = new FileSourceTask(options, false, new File[]{src}).call().results[0].outfile;
        assertEquals(640, bounds(q90).outWidth);
        assertEquals(480, bounds(q90).outHeight);
        options.quality = 30;
        String q30 = new FileSourceTask(options, false, new File[]{src}).call().results[0].outfile;
        // Both outputs have the same size, so only the quality changes the length.
        assertTrue(new File(q30).length() < new File(q90).length());
    }

    @Test
    public void anOutputNeverTakesTheNameOfAnExistingFile() throws Exception {
        File out = tmp.newFolder("out");
        File camera = writeNoiseJpeg(new File(tmp.newFolder("Camera"), "IMG_0001.jpg"), 200, 150, 90);
        File download = writeNoiseJpeg(new File(tmp.newFolder("Download"), "IMG_0001.png"), 300, 150, 90);
        // Sources from different folders and formats share the name IMG_0001, and the first is
        // given twice. Outputs are JPEG by default, so all three ask for IMG_0001.jpg.
        BatchCompressResult batch = new FileSourceTask(options(out), false, new File[]{camera, download, camera}).call();
        assertEquals(new File(out, "IMG_0001.jpg").getPath(), batch.results[0].outfile);
        // Each clash takes the next free number, in input order: _1, then _2.
        assertEquals(new File(out, "IMG_0001_1.jpg").getPath(), batch.results[1].outfile);
        assertEquals(new File(out, "IMG_0001_2.jpg").getPath(), batch.results[2].outfile);
        // The widths, 200 and 300, show which source each output came from.
        assertEquals(200, bounds(batch.results[0].outfile).outWidth);
        assertEquals(300, bounds(batch.results[1].outfile).outWidth);
    }

    @Test
    public void sourceExifFailureAndCancelRules() throws Exception {
        File out = tmp.newFolder("out");
        File src = writeNoiseJpeg(tmp.newFile("a.jpg"), 400, 300, 90);
        // Writes Make and a 90-degree orientation into the 400x300 source itself.
        ExifInterface exif = new ExifInterface(src.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The EXIF data is copied when kept, the pixels turned upright and the orientation left out.
        Tiny.FileCompressOptions options = options(out);
        options.isKeepExif = true;
        options.isKeepSampling = true;
        String kept = new FileSourceTask(options, false, new File[]{src}).call().results[0].outfile;
        ExifInterface keptExif = new ExifInterface(kept);
        assertEquals("Maker", keptExif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(0, keptExif.getRotationDegrees());
        // Turned by 90 degrees, the 400x300 picture becomes 300 wide.
        assertEquals(300, bounds(kept).outWidth);
        // Without replacing or deleting, the source stays.
        assertTrue(src.exists());
        options.isKeepExif = false;
        // Without isKeepExif, the Make tag is gone.
        assertEquals(null, new ExifInterface(new FileSourceTask(options, false, new File[]{src}).call()
                .results[0].outfile).getAttribute(ExifInterface.TAG_MAKE));

        // Replacing writes next to the source under its name and removes a source of another name.
        options = options(out);
        options.isReplaceOldFile = true;
        options.compressFormat = Bitmap.CompressFormat.PNG;
        String replaced = new FileSourceTask(options, false, new File[]{src}).call().results[0].outfile;
        // a.jpg becomes a.png beside it, not in the output folder.
        assertEquals(new File(src.getParentFile(), "a.png").getPath(), replaced);
        // The names differ, so the old a.jpg is removed.
        assertFalse(src.exists());

        // Deleting removes the source once its output is in the output folder.
        File b = writeNoiseJpeg(tmp.newFile("b.jpg"), 200, 200, 90);
        options = options(out);
        options.isDeleteOldFile = true;
        assertEquals(new File(out, "b.jpg").getPath(),
                new FileSourceTask(options, false, new File[]{b}).call().results[0].outfile);
        assertFalse(b.exists());

        // A file that is not a picture fails alone; the batch and the other files go on.
        File text = tmp.newFile("note.jpg");
        // The .jpg name holds plain text.
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        File c = writeNoiseJpeg(tmp.newFile("c.jpg"), 200, 200, 90);
        BatchCompressResult batch = new FileSourceTask(options(out), false, new File[]{text, c}).call();
        // The batch still succeeds, and only the text file's result fails.
        assertTrue(batch.success);
        assertFalse(batch.results[0].success);
        assertTrue(batch.results[1].success);

        // Once cancelled, no further file is handled.
        Tiny.getInstance().cancel();
        // A cancelled task returns an empty results array, not failed entries.
        assertEquals(0, new FileSourceTask(options(out), false, new File[]{c}).call().results.length);
    }
}
