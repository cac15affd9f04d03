// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
    /**
     * The ratios are ignored in this stub; AndEngine sizes the view to them.
     */
    public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
    }
}
