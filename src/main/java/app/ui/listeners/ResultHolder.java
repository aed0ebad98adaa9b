package app.ui.listeners;

import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResultActivity;

/**
 * Only keeps a reference to the result activity.
 */
public class ResultHolder implements O00000o0.O00000Oo.O000000o.O000000o.O000000o.O000000o_2.O00000o0_2 {

    public final PicResultActivity activity;

    public ResultHolder(PicResultActivity activity) {
        this.activity = activity;
    }
}
