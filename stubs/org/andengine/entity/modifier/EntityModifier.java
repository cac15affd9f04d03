// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

/** A modifier that runs for a duration: tells the listener when it starts and when it ends, and
 * sets the entity's value for the (eased) progress in between. */
public abstract class EntityModifier implements IEntityModifier {
    private final float mDuration;
    private final IEntityModifierListener mListener;
    private final IEaseFunction mEaseFunction;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    protected EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        mDuration = pDuration;
        mListener = pListener;
        mEaseFunction = pEaseFunction;
    }

    /** Called when the modifier starts, before the listener. */
    protected void onStart(Entity pEntity) {
    }

    protected abstract void onSetValue(Entity pEntity, float pPercentage);

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (mFinished) return 0f;
        Entity entity = (Entity) pItem;
        if (!mStarted) {
            mStarted = true;
            onStart(entity);
            if (mListener != null) mListener.onModifierStarted(this, pItem);
        }
        float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += used;
        float percentage;
        if (mSecondsElapsed >= mDuration) percentage = 1f;
        else if (mEaseFunction != null) percentage = mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
        else percentage = mSecondsElapsed / mDuration;
        onSetValue(entity, percentage);
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            if (mListener != null) mListener.onModifierFinished(this, pItem);
        }
        return used;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void reset() {
        mSecondsElapsed = 0f;
        mStarted = false;
        mFinished = false;
    }

    protected static float between(float pFrom, float pTo, float pPercentage) {
        return pFrom + (pTo - pFrom) * pPercentage;
    }
}
