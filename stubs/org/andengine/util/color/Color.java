// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.color;

/**
 * Immutable RGB; AndEngine's Color is mutable RGBA.
 */
public class Color {
    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public Color(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }
}
