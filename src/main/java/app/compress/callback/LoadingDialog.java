/*
 * Shows a loading dialog styled with R.style.CustomDialog and laid out from
 * R.layout.dialog_loading.
 */
package app.compress.callback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is applied in onCreate, so it is set the first time the dialog is created.
        setContentView(R.layout.dialog_loading);
    }
}
