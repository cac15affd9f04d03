// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends EntityModifier {
    private final float mFromX, mToX;

    public MoveXModifier(float pDuration, float pFromX, float pToX) {
        this(pDuration, pFromX, pToX, null, null);
    }

    public MoveXModifier(float pDuration, float pFromX, float pToX, IEaseFunction pEaseFunction) {
        this(pDuration, pFromX, pToX, null, pEaseFunction);
    }

    public MoveXModifier(float pDuration, float pFromX, float pToX, IEntityModifierListener pListener,
            IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFromX = pFromX;
        mToX = pToX;
    }

    @Override
    protected void onSetValue(Entity pEntity, float pPercentage) {
        pEntity.setX(between(mFromX, mToX, pPercentage));
    }
}
