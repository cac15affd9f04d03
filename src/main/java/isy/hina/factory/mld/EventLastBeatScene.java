/*
 * Plays a scripted dialogue scene. After a one-second wait it shows the first backdrop, the
 * characters and a text window. While the phase is MAIN and input is allowed, each tap advances a
 * step counter, shows the matching line from getString and pulses the sprite of the speaker. At
 * step 15 it blocks taps while a white overlay fades in, swaps the backdrop and sprites, and fades
 * back out. Once the counter reaches tmax it saves a progress flag, fades to white and replaces
 * the scene stack with an ending scene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.util.ArrayList;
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
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

public class EventLastBeatScene extends KeyListenScene implements IOnSceneTouchListener{
	
	/**
	 * Folder passed to SPC.getsp for the character sprites; the two backdrops are loaded from the
	 * "battle" folder instead.
	 */
	private final String fileFolder="event";
	/**
	 * Taps are handled only in MAIN; WAIT lasts until waitTimer fires, and MOVE is set after the
	 * last line so later taps do nothing.
	 */
	private PHASE phase;
	private Sprite nitori0, nitori3, nitori4,
	hina1, hina2, clonehina,
	back0, back1,
	window;
	/**
	 * Entities queued here, such as the white overlay after its fade-out, are detached and the
	 * list cleared at the end of the next onManagedUpdate.
	 */
	private ArrayList<IEntity> delsp;
	private Text text_window;
	/**
	 * Index of the dialogue line on screen; it starts at 0 in init and is raised by taps and once
	 * by the step-15 fade callback.
	 */
	private int step;
	/**
	 * Count of dialogue lines: getString answers 0 to 30, so steps 0..30 show text and reaching 31
	 * ends the scene; init also prepares glyphs for exactly these indices.
	 */
	private final int tmax=31;
	/**
	 * Overlay at z-index 20, above the window (10) and its text (11), so it covers everything
	 * during the transition; it starts fully transparent.
	 */
	private Rectangle white;
	/**
	 * Gates tap handling; false while the step-15 transition runs, so taps cannot move step on
	 * during the fade.
	 */
	private boolean can;
	private MySoundPool soundPool;
	private Random random=new Random();

	private enum PHASE{WAIT,MAIN,MOVE};

	public TimerHandler waitTimer;
	/**
	 * The timer is built before init() runs because init registers waitTimer with the scene; the
	 * reverse order would register a null handler.
	 */
	public EventLastBeatScene(MultiSceneActivity ac) {
		super(ac);
		// After a short wait, show the first scene and start the BGM
		waitTimer=new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				phase=PHASE.MAIN;
				EventLastBeatScene.this.attachChild(back0);
				EventLastBeatScene.this.attachChild(window);
				EventLastBeatScene.this.attachChild(text_window);
				EventLastBeatScene.this.attachChild(clonehina);
				EventLastBeatScene.this.attachChild(hina1);
				EventLastBeatScene.this.attachChild(nitori3);
				// Sorting is needed after attaching so the z-indices set in init decide the draw
				// order, keeping the window and text above the sprites.
				EventLastBeatScene.this.sortChildren();
				EventLastBeatScene.this.playBGM(true);
			}
		});
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {
		switch(keyevent.getAction()){
			case KeyEvent.ACTION_DOWN:
				switch(keyevent.getKeyCode()){
					case KeyEvent.KEYCODE_BACK:break;
					case KeyEvent.KEYCODE_MENU:break;
				}
				break;
			case KeyEvent.ACTION_UP:break;
		}
		return false;
	}

	public String getString(int number){
		String result="";
		if(number==0){

				result ="…";

		}else if(number==1){

				result ="…負けたのね、私。";

		}else if(number==2){

				result ="私はこれから…\nどうなるのかしら。";

		}else if(number==3){

				result ="…申し訳ないけど、\n他のクローンたちと同様に…";

		}else if(number==4){

				result ="消去処分をさせてもらうよ。";

		}else if(number==5){

				result ="に"+"と"+"り"+"！";

		}else if(number==6){

				result ="…私には、生み出してしまった\n命を保障したり、解放したり\nなんてことはできない。";

		}else if(number==7){

				result ="だから、責任を持って\n全てのクローンを破棄するよ。";

		}else if(number==8){

				result ="それが私にできる\n最後の仕事だと思ってる。";

		}else if(number==9){

				result ="…君みたいなクローンに襲われても\n今際の呪詛を聞き続けても。";

		}else if(number==10){

				result ="…そう。\nそれなら、よかったわ。";

		}else if(number==11){

				result ="あなたがしたことの意味を\n十二分に噛みしめながら…";

		}else if(number==12){

				result ="…最後まで、後始末をなさいな。";

		}else if(number==13){

				result ="…うん。";

		}else if(number==14){

				result ="最後に…一つだけ。\n約束してもらえるかしら…？";

		}else if(number==15){



				// Step 15 shows nothing because the white overlay covers the screen, and the fade
				// callback moves straight on to 16.
				result ="";

		}else if(number==16){

				result ="…それじゃ、帰りましょ！";

		}else if(number==17){

				result ="本土への船は\nもうすぐ来るのよね？";

		}else if(number==18){

				result ="ええ、あと一時間ほどで。";

		}else if(number==19){

				result ="…厄神様と\n"+pd.name+"は、\n先に帰っててください。";

		}else if(number==20){

				result ="え？にとりはどうするのよ。";

		}else if(number==21){

				result ="まだ、やることがありますから。";

		}else if(number==22){

				result ="この島に残っている\nクローン全てを片付けるまでは\n帰れませんよ。";

		}else if(number==23){

				result ="あいつと、約束しましたから。\n生みの親として、今回の騒動の\n首謀者として…";

		}else if(number==24){

				result ="島を最初の状態に戻すまで、\n島から出ずに頑張るって。";

		}else if(number==25){

				result ="…そう。";

		}else if(number==26){

				result ="じゃ、にとりだけ残して\n帰るわけにはいかないわね。";

		}else if(number==27){

				result ="何が出来るって\nことでもないけど…\n私も手伝うわ！";

		}else if(number==28){

				result ="…ありがとうございます。";

		}else if(number==29){

				result =pd.name+"…\n"+
				"君は…"+"\n" +
				"無理強いするつもりはないけど。";

		}else if(number==30){

				result ="…手伝ってくれるかい？";

		}

		return result;
	}

	@Override
	public void init() {
		this.getBaseActivity().Ad_stop();
		this.getBaseActivity().GFad_stop();
		this.getBaseActivity().ADmanager(2);

		// Starts in WAIT so taps before the timer fires are ignored, with input already allowed
		// for when MAIN begins.
		phase=PHASE.WAIT;
		can=true;

		back0 = SPC.getsp("battle","bb_misaki", this.getBaseActivity());
		back0.setZIndex(0);
		back1 = SPC.getsp("battle","bb_kaigan", this.getBaseActivity());
		back1.setZIndex(0);

		step=0;
		window = SPC.getCommonsp("window", this.getBaseActivity());
		// Anchors the window to the bottom of the 800-pixel-high screen; for example, a 200-pixel
		// window sits at y=600, and the text is offset 16 and 18 pixels inside it.
		window.setPosition(0, 800-window.getHeight());
		window.setZIndex(10);
		
		text_window = this.getTEXT_L(gd.font_26, 200);
		text_window.setPosition(window.getX()+16, window.getY()+18);
		text_window.setColor(0, 0, 0);
		text_window.setText(getString(step));
		text_window.setZIndex(11);
		
		clonehina = SPC.getsp(fileFolder,"event_clonehina2", this.getBaseActivity());
		clonehina.setPosition(0, 0);
		clonehina.setZIndex(5);
		
		hina1 = SPC.getsp(fileFolder,"event_hina1", this.getBaseActivity());
		hina1.setPosition(0, 400);
		hina1.setZIndex(5);
		hina2 = SPC.getsp(fileFolder,"event_hina2", this.getBaseActivity());
		hina2.setPosition(0, 300);
		hina2.setZIndex(5);
		
		nitori3 = SPC.getsp(fileFolder,"event_nitori3", this.getBaseActivity());
		// Right-aligns the sprite against the 480-pixel screen width.
		nitori3.setPosition(480-nitori3.getWidth(), 400);
		nitori3.setZIndex(5);
		nitori4 = SPC.getsp(fileFolder,"event_nitori4", this.getBaseActivity());
		nitori4.setPosition(480-nitori4.getWidth(), 300);
		nitori4.setZIndex(5);

		nitori0 = SPC.getsp(fileFolder,"event_nitori0", this.getBaseActivity());
		nitori0.setPosition(480-nitori0.getWidth(), 300);
		nitori0.setZIndex(5);

		white= new Rectangle(0, 0, 480, 800, this.getBaseActivity().getVertexBufferObjectManager());
		white.setColor(1, 1, 1);
		white.setAlpha(0);
		white.setZIndex(20);
		
		this.sortChildren();
		setOnSceneTouchListener(this);
		// Registering the handler starts the one-second WAIT countdown.
		registerUpdateHandler(waitTimer);

		// Prepares the glyphs of every line up front, so later setText calls only use letters
		// already in the font.
		for(int i=0;i<tmax;i++){gd.font_26.prepareLetters((getString(i)).toCharArray());}
		delsp= new ArrayList<IEntity>();
	}
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// This runs after super, so entities queued by modifier callbacks during this update are
		// not removed while super is still walking the children.
		for(IEntity sp:delsp){detachChild(sp);} delsp.clear();
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x=pSceneTouchEvent.getX();
		final float y=pSceneTouchEvent.getY();
		POS pos=new POS(x, y);
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				if(can){
					step++;
					// With tmax 31, the tap that lifts step from 30 to 31 takes this branch
					// instead of showing a line.
					if(step>=tmax){
						// The flag is saved before the fade starts, so progress is stored even if
						// the ending scene never loads.
						pd.eventLastBeat=true;
						SPUtil.getInstance(this.getBaseActivity()).save_progress(pd);
						phase=PHASE.MOVE;
						
						Rectangle rect=new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(1, 1, 1);
						// Fades the rectangle to opaque white over 2 s, then a 0.1 s delay whose
						// finish stops the music, resets textures, clears the scene list and shows
						// the ending scene.
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(2,0,1),
								new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener() {
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
									}
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										EventLastBeatScene.this.shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										EndingScene endingScene=new EndingScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(endingScene);
										getBaseActivity().getEngine().setScene(endingScene);
									}
								})));
						this.attachChild(rect);
						
					}else{
						soundPool.play(1);
						text_window.setText(getString(step));
						// Each listed step pulses the sprite of the speaker, scaling it from 1.3
						// back to 1 over 0.1 s; unlisted steps leave the sprites alone.
						if(step==1){
							clonehina.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==3){
							nitori3.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==5){
							hina1.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==6){
							nitori3.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==10){
							clonehina.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==13){
							nitori3.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==14){
							clonehina.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==15){
							// Fade to white, switch to the coast scene, then fade back in
							can=false;
							this.attachChild(white);
							// The sequence runs 1.5 s fade in, 2 s hold and 1.5 s fade out, 5 s in
							// all; the swap happens when the hold starts, while the overlay is
							// fully opaque.
							white.registerEntityModifier(new SequenceEntityModifier(
									new AlphaModifier(1.5f,0,1),
									new DelayModifier(2, new IEntityModifier.IEntityModifierListener() {
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
											EventLastBeatScene.this.detachChild(back0);
											EventLastBeatScene.this.attachChild(back1);
											EventLastBeatScene.this.detachChild(nitori3);
											EventLastBeatScene.this.detachChild(hina1);
											EventLastBeatScene.this.detachChild(clonehina);
											
											EventLastBeatScene.this.attachChild(hina2);
											EventLastBeatScene.this.attachChild(nitori4);
											EventLastBeatScene.this.sortChildren();
										}
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										}
									}),
									new AlphaModifier(1.5f,1,0,new IEntityModifier.IEntityModifierListener() {
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
										}
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											// Taps are enabled again, the overlay is queued for
											// detaching, and step moves from 15 to 16 without a
											// tap so the empty line is skipped.
											can=true;
											delsp.add(pItem);
											step++;
											text_window.setText(getString(step));
											hina2.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
										}
									})
							));
							
							
							
						}else if(step==18){
							nitori4.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==20){
							hina2.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==21){
							nitori4.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==25){
							hina2.registerEntityModifier(new ScaleModifier(0.1f,1.3f,1));
						}else if(step==28){
							this.detachChild(nitori4);
							// nitori0 replaces nitori4 with a bounce from double size down to 1
							// over 0.2 s.
							nitori0.registerEntityModifier(new ScaleModifier(0.2f,2f,1f,EaseBounceOut.getInstance()));
							this.attachChild(nitori0);
						}
					}
				}
				
			} 
			
		}else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL){
			lastbt=null;
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		// Any failure while loading is caught and printed, which can leave bgm or soundPool null;
		// the music methods below check bgm before using it.
		try {
			soundPool=new MySoundPool(3, pd);

			String[] soundname={
					"pi.wav",
					"cancel.wav",
					"cur.wav"
			};
			soundPool.load(getBaseActivity(),soundname);
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "hf_end.ogg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void restartMusic() {
		if(bgm!=null){bgm.play();}
	}
	@Override
	public void shutMusic() {
		// Sounds and music are released only when bgm exists, so a failed music load also leaves
		// soundPool unreleased here.
		if(bgm!=null){
			bgm.stop();
			this.getBaseActivity().getMusicManager().releaseAll();
			soundPool.release();
		}
	}
	@Override
	public void stopMusic() {
		if(bgm!=null){bgm.pause();}
	}
}
