/*
 * Shows a closing scene. One second after construction, a timer attaches a background sprite and a
 * full-screen white rectangle, and the white fades out. When the fade ends, the phase becomes
 * main, and the next touch saves progress with eventLastBeat set. That touch then fades a new
 * white rectangle in and replaces the whole scene stack with a ChanceScene. The phase field lets
 * that switch start only once, and getString holds the numbered text lines whose glyphs init
 * preloads.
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
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class EndingScene extends KeyListenScene implements IOnSceneTouchListener{
	private ArrayList<IEntity> delsp;
	private MySoundPool sp;
	private final String folder="event";
	private Sprite back,window;
	private Text text_window;
	public TimerHandler waitTimer;
	private Rectangle white;
	private boolean can;
	private int ec;
	private Random r=new Random();
	/**
	 * The phase is wait until the opening fade ends, main while a touch is accepted, and move once
	 * the exit fade has begun.
	 */
	private enum Phase{wait,main,move};
	private Phase phase;
	/**
	 * Indices 0 to 30 are the ones getString maps to text, so init prepares glyphs for every line.
	 */
	private final int tmax=31;

	public EndingScene(MultiSceneActivity ba) {
		super(ba);
		// Attaching back before white draws the white rectangle over it; the alpha 1→0 over one
		// second reveals the background, and only then is the phase set to main.
		waitTimer=new TimerHandler(1, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				phase=Phase.wait;
				attachChild(back);
				attachChild(white);
				white.registerEntityModifier(new AlphaModifier(1,1,0,new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						phase=Phase.main;
					}

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					
				}));
			}
			
		});
		// init registers waitTimer, so it has to run after the timer is assigned above, or a null
		// handler would be registered.
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent key){
		if(key.getAction()==KeyEvent.ACTION_DOWN){
			switch(key.getKeyCode()){
			}
		}
		return false;
	}
	/**
	 * Maps a line index to its text; indices 19 and 29 splice in pd.name, and any index outside 0
	 * to 30 returns an empty string.
	 */
	public String getString(int i){
		if(i==0)return "…";
		if(i==1)return "…負けたのね、私。";
		if(i==2)return "私はこれから…\nどうなるのかしら。";
		if(i==3)return "…申し訳ないけど、\n他のクローンたちと同様に…";
		if(i==4)return "消去処分をさせてもらうよ。";
		if(i==5)return "にとり！";
		if(i==6)return "…私には、生み出してしまった\n命を保障したり、解放したり\nなんてことはできない。";
		if(i==7)return "だから、責任を持って\n全てのクローンを破棄するよ。";
		if(i==8)return "それが私にできる\n最後の仕事だと思ってる。";
		if(i==9)return "…君みたいなクローンに襲われても\n今際の呪詛を聞き続けても。";
		if(i==10)return "…そう。\nそれなら、よかったわ。";
		if(i==11)return "あなたがしたことの意味を\n十二分に噛みしめながら…";
		if(i==12)return "…最後まで、後始末をなさい。";
		if(i==13)return "…うん。";
		if(i==14)return "最後に…一つだけ。\n約束してもらえるかしら…？";
		if(i==15)return "";
		if(i==16)return "…それじゃ、帰りましょ！";
		if(i==17)return "本土への船は\nもうすぐ来るのよね？";
		if(i==18)return "ええ、あと一時間ほどで。";
		if(i==19)return "…厄神様と\n"+pd.name+"は、\n先に帰っててください。";
		if(i==20)return "え？にとりはどうするのよ。";
		if(i==21)return "まだ、やることがありますから。";
		if(i==22)return "この島に残っている\nクローン全てを片付けるまでは\n帰れません。";
		if(i==23)return "あいつと、約束しましたから。\n生みの親として、今回の騒動の\n首謀者として…";
		if(i==24)return "責任は持つって。";
		if(i==25)return "…そう。";
		if(i==26)return "じゃ、にとりだけ残して\n帰るわけにはいかないわね。";
		if(i==27)return "何が出来るって\nことでもないけど…\n私も手伝うわ！";
		if(i==28)return "…ありがとうございます。";
		if(i==29)return pd.name+"…\n君は…\n無理強いするつもりはないけど。";
		if(i==30)return "…手伝ってくれるかい？";
		return "";
	}
	@Override
	public void init(){
		getBaseActivity().Ad_stop();
		getBaseActivity().GFad_stop();
		phase=Phase.wait;
		setBackground(new Background(1f,1f,1f));
		back = SPC.getsp("common", "hina_end", getBaseActivity());
		white=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
		white.setColor(1,1,1);
		sortChildren();
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
		// Preloading every character of all 31 lines into font_26 means later Text objects using
		// that font have their glyphs ready.
		for(int i=0;i<tmax;i++){
			gd.font_26.prepareLetters(getString(i).toCharArray());
		}
		delsp=new ArrayList<IEntity>();
		playBGM(true);
	}
	@Override
	protected void onManagedUpdate(float pseconds){
		super.onManagedUpdate(pseconds);
		// Entities queued in delsp are detached only after the superclass update has run, and the
		// list is cleared each frame so nothing is detached twice.
		for(IEntity ie:delsp){
			this.detachChild(ie);
		}
		delsp.clear();
	}
	@Override
	public boolean onSceneTouchEvent(Scene pS, TouchEvent ev) {
		float x=ev.getX(),y=ev.getY();
		POS pos=new POS(x,y);
		if(ev.getAction()==TouchEvent.ACTION_DOWN){
			// Setting phase to move right after saving means further touches during the exit fade
			// do nothing, so progress is saved and the scene switch runs once.
			if(phase==Phase.main){
				pd.eventLastBeat=true;
				SPUtil.getInstance(getBaseActivity()).save_progress(pd);
				phase=Phase.move;
				Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
				rect.setColor(1,1,1);
				// The rectangle fades from 0 to 1 over one second, then waits 0.1 seconds; the
				// switch runs when that delay finishes, so the screen is fully white first.
				rect.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(1,0,1),
						new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								shutMusic();
								getBaseActivity().getResourceUtil().resetAllTexture();
								ChanceScene cs=new ChanceScene(getBaseActivity());
								// Clearing the scene array before appending leaves ChanceScene as
								// its only entry.
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(cs);
								getBaseActivity().getEngine().setScene(cs);
							}
						})));
				this.attachChild(rect);
			}
		}else if(ev.getAction()==TouchEvent.ACTION_UP||ev.getAction()==TouchEvent.ACTION_CANCEL){
			// Releasing or cancelling a touch resets lastbt.
			lastbt=null;
		}
		return false;
	}
	@Override
	public void prepareSoundAndMusic(){
		try{
			// The pool is sized 3 to match the three sound files loaded below.
			sp=new MySoundPool(3,pd);
			String[] sl={"pi.wav","cancel.wav","cur.wav"};
			sp.load(getBaseActivity(), sl);
			// If anything here throws, the trace is printed and bgm can stay null, which is why
			// the music methods below check bgm before using it.
			bgm=MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "title.ogg");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void restartMusic(){
		if(bgm!=null){
			bgm.play();
		}
	}
	@Override
	public void shutMusic(){
		if(bgm!=null){
			bgm.stop();
			// Stopping the music also releases all music in the manager and the sound pool; this
			// runs only when bgm was created.
			getBaseActivity().getMusicManager().releaseAll();
			sp.release();
		}
	}
	@Override
	public void stopMusic(){
		if(bgm!=null){
			bgm.pause();
		}
	}

}
