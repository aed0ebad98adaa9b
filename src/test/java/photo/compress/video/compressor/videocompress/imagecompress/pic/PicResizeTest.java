/*
 * Drives the picture-resize flow end to end, with native graphics so that real JPEG encoding and
 * decoding run. Two noise JPEGs reach PicResizeActivity through the "item" extra, and the test
 * exercises the compress toggle and the preset picker. The intent the start button launches is
 * replayed into PicProgressActivity, and its result intent then opens PicResizeResultActivity and
 * finally PhotoPreviewActivity. Starting, clicking, waiting and header decoding come from helpers
 * in PicCompressTest and FileSourceTaskTest. The output folder must be stored in Hawk before the
 * activity starts, because every output is checked to land in it.
 */
package photo.compress.video.compressor.videocompress.imagecompress.pic;

import static imagekit.compress.engine.task.FileSourceTaskTest.bounds;
import static imagekit.compress.engine.task.FileSourceTaskTest.writeNoiseJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.awaitResult;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.click;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.paths;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.pickOption;
import static photo.compress.video.compressor.videocompress.imagecompress.pic.PicCompressTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicResizeTest {
    /**
     * Holds both the source JPEGs and the output folder; the rule creates it fresh for each test
     * and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void presetResizesBothPicturesAndTheResultOpensThePreview() throws Exception {
        File out = tmp.newFolder("out");
        // The key "pic_compress_path" is read as the output directory, so this must run before the
        // screens start; the loop below compares each output's parent against this path.
        Hawk.put("pic_compress_path", out.getPath());
        ArrayList<String> paths = paths(writeNoiseJpeg(tmp.newFile("a.jpg"), 1600, 1200, 60),
                writeNoiseJpeg(tmp.newFile("b.jpg"), 1600, 1200, 60));
        PicResizeActivity resize = start(PicResizeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicResizeActivity.class).putStringArrayListExtra("item", paths));

        // The compress options start hidden, and each click on checkCompress toggles
        // compressLayout, so two clicks bring it back to GONE.
        assertEquals(View.GONE, resize.compressLayout.getVisibility());
        click(resize.checkCompress);
        assertEquals(View.VISIBLE, resize.compressLayout.getVisibility());
        click(resize.checkCompress);
        assertEquals(View.GONE, resize.compressLayout.getVisibility());

        // The preset button opens a dialog, and pickOption(2) chooses its third entry; the dialog
        // must close and the width and height fields must fill with 640 and 480.
        click(resize.findViewById(R.id.btnPreset));
        assertFalse(pickOption(2).isShowing());
        assertEquals("640", resize.etWidth.getText().toString());
        assertEquals("480", resize.etHeight.getText().toString());
        click(resize.findViewById(R.id.btnStart));

        // The start button launches the progress screen with "type" 2, the same type that each
        // saved ResultBean must carry.
        Intent toProgress = shadowOf(resize).getNextStartedActivity();
        assertEquals(2, toProgress.getIntExtra("type", 0));
        // awaitResult waits for the progress activity to finish and returns its result intent,
        // whose "result" list holds one output path per input, in input order.
        Intent done = awaitResult(start(PicProgressActivity.class, toProgress));
        ArrayList<String> outputs = done.getStringArrayListExtra("result");
        assertEquals(2, outputs.size());
        // The Hawk "result" list is indexed in step with outputs, so entry i must hold output i's
        // path.
        ArrayList<ResultBean> saved = Hawk.get("result");
        for (int i = 0; i < 2; i++) {
            assertEquals(out.getPath(), new File(outputs.get(i)).getParent());
            // bounds decodes only the image header; both outputs must be exactly 640 by 480, the
            // preset's size.
            assertEquals(640, bounds(outputs.get(i)).outWidth);
            assertEquals(480, bounds(outputs.get(i)).outHeight);
            assertEquals(outputs.get(i), saved.get(i).path);
            assertEquals(2, saved.get(i).type);
        }

        // The progress screen's result intent is reused unchanged as the result screen's start
        // intent.
        PicResizeResultActivity result = start(PicResizeResultActivity.class, done);
        assertEquals(2, result.lvPic.getAdapter().getItemCount());
        // Clicking the second cell opens the preview with every output, positioned at index 1.
        click(result.lvPic.getChildAt(1));
        PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, shadowOf(result).getNextStartedActivity());
        assertEquals(outputs, preview.photos);
        assertEquals(1, preview.viewPager.getCurrentItem());
    }
}
