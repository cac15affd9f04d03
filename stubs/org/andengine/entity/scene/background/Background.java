// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.scene.background;

/** A plain colour behind the scene. */
public class Background {
    private final float mRed, mGreen, mBlue;

    public Background(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }
}
