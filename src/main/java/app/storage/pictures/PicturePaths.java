/*
 * Path of a pic_compress folder inside the shared public Pictures directory, built once when the
 * class loads.
 */
package app.storage.pictures;

import android.os.Environment;

import java.io.File;

public class PicturePaths {

    public static final String PIC_COMPRESS_DIR = new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).append(File.separator).append("pic_compress").toString();
}
