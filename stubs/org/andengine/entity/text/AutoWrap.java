// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.text;

public enum AutoWrap {
    NONE, LETTERS
}
