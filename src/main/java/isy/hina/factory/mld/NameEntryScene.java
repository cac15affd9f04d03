/*
 * Runs the player name screen. init draws a backdrop of spinning tinted squares and a prompt
 * window, and a 0.6 s timer moves the phase from WAIT to INFO so the entry button can be pressed.
 * Pressing it opens a text dialog on the UI thread; its result is trimmed and handed back to the
 * update thread, which shows the name with yes and retry buttons. Yes stores the name, saves all
 * data and replaces the scene list with the opening scene, while retry reopens the dialog. Back
 * finishes the activity.
 */
package isy.hina.factory.mld;

import android.content.DialogInterface;
import android.opengl.GLES20;
import android.view.KeyEvent;

import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

public class NameEntryScene extends KeyListenScene implements IOnSceneTouchListener{
	private final String fn="nameentry";
	private MySoundPool msp;
	private String tmpName;
	private Random ra=new Random();

	private BTsprite bt_nameEntry;
	private BTsprite bt_yes;
	private BTsprite bt_retry;

	/**
	 * The phase decides which buttons a touch-down can arm; WAIT, ENTRY and MOVE arm none, so
	 * touches do nothing before the timer, while the dialog is up or while the scene is leaving.
	 */
	private enum PHASE{WAIT,MAIN,INFO,ENTRY,CHECK,MOVE};
	private PHASE phase;

	private Sprite window;
	private Text text;

