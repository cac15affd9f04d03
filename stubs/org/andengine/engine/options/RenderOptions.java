// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine.options;

public class RenderOptions {
    private boolean mDithering;

    public RenderOptions setDithering(boolean pDithering) {
        mDithering = pDithering;
        return this;
    }
}
