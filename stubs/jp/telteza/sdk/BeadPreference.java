// Stand-in for the Bead ad SDK (jp.telteza.sdk); no ad service is reached.
package jp.telteza.sdk;

import android.content.Context;

/** Keeps each sid's show count in the app's preferences. */
public class BeadPreference {
    private static final String PREFS = "bead_preference";

    public static int loadShowCount(Context context, String sid) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("show_count_" + sid, 0);
    }

    public static void saveShowCount(Context context, String sid, int count) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("show_count_" + sid, count).commit();
    }
}
