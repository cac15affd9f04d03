// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.texture;

public interface ITexture {
    int getWidth();

    int getHeight();

    void load();
}
