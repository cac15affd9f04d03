// Stand-in for the Bead ad SDK (jp.telteza.sdk); no ad service is reached.
package jp.telteza.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** One ad slot by sid: requestAd readies it, showAd shows it as a plain blank ad with a close
 * button that calls the cancel listener, endAd closes and releases it. */
public class Bead {
    public enum ContentsOrientation { Auto, Landscape }

    private static final String TAG = "Bead";
    private final String sid;
    private boolean requested = false;
    private Dialog dialog;
    private View.OnClickListener cancelListener;

    private Bead(String sid) {
        this.sid = sid;
    }

    public static Bead createExitInstance(String sid) {
        return new Bead(sid);
    }

    public static Bead createOptionalInstance(String sid, int interval) {
        return new Bead(sid);
    }

    public static Bead createOptionalInstance(String sid, int interval, ContentsOrientation orientation) {
        return new Bead(sid);
    }

    public void requestAd(Activity activity) {
        requested = true;
        Log.i(TAG, "requestAd " + sid);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public boolean showAd(Activity activity) {
        if (!requested) {
            return false;
        }
        Log.i(TAG, "showAd " + sid);
        final Dialog ad = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View blank = new View(activity);
        blank.setBackgroundColor(Color.LTGRAY);
        layout.addView(blank, new LinearLayout.LayoutParams(300, 300));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        layout.addView(close);
        ad.setContentView(layout);
        ad.show();
        dialog = ad;
        return true;
    }

    public void endAd() {
        Log.i(TAG, "endAd " + sid);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        requested = false;
    }
}
