/*
 * A minimal scene frame with no sprites and no sound. After the same 0.6 s WAIT period as the
 * title, it switches to MAIN and registers a repeating handler at about 60 Hz whose callback is
 * empty. Touches only clear lastbt on release, the Back key closes the activity, and
 * prepareSoundAndMusic loads nothing.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class TmpScene extends KeyListenScene implements IOnSceneTouchListener {

	public TimerHandler waitTimer;
	private PlayerData pd;
	private GameData gd;

	private final String resourceFolder = "tmp";
	private Random ra = new Random();

	private enum PHASE {
		WAIT, MAIN
	};

	private PHASE phase;

	public TmpScene(MultiSceneActivity ma) {
		super(ma);

		// Runs once: it sets MAIN and only then starts the repeating 1/60 s handler, so no
		// per-frame work happens during WAIT.
		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				phase = PHASE.MAIN;
				// per-frame update loop (about 60 times a second)
				registerUpdateHandler(new TimerHandler(
						0.016666668f, true, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {

							}
						}));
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
		phase = PHASE.WAIT;

		// gd and pd are copied from the activity here, and the constructor calls init.
		gd = getBaseActivity().gd;
		pd = getBaseActivity().pd;

		sortChildren();
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		new POS(x, y);

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
			// Clearing lastbt on every up or cancel matches the release handling in the other
			// scenes.
			lastbt = null;
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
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
			bgm.stop();
		}
	}

	@Override
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}
	}

}
