// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

/** A sprite behind the scene, on black. */
public class SpriteBackground extends Background {
    private final Sprite mSprite;

    public SpriteBackground(Sprite pSprite) {
        super(0f, 0f, 0f);
        mSprite = pSprite;
    }
}
