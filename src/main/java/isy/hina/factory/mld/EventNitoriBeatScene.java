/*
 * Plays a scripted dialogue scene: a one-second timer shows the background, message window and
 * first character sprite and starts the music, and each touch-down then advances a counter that
 * picks the next line of text and, at certain counts, swaps or pulses character sprites. The phase
 * field gates input: touches do nothing until the timer sets MAIN. After the last line the phase
 * becomes MOVE, so later touches are ignored while a white rectangle fades in. When that fade
 * ends, progress is already saved, the music and textures are released and the scene stack is
 * replaced by a ChanceScene.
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

public class EventNitoriBeatScene extends KeyListenScene implements IOnSceneTouchListener {
	private final String fn = "event";

	private Sprite window, hina, nitori2, nitori3, nitori5;

	private Text text_window;

	private int ec;// event count
	/**
	 * Number of dialogue lines that getString defines (indices 0 to 20); the touch handler ends
	 * the scene when ec reaches it, and init pre-renders exactly these indices.
	 */
	private final int tmax = 21;

	private Random ra = new Random();
	private MySoundPool msp;
	public TimerHandler waitTimer;

	private enum PHASE {
		WAIT, MAIN, MOVE
	};

	/**
	 * Starts as WAIT in init; only the wait timer moves it to MAIN, and only the final touch moves
	 * it to MOVE.
	 */
	private PHASE phase;

	public EventNitoriBeatScene(MultiSceneActivity base) {
		super(base);

		// Sprites built in init are attached only when this timer fires, so the screen shows
		// nothing but the default background for the first second.
		waitTimer = new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				phase = PHASE.MAIN;
				setBackground(new SpriteBackground(SPC.getsp("battle",
						"bb_labofinal", getBaseActivity())));
				attachChild(window);
				attachChild(text_window);
				attachChild(nitori2);

				playBGM(true);
			}
		});

		init();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// back key closes the activity
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The activity is closed on back-key down, but false is still returned for every key
			// event.
			getBaseActivity().finish();
		}
		return false;
	}

	/**
	 * Returns an empty string for any index outside 0 to 20; index 4 inserts the player name from
	 * pd.
	 */
	public String getString(final int t) {

		String s = "";

		if (t == 0) {
			s = "ううぅ…くそぉ…";
		} else if (t == 1) {
			s = "にとり！大丈夫！？";
		} else if (t == 2) {
			s = "やめて！もう十分だわ！\n拘束されてからずっと見てきたけど\nにとりは正気じゃなかったの！";

		} else if (t == 3) {
			s = "…ん？\nあれ…ここは…";

		} else if (t == 4) {
			s = "あれ、厄神様。\n" + pd.name + "も…\nなんでこんなとこに？";

		} else if (t == 5) {
			s = "あっ、にとり！\n正気に戻ったのね！";

		} else if (t == 6) {
			s = "正気？\n私は何をしてたんだっけ？";

		} else if (t == 7) {
			s = "増えすぎたクローンを\n退治してもらうために\n助っ人を呼んで…";

		} else if (t == 8) {
			s = "色んなクローンのデータを取って、\nそれで…";

		} else if (t == 9) {
			s = "うう、頭が…";

		} else if (t == 10) {
			s = "にとりは時々おかしな行動を\n取っていたわ。";

		} else if (t == 11) {
			s = "私を突然拘束したり、\n得たデータを元に何かを\n作り上げたりして…";

		} else if (t == 12) {
			s = "それこそ、何かに\n操られてるみたいだったわ。";

		} else if (t == 13) {
			s = "なんか、色々と\n迷惑をかけたみたいですね…";

		} else if (t == 14) {
			s = "いいのよ、にとりは\n大丈夫なの？";

		} else if (t == 15) {
			s = "ええ、ちょっとくらくらしますが…";

		} else if (t == 16) {
			s = "それじゃ、この施設をたたんで\n島から引きあげましょう！";

		} else if (t == 17) {
			s = "なるべく早い方がいいわ！";

		} else if (t == 18) {
			s = "いや…ちょっと待ってください。";
		} else if (t == 19) {
			s = "私がこんなことに\nなってしまった原因…";
		} else if (t == 20) {
			s = "ひとつだけ、心当たりがあるんです。";
		}
		return s;
	}

	@Override
	public void init() {

		getBaseActivity().Ad_stop();
		getBaseActivity().GFad_stop();
		getBaseActivity().ADmanager(2);

		phase = PHASE.WAIT;
		ec = 0;

		window = SPC.getCommonsp("window", getBaseActivity());
		// Bottom-aligns the window on an 800-pixel-tall screen, and the text below is offset from
		// its corner.
		window.setPosition(0, 800 - window.getHeight());

		text_window = getTEXT_L(gd.font_26, 200);
		text_window.setPosition(window.getX() + 16, window.getY() + 18);
		text_window.setColor(0, 0, 0);
		text_window.setText(getString(ec));

		hina = SPC.getsp(fn, "event_hina1", getBaseActivity());
		hina.setPosition(0, 60);

		nitori2 = SPC.getsp(fn, "event_nitori2", getBaseActivity());
		// All three nitori sprites are right-aligned on a 480-pixel-wide screen at the same y, so
		// swapping one for another keeps the character in place.
		nitori2.setPosition(480 - nitori2.getWidth(), 300);

		nitori5 = SPC.getsp(fn, "event_nitori5", getBaseActivity());
		nitori5.setPosition(480 - nitori5.getWidth(), 300);

		nitori3 = SPC.getsp(fn, "event_nitori3", getBaseActivity());
		nitori3.setPosition(480 - nitori3.getWidth(), 300);

		sortChildren();

		setOnSceneTouchListener(this);
		// Registering the handler starts the one-second countdown.
		registerUpdateHandler(waitTimer);
		// Prepares glyphs for every line up front so that later setText calls need no new letters
		// in the font texture.
		int i;
		for (i = 0; i < tmax; i++)
			gd.font_26.prepareLetters(getString(i).toCharArray());

	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		final float tx = pSceneTouchEvent.getX();
		final float ty = pSceneTouchEvent.getY();
		final POS touchpos = new POS(tx, ty);

		Rectangle rect;
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (phase == PHASE.MAIN) {
				ec++;
				if (ec >= tmax) {
					pd.eventNitoriBeat = true;
					SPUtil.getInstance(getBaseActivity()).save_progress(pd);
					phase = PHASE.MOVE;

					// Full-screen rectangle; its alpha goes from 0 to 1 over one second, then a
					// 0.1-second delay runs, and the scene change happens when that delay
					// finishes.
					rect = new Rectangle(0, 0, 480, 800, getBaseActivity()
							.getVertexBufferObjectManager());
					rect.setColor(1.0f, 1.0f, 1.0f);

					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(1.0f, 0.0f, 1.0f),
							new DelayModifier(0.1f,
									new IEntityModifier.IEntityModifierListener() {
										@Override
										public void onModifierStarted(
												final IModifier<IEntity> pModifier,
												final IEntity pItem) {
										}

										@Override
										public void onModifierFinished(
												final IModifier<IEntity> pModifier,
												final IEntity pItem) {
											// Music and the sound pool are released, then textures
											// are reset, then the scene list is cleared before the
											// new scene is appended, so only the ChanceScene
											// remains in it.
											shutMusic();
											getBaseActivity()
													.getResourceUtil()
													.resetAllTexture();
											ChanceScene s = new ChanceScene(
													getBaseActivity());
											getBaseActivity().getSceneArray()
													.clear();
											getBaseActivity().appendScene(s);
											getBaseActivity().getEngine()
													.setScene(s);
										}

									})));
					attachChild(rect);
				} else {
					// A sound effect from the pool plays on every advance that is not the last
					// one.
					msp.play(1);
					text_window.setText(getString(ec));

					// At count 1 hina pops in, scaling from 2.0 down to 1.0 over 0.2 seconds with
					// a bounce; the same entrance is used when a nitori sprite is replaced at
					// counts 3 and 18.
					if (ec == 1) {
						hina.registerEntityModifier(new ScaleModifier(0.2f,
								2.0f, 1.0f, EaseBounceOut.getInstance()));
						attachChild(hina);
					} else if (ec == 3) {
						detachChild(nitori2);
						nitori5.registerEntityModifier(new ScaleModifier(0.2f,
								2.0f, 1.0f, EaseBounceOut.getInstance()));
						attachChild(nitori5);
					} else if (ec == 5) {
						// The other listed counts give a quicker pulse, 1.5 down to 1.0 over 0.1
						// seconds, on whichever character sprite that count names.
						hina.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 6) {
						nitori5.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 10) {
						hina.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 13) {
						nitori5.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 14) {
						hina.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 15) {
						nitori5.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 16) {
						hina.registerEntityModifier(new ScaleModifier(0.1f,
								1.5f, 1.0f));
					} else if (ec == 18) {
						detachChild(nitori5);
						nitori3.registerEntityModifier(new ScaleModifier(0.2f,
								2.0f, 1.0f, EaseBounceOut.getInstance()));
						attachChild(nitori3);
					}
				}
			}

		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
			lastbt = null;
		}
		// Returns false for every touch.
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			// The pool is sized 3 to match the three files loaded into it.
			msp = new MySoundPool(3, pd);
			String[] ss = { "pi.wav", "cancel.wav", "cur.wav" };
			msp.load(getBaseActivity(), ss);

			bgm = MusicFactory.createMusicFromAsset(
					getBaseActivity().getMusicManager(), getBaseActivity(),
					"hf_event.ogg");

		} catch (final Exception e) {
			// On failure the error is only printed, so bgm can stay null; the music methods below
			// check for that.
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
		// Releasing the music manager and the sound pool happens only when bgm was created.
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
