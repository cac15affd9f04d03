/*
 * Builds a settings screen with four rows (battle speed, whether tweets include an image, BGM
 * volume and SE volume), each changed by a left/right arrow pair, plus a back button. init lays
 * out the rows from the current pd values, starts a one-shot 0.6 s timer that moves phase from
 * WAIT to MAIN, and starts the music. Presses register only in MAIN, and a setting changes on
 * release when checkRelease matches lastbt, which is then cleared. The back button sets MOVE,
 * fades the screen to black, then stops sound, saves pd and gd, resets textures and makes a new
 * EtcScene the only scene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class SystemScene extends KeyListenScene implements IOnSceneTouchListener {
	private BTsprite bt_back, cur_spdL, cur_spdR, cur_tweetL, cur_tweetR, cur_bgmL, cur_bgmR, cur_seL,
			cur_seR;
	private Sprite sp_infospd, sp_infotweet, sp_infobgm, sp_infosound;
	private AnimatedSprite sp_spds, sp_tweet;
	private Text text_spd, text_tweet;
	private Rectangle rect_vbR, rect_vbG, rect_vsR, rect_vsG;
	private enum PHASE {
		WAIT, MAIN, MOVE
	}

	/**
	 * WAIT blocks presses until the timer fires, MAIN accepts them, and MOVE stops new presses
	 * while the fade-out runs.
	 */
	private PHASE phase;
	/**
	 * Passed first to SPC.getsp and SPC.getanisp for every sprite specific to this screen.
	 */
	private final String fn = "system";
	/**
	 * Created in prepareSoundAndMusic with three sounds; this scene calls play with 2 for the back
	 * button and 3 for every setting change.
	 */
	private MySoundPool msp;
	private Random ra = new Random();

	// タイマー
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			// The timer was built without auto-reset, so this runs once and the scene then stays
			// in MAIN until the back button sets MOVE.
			phase = PHASE.MAIN;
		}
	});

	// コンストラクタ
	public SystemScene(MultiSceneActivity ma) {
		super(ma);
		init();

	}

	// 戻るボタン
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Any back-key press closes the activity outright, with no save and no fade, and the event
		// is always reported as unhandled.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				getBaseActivity().finish();
			}
		}
		return false;
	}

	/**
	 * Each arrow pair is placed from its row's sprite or gauge, so the sprite or gauge must be
	 * created and positioned before its arrows.
	 */
	@Override
	public void init() {
		// 広告設定
		getBaseActivity().ADmanager(-1);
		// 背景設定
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback", getBaseActivity())));

		// フェーズ
		phase = PHASE.WAIT;
		// 戻るボタン
		bt_back = SPC.getCommonbtsp("bt_back", getBaseActivity());
		bt_back.setPosition(10, 10);
		attachChild(bt_back);
		// バトルスピード
		sp_infospd = SPC.getsp(fn, "sp_sysspd", getBaseActivity());
		sp_infospd.setPosition(10, 80);
		attachChild(sp_infospd);

		// スピード表示アニメ
		sp_spds = SPC.getanisp(fn, "ttr_spds", 2, 3, getBaseActivity());
		sp_spds.setPosition(280, sp_infospd.getY());
		attachChild(sp_spds);
		// 現在の設定
		sp_spds.setCurrentTileIndex(pd.battleSpd);
		// 左移動矢印
		cur_spdL = SPC.getCommonbtsp("cur_lm", getBaseActivity());
		// The left arrow sits 20 px left of the speed sprite and is centred on it vertically; the
		// right arrow mirrors this 20 px past its right edge.
		cur_spdL.setPosition(sp_spds.getX() - 20 - cur_spdL.getWidth(),
				sp_spds.getY() + sp_spds.getHeight() / 2 - cur_spdL.getHeight() / 2);
		attachChild(cur_spdL);
		// 右移動矢印
		cur_spdR = SPC.getCommonbtsp("cur_rm", getBaseActivity());
		cur_spdR.setPosition(sp_spds.getX() + sp_spds.getWidth() + 20,
				sp_spds.getY() + sp_spds.getHeight() / 2 - cur_spdR.getHeight() / 2);
		attachChild(cur_spdR);
		// スピードの説明
		text_spd = getTEXT_L(gd.font_22, 100);
		text_spd.setPosition(10, sp_infospd.getY() + 70);
		text_spd.setText("「神速」設定のみ、電池の減りが\n速くなります。バトルスピードは\n劇的に向上しますが、ご注意ください。");
		attachChild(text_spd);

		// ツイート画像
		sp_infotweet = SPC.getsp(fn, "sp_systweet", getBaseActivity());
		sp_infotweet.setPosition(10, 230);
		attachChild(sp_infotweet);
		// 投稿画像アニメ
		sp_tweet = SPC.getanisp(fn, "ttr_tweet", 1, 2, getBaseActivity());
		sp_tweet.setPosition(280, sp_infotweet.getY());
		attachChild(sp_tweet);
		// Tile 0 shows that an image is allowed and tile 1 that it is not; the touch handler keeps
		// this mapping.
		if (pd.allowImgTweet)
			sp_tweet.setCurrentTileIndex(0);
		else
			sp_tweet.setCurrentTileIndex(1);
		// 左移動矢印
		cur_tweetL = SPC.getCommonbtsp("cur_lm", getBaseActivity());
		cur_tweetL.setPosition(sp_tweet.getX() - 20 - cur_tweetL.getWidth(),
				sp_tweet.getY() + sp_tweet.getHeight() / 2 - cur_tweetL.getHeight() / 2);
		attachChild(cur_tweetL);
		// 右移動矢印
		cur_tweetR = SPC.getCommonbtsp("cur_rm", getBaseActivity());
		cur_tweetR.setPosition(sp_tweet.getX() + sp_tweet.getWidth() + 20,
				sp_tweet.getY() + sp_tweet.getHeight() / 2 - cur_tweetR.getHeight() / 2);
		attachChild(cur_tweetR);
		// ツイートに関する説明
		text_tweet = getTEXT_L(gd.font_22, 100);
		text_tweet.setPosition(10, sp_infotweet.getY() + 70);
		text_tweet.setText("機種によってはツイートの画像生成時\nゲームが落ちることがあるようなので\nその際は載せないにしてお試しください");
		attachChild(text_tweet);

		// BGM設定
		sp_infobgm = SPC.getsp(fn, "sp_sysbgm", getBaseActivity());
		sp_infobgm.setPosition(10, 380);
		attachChild(sp_infobgm);
		// ボリュームゲージ
		rect_vbR = new Rectangle(0, 0, 126, 40, getBaseActivity().getVertexBufferObjectManager());
		rect_vbR.setColor(1f, 0f, 0f);
		rect_vbR.setPosition(343 - rect_vbR.getWidth() / 2,
				sp_infobgm.getY() + sp_infobgm.getHeight() / 2 - rect_vbR.getHeight() / 2);
		attachChild(rect_vbR);
		rect_vbG = new Rectangle(rect_vbR.getX(), rect_vbR.getY(), 126, 40,
				getBaseActivity().getVertexBufferObjectManager());
		rect_vbG.setColor(0f, 1f, 0f);
		attachChild(rect_vbG);
		// Green width scales with volume, e.g. vol_bgm 0.7 gives 88.2 px, leaving 37.8 px of red
		// visible on the right.
		rect_vbG.setWidth(126 * pd.vol_bgm);
		// 左移動矢印
		cur_bgmL = SPC.getCommonbtsp("cur_lm", getBaseActivity());
		cur_bgmL.setPosition(rect_vbR.getX() - 20 - cur_bgmL.getWidth(),
				rect_vbR.getY() + rect_vbR.getHeight() / 2 - cur_bgmL.getHeight() / 2);
		attachChild(cur_bgmL);
		// 右移動矢印
		cur_bgmR = SPC.getCommonbtsp("cur_rm", getBaseActivity());
		cur_bgmR.setPosition(rect_vbR.getX() + rect_vbR.getWidth() + 20,
				rect_vbR.getY() + rect_vbR.getHeight() / 2 - cur_bgmR.getHeight() / 2);
		attachChild(cur_bgmR);

		// SE設定
		sp_infosound = SPC.getsp(fn, "sp_syssound", getBaseActivity());
		sp_infosound.setPosition(10, 460);
		attachChild(sp_infosound);
		// ボリュームゲージ
		rect_vsR = new Rectangle(0, 0, 126, 40, getBaseActivity().getVertexBufferObjectManager());
		rect_vsR.setColor(1f, 0f, 0f);
		rect_vsR.setPosition(343 - rect_vsR.getWidth() / 2,
				sp_infosound.getY() + sp_infosound.getHeight() / 2 - rect_vsR.getHeight() / 2);
		attachChild(rect_vsR);
		rect_vsG = new Rectangle(rect_vsR.getX(), rect_vsR.getY(), 126, 40,
				getBaseActivity().getVertexBufferObjectManager());
		rect_vsG.setColor(0f, 1f, 0f);
		attachChild(rect_vsG);
		rect_vsG.setWidth(126 * pd.vol_se);
		// 左移動矢印
		cur_seL = SPC.getCommonbtsp("cur_lm", getBaseActivity());
		cur_seL.setPosition(rect_vsR.getX() - 20 - cur_seL.getWidth(),
				rect_vsR.getY() + rect_vsR.getHeight() / 2 - cur_seL.getHeight() / 2);
		attachChild(cur_seL);
		// 右移動矢印
		cur_seR = SPC.getCommonbtsp("cur_rm", getBaseActivity());
		cur_seR.setPosition(rect_vsR.getX() + rect_vsR.getWidth() + 20,
				rect_vsR.getY() + rect_vsR.getHeight() / 2 - cur_seR.getHeight() / 2);
		attachChild(cur_seR);

		// Puts the children in z-index order; in the code shown, the later fade rectangle is
		// attached after this call and is not re-sorted.
		sortChildren();

		// タッチ弁別リスナーの登録
		setOnSceneTouchListener(this);

		// ウェイトタイマー
		registerUpdateHandler(waitTimer);
		// 音楽を流す
		playBGM(true);
	}

	/**
	 * Returning false leaves the event unconsumed for any other handler.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final POS pos_touch = new POS(x, y);

		// Only the press is gated by phase; release handling runs in any phase, so it depends on
		// checkRelease and lastbt to ignore stray releases.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) { // タッチ開始
			if (phase == PHASE.MAIN) {
				// 戻る
				bt_back.checkTouch(pos_touch, this);
				// スピードの現在の設定
				cur_spdL.checkTouch(pos_touch, this);
				cur_spdR.checkTouch(pos_touch, this);
				// 画像投稿設定
				cur_tweetL.checkTouch(pos_touch, this);
				cur_tweetR.checkTouch(pos_touch, this);
				// BGM設定
				cur_bgmL.checkTouch(pos_touch, this);
				cur_bgmR.checkTouch(pos_touch, this);
				// SE設定
				cur_seL.checkTouch(pos_touch, this);
				cur_seR.checkTouch(pos_touch, this);
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) { // タッチ終了
			// 戻るボタン
			if (bt_back.checkRelease(pos_touch, lastbt)) { // 戻る
				// The click and a 0.3 s music fade start at once, alongside the 0.3 s black fade
				// below.
				msp.play(2);
				fadeoutMusic(0.3f);
				// 画面を黒く
				phase = PHASE.MOVE;
				// A full-screen 480×800 black rectangle fades from alpha 0 to 1 over 0.3 s, then a
				// 0.1 s delay runs; its finish callback performs the switch.
				final Rectangle rectangle = new Rectangle(0, 0, 480, 800,
						getBaseActivity().getVertexBufferObjectManager());
				rectangle.setColor(0f, 0f, 0f);
				rectangle.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.3f, 0f, 1f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {// 終了時
								// 音を消す
								shutMusic();
								// セーブ
								SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
								// テクスチャアンロード
								getBaseActivity().getResourceUtil().resetAllTexture();
								// EtcSceneへ
								EtcScene nextScene = new EtcScene(getBaseActivity());
								// Clearing the scene list before appending leaves EtcScene as its
								// only entry, so this settings scene is no longer kept there.
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(nextScene);
								getBaseActivity().getEngine().setScene(nextScene);
							}

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				})));
				attachChild(rectangle);
			} // 戻るボタン押し終わり

			// バトルスピードの設定
			if (cur_spdL.checkRelease(pos_touch, lastbt)) {
				// Speed cycles through 0..5 and wraps at each end, e.g. 0 pressed left becomes 5
				// and 5 pressed right becomes 0.
				msp.play(3);
				pd.battleSpd--;
				if (pd.battleSpd < 0)
					pd.battleSpd = 5;
				// The speed sprite has 2×3 = 6 tiles, so each value 0..5 picks its own tile.
				sp_spds.setCurrentTileIndex(pd.battleSpd);
			} else if (cur_spdR.checkRelease(pos_touch, lastbt)) {
				msp.play(3);
				pd.battleSpd++;
				if (pd.battleSpd > 5)
					pd.battleSpd = 0;
				sp_spds.setCurrentTileIndex(pd.battleSpd);
			}
			// 画像アップロードの設定
			if (cur_tweetL.checkRelease(pos_touch, lastbt) || cur_tweetR.checkRelease(pos_touch, lastbt)) {
				msp.play(3);
				if (pd.allowImgTweet) {
					pd.allowImgTweet = false;
					sp_tweet.setCurrentTileIndex(1);
				} else {
					pd.allowImgTweet = true;
					sp_tweet.setCurrentTileIndex(0);
				}
			}
			// BGMボリュームの設定
			if (cur_bgmL.checkRelease(pos_touch, lastbt)) {
				msp.play(3);
				// Each step of 0.1 is rounded to tenths, so 0 and 1 are reached exactly. Going
				// below 0 wraps to 1, and going above 1 wraps to 0.
				pd.vol_bgm = Math.round(pd.vol_bgm * 10 - 1) / 10f;
				if (pd.vol_bgm < 0f)
					pd.vol_bgm = 1f;
				rect_vbG.setWidth(126 * pd.vol_bgm);
				// The new BGM level is applied to the playing music at once, so the change is
				// heard immediately.
				bgm.setVolume(pd.vol_bgm);
			} else if (cur_bgmR.checkRelease(pos_touch, lastbt)) {
				msp.play(3);
				// Example: 0.7 gives round(8.0) = 8, i.e. 0.8; at 1.0 it gives 1.1, which is over
				// 1 and wraps to 0.
				pd.vol_bgm = Math.round(pd.vol_bgm * 10 + 1) / 10f;
				if (pd.vol_bgm > 1f)
					pd.vol_bgm = 0f;
				rect_vbG.setWidth(126 * pd.vol_bgm);
				bgm.setVolume(pd.vol_bgm);
			}
			// SEボリュームの設定
			if (cur_seL.checkRelease(pos_touch, lastbt)) {
				// Same tenth-step rounding and wrap as the BGM gauge. No volume is applied here;
				// only pd.vol_se and the gauge change.
				pd.vol_se = Math.round(pd.vol_se * 10 - 1) / 10f;
				if (pd.vol_se < 0f)
					pd.vol_se = 1f;
				rect_vsG.setWidth(126 * pd.vol_se);
				// The click plays after the value changes, unlike the BGM rows, where it plays
				// first.
				msp.play(3);
			} else if (cur_seR.checkRelease(pos_touch, lastbt)) {
				pd.vol_se = Math.round(pd.vol_se * 10 + 1) / 10f;
				if (pd.vol_se > 1f)
					pd.vol_se = 0f;
				rect_vsG.setWidth(126 * pd.vol_se);
				msp.play(3);
			}

			// 押したボタンのリセット
			lastbt = null;
		}
		// Touches are never reported as consumed.
		return false;
	}

	// 音
	@Override
	public void prepareSoundAndMusic() {
		// Any load failure is only printed, which can leave bgm null; restartMusic, stopMusic and
		// shutMusic check for that.
		try {
			// The pool is given pd and holds the three files loaded next.
			msp = new MySoundPool(3, pd);
			String sound_paths[] = { "pi.wav", "cancel.wav", "cur.wav" };
			msp.load(getBaseActivity(), sound_paths);

			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(),
					"teach.ogg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restartMusic() {
		if (bgm != null)
			bgm.play();
	}

	@Override
	public void shutMusic() {
		// Music manager and sound pool are released only when bgm exists; the back-button
		// transition relies on this call before the scene is replaced.
		if (bgm != null) {
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}

	@Override
	public void stopMusic() {
		if (bgm != null)
			bgm.pause();
	}
}
