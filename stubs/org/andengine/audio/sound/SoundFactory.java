// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.audio.sound;

/** Only the base path is kept: the game plays its sounds through its own SoundPool. */
public class SoundFactory {
    private static String sAssetBasePath = "";

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }
}
