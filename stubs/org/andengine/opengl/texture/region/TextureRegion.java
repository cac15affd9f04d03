// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A rectangle of a texture. */
public class TextureRegion implements ITextureRegion {
    /**
     * Texture and position are kept but not exposed, unlike AndEngine's getters.
     */
    private final ITexture mTexture;
    private final float mTextureX;
    private final float mTextureY;
    private final float mWidth;
    private final float mHeight;

    public TextureRegion(ITexture pTexture, float pTextureX, float pTextureY, float pWidth, float pHeight) {
        mTexture = pTexture;
        mTextureX = pTextureX;
        mTextureY = pTextureY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }
}
