// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** On create: makes the engine from onCreateEngineOptions(), sets the content view, then creates
 * the game on the main thread (resources, the scene that becomes the engine's, onGameCreated).
 * The engine runs from onResumeGame() (called on resume once the game is loaded) until pause. */
public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final FontManager mFontManager = new FontManager();
    private final MusicManager mMusicManager = new MusicManager();
    private boolean mGameLoaded;

    public abstract EngineOptions onCreateEngineOptions();

    /** Sets the content view and binds the engine to its render view. */
    abstract void onSetContentView();

    /** Creates the resources and returns the first scene. */
    abstract Scene onCreateGame();

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());
        onSetContentView();
        mEngine.setScene(onCreateGame());
        onGameCreated();
        mGameLoaded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGameLoaded) onResumeGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEngine != null) mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEngine != null) mEngine.stop();
    }

    public void onGameCreated() {
    }

    public void onResumeGame() {
        mEngine.start();
    }

    public boolean isGameLoaded() {
        return mGameLoaded;
    }

    public void runOnUpdateThread(Runnable pRunnable) {
        mEngine.runOnUpdateThread(pRunnable);
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public MusicManager getMusicManager() {
        return mMusicManager;
    }
}
