// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

/** Turns the entity by an angle from its rotation when the modifier starts. */
public class RotationByModifier extends EntityModifier {
    private final float mRotation;
    private float mStartRotation;

    public RotationByModifier(float pDuration, float pRotation) {
        super(pDuration, null, null);
        mRotation = pRotation;
    }

    @Override
    protected void onStart(Entity pEntity) {
        mStartRotation = pEntity.getRotation();
    }

    @Override
    protected void onSetValue(Entity pEntity, float pPercentage) {
        pEntity.setRotation(mStartRotation + mRotation * pPercentage);
    }
}
