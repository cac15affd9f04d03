// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public class MusicFactory {
    private static String sAssetBasePath = "";

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    /** Opens the asset under the base path (a missing one throws IOException) and registers the
     * music with the manager. */
    public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath)
            throws IOException {
        pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
        Music music = new Music();
        pMusicManager.add(music);
        return music;
    }
}
