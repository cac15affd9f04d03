// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.vbo;

/** Nothing is drawn, so there are no buffers to manage. */
public class VertexBufferObjectManager {
}
