/*
 * Covers the results grid (selection mode, sharing, deletion and the empty view) plus the crop
 * result screen. Each test writes small PNGs under the public Pictures/pic_compress folder, stores
 * matching ResultBean entries in Hawk under "result", and passes CompressUtils.getCachedResults()
 * as the "list" extra. The static helpers idle the main looper before touching grid children, so
 * that cells reflect the latest change. They also read back the chooser intent to see which
 * FileProvider URIs were shared, and results are compared both on disk and in Hawk.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.click;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import app.compress.util.CompressUtils;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;

@RunWith(RobolectricTestRunner.class)
public class PicResultTest {

    /**
     * Writes a blank 40 by 30 PNG, creating the folder when needed, and overwrites any earlier
     * file of the same name.
     */
    static File picture(String name) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic_compress");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the grid lay out its cells again, as the next frame would. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The frame must run first, because after a selection change or a delete the RecyclerView
     * children can be stale until layout; the click then goes to the child at that layout
     * position.
     */
    static void cell(PicResultActivity activity, int position) {
        frame();
        click(activity.recyclerView.getChildAt(position));
    }

    static Intent open(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The one ACTION_SEND_MULTIPLE the activity handed to the chooser, as its streams. */
    static List<Uri> shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Exactly one activity may have been started, so a second share launch would fail here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Uses the authority package name plus ".fileprovider", which must match the activity's, or
     * the URI lists would not compare equal.
     */
    static Uri uri(File file) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", file);
    }

    /**
     * Flattens beans to paths in list order, so the remaining Hawk entries can be compared after a
     * delete.
     */
    static ArrayList<String> paths(List<ResultBean> beans) {
        ArrayList<String> paths = new ArrayList<>();
        for (ResultBean bean : beans) {
            paths.add(bean.path);
        }
        return paths;
    }

    @Test
    public void selectShareDeleteBackAndPreview() throws Exception {
        // Three pictures saved with types 1, 2 and 1, which become grid positions 0, 1 and 2.
        File a = picture("a.png"), b = picture("b.png"), c = picture("c.png");
        ArrayList<ResultBean> saved = new ArrayList<>(Arrays.asList(new ResultBean(1, a.getPath()),
                new ResultBean(2, b.getPath()), new ResultBean(1, c.getPath())));
        Hawk.put("result", saved);
        PicResultActivity activity = start(PicResultActivity.class, open(PicResultActivity.class)
                .putExtra("list", CompressUtils.getCachedResults()));
        assertEquals(3, activity.recyclerView.getChildCount());
        assertEquals(View.GONE, activity.ivDelete.getVisibility());

        // While results exist, the share button does not share at first; it enters selection mode
        // and shows the delete and share icons.
        click(activity.findViewById(R.id.fb_share));
        assertTrue(activity.selectionMode);
        assertEquals(View.VISIBLE, activity.ivDelete.getVisibility());
        assertEquals(View.VISIBLE, activity.ivShare.getVisibility());

        // Deleting with nothing selected only shows the expected toast; no file and no Hawk entry
        // is removed.
        click(activity.ivDelete);
        assertEquals("请选择需要删除的照片", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists() && b.exists() && c.exists());
        assertEquals(3, ((List<?>) Hawk.get("result")).size());

        // Taps on 0, 2, 1 and 1 leave positions 0 and 2 selected, since the second tap on 1 clears
        // it, so the share sends a then c in list order.
        cell(activity, 0);
        cell(activity, 2);
        cell(activity, 1);
        cell(activity, 1);
        click(activity.findViewById(R.id.fb_share));
        assertEquals(Arrays.asList(uri(a), uri(c)), shared(activity));

        // While in selection mode, back only leaves that mode and keeps the activity running.
        activity.onBackPressed();
        assertFalse(activity.selectionMode);
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.ivShare.getVisibility());

        // Outside selection mode a tap enters it with that picture selected.
        cell(activity, 1);
        assertTrue(activity.selectionMode);
        // The delete removes b's file, drops b from Hawk's "result", leaves selection mode and
        // shrinks the adapter from 3 to 2.
        click(activity.ivDelete);
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
        assertEquals(Arrays.asList(a.getPath(), c.getPath()), paths(Hawk.get("result")));
        assertFalse(activity.selectionMode);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(2, activity.recyclerView.getChildCount());

        // A long press opens the preview with all remaining paths, starting at the pressed index,
        // here 1 for c.
        frame();
        activity.recyclerView.getChildAt(1).performLongClick();
        PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(a.getPath(), c.getPath()), preview.photos);
        assertEquals(1, preview.viewPager.getCurrentItem());

        // Outside selection mode, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheLastResultShowsTheEmptyView() throws Exception {
        File a = picture("last.png");
        Hawk.put("result", new ArrayList<>(Arrays.asList(new ResultBean(1, a.getPath()))));
        PicResultActivity activity = start(PicResultActivity.class, open(PicResultActivity.class)
                .putExtra("list", CompressUtils.getCachedResults()));
        assertEquals(View.GONE, activity.ivEmpty.getVisibility());
        // Tapping the only cell enters selection mode with it selected, so the delete empties the
        // list.
        cell(activity, 0);
        click(activity.ivDelete);
        assertFalse(a.exists());
        assertEquals(View.VISIBLE, activity.ivEmpty.getVisibility());
        assertEquals(0, activity.adapter.getItemCount());
        // With no results left, the share button no longer enters selection mode.
        click(activity.findViewById(R.id.fb_share));
        assertFalse(activity.selectionMode);

        // Both a missing "list" extra and an empty list must show the empty view and leave the
        // adapter null.
        for (Intent intent : new Intent[]{open(PicResultActivity.class),
                open(PicResultActivity.class).putExtra("list", new ArrayList<ResultBean>())}) {
            PicResultActivity empty = start(PicResultActivity.class, intent);
            assertEquals(View.VISIBLE, empty.ivEmpty.getVisibility());
            click(empty.findViewById(R.id.fb_share));
            assertFalse(empty.selectionMode);
            assertNull(empty.adapter);
        }
    }

    @Test
    public void cropResultShowsPreviewsAndSharesItsPicture() throws Exception {
        File file = picture("crop.png");
        PicCropResultActivity activity = start(PicCropResultActivity.class,
                open(PicCropResultActivity.class).putExtra("item", file.getPath()));
        // The picture loads asynchronously, so this idles the main looper and sleeps 10 ms up to
        // 500 times, about five seconds, until a drawable appears.
        for (int i = 0; i < 500 && activity.ivPic.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(activity.ivPic.getDrawable());

        // Tapping the picture previews that single path at index 0, and the share icon still sends
        // it as an ACTION_SEND_MULTIPLE list of one.
        click(activity.ivPic);
        PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList(file.getPath()), preview.photos);
        assertEquals(0, preview.viewPager.getCurrentItem());

        click(activity.findViewById(R.id.iv_share));
        assertEquals(Arrays.asList(uri(file)), shared(activity));
    }
}
