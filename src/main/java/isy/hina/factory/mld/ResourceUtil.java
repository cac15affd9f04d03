/*
 * Loads images from the assets' gfx folder into AndEngine textures and hands out new sprites that
 * share cached texture regions. There are four caches keyed by file name: plain, tiled, BT plain
 * and BT tiled. On a miss, a get method decodes the image to learn its size, creates a
 * power-of-two atlas, loads it, builds the region and caches it. Atlases recorded in btaPool are
 * unloaded by resetAllTexture. resetAllTexturePause only forgets the caches and the singleton, so
 * the next getInstance starts fresh.
 */
package isy.hina.factory.mld;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class ResourceUtil {

	/**
	 * All state is static. The instance exists only to gate initialisation in getInstance.
	 */
	private static ResourceUtil instance;
	private static BaseGameActivity gameActivity;

	/**
	 * Regions for plain Sprite objects. BTsprite uses the separate BT map, so loading the same
	 * file through both creates two atlases.
	 */
	private static HashMap<String, ITextureRegion> textureRegionPool;	
	private static HashMap<String, TiledTextureRegion> tiledTextureRegionPool;
	private static HashMap<String, ITextureRegion> textureRegionPoolBT;	
	private static HashMap<String, TiledTextureRegion> tiledTextureRegionPoolBT;
	/**
	 * Atlases that resetAllTexture will unload. getAnimatedSpriteExtra never adds to this list.
	 */
	private static List<BitmapTextureAtlas> btaPool;


	/**
	 * コンストラクタ
	 */
	private ResourceUtil() {
	}

	/**
	 * インスタンス取得。必要に応じて内部で生成する
	 */
	public static ResourceUtil getInstance(BaseGameActivity baseGameActivity) {
		// The activity argument is stored only when no instance exists. Later calls ignore it
		// until resetAllTexturePause nulls the instance.
		if ( instance == null ) {
			instance = new ResourceUtil();
			gameActivity = baseGameActivity;
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			textureRegionPool = new HashMap<String, ITextureRegion>();
			tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
			textureRegionPoolBT = new HashMap<String, ITextureRegion>();	
			tiledTextureRegionPoolBT = new HashMap<String, TiledTextureRegion>();	
			btaPool= new ArrayList<BitmapTextureAtlas>();
		}
		return instance;
	}
	/**
	 * AnimatedSpriteを返す。
	 * @param fileName   「***.png」形式で指定。アニメーション用画像。サブディレクトリ指定可。
	 * @param tilex      横に繰り返されている数。
	 * @param tiley      縦に繰り返されている数。
	 */
	public AnimatedSprite getAnimatedSprite(String fileName, int tilex, int tiley) {
		
		// The cache key is the file name alone. On a hit, tilex and tiley are ignored and the
		// region keeps the tile counts from its first load.
		AnimatedSprite resultSprite;
		if (tiledTextureRegionPool.containsKey(fileName) == true) {
			resultSprite = new AnimatedSprite(0, 0, tiledTextureRegionPool.get(fileName),
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			InputStream in = null;
			try {
				in = gameActivity.getResources().getAssets()
						.open("gfx/" + fileName);
			} catch (IOException e) {
				// An IOException is only printed, and execution continues with a null stream.
				e.printStackTrace();
			}
			// The decoded bitmap is used only for its dimensions. The texture itself is read again
			// from the asset by createTiledFromAsset.
			Bitmap bm = BitmapFactory.decodeStream(in);
			try { in.close(); } catch (Exception e) {}
			// The atlas is rounded up to powers of two, e.g. a 300x100 image gets a 512x128 atlas.
			BitmapTextureAtlas myBitmapTextureAtlas = new BitmapTextureAtlas(gameActivity.getTextureManager(),
					getTwoPowerSize(bm.getWidth()),
					getTwoPowerSize(bm.getHeight()), TextureOptions.BILINEAR);
			gameActivity.getTextureManager().loadTexture(myBitmapTextureAtlas);
			TiledTextureRegion tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
					myBitmapTextureAtlas, gameActivity, fileName, 0, 0, tilex , tiley);
			resultSprite = new AnimatedSprite(0, 0, tiledTextureRegion, gameActivity.getVertexBufferObjectManager());
			// Every sprite gets standard source-alpha blending, so transparent pixels show what
			// lies behind them.
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			tiledTextureRegionPool.put(fileName, tiledTextureRegion);
			//テクスチャアトラスを保持
			btaPool.add(myBitmapTextureAtlas);
		}
		return resultSprite;
	}
	
	/**
	 * AnimatedSpriteを返す。テクスチャアトラスはbtaPoolに保持しない。
	 * @param fileName   「***.png」形式で指定。アニメーション用画像。サブディレクトリ指定可。
	 * @param tilex      横に繰り返されている数。
	 * @param tiley      縦に繰り返されている数。
	 */
	public AnimatedSprite getAnimatedSpriteExtra(String fileName, int tilex, int tiley) {
		// Shares tiledTextureRegionPool with getAnimatedSprite. If this method loads a file first,
		// later getAnimatedSprite calls reuse that region, and its atlas is never unloaded by
		// resetAllTexture.
		AnimatedSprite resultSprite;
		if (tiledTextureRegionPool.containsKey(fileName) == true) {
			resultSprite = new AnimatedSprite(0, 0, tiledTextureRegionPool.get(fileName),
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			InputStream in = null;
			try {
				in = gameActivity.getResources().getAssets()
						.open("gfx/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(in);
			try { in.close(); } catch (Exception e) {}
			BitmapTextureAtlas myBitmapTextureAtlas = new BitmapTextureAtlas(gameActivity.getTextureManager(),
					getTwoPowerSize(bm.getWidth()),
					getTwoPowerSize(bm.getHeight()), TextureOptions.BILINEAR);
			gameActivity.getTextureManager().loadTexture(myBitmapTextureAtlas);
			TiledTextureRegion tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
					myBitmapTextureAtlas, gameActivity, fileName, 0, 0, tilex , tiley);
			resultSprite = new AnimatedSprite(0, 0, tiledTextureRegion, gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			tiledTextureRegionPool.put(fileName, tiledTextureRegion);
		}
		return resultSprite;
	}
	
	/**
	 * BTanispを返す。
	 * @param fileName   「***.png」形式で指定。アニメーション用画像。サブディレクトリ指定可。
	 * @param tilex      横に繰り返されている数。
	 * @param tiley      縦に繰り返されている数。
	 */
	public BTanisp getBTanisp(String fileName, int tilex, int tiley) {
		
		BTanisp resultSprite;
		// Uses its own tiled BT cache, separate from the one for AnimatedSprite.
		if (tiledTextureRegionPoolBT.containsKey(fileName) == true) {
			resultSprite = new BTanisp(0, 0, tiledTextureRegionPoolBT.get(fileName),
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			InputStream in = null;
			try {
				in = gameActivity.getResources().getAssets()
						.open("gfx/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(in);
			try { in.close(); } catch (Exception e) {}
			BitmapTextureAtlas myBitmapTextureAtlas = new BitmapTextureAtlas(gameActivity.getTextureManager(),
					getTwoPowerSize(bm.getWidth()),
					getTwoPowerSize(bm.getHeight()), TextureOptions.BILINEAR);
			gameActivity.getTextureManager().loadTexture(myBitmapTextureAtlas);
			TiledTextureRegion tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
					myBitmapTextureAtlas, gameActivity, fileName, 0, 0, tilex , tiley);
			resultSprite =new BTanisp(0, 0, tiledTextureRegion, gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			tiledTextureRegionPoolBT.put(fileName, tiledTextureRegion);
			//テクスチャアトラスを保持
			btaPool.add(myBitmapTextureAtlas);
		}
		return resultSprite;
	}
	/**
	 * アルファ合成を行う。
	 */
	public BTsprite getBTsp(String fileName) {
		BTsprite resultSprite;
		if (textureRegionPoolBT.containsKey(fileName) == true) {
			resultSprite = new BTsprite(0, 0, textureRegionPoolBT.get(fileName),
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {			
			InputStream in = null;
			try {
				in = gameActivity.getResources().getAssets()
						.open("gfx/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(in);
			try { in.close(); } catch (Exception e) {}
			
			BitmapTextureAtlas myBitmapTextureAtlas = new BitmapTextureAtlas(gameActivity.getTextureManager(),
					getTwoPowerSize(bm.getWidth()),
					getTwoPowerSize(
							bm.getHeight()), TextureOptions.BILINEAR);
			
			gameActivity.getEngine().getTextureManager()
					.loadTexture(myBitmapTextureAtlas);
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(myBitmapTextureAtlas, gameActivity,
							fileName, 0, 0);
			resultSprite = new BTsprite(0, 0, textureRegion,
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// Cached so that later calls for this file skip decoding and atlas creation and only
			// build a new BTsprite.
			textureRegionPoolBT.put(fileName, textureRegion);
			//テクスチャアトラスを保持
			btaPool.add(myBitmapTextureAtlas);
		}
		return resultSprite;
	}
	/**
	 * アルファ合成を行う。
	 */
	public Sprite getSprite(String fileName) {
		Sprite resultSprite;
		if (textureRegionPool.containsKey(fileName) == true) {
			resultSprite = new Sprite(0, 0, textureRegionPool.get(fileName),
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} else {			
			InputStream in = null;
			try {
				in = gameActivity.getResources().getAssets()
						.open("gfx/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
				// Logs the missing file name under the "ae" tag, in addition to the stack trace.
				Log.d("ae","not fount:"+fileName);
			}
			Bitmap bm = BitmapFactory.decodeStream(in);
			try { in.close(); } catch (Exception e) {}
			
			BitmapTextureAtlas myBitmapTextureAtlas = new BitmapTextureAtlas(gameActivity.getTextureManager(),
					getTwoPowerSize(bm.getWidth()),
					getTwoPowerSize(
							bm.getHeight()), TextureOptions.BILINEAR);
			gameActivity.getEngine().getTextureManager()
					.loadTexture(myBitmapTextureAtlas);
			TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(myBitmapTextureAtlas, gameActivity,
							fileName, 0, 0);
			resultSprite = new Sprite(0, 0, textureRegion,
					gameActivity.getVertexBufferObjectManager());
			resultSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
					GLES20.GL_ONE_MINUS_SRC_ALPHA);
			textureRegionPool.put(fileName, textureRegion);
			//テクスチャアトラスを保持
			btaPool.add(myBitmapTextureAtlas);
		}
		return resultSprite;
	}
	/**
	 * Returns the smallest power of two, starting at 64, that is at least the truncated px+1. For
	 * example 0 gives 64 and 100 gives 128, while an exact 128 gives 256 because 128 is less than
	 * 129.
	 */
	public int getTwoPowerSize(float px) {
		int retval = 64;
		while (retval < (int) (px + 1)) {
			retval *= 2;
		}
		return retval;
	}
	
	/**
	 * すべてのテクスチャアトラスをクリアする。
	 */
	public void resetAllTexture() {
		// Clearing the maps forces every later get call to reload from the assets.
		textureRegionPool.clear();
		tiledTextureRegionPool.clear();
		
		textureRegionPoolBT.clear();
		tiledTextureRegionPoolBT.clear();
		
		if(btaPool.size()>0){
			// unload frees the GPU texture, and clearTextureAtlasSources drops the image sources
			// from the atlas.
			for(int i=0;i<btaPool.size();i++){
				BitmapTextureAtlas target=btaPool.get(i);
				target.unload();     //テクスチャメモリから削除
				target.clearTextureAtlasSources(); //テクスチャアトラスから画像を破棄
			}
		}
		// Emptied after unloading, so a second call does not unload the same atlases again.
		btaPool.clear();
		System.gc();
	}
	public void resetAllTexturePause(){
		// The atlases are not unloaded here. Once the instance is null, the next getInstance
		// replaces btaPool, the caches and the stored activity.
		instance=null;
		textureRegionPool.clear();
		tiledTextureRegionPool.clear();
		textureRegionPoolBT.clear();
		tiledTextureRegionPoolBT.clear();
	}
}
