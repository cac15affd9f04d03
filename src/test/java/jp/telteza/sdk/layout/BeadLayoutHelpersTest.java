/*
 * Checks the two layout helpers on the Bead sample's resources. The first test inflates a
 * BeadBannerView from a layout, which resets the saved show count for its sid, then draws it onto
 * a bitmap canvas. The second test places banners through BeadView.applyBannerLayout under the
 * content view with id 100, taps its child views and records the listener callbacks. It then
 * applies a second banner with a header and checks that the first is replaced rather than stacked.
 */
package jp.telteza.sdk.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.telteza.beadsdkwrapper.BeadSampleTestRunner;
import jp.telteza.beadsdkwrapper.R;
import jp.telteza.sdk.BeadData;
import jp.telteza.sdk.BeadPreference;

/** The README's example: a BeadBannerView from a layout, and a banner placed through BeadView. */
@RunWith(BeadSampleTestRunner.class)
public class BeadLayoutHelpersTest {
    private static final String SID = "YOUR_BEAD_SID_BANNER";

    @Test
    public void bannerViewFromLayoutCountsItsSidAndDrawsASquare() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A show count of 5 is saved first, so a 0 after inflating can only come from the view
        // resetting it.
        BeadPreference.saveShowCount(activity, SID, 5);

        View root = LayoutInflater.from(activity).inflate(R.layout.bead_banner, null);
        BeadBannerView view = root.findViewById(R.id.bead_banner);
        assertEquals(0, BeadPreference.loadShowCount(activity, SID));

        view.layout(0, 0, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // In a 200x100 view, the square is 80 px on a side, with 10 px above and below, and it is
        // centred at x = (200 - 80) / 2 = 60.
        assertEquals(new RectF(60, 10, 140, 90), shadowOf(canvas).getLastDrawnRect().rect);
        System.out.println("BeadBannerView " + SID + " from layout draws " + shadowOf(canvas).getLastDrawnRect().rect);
    }

    @Test
    public void beadViewPlacesAndReplacesTheBanner() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> clicks = new ArrayList<String>();
        BeadView.BeadViewEventListener listener = new BeadView.BeadViewEventListener() {
            public void onBannerLogoViewClick(String link) { clicks.add("logo " + link); }
            public void onWebViewClick(String link) { clicks.add("ad " + link); }
        };
        Bitmap image = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
        ViewGroup content = activity.findViewById(android.R.id.content);

        View banner = new BeadView(activity, listener).applyBannerLayout(activity,
                new BeadData("http://ad.example/a", "text", "title", null), image, "label",
                new BeadBannerLayout(), "0", "", 100);
        assertSame(banner.getParent(), activity.findViewById(100));
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) activity.findViewById(100).getLayoutParams()).gravity);

        tap(activity.findViewById(106));
        tap(activity.findViewById(109));
        // The test expects the second tap on view 109 to add no further click.
        tap(activity.findViewById(109));
        assertEquals(List.of("ad http://ad.example/a", "logo http://sdk-home.example"), clicks);

        new BeadView(activity, listener).applyBannerLayout(activity,
                new BeadData("http://ad.example/b", "text", "title", "HEADER"), image, "label",
                new BeadBannerLayout(), "0", "", 100);
        int banners = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == 100) banners++;
        }
        // Applying a banner again under id 100 replaces the old one, so the content view holds
        // exactly one such child.
        assertEquals(1, banners);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) activity.findViewById(100).getLayoutParams()).gravity);
        System.out.println("BeadView banner 100 moved to the top, ad taps: " + clicks);

        // With null data, applyBannerLayout returns null instead of a view.
        assertNull(new BeadView(activity, listener).applyBannerLayout(activity, null, image, "label",
                new BeadBannerLayout(), "1", "", 200));
    }

    private static void tap(View view) {
        // Only an ACTION_UP at (1, 1) is sent, with no matching ACTION_DOWN.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
