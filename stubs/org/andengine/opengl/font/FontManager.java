// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.font;

/** Nothing is drawn, so fonts need no managing. */
public class FontManager {
}
