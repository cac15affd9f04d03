// Stand-in for the adapter to the GameFeat ad SDK, which is not here; no ad service is reached.
package jp.maru.mrd.wall.mediation;

import android.app.Activity;
import android.util.Log;

/** WallMediationLoader makes one only when the GameFeat SDK's class exists, which it never does
 * here. */
class GamefeatController {
    boolean activate(Activity activity) {
        return true;
    }

    void showWall(Activity activity, String param) {
        Log.i(Config.LOG_TAG_, "GameFeat wall " + param);
    }
}
