/*
 * Checks that EditSeekBar keeps its text field and seek bar in step. A typed value within the max
 * moves both; a value above the max is rejected, and the field shows the last accepted value again
 * rather than being clamped.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditSeekBarTest {

    @Test
    public void valueAboveMaxBringsBackTheLastAcceptedValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditSeekBar bar = new EditSeekBar(activity, null);
        new FrameLayout(activity).addView(bar);
        bar.setMax(100);
        bar.setProgress(40);

        // Typing 70 moves both getProgress and the inner seek bar from 40 to 70.
        bar.progressEditText.setText("70");
        assertEquals(70, bar.getProgress());
        assertEquals(70, bar.seekBar.getProgress());

        // 150 is above the max of 100. The text goes back to 70, the last accepted value, not to
        // 100 and not to the 40 set earlier.
        bar.progressEditText.setText("150");
        assertEquals("70", bar.progressEditText.getText().toString());
        assertEquals(70, bar.getProgress());
        assertEquals(70, bar.seekBar.getProgress());
    }
}
