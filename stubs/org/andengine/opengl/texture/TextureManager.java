// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.texture;

import java.util.HashSet;

/** Keeps which textures are loaded. */
public class TextureManager {
    private final HashSet<ITexture> mTexturesLoaded = new HashSet<ITexture>();

    /** True when the texture was not loaded yet. */
    public boolean loadTexture(ITexture pTexture) {
        return mTexturesLoaded.add(pTexture);
    }

    public boolean unloadTexture(ITexture pTexture) {
        return mTexturesLoaded.remove(pTexture);
    }
}
