/*
 * Builds and runs the title screen: a background, a start button, a logo button, the version text
 * drawn twice to give it an outline, and an update-notes button that opens a popup. The phase
 * field decides how touches are handled. It stays WAIT until the 0.6 s timer switches it to MAIN.
 * In MAIN, touch-downs go to the three buttons; in UPDATE, any touch-down closes the notes; MOVE
 * is set once the fade to the next scene has begun. A button action runs on touch-up or cancel,
 * when checkRelease matches it against lastbt.
 */
package isy.hina.factory.mld;

import android.content.Intent;
import android.net.Uri;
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
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class TitleScene extends KeyListenScene implements IOnSceneTouchListener {

	/**
	 * Fires after 0.6 s and moves phase from WAIT to MAIN, so touch-downs in the first moments of
	 * the scene reach no button.
	 */
	public TimerHandler waitTimer;

	private BTsprite bt_start;
	private BTsprite bt_isy;
	private BTsprite bt_update;

	private Sprite sp_title;

	private Sprite frame_update;

	private Text text_update;
	private Text text_version;
	private Text text_versionb;

	private MySoundPool soundPool;

	/**
	 * Asset subfolder for every title sprite except the update frame, which is loaded from
	 * "detail".
	 */
	private final String resourceFolder = "title";
	private Random ra = new Random();

	/**
	 * WAIT ignores touch-downs, MAIN sends them to the buttons, UPDATE means the notes popup is
	 * open, and MOVE marks that the start transition is running.
	 */
	private enum PHASE {
		WAIT, MAIN, MOVE, UPDATE
	};

	private PHASE phase;

	public TitleScene(MultiSceneActivity ma) {
		super(ma);

		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				phase = PHASE.MAIN;
			}

		});

		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent pKeyEvent) {
		if (pKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				getBaseActivity().finish();
			}
		}
		return false;
	}

	@Override
	public void init() {

		setBackground(new SpriteBackground(SPC.getsp(resourceFolder,
				"titleback", getBaseActivity())));

		// Each rebuild starts in WAIT again, until waitTimer fires.
		phase = PHASE.WAIT;

		bt_start = SPC.getbtsp(resourceFolder, "bt_tstart",
				getBaseActivity());
		bt_start.setPosition(240.0f - bt_start.getWidth() / 2.0f, 500.0f);
		attachChild(bt_start);

		bt_isy = SPC.getbtsp(resourceFolder, "isyrogo",
				getBaseActivity());
		bt_isy.setPosition(380.0f, 700.0f);
		attachChild(bt_isy);

		sp_title = SPC.getsp(resourceFolder, "titlerogo",
				getBaseActivity());
		sp_title.setPosition(240.0f - sp_title.getWidth() / 2.0f, 5.0f);
		attachChild(sp_title);

		// The black copy sits at (11,710) and the green copy at (10,711), so the green text is
		// drawn one pixel left of and below its shadow.
		text_versionb = getTEXT_L(gd.font_30, 20);
		text_versionb.setColor(0.0f, 0.0f, 0.0f);
		text_versionb.setPosition(11, 710);
		text_versionb.setText("Ver:"
				+ GetVersionClass.getVersionName(getBaseActivity()));
		attachChild(text_versionb);

		text_version = getTEXT_L(gd.font_30, 20);
		text_version.setColor(0.0f, 1.0f, 0.0f);
		text_version.setPosition(10, text_versionb.getY() + 1);
		text_version.setText("Ver:"
				+ GetVersionClass.getVersionName(getBaseActivity()));
		attachChild(text_version);

		bt_update = SPC.getbtsp(resourceFolder, "bt_update",
				getBaseActivity());
		bt_update.setPosition(10, 740);
		attachChild(bt_update);

		// The frame and its text are created here but attached only when the update button is
		// released.
		frame_update = SPC.getsp("detail", "frame_hinaDetail",
				getBaseActivity());
		frame_update.setPosition(240.0f - frame_update.getWidth() / 2.0f, 30.0f);

		text_update = getTEXT_L(gd.font_22, 200);

		sortChildren();
		// The listener and the timer are registered only after every sprite exists, because touch
		// handling dereferences them.
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
		playBGM(true);

	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final POS p = new POS(x, y);

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (phase == PHASE.MAIN) {
				bt_start.checkTouch(p, this);
				bt_isy.checkTouch(p, this);
				bt_update.checkTouch(p, this);
			} else if (phase == PHASE.UPDATE) {
				soundPool.play(2);
				phase = PHASE.MAIN;
				detachChild(frame_update);
				detachChild(text_update);
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {

			// The buttons are checked in the order start, logo, update, and only the first
			// matching release acts.
			if (bt_start.checkRelease(p, lastbt)) {
				soundPool.play(1);
				pd.decentEnd = false;
				fadeoutMusic(1.0f);
				phase = PHASE.MOVE;

				// A full-screen 480x800 black rectangle fades from alpha 0 to 1 over 1 s. After a
				// further 0.1 s the listener saves the data, releases the music and all textures,
				// and replaces the whole scene stack with the next scene.
				Rectangle r = new Rectangle(0.0f, 0.0f, 480.0f, 800.0f,
						getBaseActivity().getVertexBufferObjectManager());
				r.setColor(0.0f, 0.0f, 0.0f);
				r.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(1.0f, 0.0f, 1.0f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								SPUtil.getInstance(getBaseActivity())
										.save_all(pd, gd);
								shutMusic();
								getBaseActivity().getResourceUtil()
										.resetAllTexture();
								KeyListenScene nScene;
								// When pd.prog_op is 0, play continues with name entry; any other
								// value goes to the quest scene.
								if (pd.prog_op == 0) {
									nScene = new NameEntryScene(
											getBaseActivity());
								} else {
									nScene = new QuestScene(getBaseActivity());
								}
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(nScene);
								getBaseActivity().getEngine().setScene(nScene);
							}

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
							}
						})));
				attachChild(r);

			} else if (bt_isy.checkRelease(p, lastbt)) {
				soundPool.play(1);
				// ACTION_VIEW hands the URI to whatever app handles it, usually a browser.
				Uri uri = Uri.parse("http://blog.example/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getBaseActivity().startActivity(intent);

			} else if (bt_update.checkRelease(p, lastbt)) {
				soundPool.play(1);
				phase = PHASE.UPDATE;
				attachChild(frame_update);
				attachChild(text_update);
				text_update
						.setText("ver1.6\nゲームアップデート及びバグ修正\n内容はブログ記事にて\n\nver1.61\nダメージが異常になることが\nあったバグ修正\nバランス調整\n\nver1.62\nスキルバグ修正\nステータスキャップ低減\nSDカードへの移行を可能に\n\nver1.7\nゲームアップデート及びスキル調整\n内容はブログ記事にて\n\nver2.0\n最終メインゲームアップデート\nゲームを最後までプレイできます。\n内容はブログ記事にて");
				text_update.setPosition(20, 40);
			}
			// Cleared after every up or cancel, so a later release can't complete a press from an
			// earlier touch.
			lastbt = null;
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			// Loads two sounds; this scene plays id 1 for button releases and id 2 for closing the
			// notes. If anything throws, the trace is printed and bgm may stay null, and then the
			// music methods below do nothing.
			soundPool = new MySoundPool(2, pd);
			String soundFileNames[] = { "pi.wav", "cancel.wav" };

			soundPool.load(getBaseActivity(), soundFileNames);
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "title.ogg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restartMusic() {
		if (bgm != null) {
			bgm.play();
		}
	}

	@Override
	public void shutMusic() {
		if (bgm != null) {
			getBaseActivity().getMusicManager().releaseAll();
			soundPool.release();
		}
	}

	@Override
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}
	}

}
