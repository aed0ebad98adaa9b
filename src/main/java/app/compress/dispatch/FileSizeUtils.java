/*
 * Static file helpers: size and lookup wrap java.io.File, and shareFiles turns each file into a
 * FileProvider uri and sends all of them in one multiple-send intent through the chooser.
 */
package app.compress.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * File sizes, file lookup and sharing for the result screens.
 */
public final class FileSizeUtils {

    /**
     * Size in bytes; 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * The file at path, or null for an empty path.
     */
    public static File getFile(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /**
     * Offers the files to other apps through the system chooser, as content uris of the app's
     * file provider.
     */
    public static void shareFiles(Context context, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The authority is the package name plus ".fileprovider", which must match a provider
            // declared for the app; a file outside the provider's configured paths makes
            // getUriForFile throw.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the uris without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
