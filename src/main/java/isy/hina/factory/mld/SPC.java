/*
 * Static helpers that produce sprites, animated sprites and the game's button sprites. The
 * path-based methods build an asset path as folder/fileName plus ".png" or ".jpg" and delegate
 * loading to the activity's resource util. The "Common" variants fix the folder to "common". The
 * overloads that take a texture region instead construct the sprite directly at the origin with
 * the activity's vertex buffer manager. Callers position every result themselves.
 */
package isy.hina.factory.mld;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

//スプライトのローダーのクラス
//スプライトをひとつだけ持つようなクラスの読み込みの省略のため
public class SPC {
	
	/**
	 * Loads "common/<fileName>.png" cut into tilex by tiley tiles.
	 */
	public static AnimatedSprite getCommonanisp(String fileName, int tilex, int tiley, MultiSceneActivity ma){
		return ma.getResourceUtil().getAnimatedSprite("common/" + fileName + ".png", tilex, tiley);
	}
	
	public static BTanisp getCommonbtanisp(String fileName, int tilex, int tiley, MultiSceneActivity ma){
		return ma.getResourceUtil().getBTanisp("common/" + fileName + ".png", tilex, tiley);
	}
	
	public static BTsprite getCommonbtsp(String fileName, MultiSceneActivity ma){
		return ma.getResourceUtil().getBTsp("common/" + fileName + ".png");
	}
	
	public static Sprite getCommonsp(String fileName, MultiSceneActivity ma){
		return ma.getResourceUtil().getSprite("common/" + fileName + ".png");
	}
	
	/**
	 * Same as getCommonanisp but with a caller-chosen folder; tilex and tiley give the grid the
	 * image is cut into.
	 */
	public static AnimatedSprite getanisp(String folder, String fileName, int tilex, int tiley, MultiSceneActivity ma){
		return ma.getResourceUtil().getAnimatedSprite(folder + "/" + fileName + ".png", tilex, tiley);
	}
	
	public static AnimatedSprite getanisp(TiledTextureRegion t, MultiSceneActivity ma){
		// Wraps an already-loaded tiled region, so no asset is read here.
		return new AnimatedSprite(0,0,  t, ma.getVertexBufferObjectManager());
	}

	/**
	 * Same as getanisp but reads a ".jpg" asset instead of ".png".
	 */
	public static AnimatedSprite getanispj(String folder, String fileName, int tilex, int tiley, MultiSceneActivity ma){
		return ma.getResourceUtil().getAnimatedSprite(folder + "/" + fileName + ".jpg", tilex, tiley);
	}
	
	public static BTanisp getbtanisp(String folder, String fileName, int tilex, int tiley, MultiSceneActivity ma){
		return ma.getResourceUtil().getBTanisp(folder + "/" + fileName + ".png", tilex, tiley);
	}
	
	/**
	 * Used by ResultScene for its three buttons, e.g. folder "result" and name "bt_rnext" give
	 * "result/bt_rnext.png".
	 */
	public static BTsprite getbtsp(String folder, String fileName, MultiSceneActivity ma){
		return ma.getResourceUtil().getBTsp(folder + "/" + fileName + ".png");
	}
	
	public static BTsprite getbtsp(TextureRegion t, MultiSceneActivity ma){
		return new BTsprite(0,0,  t, ma.getVertexBufferObjectManager());
	}
	
	/**
	 * Plain sprite from "<folder>/<fileName>.png".
	 */
	public static Sprite getsp(String folder, String fileName, MultiSceneActivity ma){
		return ma.getResourceUtil().getSprite(folder + "/" + fileName + ".png");
	}
	
	public static Sprite getsp(TextureRegion t, MultiSceneActivity ma){
		return new Sprite(0,0,  t, ma.getVertexBufferObjectManager());
	}
	
	/**
	 * Plain sprite from a ".jpg" asset.
	 */
	public static Sprite getspj(String folder, String fileName, MultiSceneActivity ma){
		return ma.getResourceUtil().getSprite(folder + "/" + fileName + ".jpg");
	}
}
