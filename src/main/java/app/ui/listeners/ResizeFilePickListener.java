package app.ui.listeners;

import O00000o0.O0000OOo.O000000o.O000000o.O000000o.O0000o0o;

import com.orhanobut.hawk.Hawk;

import java.io.File;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResizeActivity;

public class ResizeFilePickListener implements O0000o0o.O00000oo_2 {

    public final PicResizeActivity activity;

    public ResizeFilePickListener(PicResizeActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the same Hawk key as FilePickListener and updates only the shown path.
     */
    @Override
    public void O000000o(String path, File file) {
        Hawk.put("pic_compress_path", path);
        activity.tvPath.setText(path);
    }
}
