// Stand-in for AndEngine (GLES2 API); nothing is drawn.
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.IOException;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
    public static Font createFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager,
            String pAssetPath, float pSize, boolean pAntiAlias, int pColor) {
        // Anti-aliasing and colour are ignored; AndEngine draws glyphs with them.
        openAsset(pAssetManager, pAssetPath);
        return new Font(pTexture, pSize);
    }

    public static StrokeFont createStrokeFromAsset(FontManager pFontManager, ITexture pTexture,
            AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int pColor,
            float pStrokeWidth, int pStrokeColor) {
        // Stroke width and colour are ignored too.
        openAsset(pAssetManager, pAssetPath);
        return new StrokeFont(pTexture, pSize);
    }

    /** A font file that is not in the assets fails. */
    private static void openAsset(AssetManager pAssetManager, String pAssetPath) {
        try {
            pAssetManager.open(pAssetPath).close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Font asset not found: " + pAssetPath, e);
        }
    }
}
