// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.audio.music;

/** A piece of music opened from the assets: it keeps its play, loop and volume state; nothing is
 * decoded or played. */
public class Music {
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mReleased;
    private float mVolume = 1f;

    Music() {
    }

    public void play() {
        // After release, play() is ignored in this stub; AndEngine's Music throws instead.
        if (!mReleased) mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }

    public void release() {
        mPlaying = false;
        mReleased = true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setLooping(boolean pLooping) {
        mLooping = pLooping;
    }

    public void setVolume(float pVolume) {
        mVolume = pVolume;
    }

    public float getVolume() {
        return mVolume;
    }
}
