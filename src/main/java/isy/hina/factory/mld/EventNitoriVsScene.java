/*
 * Plays a tap-through cutscene before a battle. A one-second timer moves the scene from WAIT to
 * MAIN and only then attaches the background, message window, text and first nitori sprite, and
 * starts the music. In MAIN each touch-down advances eventCount, shows the matching line from
 * getString and, at fixed counts, brings in more sprites. After the last line a progress flag is
 * saved and phase becomes MOVE, so later taps are ignored. A white fade then hands over to
 * VsScene, releasing music, sounds and textures first.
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
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

//ニトリ戦前イベントシーン
public class EventNitoriVsScene extends KeyListenScene implements IOnSceneTouchListener {
	// ===========================================================
	// Fields
	// ===========================================================
	private final String resourcePrefix = "event";

	// 内部フェイズ
	private enum PHASE {
		WAIT,//開始ウェイト
		MAIN,//メイン
		MOVE,//移動フェイズ
	}

	/**
	 * Only MAIN reacts to touches; WAIT lasts until waitTimer fires, and MOVE is set once the exit
	 * fade starts.
	 */
	private PHASE phase;

	// 最大メッセージ数
	private final int tmax = 14;
	/**
	 * Index of the line on screen; it starts at 0 and reaching tmax ends the scene, so getString
	 * must cover 0 to tmax - 1.
	 */
	private int eventCount;

	// サウンド
	private MySoundPool msp;

	// スプライト
	private Sprite hina,nitori0,nitori1,window;
	// テキスト
	private Text text_window;
	
	//乱数
	private Random random = new Random();
	// ===========================================================
	// Constructors
	// ===========================================================
	public EventNitoriVsScene(MultiSceneActivity baseUI) {
		super(baseUI);
		init();
	}

	/**
	 * The back key finishes the whole activity; returning false leaves the key event unconsumed.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				getBaseActivity().finish();//終了 
				break;
			}
		}
		return false;
	}

	//番号に対応するセリフを返す
	public String getString(int num) {
		// Numbers outside 0 to 13 pass every branch and return this empty string.
		String message = "";
		if(num == 0){
			message = "やぁ！お疲れさま。\n今までありがとうー。";
		} else if(num == 1){
			message = "たくさんいた邪魔なクローンを\n処分できたし、十分\nデータも手に入ったよ。";
		} else if(num == 2){
			message = "…あれを見てごらん。";
		} else if(num == 3){
			message = "あっ！た、助けて！";
		} else if(num == 4){
			message = "オリジナル、本物の雛ちゃん。\n厄神様だよ。";
		} else if(num == 5){
			message = "貴重なサンプルだし、\n逃げられても困るから\nずっと拘束しておいたんだ。";
		} else if(num == 6){
			message = "…私はこれから集めたデータを\n元にして完璧なクローンを\n作り出し…";
		} else if(num == 7){
			message = "世界全土を襲撃するつもりだよ。";
		} else if(num == 8){
			message = "宣戦布告だ。\nこんなにも素晴らしい強大な力\n使わない手はないよね。";
		} else if(num == 9){
			message = "そこでなんだけど、君と\n厄神様にはここで\n消えてもらわないといけない。";
		} else if(num == 10){
			message = "計画は秘密裏に進めないと\n台無しになっちゃうし…";
		} else if(num == 11){
			message = "クローン問題は色んなところから\n反発が大きいしうるさいんでね。";
		} else if(num == 12){
			message = "情報を出来る限り\n秘匿しておくためにも、君たちを\n始末しておかないと…";
		} else if(num == 13){
			message = "…それじゃ、終わりにしようか。";
		}
		
		return message;
	}
	
	@Override
	public void init() {
		getBaseActivity().Ad_stop();
		getBaseActivity().GFad_stop();
		getBaseActivity().ADmanager(2);
		phase = PHASE.WAIT;
		eventCount = 0;

		//窓
		window = SPC.getCommonsp("window", getBaseActivity());
		// Anchors the window to the bottom of an 800-pixel-high screen.
		window.setPosition(0, 800 - window.getHeight());
		//テキスト
		text_window = getTEXT_L(gd.font_26, 200);
		// The text is inset 16 by 18 pixels from the window's corner, so it follows any change to
		// the window position.
		text_window.setPosition(window.getX() + 16, window.getY() + 18);
		text_window.setColor(0f, 0f, 0f);
		text_window.setText(getString(eventCount));
		hina = SPC.getsp(resourcePrefix, "event_hina0", getBaseActivity());
		hina.setPosition(0, 60);
		nitori0 = SPC.getsp(resourcePrefix, "event_nitori0", getBaseActivity());
		// Both nitori sprites are right-aligned at the same spot on a 480-pixel-wide screen, so
		// the swap at message 8 happens in place.
		nitori0.setPosition(480 - nitori0.getWidth(), 300);
		nitori1 = SPC.getsp(resourcePrefix, "event_nitori1", getBaseActivity());
		nitori1.setPosition(480 - nitori1.getWidth(), 300);
		
		//面子の<zオーダーを決定 後のものが上にくる
		this.sortChildren();
		this.setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
		// Loads the glyphs of every message into the font before any is shown, so later setText
		// calls need no new letters.
		for(int i = 0; i < tmax; i++){
			gd.font_26.prepareLetters(getString(i).toCharArray());
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	// タイムハンドラ　開始ウェイト
	public TimerHandler waitTimer = new TimerHandler(1.0f,
			new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					phase = PHASE.MAIN;
					// The background and sprites are attached only here, so nothing but the empty
					// scene is drawn during the first second.
					setBackground(new SpriteBackground(SPC.getsp("battle", "bb_labofinal", getBaseActivity())));
					EventNitoriVsScene.this.attachChild(window);
					EventNitoriVsScene.this.attachChild(text_window);
					EventNitoriVsScene.this.attachChild(nitori0);
					playBGM(true);
				}
			});

	//タッチイベント
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		POS pos = new POS(x, y);
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				if(phase == PHASE.MAIN){
					eventCount++;
					// With tmax 14, message 0 shows at start, taps 1 to 13 show messages 1 to 13,
					// and the fourteenth tap ends the scene.
					if(eventCount >= tmax){
						pd.eventNitoriVs = true;
						// The flag is saved as soon as the last line is passed, before the fade
						// begins.
						SPUtil.getInstance(getBaseActivity()).save_progress(pd);
						// Leaving MAIN makes further taps do nothing while the fade runs.
						phase = PHASE.MOVE;
						Rectangle white = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						// A fade to white over one second.
						white.setColor(1f, 1f, 1f);
						white.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(
								1.0f, 0f, 1.0f), new DelayModifier(0.1f,
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										// Runs once the fade and the 0.1-second delay end: music
										// and sounds are freed, all textures reset, the scene list
										// cleared, and VsScene becomes the only and current scene.
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										VsScene nextScene;
										nextScene = new VsScene(
												getBaseActivity());
										getBaseActivity().getSceneArray()
												.clear();
										getBaseActivity().appendScene(
												nextScene);// シーンを追加
										getBaseActivity().getEngine()
												.setScene(nextScene);
									}

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}
								})));

						attachChild(white);
						
					} else{
						msp.play(1);
						text_window.setText(getString(eventCount));
						// Message 3 brings hina in, shrinking from double size to normal over 0.2
						// seconds with a bounce.
						if(eventCount == 3){
							hina.registerEntityModifier(new ScaleModifier(0.2f, 2f, 1f,EaseBounceOut.getInstance()));
							attachChild(hina);
						} else if(eventCount == 8){
							// At message 8 nitori0 is replaced by nitori1 with the same bounce-in.
							detachChild(nitori0);
							nitori1.registerEntityModifier(new ScaleModifier(0.2f, 2f, 1f,EaseBounceOut.getInstance()));
							attachChild(nitori1);
						}
					}
				}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
			// Clears the recorded button whenever a touch ends or is cancelled.
			lastbt = null;
		}
		return false;
	}


	// 事前作成音源 複数可
	@Override
	public void prepareSoundAndMusic() {
		try {
			msp = new MySoundPool(3, pd);
			String[] soundlist = { "pi.wav", "cancel.wav", "cur.wav", };
			msp.load(getBaseActivity(), soundlist);
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "hf_event.ogg");
		} catch (final Exception e) {
			// A load failure is only printed; bgm can then stay null, which the music methods
			// below check for.
			e.printStackTrace();
		}
	}

	public void restartMusic() {
		if (bgm != null) {
			bgm.play();
		}
	}

	public void shutMusic() {
		if (bgm != null) {
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
		}
		// The sound pool is released even when the music failed to load.
		msp.release();
	}

	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}
	}
}
