/*
 * Shows a number on screen and, after a short start delay, lets a tap open a text-entry dialog
 * whose result replaces that number. The phase field gates taps. WAIT lasts until waitTimer fires,
 * MAIN accepts a tap, and INPUT blocks further taps while the dialog is open. Both the confirm and
 * the cancel callback return the scene to MAIN on the engine's update thread. The Back key
 * finishes the activity.
 */
package isy.hina.factory.mld;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.call.Callback;

public class InputTestScene extends KeyListenScene implements IOnSceneTouchListener {

	private final String fn = "tmp";


	public TimerHandler waitTimer;

	/**
	 * Read on the engine thread by touch handling and written by the timer and dialog callbacks,
	 * always through the update thread.
	 */
	private PHASE phase;

	private enum PHASE{
		WAIT,MAIN,INPUT
	}

	private Text text;

	private Random ra = new Random();

	/**
	 * Last accepted value; it stays 0 at start and becomes 0 again after input that does not
	 * parse.
	 */
	int num = 0;

	public InputTestScene(MultiSceneActivity ma) {
		super(ma);

		// One-shot 0.6 s timer, built before init() because init() registers it; taps before it
		// fires are ignored since phase is still WAIT.
		waitTimer = new TimerHandler(0.6f,new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				phase = PHASE.MAIN;

				registerUpdateHandler(new TimerHandler(1 / 60f,true,new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
					}
				}));
			}
		});

		init();
	}

	@Override
	public void init() {

		// Starting in WAIT means nothing reacts to touch until waitTimer switches to MAIN.
		phase = PHASE.WAIT;


		// 20 is the character capacity of this Text, enough for any int with its sign.
		text = getTEXT_C(gd.font_24,20);
		text.setText("0");
		text.setColor(1f, 1f, 1f);
		text.setPosition(20, 100);
		this.attachChild(text);

		this.sortChildren();

		this.setOnSceneTouchListener(this);

		this.registerUpdateHandler(waitTimer);

	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, org.andengine.input.touch.TouchEvent pSceneTouchEvent) {

		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		POS pos = new POS(x, y);

		// Only a press in MAIN opens the dialog, and phase moves to INPUT first so repeated taps
		// cannot open a second dialog.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if(phase == PHASE.MAIN){
				phase = PHASE.INPUT;
				InputString();


			}
		}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL){
			// Clears the shared pressed-button marker from KeyListenScene when the finger lifts or
			// the gesture is cancelled.
			lastbt = null;
		}
		return false;
	}

	public void InputString(){
		// The dialog is an Android view, so it is built and shown on the UI thread, not the engine
		// thread that delivers touches.
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new OriginalSIBD(getBaseActivity(), R.string.user_regist_title_nameEntry, R.string.user_regist_detail_nameEntry, R.string.user_regist_error,R.drawable.ic_launcher,new Callback<String>() {
					@Override
					public void onCallback(final String pCallbackValue) {
						// The scene itself changes on the engine's update thread.
						getBaseActivity().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								phase = PHASE.MAIN;
								// For example "42" gives 42, while "", "abc" or "4.5" throw
								// NumberFormatException and the catch shows 0 instead.
								try {
									num = Integer.parseInt(pCallbackValue);
									text.setText(""+num);
								} catch (Exception e) {
									num = 0;
									text.setText(""+num);
								}
							}
						});
					}
				},new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getBaseActivity().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								// Cancelling only reopens input; num and the shown text keep their
								// previous values.
								phase = PHASE.MAIN;
							}
						});
					}
				}).create().show();
			}
		});
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////The other stuff

	@Override
	public void shutMusic(){
		// prepareSoundAndMusic leaves bgm unset here, so this and the other music hooks do nothing
		// unless bgm is assigned elsewhere.
		if(bgm != null){
			bgm.stop();
		}
	}

	@Override
	public void restartMusic(){
		if(bgm != null){
			bgm.play();
		}
	}

	@Override
	public void stopMusic(){
		if(bgm != null){
			bgm.pause();
		}
	}

	/**
	 * Called from the KeyListenScene constructor, before this class's field initialisers and
	 * constructor body run, so code added here cannot use waitTimer, text or ra.
	 */
	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent pKeyEvent) {

		// Reacts on key press, not release, and returns false in every case.
		if(pKeyEvent.getAction() == KeyEvent.ACTION_DOWN){
			if(pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
				this.getBaseActivity().finish();
			}
		}

		return false;
	}

}
