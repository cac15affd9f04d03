// Stand-in for the Asta ad SDK's wall (jp.maru.mrd.astawall); no ad service is reached.
package jp.maru.mrd.astawall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/** The ad wall, started with the media code in the extra "id": a plain blank screen; BACK
 * closes it. */
public class MrdAstaWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View blank = new View(this);
        blank.setBackgroundColor(Color.DKGRAY);
        setContentView(blank);
    }
}
