// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.ui.activity;

import org.andengine.entity.scene.Scene;

public abstract class SimpleLayoutGameActivity extends LayoutGameActivity {
    protected abstract void onCreateResources();

    protected abstract Scene onCreateScene();

    @Override
    Scene onCreateGame() {
        onCreateResources();
        return onCreateScene();
    }
}
