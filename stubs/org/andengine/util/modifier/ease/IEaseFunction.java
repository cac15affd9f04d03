// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.modifier.ease;

/** Maps the linear progress 0..1 to the eased progress. */
public interface IEaseFunction {
    float getPercentage(float pSecondsElapsed, float pDuration);
}
