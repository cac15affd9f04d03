// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.util.call;

public interface Callback<T> {
    void onCallback(T pCallbackValue);
}
