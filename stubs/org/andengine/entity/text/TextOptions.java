// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
    final AutoWrap mAutoWrap;
    final float mAutoWrapWidth;
    final HorizontalAlign mHorizontalAlign;

    public TextOptions(AutoWrap pAutoWrap, float pAutoWrapWidth, HorizontalAlign pHorizontalAlign) {
        mAutoWrap = pAutoWrap;
        mAutoWrapWidth = pAutoWrapWidth;
        mHorizontalAlign = pHorizontalAlign;
    }
}
