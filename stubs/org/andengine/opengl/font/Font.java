// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

/** A font opened from the assets; it keeps its size, which gives texts their size. */
public class Font {
    private final ITexture mTexture;
    private final float mSize;

    Font(ITexture pTexture, float pSize) {
        mTexture = pTexture;
        mSize = pSize;
    }

    public float getSize() {
        return mSize;
    }

    public void load() {
        mTexture.load();
    }

    /** Nothing is drawn, so no letters need preparing. */
    public void prepareLetters(char... pCharacters) {
    }
}
