/*
 * Loads one asset image into its own square max×max bilinear texture atlas and returns a sprite of
 * it at (0, 0); release detaches and disposes that sprite and unloads the atlas. Only the latest
 * atlas is kept in bta, so each getSprite should be followed by release before the next.
 */
package isy.hina.factory.mld;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

//一時的な読み込み用クラス
public class TemporarySpriteClass {

	private BitmapTextureAtlas bta;
	private TextureRegion tr;
	private MultiSceneActivity ma;

	public TemporarySpriteClass(MultiSceneActivity maa) {
		ma = maa;
	}

	// スプライトリージョンを返す
	public Sprite getSprite(int max,String tn) {
		bta = new BitmapTextureAtlas(ma.getTextureManager(), max, max, TextureOptions.BILINEAR);
		tr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bta, ma, tn, 0, 0);
		bta.load();
		return new Sprite(0, 0, tr, ma.getVertexBufferObjectManager());
	}

	// 破棄
	public void release(KeyListenScene kls, Sprite sp) {
		kls.detachChild(sp);
		sp.dispose();
		// The atlas is unloaded after the sprite is disposed, so the texture is never freed while
		// the sprite still draws from it.
		bta.unload();
		bta.clearTextureAtlasSources();
		bta = null;
		tr = null;
	}
}
