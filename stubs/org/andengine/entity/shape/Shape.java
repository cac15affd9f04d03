// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;

public class Shape extends Entity {
    public Shape(float pX, float pY) {
        super(pX, pY);
    }

    /** Nothing is drawn, so blending has no effect. */
    public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {
    }
}
