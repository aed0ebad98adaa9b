package app.ui.listeners;

import java.util.TimerTask;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicProgressActivity;

public class ProgressTickTask extends TimerTask {

    public final PicProgressActivity activity;

    public ProgressTickTask(PicProgressActivity activity) {
        this.activity = activity;
    }

    // Reports one more file per tick and stops the timer once all files are reported.
    @Override
    public void run() {
        if (activity.pendingCount < activity.totalCount) {
            // pendingCount indexes actionPaths, so actionPaths needs at least totalCount entries.
            // With totalCount 3, ticks report 0, 1 and 2, and the fourth tick cancels.
            activity.updateProgress(activity.actionPaths.get(activity.pendingCount), activity.pendingCount);
            activity.pendingCount++;
        } else {
            activity.timer.cancel();
        }
    }
}
