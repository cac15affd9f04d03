// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.texture.region;

/** As an ITextureRegion its size is one tile's. */
public interface ITiledTextureRegion extends ITextureRegion {
    ITextureRegion getTextureRegion(int pTileIndex);
}
