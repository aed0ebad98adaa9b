/*
 * Reports the end of a batch compression to the progress screen. It stops the screen's timer
 * whether or not the run succeeded. On success it opens the result page, saves the output paths
 * and hands them to BatchFileScanner.scan.
 */
package app.ui.listeners;

import android.util.Log;

import app.compress.callback.FileListCallback;
import app.compress.dispatch.BatchFileScanner;

import com.zxy.tiny.Tiny;

import java.util.ArrayList;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicProgressActivity;

public class BatchCompressCallback implements FileListCallback {

    public final PicProgressActivity activity;

    public BatchCompressCallback(PicProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, ArrayList<String> outputPaths, Throwable t) {
        Log.d("batchCompress", "isSuccess\uff1a " + success);
        // The null check covers a screen whose timer was never set; cancelling stops further
        // progress ticks.
        if (activity.timer != null) {
            activity.timer.cancel();
        }
        // On failure, outputPaths and t are ignored beyond the logged flag.
        if (success) {
            activity.openResultPage(outputPaths);
            activity.saveResults(outputPaths);
            BatchFileScanner.scan(Tiny.getInstance().getApplication(), outputPaths);
        }
    }
}
