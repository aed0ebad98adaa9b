package app.ui.listeners;

import android.util.Log;

import O00000o0.O0000Ooo.O000000o.O00000Oo.O00000oO_2;
import O00000o0.O0000Ooo.O000000o.O00000o.O0000Oo_2;

import com.zxy.tiny.Tiny;

import java.util.ArrayList;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicProgressActivity;

public class BatchCompressCallback implements O00000oO_2 {

    public final PicProgressActivity activity;

    public BatchCompressCallback(PicProgressActivity activity) {
        this.activity = activity;
    }

    /**
     * On failure only the log and the timer stop happen; no result page is opened.
     */
    @Override
    public void O000000o(boolean success, ArrayList<String> outputPaths, Throwable t) {
        Log.d("batchCompress", "isSuccess\uff1a " + success);
        // Stops the progress ticks first, so no tick runs after the results arrive. The timer may
        // not exist yet, hence the null check.
        if (activity.timer != null) {
            activity.timer.cancel();
        }
        if (success) {
            activity.openResultPage(outputPaths);
            activity.saveResults(outputPaths);
            O0000Oo_2.O00000Oo(Tiny.getInstance().getApplication(), outputPaths);
        }
    }
}
