/*
 * One task handles one batch. call reads each file fully into memory and hands the bytes to
 * compress, which decodes them and passes the bitmap to save. save encodes the bitmap, writes it
 * out and handles the source file. The static helpers are also used by the bitmap, resource and
 * uri tasks, so changing them changes all of those paths. The only shared state consulted is
 * Tiny's cancel flag, which is read between items.
 */
package imagekit.compress.engine.task;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.BatchCompressResult;
import com.zxy.tiny.common.CompressResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.compress.util.CompressUtils;

/**
 * Compresses picture files into the options' output folder, or in place of the sources when they
 * are to be replaced.
 */
public class FileSourceTask implements Callable<BatchCompressResult> {
    /**
     * The EXIF data copied to a JPEG output when the source's is kept. The orientation is left
     * out: the pixels are already turned upright.
     */
    public static final String[] EXIF_TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};

    public final Tiny.FileCompressOptions options;
    /**
     * When true, the final bitmap travels in the result and is not recycled, so the caller owns
     * it.
     */
    public final boolean withBitmap;
    public final File[] files;

    public FileSourceTask(Tiny.FileCompressOptions options, boolean withBitmap, File[] files) {
        this.options = options;
        this.withBitmap = withBitmap;
        this.files = files;
    }

    /**
     * The files in order until the batch is cancelled: a file that fails gets a failed result and
     * the rest go on, so the batch itself succeeds with one result per file handled.
     */
    @Override
    public BatchCompressResult call() {
        ArrayList<CompressResult> results = new ArrayList<>();
        for (File file : files) {
            // Checked before each file, so a cancel stops after the file in progress and returns
            // the results so far.
            if (Tiny.getInstance().isCancel()) {
                break;
            }
            try {
                // In replace mode the output goes beside its source; otherwise every output goes
                // into outFilePath.
                File dir = options.isReplaceOldFile ? file.getParentFile() : new File(options.outFilePath);
                String name = file.getName();
                // Only the last extension is stripped, and a dot in first place is kept:
                // photo.a.jpg gives photo.a and .hidden stays .hidden.
                name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                // Outside replace mode an output never takes the name of an existing file.
                File outFile = new File(dir, name + extension(options));
                // Example: if photo.jpg and photo_1.jpg both exist, the output becomes
                // photo_2.jpg. In replace mode the loop never runs, so a same-named file is
                // overwritten.
                for (int i = 1; !options.isReplaceOldFile && outFile.exists(); i++) {
                    outFile = new File(dir, name + "_" + i + extension(options));
                }
                // The source is read completely before anything is written, which matters when
                // replace mode makes the output the same path as the source.
                results.add(compress(readBytes(new FileInputStream(file)), file, outFile, options, withBitmap));
            } catch (Throwable t) {
                // Any failure, including the null entries UriSourceTask passes in, becomes a
                // failed result for that file only.
                results.add(failed(t));
            }
        }
        return batch(results);
    }

    /**
     * success is set true whatever the items did; callers must check each result's success or
     * throwable.
     */
    public static BatchCompressResult batch(ArrayList<CompressResult> results) {
        BatchCompressResult batch = new BatchCompressResult();
        batch.success = true;
        batch.results = results.toArray(new CompressResult[0]);
        return batch;
    }

    /**
     * Only the throwable is set; success is left at the default CompressResult gives it.
     */
    public static CompressResult failed(Throwable t) {
        CompressResult result = new CompressResult();
        result.throwable = t;
        return result;
    }

    /**
     * Copies the stream into memory in 8 KB chunks and closes it in every case, even when a read
     * throws.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Any format other than PNG or WEBP, null included, gives .jpg, which matches save falling
     * back to JPEG.
     */
    public static String extension(Tiny.FileCompressOptions options) {
        if (options.compressFormat == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        return options.compressFormat == Bitmap.CompressFormat.WEBP ? ".webp" : ".jpg";
    }

    /**
     * Decodes the picture upright: at full size when the resolution is kept, otherwise sampled and
     * scaled to the screen or baseline, or cropped to the asked width and height.
     */
    public static CompressResult compress(byte[] raw, File source, File outFile, Tiny.FileCompressOptions options,
                                          boolean withBitmap) throws IOException {
        // isKeepSampling alone chooses the decode path, and either path can return null for bytes
        // that do not decode.
        Bitmap bitmap = options.isKeepSampling ? CompressUtils.decodeSampled(raw, 1, options)
                : CompressUtils.compressBytes(raw, options, true);
        // A null bitmap becomes an IOException so call records a failed result; for resources
        // source is null, so the message shows null.
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        CompressResult result = save(bitmap, source, outFile, options, withBitmap);
        // save never recycles the bitmap it was handed, only its own scaled copies, so the decoded
        // bitmap is freed here.
        if (!withBitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Writes the bitmap in the chosen format (JPEG when none) at the options' quality. With a
     * target size in KB, the quality steps down to 10 and then the picture shrinks by a tenth a
     * side until the data fits. A kept source's EXIF data goes into a JPEG output; replacing or
     * deleting the source removes it unless the output took its place.
     */
    public static CompressResult save(Bitmap bitmap, File source, File outFile, Tiny.FileCompressOptions options,
                                      boolean withBitmap) throws IOException {
        // EXIF is read before anything is written, since in replace mode the output may overwrite
        // the source file.
        ExifInterface sourceExif = options.isKeepExif && source != null ? new ExifInterface(source.getAbsolutePath()) : null;
        Bitmap.CompressFormat format = options.compressFormat != null ? options.compressFormat : Bitmap.CompressFormat.JPEG;
        int quality = options.quality;
        Bitmap out = bitmap;
        byte[] data = encode(out, format, quality);
        // A size of 0 or less means no limit. Example with size 100: the limit is 102400 bytes,
        // and quality 85 steps through 75, 65 and so on down to 15 and then 10. After that, each
        // pass scales the picture to 90% per side, e.g. 1000x800 to 900x720, and every pass
        // re-encodes.
        while (options.size > 0 && data.length > options.size * 1024) {
            // PNG goes straight to scaling because its encoder ignores quality; other formats
            // reach scaling once quality is 10 or started at 10 or below.
            if (format != Bitmap.CompressFormat.PNG && quality > 10) {
                quality = Math.max(10, quality - 10);
            } else {
                // Integer division floors the new sides and max keeps each side at least 1: 5x3
                // becomes 4x2 and 1x1 stays 1x1.
                Bitmap smaller = Bitmap.createScaledBitmap(out, Math.max(1, out.getWidth() * 9 / 10),
                        Math.max(1, out.getHeight() * 9 / 10), true);
                // Only intermediate copies are recycled; the bitmap passed in stays with the
                // caller.
                if (out != bitmap) {
                    out.recycle();
                }
                out = smaller;
            }
            data = encode(out, format, quality);
        }
        // The result of mkdirs is not checked, so a folder that cannot be made shows up when the
        // stream opens and throws.
        outFile.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(outFile)) {
            stream.write(data);
        }
        // EXIF is copied only into JPEG output; PNG and WEBP outputs get none.
        if (sourceExif != null && format == Bitmap.CompressFormat.JPEG) {
            ExifInterface outExif = new ExifInterface(outFile.getAbsolutePath());
            for (String tag : EXIF_TAGS) {
                // Only tags the source actually has are written, so missing ones are not set to
                // empty values.
                if (sourceExif.getAttribute(tag) != null) {
                    outExif.setAttribute(tag, sourceExif.getAttribute(tag));
                }
            }
            outExif.saveAttributes();
        }
        // equals compares paths. Replacing photo.jpg with photo.jpg keeps the new file, while
        // replacing photo.png with photo.jpg deletes photo.png.
        if (source != null && (options.isReplaceOldFile || options.isDeleteOldFile) && !source.equals(outFile)) {
            source.delete();
        }
        CompressResult result = new CompressResult();
        result.success = true;
        result.outfile = outFile.getAbsolutePath();
        // With withBitmap and no scaling, the result holds the caller's own bitmap.
        result.bitmap = withBitmap ? out : null;
        if (!withBitmap && out != bitmap) {
            out.recycle();
        }
        return result;
    }

    /**
     * Encodes into memory so the byte count can be checked against the size limit before the disk
     * is touched.
     */
    public static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return stream.toByteArray();
    }
}
