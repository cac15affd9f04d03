// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class AlphaModifier extends EntityModifier {
    private final float mFromAlpha;
    private final float mToAlpha;

    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
        this(pDuration, pFromAlpha, pToAlpha, null);
    }

    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha, IEntityModifierListener pListener) {
        super(pDuration, pListener, null);
        mFromAlpha = pFromAlpha;
        mToAlpha = pToAlpha;
    }

    @Override
    protected void onSetValue(Entity pEntity, float pPercentage) {
        pEntity.setAlpha(between(mFromAlpha, mToAlpha, pPercentage));
    }
}
