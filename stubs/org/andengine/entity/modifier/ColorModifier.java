// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class ColorModifier extends EntityModifier {
    private final float mFromRed, mToRed, mFromGreen, mToGreen, mFromBlue, mToBlue;

    public ColorModifier(float pDuration, float pFromRed, float pToRed, float pFromGreen, float pToGreen,
            float pFromBlue, float pToBlue) {
        super(pDuration, null, null);
        mFromRed = pFromRed;
        mToRed = pToRed;
        mFromGreen = pFromGreen;
        mToGreen = pToGreen;
        mFromBlue = pFromBlue;
        mToBlue = pToBlue;
    }

    @Override
    protected void onSetValue(Entity pEntity, float pPercentage) {
        pEntity.setColor(between(mFromRed, mToRed, pPercentage), between(mFromGreen, mToGreen, pPercentage),
                between(mFromBlue, mToBlue, pPercentage));
    }
}
