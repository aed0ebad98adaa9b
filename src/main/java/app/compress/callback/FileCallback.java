/*
 * Reports one compressed output file path, success flag, or the error.
 */
package app.compress.callback;

public interface FileCallback {
    void onResult(boolean isSuccess, String outfile, Throwable t);
}
