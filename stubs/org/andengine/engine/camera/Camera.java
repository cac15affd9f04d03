// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine.camera;

/** The visible area of the scene; touches are scaled from the view to its width and height. */
public class Camera {
    private final float mWidth;
    private final float mHeight;

    /**
     * pX and pY are dropped in this stub; AndEngine's Camera keeps them.
     */
    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
