// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/** A node of the scene tree with position, scale, rotation, colour, alpha and visibility. An
 * update runs its update handlers, then its entity modifiers (a finished one is dropped), then
 * its children. */
public class Entity implements IEntity {
    private Entity mParent;
    private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
    private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
    private float mX;
    private float mY;
    private float mRotation;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mRed = 1f;
    private float mGreen = 1f;
    private float mBlue = 1f;
    private float mAlpha = 1f;
    private boolean mVisible = true;
    private int mZIndex;

    public Entity() {
    }

    public Entity(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    /** An entity has one parent: attaching one that has a parent fails. */
    public void attachChild(IEntity pEntity) {
        Entity child = (Entity) pEntity;
        if (child.mParent != null) {
            throw new IllegalStateException("Entity already has a parent: " + child);
        }
        child.mParent = this;
        mChildren.add(child);
    }

    public boolean detachChild(IEntity pEntity) {
        Entity child = (Entity) pEntity;
        if (child.mParent != this) return false;
        child.mParent = null;
        return mChildren.remove(child);
    }

    @Override
    public boolean detachSelf() {
        return mParent != null && mParent.detachChild(this);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public IEntity getChildByIndex(int pIndex) {
        return mChildren.get(pIndex);
    }

    /** Orders the children by z-index; equal ones keep their order. */
    public void sortChildren() {
        Collections.sort(mChildren, new Comparator<Entity>() {
            @Override
            public int compare(Entity pA, Entity pB) {
                return Integer.compare(pA.mZIndex, pB.mZIndex);
            }
        });
    }

    public void setZIndex(int pZIndex) {
        mZIndex = pZIndex;
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    @Override
    public void registerEntityModifier(IEntityModifier pEntityModifier) {
        mEntityModifiers.add(pEntityModifier);
    }

    @Override
    public void clearEntityModifiers() {
        mEntityModifiers.clear();
    }

    @Override
    public int getEntityModifierCount() {
        return mEntityModifiers.size();
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        onManagedUpdate(pSecondsElapsed);
    }

    protected void onManagedUpdate(float pSecondsElapsed) {
        // Update handlers run before entity modifiers here, while AndEngine's Entity runs its
        // modifiers first, so a handler here sees the values the modifiers set in the previous
        // update.
        if (!mUpdateHandlers.isEmpty()) {
            for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
                handler.onUpdate(pSecondsElapsed);
            }
        }
        if (!mEntityModifiers.isEmpty()) {
            for (IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
                // one cleared by a listener earlier in this update does not run
                if (!mEntityModifiers.contains(modifier)) continue;
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) mEntityModifiers.remove(modifier);
            }
        }
        if (!mChildren.isEmpty()) {
            for (Entity child : new ArrayList<Entity>(mChildren)) {
                if (child.mParent == this) child.onUpdate(pSecondsElapsed);
            }
        }
    }

    /** Nothing to free: nothing is drawn. */
    public void dispose() {
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float pX) {
        mX = pX;
    }

    public void setY(float pY) {
        mY = pY;
    }

    @Override
    public void setPosition(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public void setPosition(IEntity pOtherEntity) {
        Entity other = (Entity) pOtherEntity;
        setPosition(other.mX, other.mY);
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float pRotation) {
        mRotation = pRotation;
    }

    @Override
    public void setScale(float pScale) {
        mScaleX = pScale;
        mScaleY = pScale;
    }

    public void setScaleX(float pScaleX) {
        mScaleX = pScaleX;
    }

    public void setScaleY(float pScaleY) {
        mScaleY = pScaleY;
    }

    public void setAlpha(float pAlpha) {
        mAlpha = pAlpha;
    }

    public void setColor(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public void setColor(Color pColor) {
        // Only red, green and blue are copied here; AndEngine's Entity also takes the colour's
        // alpha.
        setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue());
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }
}
