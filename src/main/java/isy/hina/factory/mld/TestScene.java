/*
 * Test screen on a magenta background. It loads a button image into a 512 atlas without drawing
 * it, builds a 24-pt font on another 512 atlas and shows that whole font texture as one sprite
 * tinted black. After 0.6 s, phase becomes MAIN and a repeating 1/60 s timer with an empty
 * callback is registered. Touch handling only clears lastbt on release, and prepareSoundAndMusic
 * here loads nothing.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

public class TestScene extends KeyListenScene implements IOnSceneTouchListener {
	private GameData gd;
	private PHASE phase;
	private BitmapTextureAtlas mBitmapTextureAtlas,mBitmapTextureAtlas2;
	private TextureRegion mTestRegion,mTestRegion2;
	
	private PlayerData pd;
	Sprite sp;

	private enum PHASE {
		WAIT, MAIN
	}

	private final String fn = "tmp";
	private Random ra = new Random();

	// タイマー
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			// The timer is one-shot, so only one refresh handler is added; its callback does
			// nothing and only runs every 1/60 s.
			phase = PHASE.MAIN;
			// Refresh Handler
			registerUpdateHandler(new TimerHandler(1 / 60f, true, new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
						}
					}));
		}
	});

	// コンストラクタ
	public TestScene(MultiSceneActivity ma) {
		super(ma);
		init();

	}

	// 戻るボタン
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				getBaseActivity().finish();
			}
		}
		return false;
	}

	@Override
	public void init() {
		setBackground(new Background(1f, 0f, 1f));
		// メンバ
		phase = PHASE.WAIT;
		gd = getBaseActivity().gd;
		pd = getBaseActivity().pd;
		

		// This atlas uses the default texture options, and the region loaded into it is never
		// attached to the scene.
		mBitmapTextureAtlas = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512,
				512);
		mTestRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, getBaseActivity(),
				"common/bt_yes.png", 0, 0);
		mBitmapTextureAtlas.load();
		
		
		
		// The font and this texture share one atlas, so the font is loaded into it before the
		// texture itself is loaded.
		ITexture fontTexture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		FontFactory.createFromAsset(getBaseActivity().getFontManager(), fontTexture, getBaseActivity().getAssets(),
				"font/yasasisa.ttf", 24, true, 0xFFFFFFFF).load();
		fontTexture.load();
		// The region spans the full 512×512 texture, so the sprite shows the font's whole glyph
		// sheet.
		sp = new Sprite(0, 0,TextureRegionFactory.extractFromTexture(fontTexture),getBaseActivity().getVertexBufferObjectManager());
		attachChild(sp);
		// Tinting black turns the white 0xFFFFFFFF glyphs black against the magenta background.
		sp.setColor(0f, 0f, 0f);

		sortChildren();

		// タッチ弁別リスナーの登録
		setOnSceneTouchListener(this);
		
		// ウェイトタイマー
		registerUpdateHandler(waitTimer);

	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final POS pos_touch = new POS(x, y);

		// Presses are not handled in either phase.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) { // タッチ開始

		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) { // タッチ終了

			// 押したボタンのリセット
			lastbt = null;
		}
		return false;
	}

	public void saveandloatest() {
	}

	// 音
	@Override
	public void prepareSoundAndMusic() {
	}

	@Override
	public void restartMusic() {
		if (bgm != null)
			bgm.play();
	}

	@Override
	public void shutMusic() {
		if (bgm != null)
			bgm.stop();
	}

	@Override
	public void stopMusic() {
		if (bgm != null)
			bgm.pause();
	}
}
