/*
 * Checks for the JPEG start marker, then reads the rotation from the EXIF data with ExifInterface
 * over an in-memory stream.
 */
package app.compress.dispatch;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF orientation of JPEG bytes.
 */
public final class ExifOrientation {

    /**
     * Only JPEG data (starting with FF D8) carries the orientation read here.
     */
    public static boolean hasOrientation(byte[] data) {
        // At least three bytes are needed, so a two-byte array is rejected.
        return data != null && data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the EXIF orientation asks for; 0 when
     * unreadable.
     */
    public static int getOrientation(byte[] data) {
        try {
            return new ExifInterface(new ByteArrayInputStream(data)).getRotationDegrees();
        } catch (IOException e) {
            // A stream that cannot be parsed yields no rotation.
            return 0;
        }
    }
}
