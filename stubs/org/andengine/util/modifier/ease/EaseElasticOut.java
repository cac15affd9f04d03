// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.modifier.ease;

/** Overshoots the end and springs back to it in damped waves. */
public class EaseElasticOut implements IEaseFunction {
    private static final EaseElasticOut INSTANCE = new EaseElasticOut();
    private static final float PERIOD = 0.3f;

    public static EaseElasticOut getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float p = pSecondsElapsed / pDuration;
        if (p <= 0f || p >= 1f) return p <= 0f ? 0f : 1f;
        return (float) (Math.pow(2, -10 * p) * Math.sin((p - PERIOD / 4) * 2 * Math.PI / PERIOD) + 1);
    }
}
