// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

/** A font with an outline; the outline changes nothing here. */
public class StrokeFont extends Font {
    StrokeFont(ITexture pTexture, float pSize) {
        super(pTexture, pSize);
    }
}
