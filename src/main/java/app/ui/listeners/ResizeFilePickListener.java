/*
 * Stores the folder picked on the resize screen under pic_compress_path, the same Hawk key the
 * compress screen's picker writes, so each overwrites the other. Only the label is updated, not an
 * activity field.
 */
package app.ui.listeners;

import app.file.picker.FileChooser;

import com.orhanobut.hawk.Hawk;

import java.io.File;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeActivity;

public class ResizeFilePickListener implements FileChooser.OnPickListener {

    public final PicResizeActivity activity;

    public ResizeFilePickListener(PicResizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPick(String path, File file) {
        Hawk.put("pic_compress_path", path);
        activity.tvPath.setText(path);
    }
}