	public NameEntryScene(MultiSceneActivity ma){
		super(ma);
		init();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getAction()==KeyEvent.ACTION_DOWN)
			if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
				// Back closes the activity in any phase; the method still returns false.
				this.getBaseActivity().finish();
			}
		return false;
	}
	@Override
	public void init(){
		this.setBackground(new Background(0.2f, 0, 0));
		Rectangle r[]=new Rectangle[6];
		for(int i=0;i<r.length;i++){
			// Side of 200 to 499 px; x is a random centre minus half the side, and rows sit 120 px
			// apart, covering y=0 to 600.
			int siz=ra.nextInt(300)+200;
			r[i]=new Rectangle(ra.nextInt(480)-siz/2, i*120, siz, siz,getBaseActivity().getVertexBufferObjectManager());
			// Additive blending makes overlapping squares brighten each other over the dark red
			// background.
			r[i].setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
			float co=0.1f*(ra.nextInt(3)+3);
			// Green and blue are 0.3 to 0.5 and red 0.7 to 0.9, giving reddish tints.
			float red=0.1f*(ra.nextInt(3)+7);
			r[i].setColor(red, co, co);
			r[i].setRotation(ra.nextInt(360));
			int dire=ra.nextBoolean()?360:-360;
			// One full turn every 7 to 10 s, clockwise or counter-clockwise at random, looped.
			r[i].registerEntityModifier(new LoopEntityModifier(new RotationByModifier(ra.nextInt(4)+7,dire)));
			this.attachChild(r[i]);
		}
		phase=PHASE.WAIT;

		window=SPC.getCommonsp("window", getBaseActivity());
		window.setPosition(0, 160);
		this.attachChild(window);

		text=this.getTEXT_C(gd.font_26, 200);
		text.setColor(0, 0, 0);
		this.attachChild(text);
		text.setText("プレイヤー名を入力してください\n(最大8文字まで)");
		text.setPosition(240-text.getWidth()/2, window.getY()+30);

		bt_nameEntry=SPC.getbtsp(fn, "bt_nameEntry", getBaseActivity());
		bt_nameEntry.setPosition(240-bt_nameEntry.getWidth()/2, 420);
		this.attachChild(bt_nameEntry);

		// The yes and retry buttons are created now but attached only in setCheck.
		bt_yes=SPC.getCommonbtsp("bt_yes", getBaseActivity());
		bt_yes.setPosition(20, 420);
		bt_retry=SPC.getbtsp(fn, "bt_nameretry", getBaseActivity());
		bt_retry.setPosition(460-bt_retry.getWidth(), 420);

		this.sortChildren();

		this.setOnSceneTouchListener(this);
		
		// waitTimer is a field initializer, which runs before this constructor calls init, so it
		// exists here.
		this.registerUpdateHandler(waitTimer);

		this.playBGM(true);
	}
	public void InputString(){
		getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                StringInputDialogBuilder sib=new StringInputDialogBuilder
            		(getBaseActivity(), R.string.user_regist_title_nameEntry,
            			R.string.user_regist_detail_nameEntry, R.string.user_regist_error,
            			R.drawable.ic_launcher, new Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							// An empty entry gets the default name I, the same one a cancel gives.
							if(pCallbackValue.length()!=0)tmpName=pCallbackValue;
							else tmpName="I";
							tmpName=tmpName.replaceAll("\n", "");
							// Keeps at most 8 characters: "abcdefghij" becomes "abcdefgh".
							if(tmpName.length()>=8)tmpName=tmpName.substring(0, 8);
							// The scene itself changes on the engine's update thread.
							getBaseActivity().runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									setCheck();
								}});
						}}, new DialogInterface.OnCancelListener() {
    						@Override
    						public void onCancel(DialogInterface dialog) {
    							// Cancelling still reaches the confirm step, with the default
    							// name.
    							tmpName="I";
    							getBaseActivity().runOnUpdateThread(new Runnable() {
    								@Override
    								public void run() {
    									setCheck();
    								}});
    						}});
                sib.create().show();
            }
        });
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent ev) {
		float x=ev.getX();
		float y=ev.getY();
		POS tp=new POS(x, y);
		if(ev.getAction()==TouchEvent.ACTION_DOWN){
			// Only INFO arms the entry button and only CHECK arms yes and retry.
			if(phase==PHASE.INFO)bt_nameEntry.checkTouch(tp, this);
			else if(phase==PHASE.CHECK){
				bt_yes.checkTouch(tp, this);
				bt_retry.checkTouch(tp, this);
			}
		}
		else if(ev.getAction()==TouchEvent.ACTION_UP||ev.getAction()==TouchEvent.ACTION_CANCEL){
			// Each button's release is tested against lastbt, which is cleared after every up or
			// cancel so a later release starts with nothing armed.
			if(bt_nameEntry.checkRelease(tp, lastbt)){
				// Sound 1 is pi.wav, the first file loaded in prepareSoundAndMusic.
				msp.play(1);
				phase=PHASE.ENTRY;
				this.InputString();
			}

			if(bt_yes.checkRelease(tp, lastbt)){
				msp.play(1);
				pd.name=tmpName;
				// prog_op is set before the delayed save_all runs, so the saved data carries it.
				pd.prog_op=1;
				this.fadeoutMusic(1f);

				phase=PHASE.MOVE;
				// White cover fades in over 1 s, matching the music fade; 0.1 s later the data is
				// saved and the opening scene replaces all scenes.
				Rectangle re=new Rectangle(0, 0, 480, 800,getBaseActivity().getVertexBufferObjectManager());
				re.setColor(1, 1, 1);
				re.registerEntityModifier(new SequenceEntityModifier
					(new AlphaModifier(1f, 0f, 1f),
					new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene ks=new OpeningScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(ks);
							getBaseActivity().getEngine().setScene(ks);
						}})));
				attachChild(re);
			}
			if(bt_retry.checkRelease(tp, lastbt)){
				// Sound 2 is cancel.wav, the second file loaded.
				msp.play(2);
				phase=PHASE.ENTRY;
				InputString();
				// Removes yes and retry and restores the prompt; setCheck attaches them again when
				// the next name arrives.
				detachChild(bt_yes);
				detachChild(bt_retry);
				text.setText("プレイヤー名を入力してください\n(最大8文字まで)");
				text.setPosition(240-text.getWidth()/2, window.getY()+30);
			}

			lastbt=null;
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic(){
		try {
			// Two effects; an exception leaves bgm null, which each music method checks before
			// use.
			msp=new MySoundPool(2,pd);
			final String[] str={"pi.wav","cancel.wav"};
			msp.load(getBaseActivity(), str);
			bgm=MusicFactory.createMusicFromAsset
				(getBaseActivity().getMusicManager(),getBaseActivity(),"nameentry.ogg");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void restartMusic(){
		if(bgm!=null)bgm.play();
	}
	/**
	 * Registered in init; with no auto-reset it fires once, 0.6 s later, making the entry button
	 * pressable.
	 */
	public TimerHandler waitTimer=new TimerHandler(0.6f,new ITimerCallback(){
		@Override
		public void onTimePassed(TimerHandler pTimerHandler){
			phase=PHASE.INFO;
		}});
	/**
	 * Runs on the update thread after each dialog result; it swaps the entry button for yes and
	 * retry and shows the chosen name for confirmation.
	 */
	public void setCheck(){
		phase=PHASE.CHECK;
		text.setText("「"+tmpName+"」で\nよろしいですか？");
		text.setPosition(240-text.getWidth()/2, window.getY()+30);
		detachChild(bt_nameEntry);
		attachChild(bt_yes);
		attachChild(bt_retry);
	}
	@Override
	public void shutMusic(){
		// The music manager and the sound pool are released only when bgm was loaded.
		if(bgm!=null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}
	@Override
	public void stopMusic(){
		if(bgm!=null){
			bgm.pause();
		}
	}
}
