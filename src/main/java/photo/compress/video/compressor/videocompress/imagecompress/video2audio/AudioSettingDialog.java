/*
 * Two-button dialog whose outcome is left in a field for the caller to read after dismissal; both
 * buttons share one click handler that branches on view id.
 */
package photo.compress.video.compressor.videocompress.imagecompress.video2audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import photo.compress.video.compressor.imagecompress.videocompress.R;

/**
 * Audio format choice for Video2AudioActivity; the output is AAC. Confirm dismisses with result 1,
 * cancel with result 0, and the dismiss listener reads it through getResult.
 */
public class AudioSettingDialog extends Dialog implements View.OnClickListener {

    /**
     * Starts at 0 and only confirm changes it, to 1; cancel leaves the current value, so a dialog
     * reused after a confirm still reports 1.
     */
    public int result;

    public AudioSettingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public int getResult() {
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_setting);
        // The buttons exist only after setContentView, so they are wired here rather than in the
        // constructor.
        findViewById(R.id.tv_audio_confirm).setOnClickListener(this);
        findViewById(R.id.tv_audio_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_audio_confirm:
                result = 1;
                dismiss();
                break;
            case R.id.tv_audio_cancel:
                dismiss();
                break;
        }
    }
}
