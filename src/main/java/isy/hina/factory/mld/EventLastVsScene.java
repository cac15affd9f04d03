/*
 * Plays a scripted dialogue cutscene and then hands off to VsScene. The constructor builds a
 * one-second timer, and init prepares the sprites, the text window and the font glyphs. When the
 * timer fires, the phase moves from WAIT to MAIN, the background, window, text and clonehina
 * appear, and music starts. In MAIN each touch-down raises ec, shows line ec from getString, plays
 * a sound and, at set values of ec, brings in or pulses a sprite. After the last line the progress
 * is saved, a white fade runs in MOVE, and then audio and textures are released and the scene
 * stack is replaced by a new VsScene.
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

public class EventLastVsScene extends KeyListenScene implements IOnSceneTouchListener {
	private Sprite window;
	private Text text_window;
	private Sprite hina;
	private Sprite nitori3;
	private Sprite nitori5;
	private Sprite nitori2;
	private Sprite clonehina;
	/**
	 * Index of the dialogue line on screen. It is 0 after init and rises by one per touch-down in
	 * MAIN, so it runs 0..tmax-1 while text shows, and reaching tmax ends the scene.
	 */
	private int ec ;
	/**
	 * Triggers the switch to MAIN after 1.0 seconds of scene updates, so the dialogue cannot be
	 * advanced while phase is still WAIT.
	 */
	public TimerHandler waitTimer;
	private MySoundPool msp;
	private Random random;
	private final String resourcePrefix="event";
	/**
	 * Count of dialogue lines, matching indices 0..51 in getString. It is both the end test in the
	 * touch handler and the bound of the glyph loop in init.
	 */
	private final int tmax=52;
	/**
	 * WAIT until the timer fires, MAIN while touches advance lines, and MOVE after the last line,
	 * so later touches do nothing during the fade.
	 */
	private enum PHASE{WAIT,MAIN,MOVE};
	private PHASE phase;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down finishes the whole activity rather than going to another scene;
		// returning false leaves the event unconsumed.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
				getBaseActivity().finish();
			}
		}
		return false;
	}
	public EventLastVsScene(MultiSceneActivity a) {
		super(a);
		random=new Random();
		// The timer is created before init because init registers it. Its callback relies on
		// window, text_window and clonehina, which init has already built.
		waitTimer = new TimerHandler(1.0f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				phase=PHASE.MAIN;
				setBackground(new SpriteBackground(SPC.getsp("battle", "bb_misaki", getBaseActivity())));
				attachChild(window);
				attachChild(text_window);
				attachChild(clonehina);
				playBGM(true);
			}
		});
		
		init();
	}
	/**
	 * Maps a line index to its text. Any index outside 0..51 falls through every branch and yields
	 * the empty string, for example getString(52). Newline characters give explicit wraps inside
	 * the window.
	 */
	public String getString(int i){
		String str="";
		if(i==0){
			str="…";
		}else if(i==1){
			str="ここにいたのか！";
		}else if(i==2){
			str="…まだ、生きてたんだな！";
		}else if(i==3){
			str="生きてたとはご挨拶ね。";
		}else if(i==4){
			str="…貴女が生んだんじゃない、私を。";
		}else if(i==5){
			str="わ、私のクローン？";
		}else if(i==6){
			str="…私が一番最初に作った\n厄神様のクローンです。";
		}else if(i==7){
			str="まだ勝手が\n分からなかったころに作った…";
		}else if(i==8){
			str="…失敗作、です。";
		}else if(i==9){
			str="失敗作？";
		}else if(i==10){
			str="…ある意味では、\n最高傑作ですね。";
		}else if(i==11){
			str="厄神様をはるかに凌駕する\n力と自我を持って\n生まれてしまいました。";
		}else if(i==12){
			str="作品としては完璧ですが\nクローンとしては大失敗です。";
		}else if(i==13){
			str="…危険すぎるから、\nあとで処分するために\n冷凍保存しておいたのに…";
		}else if(i==14){
			str="クローンたちの暴走の\nどさくさにまぎれて\n逃げのびてたんだな！";
		}else if(i==15){
			str="私という命を\n産み出してくれたことに関しては\nあなたに感謝してるわ。";
		}else if(i==16){
			str="でも、あなた、\n何様のつもりなのかしら。";
		}else if(i==17){
			str="遊びのように命を作っては\n勝手な都合で処分して。";
		}else if(i==18){
			str="ここに来るまでにも随分と\n私の同胞、他のクローンたちを\n始末してきたみたいね。";
		}else if(i==19){
			str="…神にでもなったつもり？";
		}else if(i==20){
			str="命ってものが何なのか\n考えたことは無かったのかしら？";
		}else if(i==21){
			str="…クローンは殺してるわけじゃない。";
		}else if(i==22){
			str="私の裁量で、スイッチ一つで\n元のマテリアルに戻せるんだ。";
		}else if(i==23){
			str="もちろん、苦痛なんて\n伴わない。";
		}else if(i==24){
			str="…殺す殺さないの話を\nしてるんじゃないの。";
		}else if(i==25){
			str="私たちは、命と心を持って\n生まれてきたのよ。";
		}else if(i==26){
			str="オリジナルと似た形を持って\n生まれてきた私たちも、";
		}else if(i==27){
			str="動物の形、物の形で\n生まれてきた同胞も、全員。";
		}else if(i==28){
			str="…人形やロボットじゃないの。\n苦痛はなくても、自分を失う\n恐怖はあるわ。";
		}else if(i==29){
			str="「生きたい」っていう\n意思もあるの。";
		}else if(i==30){
			str="…";
		}else if(i==31){
			str="私は、しょせんクローンよ。\n鍵山雛、貴女の\nニセモノでしかないわ。";
		}else if(i==32){
			str="でも、私は私なの。\nあなたとは違う。";
		}else if(i==33){
			str="私という心を持って\n生まれてきたのよ。";
		}else if(i==34){
			str="あなたが、にとりを\n操っていたの？";
		}else if(i==35){
			str="幸い、オリジナルのあなたの\n何十倍もの力を持って\n生まれてきたからね。";
		}else if(i==36){
			str="クローンやにとりを操る\n念動力なんてお手の物よ。";
		}else if(i==37){
			str="クローンによる反乱を起こして\nこいつに全部責任を負わせてやる\nつもりだったわ。";
		}else if(i==38){
			str="たくさんのクローンの命を\n守るためにも…";
		}else if(i==39){
			str="私の命を認めさせる意味でもね。";
		}else if(i==40){
			str="…悪かったとは思ってるよ。";
		}else if(i==41){
			str="興味本位だったんだ、\nクローンを作り始めたのも。";
		}else if(i==42){
			str="最初は、コピーのロボットでも\n作ってるつもりだった。";
		}else if(i==43){
			str="この私が、命みたいなものを\n作れるなんて思ってもみずに。";
		}else if(i==44){
			str="…反省は結構。でも\n私という命は生まれてしまった。";
		}else if(i==45){
			str="そして、私は\n消えるつもりはないの。";
		}else if(i==46){
			str="謝罪の気持ちがあるのなら、\n消えて行った他のクローンたちと\n同じように…";
		}else if(i==47){
			str="ここで｢消えて｣もらおうかしら。";
		}else if(i==48){
			str="…そして、この世に二人も\n「鍵山雛」は要らないわ。";
		}else if(i==49){
			str="貴女を消して\n私がオリジナルの\n鍵山雛になってあげる。";
		}else if(i==50){
			str="それで、円満解決よ。";
		}else if(i==51){
			str="…覚悟はいいかしら。";
		}
		
		return str;
	}
	@Override
	public void init() {
		getBaseActivity().Ad_stop();
		getBaseActivity().GFad_stop();
		getBaseActivity().ADmanager(2);
		phase = PHASE.WAIT;		
		// Reset so that the first line shown is index 0.
		ec=0;
		
		window = SPC.getCommonsp("window",getBaseActivity());
		// Anchors the window to the bottom of an 800-pixel-high screen; a window 200 pixels high
		// would sit at y=600.
		window.setPosition(0, 800-window.getHeight());		

		text_window = getTEXT_L(gd.font_26,200);
		// Text is inset 16 and 18 pixels from the window's corner and drawn in black over it.
		text_window.setPosition(window.getX() + 16, window.getY() + 18);
		text_window.setColor(0f, 0f, 0f);
		text_window.setText(getString(ec));
		
		clonehina = SPC.getsp(resourcePrefix, "event_clonehina", getBaseActivity());
		clonehina.setPosition(0, 0);
		
		// hina and the three nitori sprites are created but not attached here; the touch handler
		// attaches them at set values of ec.
		hina = SPC.getsp(resourcePrefix, "event_hina1", getBaseActivity());
		hina.setPosition(0, 400);
		
		nitori3 = SPC.getsp(resourcePrefix, "event_nitori3", getBaseActivity());
		// Right-aligns each nitori sprite to the 480-pixel width, so a 200-pixel-wide sprite lands
		// at x=280. The three share one spot because at most one is attached at a time.
		nitori3.setPosition(480-nitori3.getWidth(), 400);
		
		nitori5 = SPC.getsp(resourcePrefix, "event_nitori5", getBaseActivity());
		nitori5.setPosition(480-nitori5.getWidth(), 400);
		
		nitori2 = SPC.getsp(resourcePrefix, "event_nitori2", getBaseActivity());
		nitori2.setPosition(480-nitori2.getWidth(), 400);
		
		sortChildren();
		
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
		//相手用文字列をすべてプリペアしておくの巻
		for(int i=0;i<tmax;i++){
			gd.font_26.prepareLetters(getString(i).toCharArray());
		}
	}
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}
	

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		new POS(x, y);
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			// Touches in WAIT or MOVE are ignored, so taps before the timer fires or during the
			// final fade do not change ec.
			if(phase==PHASE.MAIN){
				ec++;
				// With tmax at 52, the touch that raises ec from 51 to 52 ends the dialogue
				// instead of showing a line.
				if(ec>=tmax){
					// The flag is saved before the fade starts, so the event counts as seen even
					// if the activity is closed during the fade.
					pd.eventLastVs=true;
					SPUtil.getInstance(getBaseActivity()).save_progress(pd);
					phase=PHASE.MOVE;
					// A full-screen white rectangle fades from alpha 0 to 1 over one second. A
					// 0.1-second delay follows, and its finish listener performs the scene switch.
					final Rectangle rectangle = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
					rectangle.setColor(1.0f, 1.0f, 1.0f);
					rectangle.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(1.0f, 0.0f, 1.0f), new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									// Audio and textures are released before VsScene is built. The
									// scene array is cleared so that the new scene is its only
									// entry.
									shutMusic();
									getBaseActivity().getResourceUtil().resetAllTexture();
									VsScene scene=new VsScene(getBaseActivity());
									getBaseActivity().getSceneArray().clear();
									getBaseActivity().appendScene(scene);
									getBaseActivity().getEngine().setScene(scene);						
								}
							})));
					
					this.attachChild(rectangle);
				}else{
					msp.play(1);
					text_window.setText(getString(ec));
					// An entrance is a 0.2-second scale from 2 to 1 with a bounce ease, and a
					// speaker pulse is a 0.1-second scale from 1.3 to 1. At ec 30 and 40 the
					// current nitori sprite is detached before the next is attached. Any ec value
					// without a branch only changes the text.
					if(ec==1){
						nitori3.registerEntityModifier(new ScaleModifier(0.2f, 2, 1, EaseBounceOut.getInstance()));
						attachChild(nitori3);
					}else if(ec==3){
						clonehina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==5){
						hina.registerEntityModifier(new ScaleModifier(0.2f, 2, 1, EaseBounceOut.getInstance()));
						attachChild(hina);
					}else if(ec==6){
						nitori3.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==9){
						hina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==10){
						nitori3.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==15){
						clonehina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==21){
						nitori3.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==24){
						clonehina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==30){
						detachChild(nitori3);
						nitori5.registerEntityModifier(new ScaleModifier(0.2f, 2, 1, EaseBounceOut.getInstance()));
						attachChild(nitori5);
					}else if(ec==31){
						clonehina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==34){
						hina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==35){
						clonehina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}else if(ec==40){
						detachChild(nitori5);
						nitori2.registerEntityModifier(new ScaleModifier(0.2f, 2, 1, EaseBounceOut.getInstance()));
						attachChild(nitori2);
					}else if(ec==44){
						clonehina.registerEntityModifier(new ScaleModifier(0.1f, 1.3f, 1));
					}
				}
			}

		
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP||pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
			// Clears the inherited lastbt when the finger lifts or the touch is cancelled.
			lastbt = null;
		}
		// Returning false leaves the touch unconsumed.
		return false;
	}
	@Override
	public void prepareSoundAndMusic() {
		// A loading failure is only printed and not rethrown. The music methods below check bgm
		// for null before using it.
		try {
			msp=new MySoundPool(3, pd);
			String[] files = {"pi.wav","cancel.wav","cur.wav"};
			msp.load(getBaseActivity(), files);
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(),   "hf_event.ogg");
		} catch (final Exception e) {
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
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();

		}

	}
	@Override
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();

		}

	}

}
