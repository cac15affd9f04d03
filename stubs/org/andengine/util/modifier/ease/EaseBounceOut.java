// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.modifier.ease;

/** Reaches the end and bounces back three times, each bounce lower. */
public class EaseBounceOut implements IEaseFunction {
    private static final EaseBounceOut INSTANCE = new EaseBounceOut();

    public static EaseBounceOut getInstance() {
        return INSTANCE;
    }

    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float p = pSecondsElapsed / pDuration;
        if (p < 1f / 2.75f) return 7.5625f * p * p;
        if (p < 2f / 2.75f) {
            p -= 1.5f / 2.75f;
            return 7.5625f * p * p + 0.75f;
        }
        if (p < 2.5f / 2.75f) {
            p -= 2.25f / 2.75f;
            return 7.5625f * p * p + 0.9375f;
        }
        p -= 2.625f / 2.75f;
        return 7.5625f * p * p + 0.984375f;
    }
}
