// Stand-in for the Asta ad SDK (jp.maru.mrd); no ad service is reached and no icon is fetched.
package jp.maru.mrd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Drives a group of icon cells: keeps them, their refresh interval and whether it is loading. */
public class IconLoader<T> {
    private final String mediaCode;
    private final List<IconCell> cells = new ArrayList<IconCell>();
    private int refreshInterval;
    private boolean loading = false;

    public IconLoader(String mediaCode, Context context) {
        this.mediaCode = mediaCode;
    }

    public static boolean isValidMediaCode(String mediaCode) {
        return mediaCode != null && mediaCode.length() > 0;
    }

    void addCell(IconCell cell) {
        cells.add(cell);
    }

    boolean isLoading() {
        return loading;
    }

    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    public void startLoading() {
        loading = true;
        for (IconCell cell : cells) {
            cell.invalidate();
        }
    }

    public void stopLoading() {
        loading = false;
        for (IconCell cell : cells) {
            cell.invalidate();
        }
    }
}
