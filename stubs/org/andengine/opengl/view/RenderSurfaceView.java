// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

/** The view the engine would draw into: a plain view that turns its touches into TouchEvents in
 * camera coordinates (the view's size scaled to the camera's) for the engine's scene. */
public class RenderSurfaceView extends View {
    private Engine mEngine;

    public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setEngine(Engine pEngine) {
        mEngine = pEngine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (mEngine == null) return false;
        Camera camera = mEngine.getCamera();
        // a view not laid out yet has no size: its pixels are taken as camera units
        float scaleX = getWidth() > 0 ? camera.getWidth() / getWidth() : 1f;
        float scaleY = getHeight() > 0 ? camera.getHeight() / getHeight() : 1f;
        mEngine.onTouchEvent(new TouchEvent(pEvent.getX() * scaleX, pEvent.getY() * scaleY,
                pEvent.getActionMasked()));
        return true;
    }
}
