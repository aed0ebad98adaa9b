/*
 * On creation, after the parent's setup, builds one MediaPlayer and releases it at once; nothing
 * else is added.
 */
package photo.compress.video.compressor.videocompress.imagecompress.base;

import android.media.MediaPlayer;
import android.os.Bundle;

public class BasePlayerActivity extends BaseThreadHandlerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MediaPlayer().release();
    }
}
