/*
 * Robolectric tests, with native graphics so that real JPEGs encode and decode, of the picture
 * compress flow: the PicCompressActivity settings screen, PicProgressActivity,
 * PicCompressResultActivity and PhotoPreviewActivity. Each step is built from the intent the
 * previous screen started, through start(), which first checks that the intent targets the
 * expected class. Each test's output folder is a fresh temporary folder, stored through Hawk.
 * Because compression runs off the main thread, awaitResult polls the main looper until the
 * progress screen starts its next screen. tearDown clears Tiny's cancel flag so a stopped run does
 * not leave it set for the next test.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import static imagekit.compress.engine.task.FileSourceTaskTest.bounds;
import static imagekit.compress.engine.task.FileSourceTaskTest.writeNoiseJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.orhanobut.hawk.Hawk;
import com.zxy.tiny.Tiny;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import app.compress.util.CompressUtils;
import imagekit.compress.engine.core.ExecutorHolder;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicCompressTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public File out;

    @Before
    public void setUp() throws Exception {
        out = tmp.newFolder("out");
        // The settings screen shows this stored path in tvPath, as the first test checks.
        Hawk.put("pic_compress_path", out.getPath());
    }

    @After
    public void tearDown() {
        Tiny.getInstance().setCancel(false);
    }

    /**
     * Draining the main looper after the click lets dialogs, popups and started activities appear
     * before the caller inspects them.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the option at position in the latest OptionsPopup. */
    public static PopupWindow pickOption(int position) {
        // The popup comes from the latest popup window Robolectric has recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_list);
        // The position is passed as both the position and the id.
        list.performItemClick(null, position, position);
        return popup;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The class check stops a test from following an intent to the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the progress screen opens its result screen. */
    public static Intent awaitResult(Activity progress) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds; each round runs posted main-looper work,
        // where the progress screen's callbacks land, then checks for a started activity.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(progress).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result screen");
    }

    public static ArrayList<String> paths(File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    public PicCompressActivity settings(File... files) {
        return start(PicCompressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PicCompressActivity.class).putStringArrayListExtra("item", paths(files)));
    }

    @Test
    public void compressJobRunsFromSettingsToPreview() throws Exception {
        File one = writeNoiseJpeg(tmp.newFile("one.jpg"), 1000, 800, 95);
        File two = writeNoiseJpeg(tmp.newFile("two.jpg"), 900, 900, 95);
        File small = writeNoiseJpeg(tmp.newFile("small.jpg"), 200, 150, 90);
        // The three sizes straddle 500 KB: the run below compresses the two files above it and
        // lists small under skip.
        assertTrue(one.length() > 500 * 1024 && two.length() > 500 * 1024 && small.length() < 500 * 1024);

        PicCompressActivity settings = settings(one, two, small);
        assertEquals(out.getPath(), settings.tvPath.getText().toString());
        assertEquals("JPEG", settings.tvFormat.getText().toString());
        click(settings.findViewById(R.id.btnShrink));

        PicProgressActivity progress = start(PicProgressActivity.class, shadowOf(settings).getNextStartedActivity());
        Intent done = awaitResult(progress);
        ArrayList<String> outputs = done.getStringArrayListExtra("result");
        // Outputs keep their source names in the out folder, in the order the files were given.
        assertEquals(Arrays.asList(new File(out, "one.jpg").getPath(), new File(out, "two.jpg").getPath()), outputs);
        assertEquals(paths(small), done.getStringArrayListExtra("skip"));
        long newSize = 0;
        for (int i = 0; i < 2; i++) {
            // Each output is smaller than its source; a positive outWidth from bounds shows it
            // still decodes as an image.
            assertTrue(new File(outputs.get(i)).length() < (i == 0 ? one : two).length());
            assertTrue(bounds(outputs.get(i)).outWidth > 0);
            newSize += new File(outputs.get(i)).length();
        }
        // The run also stores one ResultBean per output under the Hawk key result.
        ArrayList<ResultBean> saved = Hawk.get("result");
        assertEquals(2, saved.size());
        assertEquals(outputs.get(0), saved.get(0).path);
        assertEquals(outputs.get(1), saved.get(1).path);
        assertEquals(1, saved.get(0).type);

        PicCompressResultActivity result = start(PicCompressResultActivity.class, done);
        // The summary carries the counts 2 compressed and 1 skipped, and the original size below
        // sums only the two compressed sources.
        assertEquals("已压缩2张图片,其中1张图片跳过", result.tvDone.getText().toString());
        assertEquals(CompressUtils.formatFileSize(one.length() + two.length()), result.tvOrigin.getText().toString());
        assertEquals(CompressUtils.formatFileSize(newSize), result.tvShrink.getText().toString());
        click(result.findViewById(R.id.iv_share));
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("two.jpg", streams.get(1).getLastPathSegment());
        // Clicking the second row opens the preview on all the outputs, at page 1.
        click(result.lvPic.getChildAt(1));
        PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, shadowOf(result).getNextStartedActivity());
        assertEquals(outputs, preview.photos);
        assertEquals(1, preview.viewPager.getCurrentItem());
    }

    @Test
    public void folderChooserSizeModeAndTheSourceSwitches() throws Exception {
        File big = writeNoiseJpeg(tmp.newFile("big.jpg"), 1000, 800, 95);
        PicCompressActivity settings = settings(big);
        File picked = new File(Environment.getExternalStorageDirectory(), "picked");
        // The folder is created under external storage so the folder chooser can list it.
        picked.mkdirs();
        click(settings.findViewById(R.id.btnPath));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = (ListView) shadowOf(chooser).getView();
        // Clicks whichever item is labelled picked, wherever it sits in the list.
        for (int i = 0; i < folders.getCount(); i++) {
            if (folders.getItemAtPosition(i).equals("picked")) {
                folders.performItemClick(null, i, i);
            }
        }
        click(chooser.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(picked.getPath(), settings.outputPath);
        assertEquals(picked.getPath(), settings.tvPath.getText().toString());
        // The chosen folder is also saved, as getPicCompressPath reads it back.
        assertEquals(picked.getPath(), CompressUtils.getPicCompressPath());

        long now = SystemClock.uptimeMillis();
        // A touch at 75 percent of the width lands right of the middle, which selects tab index 1,
        // the size mode.
        float x = settings.tabMode.getWidth() * 0.75f;
        settings.tabMode.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        settings.tabMode.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(1, settings.tabMode.getTabIndex());
        assertEquals(View.GONE, settings.qualityModeLayout.getVisibility());
        assertEquals(View.VISIBLE, settings.sizeModeLayout.getVisibility());
        // A target of 100, which the final check treats as 100 KB.
        settings.sizeSeekbar.progressEditText.setText("100");

        click(settings.findViewById(R.id.btnFormat));
        pickOption(1);
        assertEquals("PNG", settings.tvFormat.getText().toString());
        // Delete and replace exclude each other: checking one disables the other, and unchecking
        // it enables the other again.
        click(settings.checkDelete);
        assertFalse(settings.checkReplace.isEnabled());
        assertTrue(settings.checkDelete.isEnabled());
        click(settings.checkDelete);
        click(settings.checkReplace);
        assertFalse(settings.checkDelete.isEnabled());
        click(settings.findViewById(R.id.btnShrink));

        Intent toProgress = shadowOf(settings).getNextStartedActivity();
        // The settings reach the progress screen as a serialized Tiny.FileCompressOptions in the
        // option extra.
        Tiny.FileCompressOptions options = (Tiny.FileCompressOptions) toProgress.getSerializableExtra("option");
        assertEquals(100, options.size);
        assertTrue(options.isReplaceOldFile && !options.isDeleteOldFile);
        String output = awaitResult(start(PicProgressActivity.class, toProgress)).getStringArrayListExtra("result").get(0);
        // Replaced in place in the PNG format, at or under the 100 KB target.
        assertEquals(new File(big.getParentFile(), "big.png").getPath(), output);
        assertTrue(new File(output).length() <= 100 * 1024);
        // The source JPEG is gone, because replace writes over it in place.
        assertFalse(big.exists());
    }

    @Test
    public void stopCancelsTheRun() throws Exception {
        File one = writeNoiseJpeg(tmp.newFile("one.jpg"), 1000, 800, 95);
        PicCompressActivity settings = settings(one);
        click(settings.findViewById(R.id.btnShrink));
        // Holds the engine's executor so the stop lands before the batch starts.
        CountDownLatch gate = new CountDownLatch(1);
        // The blocking task holds the engine's executor until the gate opens.
        ExecutorHolder.executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        PicProgressActivity progress = start(PicProgressActivity.class, shadowOf(settings).getNextStartedActivity());
        click(progress.findViewById(R.id.tv_stop));
        // The negative button is the one that stops the run in this dialog.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        gate.countDown();

        Intent done = awaitResult(progress);
        assertTrue(done.getStringArrayListExtra("result").isEmpty());
        // A stopped run reports no results and writes nothing to the out folder.
        assertEquals(0, out.list().length);
    }

    @Test
    public void filesAllUnderTheLimitGoStraightToTheResultScreen() throws Exception {
        File a = writeNoiseJpeg(tmp.newFile("a.jpg"), 200, 150, 90);
        File b = writeNoiseJpeg(tmp.newFile("b.jpg"), 200, 150, 90);
        File c = writeNoiseJpeg(tmp.newFile("c.jpg"), 200, 150, 90);
        PicCompressActivity settings = settings(a, b, c);
        click(settings.findViewById(R.id.btnShrink));

        // When every file is under the limit, the settings screen starts the result screen
        // directly and skips the progress screen.
        PicCompressResultActivity result = start(PicCompressResultActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("已压缩0张图片,其中3张图片跳过", result.tvDone.getText().toString());
        // With nothing compressed, llResult1 is hidden, while the list still holds the three
        // skipped files.
        assertEquals(View.GONE, result.llResult1.getVisibility());
        assertNotNull(result.lvPic.getAdapter());
        assertEquals(3, result.lvPic.getAdapter().getItemCount());
    }
}
