/*
 * Runs a menu screen of nine image buttons in two columns and turns taps on them into a switch to
 * another scene, an external web page in the browser, or a call on the activity. The constructor
 * builds a timer that ends a short input lockout. init lays out the buttons, records this screen
 * as the last one visited and starts a tutorial on the first visit. Touches go to the tutorial
 * while it is showing, otherwise to the shared menu UI and the buttons. A button is armed on press
 * and acts on release. Each scene switch fades in a black rectangle, then releases music and
 * textures and replaces the whole scene list with the new scene.
 */
package isy.hina.factory.mld;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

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
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class EtcScene extends KeyListenScene implements
		IOnSceneTouchListener {
	/**
	 * Controls which input is honoured: MAIN is the only phase in which presses reach the buttons
	 * and the menu UI, and MOVE is set as soon as a scene switch starts so no new press is armed
	 * during the fade.
	 */
	private PHASE phase;
	/**
	 * Created only when the tutorial flag is 0. It is dereferenced only while phase is ONTUTORIAL,
	 * and that phase is reached only from PREONTUTO, which is set together with this object.
	 */
	private TutorialClass tc;
	/**
	 * Built in init with index 4, the same value stored in pd.lastBase; the wait timer calls
	 * setMainPhase on it when the lockout ends.
	 */
	private MenuUIclass mui;
	/**
	 * Assigned in prepareSoundAndMusic; init hands this reference to the menu UI and the tutorial,
	 * so they keep whatever value it holds at that moment.
	 */
	private MySoundPool msp;

	/**
	 * Index order fixes both a button's place on screen and which branch of the release chain it
	 * triggers.
	 */
	private BTsprite[] bt_etcs;
	private final String fn = "etc";
	private TiledTextureRegion ttr_etcs;
	/**
	 * Fires once, 0.6 seconds after init registers it.
	 */
	public TimerHandler waitTimer;

	public EtcScene(MultiSceneActivity a) {
		super(a);
		bt_etcs = new BTsprite[9];
		// The two checks run in sequence: WAIT becomes MAIN, after which the second check is
		// false, and PREONTUTO becomes ONTUTORIAL. In either case the menu UI is switched to its
		// main phase.
		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (phase == PHASE.WAIT) {
					phase = PHASE.MAIN;
				}
				if (phase == PHASE.PREONTUTO) {
					phase = PHASE.ONTUTORIAL;
				}
				mui.setMainPhase();
			}
		});
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only the press of the back key acts: it marks the session as ended normally, saves the
		// transition data and finishes the activity; the method still returns false.
		if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			// back短押し
			pd.decentEnd = true;
			SPUtil.getInstance(getBaseActivity()).save_transition(pd);
			getBaseActivity().finish();
		}
		return false;
	}

	@Override
	public void init() {
		this.setBackground(new SpriteBackground(SPC.getCommonsp(
				"mainback", getBaseActivity())));
		// Starting in WAIT blocks all touches until the wait timer fires.
		phase = PHASE.WAIT;
		pd.forceRevive(gd);
		mui = new MenuUIclass(gd, pd, this, 4, msp);
		
		// The sheet is cut into 2 by 5 tiles; tiles 0 to 8 become the buttons.
		ttr_etcs = (TiledTextureRegion) SPC.getanisp(fn, "bt_etcs", 2, 5, getBaseActivity())
				.getTiledTextureRegion();
		for (int i = 0; i < bt_etcs.length; i++) {
			bt_etcs[i] = SPC.getbtsp((TextureRegion) ttr_etcs.getTextureRegion(i),
					getBaseActivity());
			// Integer division puts two buttons on each row, for example i=0 and 1 at y=154, i=2
			// and 3 at y=244, and i=8 at 154+4*90=514. Even indices sit at x=20, and odd indices
			// are placed so that their right edge lands at x=460.
			bt_etcs[i].setY(154 + i / 2 * 90);
			if (i % 2 == 0)
				bt_etcs[i].setX(20);
			else
				bt_etcs[i].setX(460 - bt_etcs[i].getWidth());
			attachChild(bt_etcs[i]);
		}
		sortChildren();
		
		this.setOnSceneTouchListener(this);
		this.registerUpdateHandler(waitTimer);
		this.playBGM(true);
		
		// Stores 4 as the last base visited and persists it straight away, so the saved transition
		// data names this screen.
		pd.lastBase = 4;
		SPUtil.getInstance(getBaseActivity()).save_transition(pd);
		// A tuto_etc of 0 means the tutorial has not been finished; the touch handler sets it to 1
		// and saves. The two paths pass different arguments to ADmanager.
		if (pd.tuto_etc == 0) {
			phase = PHASE.PREONTUTO;
			tc = new TutorialClass(getBaseActivity(), this, gd, pd, 0.7f, msp);
			tc.set("tuto_etc_0");
			getBaseActivity().ADmanager(-1);
		}
		else {
			getBaseActivity().ADmanager(0);
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Touches are ignored entirely while canTouch is false or during the initial lockout.
		if (canTouch && phase != PHASE.WAIT) {
			float x = pSceneTouchEvent.getX();
			float y = pSceneTouchEvent.getY();
			POS pos = new POS(x, y);
			
			// When the tutorial reports that its touch is done, the screen goes to MAIN and the
			// flag is persisted with save_all, so later visits skip the tutorial. A touch the
			// tutorial does not finish falls into the else branch, where the phase checks keep the
			// menu UI and button presses out.
			if (phase == PHASE.ONTUTORIAL && tc.myTouchEvent(pSceneTouchEvent)) {
				//upper
				phase = PHASE.MAIN;
				if (pd.tuto_etc == 0) {
					pd.tuto_etc = 1;
					SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
				}
			} else {
				//mymenu
				if (phase == PHASE.MAIN) {
					mui.myTouchEvent(pSceneTouchEvent);
				}
				
				//self
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// Every button gets checkTouch with this scene; the release chain below then
					// compares the touched position against lastbt.
					if (phase == PHASE.MAIN) {
						for (int i = 0; i < bt_etcs.length; i++) {
							bt_etcs[i].checkTouch(pos, this);
						}
						return false;
					}
				} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
						|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
					// The chain stops at the first button whose checkRelease succeeds, so one
					// release triggers at most one action.
					if (bt_etcs[0].checkRelease(pos, lastbt)) {
						msp.play(1);
						fadeoutMusic(0.4f);
						// Setting MOVE before the fade stops further presses from arming buttons
						// while the transition runs.
						phase = PHASE.MOVE;
						// The 480 by 800 rectangle covers the screen and fades from transparent to
						// opaque over 0.4 seconds, matching the music fade. The next scene is
						// built only when the 0.1 second delay that follows finishes.
						final Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.4f, 0, 1),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										// The order is fixed: music and the sound pool are
										// released and all textures reset before the next scene is
										// constructed. The scene list is then cleared so it holds
										// only the new scene, which the engine shows.
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										SystemScene ss = new SystemScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(ss);
										getBaseActivity().getEngine().setScene(ss);
									}
								})));
						this.attachChild(rect);
					} else if (bt_etcs[1].checkRelease(pos, lastbt)) {
						//詳細表纏め
						msp.play(1);
						fadeoutMusic(0.4f);
						phase = PHASE.MOVE;
						final Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.4f, 0, 1),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										ZukanScene zs = new ZukanScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(zs);
										getBaseActivity().getEngine().setScene(zs);
									}
								})));
						this.attachChild(rect);
					} else if (bt_etcs[2].checkRelease(pos, lastbt)) {
						//ルール説明
						msp.play(1);
						fadeoutMusic(0.4f);
						phase = PHASE.MOVE;
						final Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.4f, 0, 1),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										TeachScene ts = new TeachScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(ts);
										getBaseActivity().getEngine().setScene(ts);
									}
								})));
						this.attachChild(rect);
					} else if (bt_etcs[3].checkRelease(pos, lastbt)) {
						//意見拝受箱
						msp.play(1);
						// Opens a web form in an external viewer; the phase is not changed and the
						// music keeps playing, so the screen stays usable on return.
						Uri uri = Uri
								.parse("https://docs.google.com/forms/d/FORM_ID/viewform?usp=send_form");
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						getBaseActivity().startActivity(i);
					} else if (bt_etcs[4].checkRelease(pos, lastbt)) {
						//イベントクエスト
						msp.play(1);
						fadeoutMusic(0.4f);
						phase = PHASE.MOVE;
						final Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.4f, 0, 1),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										EventQuestScene es = new EventQuestScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(es);
										getBaseActivity().getEngine().setScene(es);
									}
								})));
						this.attachChild(rect);
					} else if (bt_etcs[5].checkRelease(pos, lastbt)) {
						//手合せ
						msp.play(1);
						fadeoutMusic(0.4f);
						phase = PHASE.MOVE;
						final Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.4f, 0, 1),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										MatchScene ms = new MatchScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(ms);
										getBaseActivity().getEngine().setScene(ms);
									}
								})));
						this.attachChild(rect);
					} else if (bt_etcs[6].checkRelease(pos, lastbt)) {
						//くじ引き
						msp.play(1);
						fadeoutMusic(0.4f);
						phase = PHASE.MOVE;
						final Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(0.4f, 0, 1),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
									
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										
									}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										KujiScene gs = new KujiScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(gs);
										getBaseActivity().getEngine().setScene(gs);
									}
								})));
						this.attachChild(rect);
					} else if (bt_etcs[7].checkRelease(pos, lastbt)) {
						//ダウンロード
						msp.play(1);
						// Like the form button, this opens a web page and leaves the phase and
						// music untouched.
						Uri uri = Uri
								.parse("https://dl.dropboxusercontent.com/u/USER_ID/HinaGame/HinaChanSeriesPage.html");
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						getBaseActivity().startActivity(i);
					} else if (bt_etcs[8].checkRelease(pos, lastbt)) {
						// Calls Wall_call on the activity and stays on this screen.
						msp.play(1);
						getBaseActivity().Wall_call();
					} 
					// Cleared after every release or cancel so a later release cannot fire a
					// button pressed earlier.
					lastbt = null;
				}
			}
		}
		
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			// The sound pool holds 4 effects, and sound 1 (pi.wav) is the click played for every
			// button here.
			msp = new MySoundPool(4, pd);
			String[] files = { "pi.wav", "cancel.wav", "cur.wav", "menu.wav" };
			msp.load(this.getBaseActivity(), files);
			// Any exception during loading is printed and swallowed, which can leave bgm null;
			// every music method below checks for that.
			bgm = MusicFactory.createMusicFromAsset(this
					.getBaseActivity().getMusicManager(), this.getBaseActivity(),
					"nitoribase.ogg");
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
		// The sound pool is released only when bgm exists, so a failed music load also leaves the
		// pool unreleased here.
		if (bgm != null) {
			bgm.stop();
			this.getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}
	
	@Override
	public void stopMusic() {
		// Pausing rather than stopping lets restartMusic resume playback with play.
		if (bgm != null)
			bgm.pause();
	}

	/**
	 * DETAIL is declared but never assigned in this scene.
	 */
	private enum PHASE {
		WAIT, MAIN, DETAIL, MOVE, ONTUTORIAL, PREONTUTO;
	}

}
