/*
 * A scene that hides the icon ads, enters WAIT, and registers a 0.6 s one-shot timer that then
 * registers a 60 Hz repeating handler with an empty body. Back finishes the activity. Touch only
 * clears lastbt on release or cancel. The music methods act only when bgm is non-null.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class MainScene extends KeyListenScene implements IOnSceneTouchListener
{
	private static enum PHASE{WAIT,MAIN};

	private PHASE phase;
	private final String resourceFolder = "main";
	private MenuUIclass menuUi;
	private Music bgm;

    /**
     * Fires once after 0.6 s and then registers a repeating 1/60 s handler.
     */
    public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback(){
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			registerUpdateHandler(new TimerHandler(1f/60f,true,new ITimerCallback(){
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
				};
			}));
		}
	});

	public MainScene(MultiSceneActivity baseactivity)
	{
		super(baseactivity);
		// Field initializers have run by now, so waitTimer is non-null when init registers it.
		init();
	}

	@Override
	public void init()
	{
		getBaseActivity().Ad_stop();

		phase = PHASE.WAIT;
		sortChildren();
		setOnSceneTouchListener(this);
		
		registerUpdateHandler(waitTimer);

	}

	@Override
	public void prepareSoundAndMusic() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	  // Back finishes the activity, and false is returned for every event.
	  if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
		//App Finish.
		getBaseActivity().finish();
	  }
	  return false;
	}
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, TouchEvent pTouchEvent)
	{
	  final float scrx = pTouchEvent.getX();
	  final float scry = pTouchEvent.getY();
	  final POS scrp = new POS(scrx, scry);

	  if (pTouchEvent.getAction() == TouchEvent.ACTION_UP
		|| pTouchEvent.getAction() == TouchEvent.ACTION_CANCEL)
	  {
		// lastbt is reset when a touch ends or is cancelled.
		lastbt = null;
	  }

	  return false;
	}

	@Override
	public void shutMusic() {
		// After release bgm still holds the released object, so later calls still see it non-null.
		if(bgm!=null){
			bgm.stop();
			bgm.release();
		}
	}

	@Override
	public void stopMusic() {
		if(bgm!=null){
			bgm.pause();
		}
	}

	@Override
	public void restartMusic() {
		if(bgm!=null){
			bgm.play();
		}
	}

}
