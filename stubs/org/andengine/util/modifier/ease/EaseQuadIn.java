// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.modifier.ease;

public class EaseQuadIn implements IEaseFunction {
    private static final EaseQuadIn INSTANCE = new EaseQuadIn();

    public static EaseQuadIn getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float p = pSecondsElapsed / pDuration;
        return p * p;
    }
}
