/*
 * Base class for the game's scenes. It keeps the owning activity, the shared GameData and
 * PlayerData taken from it, an optional bgm, and the lastbt marker used by button press and
 * release checks. Subclasses supply init, key handling and the music hooks. It also offers Text
 * factories, placement helpers based on the camera size, and bgm playback and fade-out.
 */
package isy.hina.factory.mld;

import android.util.Log;
import android.view.KeyEvent;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

public abstract class KeyListenScene extends Scene {
	private MultiSceneActivity baseActivity;

	public GameData gd;
	public PlayerData pd;
	public Music bgm;

	/**
	 * Button that took the last press; subclasses clear it on release or cancel.
	 */
	public Sprite lastbt;

	public void LOGd(String text){
		Log.d("ae", text);
	}

	public boolean canTouch;

	/**
	 * Centres me horizontally on standard; for example standard x=100, width 200 and me width 50
	 * give me x=175.
	 */
	public void adjustCenter_X(RectangularShape standard, RectangularShape me){
		me.setX((standard.getX() + standard.getWidth() / 2) - me.getWidth() / 2f);
	}

	public void adjustCenter_Y(RectangularShape standard, RectangularShape me){
		me.setY((standard.getY() + standard.getHeight() / 2) - me.getHeight() / 2f);

	}

	public abstract void prepareSoundAndMusic();

	public abstract void shutMusic();

	public abstract void restartMusic();

	public abstract void stopMusic();

	/**
	 * Binding touch areas on press makes later move and up events go to the area that was pressed.
	 */
	public KeyListenScene(MultiSceneActivity ma){
		super();
		setTouchAreaBindingOnActionDownEnabled(true);
		this.baseActivity = ma;
		gd = ma.gd;
		pd = ma.pd;
		// The hook runs here, after gd and pd are set but before any subclass field is
		// initialised.
		prepareSoundAndMusic();

		lastbt = null;
		canTouch = true;

	}

	/**
	 * size is the Text's character capacity, fixed when it is created; these factories differ only
	 * in alignment and wrapping.
	 */
	public Text getTEXT_C(Font f,int size){
		return new Text(0,0, f,"", size,new TextOptions(AutoWrap.NONE,0,HorizontalAlign.CENTER),getBaseActivity().getVertexBufferObjectManager());
	}

	public Text getTEXT_R(Font f,int size){
		return new Text(0,0, f,"", size,new TextOptions(AutoWrap.NONE,0,HorizontalAlign.RIGHT),getBaseActivity().getVertexBufferObjectManager());
	}

	public Text getTEXT_L(Font f,int size){
		return new Text(0,0, f,"", size,new TextOptions(AutoWrap.NONE,0,HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
	}

	/**
	 * Wraps letter by letter once a line reaches wrapsize in width.
	 */
	public Text getTEXT_L(Font f,int size,int wrapsize){
		return new Text(0,0, f,"", size,new TextOptions(AutoWrap.LETTERS,wrapsize,HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
	}

	public abstract void init();

	public MultiSceneActivity getBaseActivity(){
		return baseActivity;
	}

	public abstract boolean dispatchKeyEvent(KeyEvent pKeyEvent);

	/**
	 * For a 480-wide camera, a 100-wide sprite ends up at x=190.
	 */
	public Sprite placeToCenterX(Sprite sp,float y){
		sp.setPosition(getBaseActivity().getEngine().getCamera().getWidth() / 2 - sp.getWidth() / 2f,y);
		return sp;
	}
	public Sprite placeToCenterY(Sprite sp,float x){
		sp.setPosition(x,getBaseActivity().getEngine().getCamera().getHeight() / 2 - sp.getHeight() / 2f);
		return sp;
	}
	public Sprite placeToCenter(Sprite sp){

		sp.setPosition(getBaseActivity().getEngine().getCamera().getWidth() / 2 - sp.getWidth() / 2f,
				getBaseActivity().getEngine().getCamera().getHeight() / 2 - sp.getHeight() / 2f);
		return sp;
	}

	/**
	 * Positions the sprite so that (x, y) is its centre.
	 */
	public Sprite placeSet_Center(Sprite sp,float x,float y){
		sp.setPosition(x - sp.getWidth() / 2f,y - sp.getHeight() / 2f);
		return sp;
	}

	/**
	 * bgm must already be set; the volume comes from the player's bgm setting.
	 */
	public void playBGM(boolean loop){
		bgm.setLooping(loop);
		bgm.setVolume(pd.vol_bgm);
		bgm.play();
	}

	// speed: volume decrease per second, applied every 1/60 s
	public void fadeoutMusic(float speed){
		// For example speed 0.6 gives 0.01 per tick, so a full-volume track fades in about 100
		// ticks, roughly 1.7 s.
		float adv = speed / 60;
		// The timer removes itself once the music has stopped.
		this.registerUpdateHandler(new TimerHandler(1/60f, true, new ITimerCallback()
		{
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler)
			{
				bgm.setVolume(bgm.getVolume() - adv);
				// Stops only once the volume drops below zero, so reaching exactly zero needs one
				// more tick.
				if(bgm.getVolume() < 0){

					bgm.stop();
					unregisterUpdateHandler(pTimerHandler);
				}
			}
		}));
	}

}
