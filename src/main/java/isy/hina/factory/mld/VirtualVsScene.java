/*
 * Plays the intro shown before a battle. Three tinted boxes and a centered "VIRTUAL BATTLE" title
 * appear first. After 1.3 seconds the boxes tilt, the title fades, and between one and four enemy
 * sprites slide in one at a time from the screen edges, brightening from black to full color,
 * followed by a bottom banner. The PHASE field gates input, and a tap is acted on only once the
 * banner is in place. That tap fades in a full-screen overlay, then stops the music, resets
 * textures and swaps in a fresh BattleScene as the only scene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class VirtualVsScene extends KeyListenScene implements
		IOnSceneTouchListener {
	private final String fileName = "vs";
	/**
	 * Phases advance WAIT → MAIN → OK → MOVE. WAIT lasts until waitTimer fires, MAIN covers the
	 * entry animations, OK is the only phase a tap acts on, and MOVE blocks repeat taps.
	 */
	private enum PHASE {
		WAIT,MAIN,OK,MOVE
	}
	private PHASE phase;
	private Random random;
	private HinaData[] hinaDataArray;
	private int hinaDataCount;

	private Sprite bottomBanner;
	private Sprite[] box = new Sprite[3];
	/**
	 * init replaces this with an array of length gd.enemyNum, so index i exists only for i below
	 * that count. Each enemy-count branch below touches only indices under its own count.
	 */
	private Sprite[] hinas = new Sprite[4];
	private Text text_battle;
	int[] selectedSlots = new int[4];
	public TimerHandler waitTimer;
	public TimerHandler testtimer;

	public VirtualVsScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		random = new Random();
		// Fires once, 1.3 s after init registers it. The nested timers registered here count from
		// that moment. With enemyNum 1, for example, the enemy enters at 1.8 s and the banner at
		// 2.1 s after init.
		waitTimer = new TimerHandler(1.3f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				phase=PHASE.MAIN;
				box[1].registerEntityModifier(new RotationModifier(0.6f, 0,
						15));
				box[2].registerEntityModifier(new RotationModifier(0.6f, 0,
						30));
				text_battle.registerEntityModifier(new AlphaModifier(0.4f, 1,
						0));
				// In every branch the highest index enters first and slot 0 last, 0.2 s apart, and
				// the banner follows 0.3 s after the last enemy. For a count outside 1 to 4
				// nothing is scheduled, so phase stays MAIN and taps do nothing.
				if (gd.enemyNum == 1) {
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.5f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// Starts at x=580, past the right edge of the 480-wide screen.
									hinas[0].setPosition(580, 200);
									// Slides in over 0.1 s so the left edge lands at 240 minus
									// half the width, which centers the sprite. It then raises RGB
									// from 0 to 1 over 0.4 s, undoing the black tint set in init.
									hinas[0].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															580, 240-hinas[0].getWidth()/2),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									// Attached only now, so the sprite is never visible before its
									// slide begins.
									attachChild(hinas[0]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.8f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// The y value puts the banner's bottom edge at 790. The x
									// value of 480 starts it just off the right edge before it
									// slides to 0.
									bottomBanner
											.setPosition(
													480,
													790 - bottomBanner.getHeight());
									bottomBanner.registerEntityModifier(new MoveXModifier(0.1f,480,0));
									attachChild(bottomBanner);
									// OK is set only after the banner is attached, so a tap cannot
									// start the transition before the full lineup is shown.
									phase=PHASE.OK;
								}
							}));
				} else if (gd.enemyNum == 2) {
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.5f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// Enters from the left at x=-480 and stops at x=-50.
									hinas[1].setPosition(-480, 0);
									hinas[1].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															-480, -50),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[1]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.7f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hinas[0].setPosition(580, 250);
									hinas[0].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															580, 150),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[0]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							1.0f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									bottomBanner
											.setPosition(
													480,
													790 - bottomBanner.getHeight());
									bottomBanner.registerEntityModifier(new MoveXModifier(0.1f,480,0));
									attachChild(bottomBanner);
									phase=PHASE.OK;
								}
							}));
				} else if (gd.enemyNum == 3) {
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.5f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// Same left-side entry as the two-enemy case, for the highest
									// slot of three.
									hinas[2].setPosition(-480, 0);
									hinas[2].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															-480, -50),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[2]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.7f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hinas[1].setPosition(580, 0);
									hinas[1].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															580, 160),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[1]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.9f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hinas[0].setPosition(580, 250);
									hinas[0].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															580, 240-hinas[0].getWidth()/2),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[0]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							1.2f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									bottomBanner
											.setPosition(
													480,
													790 - bottomBanner.getHeight());
									bottomBanner.registerEntityModifier(new MoveXModifier(0.1f,480,0));
									attachChild(bottomBanner);
									phase=PHASE.OK;
								}
							}));
				} else if (gd.enemyNum == 4) {
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.5f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// With four enemies the layout is slot 3 centered near the
									// top, slot 2 at the left and slot 1 at the right (both at
									// y=140), and slot 0 centered lower at y=320.
									hinas[3].setPosition(580, -30);
									hinas[3].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															580, 240-hinas[3].getWidth()/2),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[3]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.7f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// Left edge ends at 120 minus half the width, centering this
									// sprite on x=120. Slot 1 below is centered the same way on
									// x=360.
									hinas[2].setPosition(-480, 140);
									hinas[2].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															-480, 120-hinas[2].getWidth()/2),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[2]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							0.9f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hinas[1].setPosition(580, 140);
									hinas[1].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															580, 360-hinas[1].getWidth()/2),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[1]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							1.1f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hinas[0].setPosition(-480, 320);
									hinas[0].registerEntityModifier(
											new SequenceEntityModifier(
													new MoveXModifier(0.1f,
															-480, 240-hinas[0].getWidth()/2),
													new ColorModifier(0.4f,
															0, 1, 0, 1, 0, 1)));
									attachChild(hinas[0]);
								}
							}));
					VirtualVsScene.this.registerUpdateHandler(new TimerHandler(
							1.4f, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									bottomBanner
											.setPosition(
													480,
													790 - bottomBanner.getHeight());
									bottomBanner.registerEntityModifier(new MoveXModifier(0.1f,480,0));
									attachChild(bottomBanner);
									phase=PHASE.OK;
								}
							}));
				}
			}

		});
		// Performs the same banner entry and OK switch as the branches, but 4.0 s after whenever
		// it is registered.
		testtimer=new TimerHandler(
				4.0f, new ITimerCallback() {

					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						bottomBanner
								.setPosition(
										480,
										790 - bottomBanner.getHeight());
						bottomBanner.registerEntityModifier(new MoveXModifier(0.1f,480,0));
						attachChild(bottomBanner);
						phase=PHASE.OK;
					}
				});
		// Must run after both timers exist, because init registers waitTimer.
		init();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key press ends the activity directly. The method returns false in every case.
		if (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			getBaseActivity().finish();
		}
		return false;
	}
	@Override
	public void init() {
		getBaseActivity().ADmanager(-1);
		phase=PHASE.WAIT;
		bottomBanner = SPC.getsp(fileName, "grftnb",
				getBaseActivity());
		// Three copies of the same image, tinted differently below. box[1] and box[2] are later
		// rotated to 15 and 30 degrees, while box[0] stays level.
		for (int i = 0; i < 3; i++) {
			box[i] = SPC.getsp(fileName, "whitebox", getBaseActivity());
			attachChild(box[i]);
		}
		box[0].setColor(0, 0, 0.1f);
		box[1].setColor(0.9f, 0.9f, 1f);
		box[2].setColor(0, 0, 1f);
		text_battle = getTEXT_C(gd.font_BattleS, 20);
		text_battle.setColor(1, 1, 1);
		text_battle.setText(ZENKAKU.convert("VIRTUAL BATTLE"));
		// Centers the title horizontally at y=100.
		text_battle.setPosition(240 - text_battle.getWidth() / 2, 100);
		attachChild(text_battle);
		// Each enemy image is chosen by gd.ehd[i].cnum and starts black and unattached. The i*100
		// position is overwritten when that enemy's entry timer fires.
		hinas = new Sprite[gd.enemyNum];
		for (int i = 0; i < gd.enemyNum; i++) {
			hinas[i] = SPC.getsp("hina", "hina_" + gd.ehd[i].cnum,
					getBaseActivity());
			hinas[i].setPosition(i * 100, 200);
			hinas[i].setColor(0, 0, 0);
		}
		sortChildren();
		// Sets pd.onBattle and saves pd through save_battle before the animation starts.
		pd.onBattle = true;
		SPUtil.getInstance(getBaseActivity()).save_battle(pd);

		setOnSceneTouchListener(this);
		// Starts the timeline; every later phase change comes from this timer and the timers it
		// registers.
		this.registerUpdateHandler(waitTimer);
		playBGM(false);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		POS pos = new POS(x, y);
		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// phase becomes MOVE at once, so taps during the 0.5 s fade neither stack overlays nor
			// build a second BattleScene.
			if (phase==PHASE.OK) {
				phase=PHASE.MOVE;
				Rectangle kuro = new Rectangle(0, 0, 480, 800, getBaseActivity()
						.getVertexBufferObjectManager());
				kuro.setColor(0.5f, 1f, 0.9f);
				// Fades from transparent to opaque over 0.4 s, then waits 0.1 s. The listener
				// therefore runs 0.5 s after the tap.
				kuro.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.4f, 0, 1), new DelayModifier(0.1f,
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {

									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										// 音楽を止める
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										// シーンの作り直し
											BattleScene mss = new BattleScene(getBaseActivity());
											// Clearing the array before appending leaves the new
											// BattleScene as the only stored scene, and it then
											// becomes the engine's active scene.
											getBaseActivity().getSceneArray().clear();
											getBaseActivity().appendScene(mss);
											getBaseActivity().getEngine().setScene(mss);
									}
								})));
				attachChild(kuro);
			}
		}else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			// Release or cancel clears the inherited lastbt. The method returns false whatever the
			// action.
			lastbt=null;
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			// Loads "vs.ogg" through fileName. If this throws, the trace is printed and bgm is not
			// assigned, which is why the music methods below check for null.
			bgm = MusicFactory.createMusicFromAsset(
					getBaseActivity().getMusicManager(), getBaseActivity(),
					fileName + ".ogg");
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
		if (bgm != null) {
			// Stops playback, then releases everything held by the music manager. This runs just
			// before the switch to BattleScene.
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
		}
	}

	@Override
	public void stopMusic() {
		// Pauses rather than stops, so restartMusic's play() continues the same bgm instance.
		if (bgm != null)
			bgm.pause();
	}
}
