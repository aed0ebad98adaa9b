/*
 * Robolectric tests of the file manager screen: FileManagerActivity shows one FileManagerFragment
 * list per tab, filled from instance's cacheEntities (finished outputs) and queue (waiting jobs).
 * setUp writes real files and adds a matching MediaStoreProvider row for each one, so a delete can
 * be checked both on disk and in the store. rows() reads the rows currently laid out in a
 * fragment's RecyclerView, and titles() collects the tab labels. The tests cover tab switching,
 * entering and leaving edit mode from the delete and share buttons, share intents, deletion, a
 * checked row surviving recycling, and a refresh that lands after a scroll.
 */
package photo.compress.video.compressor.videocompress.imagecompress.filemanager;

import static android.os.Looper.getMainLooper;
import static app.media.TestVideos.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.compress.util.CompressUtils;
import app.media.TestVideos;
import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.videocompress.core.CompressEntity;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * out1 and out2 live in the compress directory; src1 and src2 are their sources in the app
     * cache directory.
     */
    File out1, out2, src1, src2;

    /** Two finished compress outputs (made from other sources; all four in the media store) in the cache, one crop queued. */
    @Before
    public void setUp() throws Exception {
        TestVideos.setUp();
        File dir = CompressUtils.getCompressDir();
        File sources = RuntimeEnvironment.getApplication().getCacheDir();
        out1 = new File(dir, "vcompress_1.mp4");
        out2 = new File(dir, "vcompress_2.mp4");
        src1 = new File(sources, "a.mp4");
        src2 = new File(sources, "b.mp4");
        for (File f : Arrays.asList(out1, out2, src1, src2)) {
            // Two bytes are enough, because the tests only check that the files exist.
            Files.write(f.toPath(), new byte[]{1, 2});
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, f.getPath());
            // One store row per file, so stored() later shows which paths are left after a delete.
            MediaStoreProvider.rows.add(row);
        }
        cache(src1, out1);
        cache(src2, out2);
        // The crop job goes into the queue rather than cacheEntities, so the crop tab lists it
        // under Waiting.
        CompressEntity crop = new CompressEntity(src1.getPath(), new File(dir, "vcorp_1.mp4").getPath(), null, false);
        instance.queue.put(instance.buildCacheKey(crop.name, null), crop);
    }

    CompressEntity cache(File source, File output) {
        CompressEntity entity = new CompressEntity(source.getPath(), output.getPath(), null, false);
        // Progress 100 is what puts an entry under Completed in the compress tab.
        entity.progress = 100;
        instance.cacheEntities.put(instance.buildCacheKey(entity.name, null), entity);
        return entity;
    }

    /** Each row's text: the header's type, or the entry's file name. */
    static List<String> rows(FileManagerFragment fragment) {
        // Pending main-looper work, such as adapter updates and layout, runs first so the children
        // match the data.
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        RecyclerView list = fragment.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView type = row.findViewById(R.id.tv_type);
            // Header rows have tv_type and entry rows do not, so entries fall back to tv_filename.
            rows.add((type != null ? type : (TextView) row.findViewById(R.id.tv_filename)).getText().toString());
        }
        return rows;
    }

    /**
     * Depth-first, in child order; for the tab indicator, this gives the three titles left to
     * right.
     */
    static void titles(View view, List<TextView> into) {
        if (view instanceof TextView) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) titles(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    public void tabsEditModeShareAndDelete() {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        // Each tab starts with its header row, and vcompress_2.mp4 is listed above
        // vcompress_1.mp4.
        assertEquals(Arrays.asList("Completed", "vcompress_2.mp4", "vcompress_1.mp4"), rows(activity.compressFragment));
        assertEquals(Arrays.asList("Waiting", "vcorp_1.mp4"), rows(activity.cropFragment));

        List<TextView> titles = new ArrayList<>();
        titles(activity.indicator, titles);
        assertEquals(3, titles.size());
        assertEquals("Video compress", titles.get(0).getText().toString());
        assertEquals("Video crop", titles.get(1).getText().toString());
        assertEquals("Video to audio", titles.get(2).getText().toString());
        // Clicking a title moves the pager, and currentFragment follows the selected page.
        titles.get(1).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertSame(activity.cropFragment, activity.currentFragment);
        titles.get(0).performClick();
        assertSame(activity.compressFragment, activity.currentFragment);

        // Delete outside edit mode only enters it.
        activity.deleteView.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.compressFragment.editMode);
        assertEquals(View.VISIBLE, activity.moreLayout.getVisibility());
        assertTrue(out1.exists() && out2.exists());

        // Share with the first output checked sends that file alone.
        activity.compressFragment.recyclerView.getChildAt(1).findViewById(R.id.check_box).performClick();
        activity.shareView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Arrays.asList(Uri.fromFile(out2)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Sharing leaves edit mode, toolbar and tab alike; Share outside it enters it.
        assertFalse(activity.compressFragment.editMode);
        assertEquals(View.GONE, activity.moreLayout.getVisibility());
        activity.shareView.performClick();
        assertTrue(activity.compressFragment.editMode);

        // Select all, then delete: both outputs go (file and media store row), their sources stay.
        activity.selectAllView.performClick();
        activity.deleteView.performClick();
        shadowOf(getMainLooper()).idle();
        // The delete finishes on the worker handler's looper, so that looper is idled as well as
        // the main one.
        shadowOf(looperOf(activity.workerHandler.handler)).idle();
        assertFalse(out1.exists() || out2.exists());
        assertTrue(src1.exists() && src2.exists());
        // Only the source rows remain in the store, in their insertion order.
        assertEquals(Arrays.asList(src1.getPath(), src2.getPath()), stored());
        assertEquals(0, instance.cacheEntities.size());
        assertEquals(Arrays.asList(), rows(activity.compressFragment));

        // Back in edit mode leaves it; a second back closes.
        activity.deleteView.performClick();
        activity.onBackPressed();
        assertFalse(activity.compressFragment.editMode);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Twenty more finished outputs, vcompress_10.mp4 to vcompress_29.mp4, so the list scrolls. */
    List<CompressEntity> moreOutputs() {
        List<CompressEntity> added = new ArrayList<>();
        // i runs from 10 to 29, giving twenty outputs that all point at src1.
        for (int i = 10; i < 30; i++) {
            added.add(cache(src1, new File(CompressUtils.getCompressDir(), "vcompress_" + i + ".mp4")));
        }
        return added;
    }

    /** The newest output checked in edit mode, then the list scrolled to its end: only it is shared. */
    @Test
    public void aCheckedRowStaysCheckedWhenScrolledAway() {
        moreOutputs();
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        activity.deleteView.performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.compressFragment.recyclerView;
        // With the extra outputs, child 1 is vcompress_29.mp4, the row the share below expects.
        list.getChildAt(1).findViewById(R.id.check_box).performClick();
        // Twenty scrolls of 100 pixels move the checked row far off screen, so its view is
        // recycled; the share must still carry only that file.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100);
        }
        activity.shareView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(new File(CompressUtils.getCompressDir(), "vcompress_29.mp4"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** Twenty outputs go and the tab is rebuilt; a scroll before the posted refresh keeps the old rows. */
    @Test
    public void aShorterListScrollsBeforeItsRefreshRuns() {
        List<CompressEntity> added = moreOutputs();
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The outputs leave the cache first, so the refresh builds the shorter list of setUp's two
        // outputs.
        for (CompressEntity entity : added) {
            instance.cacheEntities.remove(instance.buildCacheKey(entity.name, null));
        }
        // run() is called directly, and the scroll comes before the main looper is idled, so the
        // list scrolls while it still holds the old rows; rows() then idles, and only setUp's rows
        // remain.
        new RefreshRunnable(activity, added.get(0)).run();
        activity.compressFragment.recyclerView.scrollBy(0, 300);
        assertEquals(Arrays.asList("Completed", "vcompress_2.mp4", "vcompress_1.mp4"), rows(activity.compressFragment));
    }
}
