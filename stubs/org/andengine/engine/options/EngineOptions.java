// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
    private final Camera mCamera;
    private final AudioOptions mAudioOptions = new AudioOptions();
    private final RenderOptions mRenderOptions = new RenderOptions();

    /**
     * Only the camera is kept here; AndEngine's EngineOptions also stores the other three
     * arguments.
     */
    public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation,
            RatioResolutionPolicy pResolutionPolicy, Camera pCamera) {
        mCamera = pCamera;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public AudioOptions getAudioOptions() {
        return mAudioOptions;
    }

    public RenderOptions getRenderOptions() {
        return mRenderOptions;
    }
}
