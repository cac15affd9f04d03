// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util;

public enum HorizontalAlign {
    LEFT, CENTER, RIGHT
}
