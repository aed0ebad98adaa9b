/*
 * Checks when RatingDialogs shows its rating prompt after a compress and what each answer does, on
 * a plain BaseThreadHandlerActivity. compress() stands for one finished compress and returns only
 * a dialog that is both new and showing. rate() taps a star and confirms. Each test starts with a
 * new activity and reads the prompt's state back through RatingDialogs.isRatingFinished().
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import photo.compress.video.compressor.imagecompress.videocompress.R;
import photo.compress.video.compressor.videocompress.imagecompress.base.BaseThreadHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogsTest {
    private BaseThreadHandlerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseThreadHandlerActivity.class).setup().get();
    }

    /** One finished compress; returns the rating dialog it showed, or null. */
    private AlertDialog compress() {
        // getLatestAlertDialog() keeps returning the last dialog ever shown, so only a dialog that
        // differs from the earlier one counts as shown by this compress.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        RatingDialogs.showRatingAfterCompress(activity);
        // Runs anything the call posted to the main thread, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != before && latest.isShowing() ? latest : null;
    }

    /** Touches the bar over the given star and confirms. */
    private void rate(AlertDialog dialog, int stars) {
        SimpleRatingBar bar = dialog.findViewById(R.id.ratingbar);
        if (stars > 0) {
            // Touches the middle of the chosen star, taking the bar as five equal stars: a
            // 500-pixel bar and 3 stars give x = 100 * 2.5 = 250.
            float x = bar.getWidth() / 5f * (stars - 0.5f);
            long now = SystemClock.uptimeMillis();
            // A down and an up at one point make a tap, and y 5 stays inside the bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
            // With zero tolerance, the tap must set the rating to exactly that star.
            assertEquals(stars, bar.getRating(), 0);
        }
        // With stars 0 nothing is touched, so this confirms an empty rating.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptShowsOnTheSecondAndFourthCompressOfTheDay() {
        boolean[] shown = new boolean[4];
        for (int i = 0; i < 4; i++) {
            AlertDialog dialog = compress();
            // The dialog is dismissed without a rating, so the prompt stays unfinished for the
            // next compress.
            shown[i] = dialog != null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        assertFalse(shown[0]);
        assertTrue(shown[1]);
        assertFalse(shown[2]);
        assertTrue(shown[3]);
    }

    @Test
    public void confirmWithoutAStarShakesTheBarAndKeepsTheDialog() {
        // The first compress shows nothing, and the second brings the prompt.
        compress();
        AlertDialog dialog = compress();
        rate(dialog, 0);
        assertTrue(dialog.isShowing());
        // A single TranslateAnimation on the bar is the shake.
        List<Animation> shakes = shadowOf((View) dialog.findViewById(R.id.ratingbar)).getAnimations();
        assertEquals(1, shakes.size());
        assertTrue(shakes.get(0) instanceof TranslateAnimation);
        assertFalse(RatingDialogs.isRatingFinished(activity));
    }

    @Test
    public void fiveStarsOpenTheStoreLinkAndFinishThePromptForGood() {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Registers an activity for the store's view intent, so starting that intent has somewhere
        // to go.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);

        compress();
        AlertDialog dialog = compress();
        rate(dialog, 5);
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        assertTrue(RatingDialogs.isRatingFinished(activity));

        // Four more compresses, covering a second and a fourth again, show nothing.
        for (int i = 0; i < 4; i++) {
            assertEquals(null, compress());
        }
    }

    @Test
    public void threeStarsThankAndFinishThePrompt() {
        compress();
        AlertDialog dialog = compress();
        rate(dialog, 3);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.thank_star), ShadowToast.getTextOfLatestToast());
        // No page is opened for three stars.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(RatingDialogs.isRatingFinished(activity));
    }
}
