// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A rectangle of a texture cut into columns x rows tiles of equal size, numbered row by row. */
public class TiledTextureRegion implements ITiledTextureRegion {
    private final TextureRegion[] mTiles;

    public TiledTextureRegion(ITexture pTexture, float pTextureX, float pTextureY, float pWidth, float pHeight,
            int pTileColumns, int pTileRows) {
        float tileWidth = pWidth / pTileColumns;
        float tileHeight = pHeight / pTileRows;
        mTiles = new TextureRegion[pTileColumns * pTileRows];
        for (int i = 0; i < mTiles.length; i++) {
            mTiles[i] = new TextureRegion(pTexture, pTextureX + (i % pTileColumns) * tileWidth,
                    pTextureY + (i / pTileColumns) * tileHeight, tileWidth, tileHeight);
        }
    }

    @Override
    public ITextureRegion getTextureRegion(int pTileIndex) {
        return mTiles[pTileIndex];
    }

    @Override
    public float getWidth() {
        return mTiles[0].getWidth();
    }

    @Override
    public float getHeight() {
        return mTiles[0].getHeight();
    }
}
