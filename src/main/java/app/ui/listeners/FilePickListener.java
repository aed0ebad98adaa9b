package app.ui.listeners;

import O00000o0.O0000OOo.O000000o.O000000o.O000000o.O0000o0o;

import com.orhanobut.hawk.Hawk;

import java.io.File;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressActivity;

public class FilePickListener implements O0000o0o.O00000oo_2 {

    public final PicCompressActivity activity;

    public FilePickListener(PicCompressActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the chosen folder on the activity and under the Hawk key "pic_compress_path", which
     * ResizeFilePickListener also writes.
     */
    @Override
    public void O000000o(String path, File file) {
        activity.compressPath = path;
        Hawk.put("pic_compress_path", path);
        activity.tvPath.setText(path);
    }
}
