// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

/** Moves the entity by (dx, dy) from where it is when the modifier starts. */
public class MoveByModifier extends EntityModifier {
    private final float mX, mY;
    private float mStartX, mStartY;

    public MoveByModifier(float pDuration, float pX, float pY) {
        this(pDuration, pX, pY, null);
    }

    public MoveByModifier(float pDuration, float pX, float pY, IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
        mX = pX;
        mY = pY;
    }

    @Override
    protected void onStart(Entity pEntity) {
        mStartX = pEntity.getX();
        mStartY = pEntity.getY();
    }

    @Override
    protected void onSetValue(Entity pEntity, float pPercentage) {
        // This sets an absolute position, so other moves made meanwhile are lost. AndEngine's
        // MoveByModifier adds each step's share instead.
        pEntity.setPosition(mStartX + mX * pPercentage, mStartY + mY * pPercentage);
    }
}
