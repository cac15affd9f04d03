// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

/** The root of what the engine shows; touches on the render view come to its listener. */
public class Scene extends Entity {
    private Background mBackground;
    private IOnSceneTouchListener mOnSceneTouchListener;
    private boolean mTouchAreaBindingOnActionDownEnabled;

    public Scene() {
    }

    public void setBackground(Background pBackground) {
        mBackground = pBackground;
    }

    public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
        mOnSceneTouchListener = pOnSceneTouchListener;
    }

    /** Kept only: no touch areas are registered, so there is nothing to bind. */
    public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) {
        mTouchAreaBindingOnActionDownEnabled = pEnabled;
    }

    /** Gives a touch, in camera coordinates, to the scene's touch listener. */
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        // Only the listener is asked; AndEngine offers the touch to registered touch areas first.
        return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
    }
}
