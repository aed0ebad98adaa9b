/*
 * Takes a folder picked on the compress screen and keeps it in three places: the activity's
 * outputPath field, Hawk storage under pic_compress_path, and the path label. The File argument is
 * not used.
 */
package app.ui.listeners;

import app.file.picker.FileChooser;

import com.orhanobut.hawk.Hawk;

import java.io.File;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressActivity;

public class FilePickListener implements FileChooser.OnPickListener {

    public final PicCompressActivity activity;

    public FilePickListener(PicCompressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPick(String path, File file) {
        activity.outputPath = path;
        Hawk.put("pic_compress_path", path);
        activity.tvPath.setText(path);
    }
}
