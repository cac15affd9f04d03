// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.modifier;

/** Changes an item over time; onUpdate returns the seconds it used. */
public interface IModifier<T> {
    float onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    void reset();

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
