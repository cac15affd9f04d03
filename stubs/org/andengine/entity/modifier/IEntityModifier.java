// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
    interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
    }
}
