package photo.compress.video.compressor.videocompress.imagecompress.base;

/**
 * Base of the picture screens: the UI and worker handlers, ButterKnife binding and the
 * interstitial ad methods of the bases above.
 */
public class BaseActivity extends BaseThreadHandlerActivity {
}
