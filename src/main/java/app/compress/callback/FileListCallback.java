/*
 * Reports a list of compressed output file paths, or the error.
 */
package app.compress.callback;

import java.util.ArrayList;

public interface FileListCallback {
    void onResult(boolean isSuccess, ArrayList<String> outfiles, Throwable t);
}
