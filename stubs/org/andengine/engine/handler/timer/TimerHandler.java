// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

/** Calls back once its time has passed; a repeating one again every period. */
public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;
    private float mSecondsElapsed;
    private boolean mTimerCallbackTriggered;

    public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(float pTimerSeconds, boolean pAutoReset, ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mAutoReset = pAutoReset;
        mTimerCallback = pTimerCallback;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (mTimerCallbackTriggered) return;
        mSecondsElapsed += pSecondsElapsed;
        while (mSecondsElapsed >= mTimerSeconds) {
            if (!mAutoReset) {
                mTimerCallbackTriggered = true;
                mTimerCallback.onTimePassed(this);
                return;
            }
            mTimerCallback.onTimePassed(this);
            // A period of zero or less calls back once per update here and stops; AndEngine's
            // auto-reset loop has no such check.
            if (mTimerSeconds <= 0) return;
            mSecondsElapsed -= mTimerSeconds;
        }
    }
}
