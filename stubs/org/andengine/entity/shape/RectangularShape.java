// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.shape;

/** A shape with a width and height (unscaled). */
public class RectangularShape extends Shape {
    private float mWidth;
    private float mHeight;

    public RectangularShape(float pX, float pY, float pWidth, float pHeight) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setWidth(float pWidth) {
        mWidth = pWidth;
    }
}
