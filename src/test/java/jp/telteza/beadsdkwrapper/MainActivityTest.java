/*
 * Runs the sample MainActivity and checks each Bead call it makes by reading the "Bead" log tag
 * through ShadowLog. Creating the activity requests both ads, a button press shows one ad as a
 * dialog, and destroying the activity ends both. Each beadCalls call clears the log, so every
 * assertion sees only the calls made since the previous one.
 */
package jp.telteza.beadsdkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The sample app opens with its two buttons; each press shows its Bead ad. Prints what it sees. */
@RunWith(BeadSampleTestRunner.class)
public class MainActivityTest {
    @Test
    public void buttonsShowTheExitAndOptionalAds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Button exit = activity.findViewById(R.id.button480x480);
        Button optional = activity.findViewById(R.id.button300x250);
        System.out.println("Bead sample: " + activity.getClass().getName() + " with buttons \""
                + exit.getText() + "\" and \"" + optional.getText() + "\"");
        assertEquals(Arrays.asList("requestAd YOUR_BEAD_SID_EXIT", "requestAd YOUR_BEAD_SID_OPTIONAL"),
                beadCalls("on open"));

        exit.performClick();
        Dialog exitAd = ShadowDialog.getLatestDialog();
        assertTrue(exitAd.isShowing());
        assertEquals(Arrays.asList("showAd YOUR_BEAD_SID_EXIT"), beadCalls("pressed " + exit.getText()));

        // k is set to a non-zero value so the test can see the close button's cancel listener
        // reset it to 0.
        activity.k = 3;
        ArrayList<View> close = new ArrayList<View>();
        exitAd.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText fills close with the views whose text contains "Close"; the first is
        // the ad's close button.
        close.get(0).performClick();
        assertFalse(exitAd.isShowing());
        assertEquals(0, activity.k);

        optional.performClick();
        Dialog optionalAd = ShadowDialog.getLatestDialog();
        // The optional ad must open a dialog of its own, not reuse the exit ad's.
        assertNotSame(exitAd, optionalAd);
        assertTrue(optionalAd.isShowing());
        assertEquals(Arrays.asList("showAd YOUR_BEAD_SID_OPTIONAL"), beadCalls("pressed " + optional.getText()));

        // endAd also dismisses the optional ad's dialog, which is still open at this point.
        controller.pause().stop().destroy();
        assertFalse(optionalAd.isShowing());
        assertEquals(Arrays.asList("endAd YOUR_BEAD_SID_EXIT", "endAd YOUR_BEAD_SID_OPTIONAL"),
                beadCalls("on destroy"));
    }

    /** Prints and returns what was asked of the Bead stand-in since the last call. */
    private static List<String> beadCalls(String when) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bead")) {
            System.out.println("  " + when + ", Bead stand-in: " + item.msg);
            calls.add(item.msg);
        }
        // ShadowLog.clear drops the logs of every tag, not only "Bead".
        ShadowLog.clear();
        return calls;
    }
}
