// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;

/** While running, ticks 60 times a second on the main looper and updates the current scene by
 * a fixed 1/60 s each tick, so game time follows the looper's clock. Runnables handed to
 * runOnUpdateThread run at the start of the next tick. */
public class Engine {
    private static final float TICK_SECONDS = 1f / 60f;

    private final Camera mCamera;
    private final TextureManager mTextureManager = new TextureManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    private boolean mRunning;
    private long mStartTime;
    private long mTicks;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            scheduleTick();
            ArrayList<Runnable> runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
            mUpdateThreadRunnables.clear();
            for (Runnable runnable : runnables) runnable.run();
            // AndEngine's Engine passes the real time since the last update. This stub always
            // passes 1/60 s, however late the tick runs.
            if (mScene != null) mScene.onUpdate(TICK_SECONDS);
        }
    };

    public Engine(EngineOptions pEngineOptions) {
        mCamera = pEngineOptions.getCamera();
    }

    public Camera getCamera() {
        return mCamera;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public void start() {
        if (mRunning) return;
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        mTicks = 0;
        scheduleTick();
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void runOnUpdateThread(Runnable pRunnable) {
        mUpdateThreadRunnables.add(pRunnable);
    }

    /** Hands a touch, already in camera coordinates, to the current scene. */
    public boolean onTouchEvent(TouchEvent pTouchEvent) {
        return mScene != null && mScene.onSceneTouchEvent(pTouchEvent);
    }

    private void scheduleTick() {
        mTicks++;
        mHandler.postAtTime(mTick, mStartTime + mTicks * 1000 / 60);
    }
}
