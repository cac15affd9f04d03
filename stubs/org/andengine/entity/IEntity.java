// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/** Every IEntity is an {@link Entity}. */
public interface IEntity extends IUpdateHandler {
    void clearEntityModifiers();

    boolean detachSelf();

    int getEntityModifierCount();

    void registerEntityModifier(IEntityModifier pEntityModifier);

    void setPosition(float pX, float pY);

    void setScale(float pScale);
}
