// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine.options;

public enum ScreenOrientation {
    PORTRAIT_FIXED
}
