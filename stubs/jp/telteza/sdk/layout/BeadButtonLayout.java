// Stand-in for the Bead ad SDK's button helper (jp.telteza.sdk.layout); no ad service is reached.
package jp.telteza.sdk.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Makes the drawables of the ad layouts' buttons. */
public class BeadButtonLayout {
    public Drawable createGreenButtonDrawable(Context context) {
        return new ColorDrawable(Color.rgb(0x2e, 0x9e, 0x3a));
    }
}
