/*
 * Builds and runs the screen shown after a battle floor ends, deciding from the player data
 * whether the whole quest was cleared or only one floor. The constructor arms waitTimer and calls
 * init, which updates and saves rewards and progress, builds the sprites, registers the timer and
 * starts music. The timer's chain attaches the buttons and moves phase from WAIT to MAIN, and only
 * then does onSceneTouchEvent act on touches. A button release sets phase to MOVE, fades the
 * screen to black and, when the fade ends, releases audio and textures and swaps in the next
 * scene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.text.NumberFormat;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class ResultScene extends KeyListenScene implements IOnSceneTouchListener {
	
	/**
	 * Asset folder passed to SPC for every sprite specific to this screen.
	 */
	private final String resourceFolder = "result";
	private boolean tweeted = false;
	
	/**
	 * WAIT blocks input until the buttons appear, MAIN accepts button touches, DETAIL routes
	 * touches to the hina detail view, and MOVE blocks input once a transition has started.
	 */
	private enum PHASE{WAIT, MAIN, OK, MOVE, DETAIL};
	private PHASE phase;
	private HinaDetailClass hdc;
	
	private BTsprite bt_rnext, bt_rback, bt_rensen;
	//１層クリア時の情報領域たち
	private boolean cleared;
	private Text text_detail;
	private Sprite info, panel;
	//全滅時のヒナ表示
	private Sprite[] face = new Sprite[4], frame = new Sprite[4];
	private Rectangle[] hp_g = new Rectangle[4], hp_r = new Rectangle[4];
	//演出
	public TimerHandler waitTimer;
	private Random random = new Random();
	
	private boolean notFirstClear;
	
	private MySoundPool soundPool;
	
	/**
	 * Formats the reward with locale grouping, e.g. 12345 becomes "12,345" in an English locale.
	 */
	private NumberFormat nfNum = NumberFormat.getNumberInstance();

	public ResultScene(MultiSceneActivity ma) {
		super(ma);
		
		// Runs once after 0.6 s: info fades in while shrinking from 5x to 1x over 0.2 s, and 0.4 s
		// after that the buttons are attached and phase becomes MAIN, so touches before this
		// roughly 1.2 s chain do nothing.
		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				attachChild(info);
				info.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0.0f, 1.0f),
						new ScaleModifier(0.2f, 5.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								registerUpdateHandler(new TimerHandler(0.4f, new ITimerCallback() {
									public void onTimePassed(final TimerHandler pTimerHandler) {
										//1層クリア時にはここから表示
										if(cleared){
											attachChild(panel);
											attachChild(text_detail);
											attachChild(bt_rback);
											// The rensen button is attached only when this clear
											// did not raise progress, matching the check in
											// onSceneTouchEvent.
											if(!notFirstClear)attachChild(bt_rensen);
										}
										//2層以降はここから表示
										else{
											attachChild(bt_rnext);
											attachChild(bt_rback);
										}
										phase = PHASE.MAIN;
        							}
								}));
							}
						}))
				);
        	}
		});
		
		// init runs after waitTimer exists because init registers it.
		init();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			//戻るボタンの処理
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) getBaseActivity().finish();
		}
		return false;
	}

	@Override
	public void init() {
		
		getBaseActivity().intAd_call();
		getBaseActivity().ADmanager(1);
		
		
		//背景の設定
		this.setBackground(new Background(0.0f, 0.0f, 0.6f));
		
		phase = PHASE.WAIT;
		hdc = new HinaDetailClass(pd, gd, this, soundPool, false);
		
		// Six additive-blended squares 300 to 499 px wide, each centred on a random point of the
		// 480x800 screen; with c1 in {0.3, 0.4, 0.5} and c2 in {0.8, 0.9, 1.0} they are
		// blue-tinted, and each spins a full turn in 7 to 10 s, direction chosen at random.
		Rectangle rec[] = new Rectangle[6];
		for(int i=0; i<rec.length; i++){
			int wh = random.nextInt(200)+300;
			rec[i] = new Rectangle(random.nextInt(480) - wh/2, random.nextInt(800) - wh/2, wh, wh, getBaseActivity().getVertexBufferObjectManager());
			rec[i].setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);//加算合成
			float c1 = 0.1f*(random.nextInt(3)+3), c2 = 0.1f*(random.nextInt(3)+8);
			rec[i].setColor(c1, c1, c2);
			rec[i].setRotation(random.nextInt(360));
			int angle = 0;
			if(random.nextBoolean())angle = 360;
			else angle = -360;
			
			rec[i].registerEntityModifier(new LoopEntityModifier(new RotationByModifier((float)(random.nextInt(4) + 7), angle)));
			attachChild(rec[i]);
		}
		
		//所得したマテリアルを一時保存
		int materi = 0;
		//この層をクリアした直後から1にしたい
		notFirstClear = false;
		
		// The quest is cleared when this floor was its last: with a battle count of 3, floor index
		// 2 gives 2 + 1 == 3. Normal and event quests read from separate tables, qd and eqd.
		boolean clearFlag = false;
		if(!pd.isEventQuest){
			if(pd.inQuestFloor + 1 == gd.qd[pd.inQuestNum].getBattleCount()) clearFlag = true;
		}else{
			if(pd.inQuestFloor + 1 == gd.eqd[pd.inQuestNum].getBattleCount()) clearFlag = true;
		}
		
		//クリア時
		if(clearFlag){
			pd.onResult = false;
			// State is saved both before and after the reward is applied.
			SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
			
			cleared = true;
			
			//マテリアル入手
			if(!pd.isEventQuest)materi = gd.qd[pd.inQuestNum].getReward();
			else materi = gd.eqd[pd.inQuestNum].getReward();
			// Compound assignment truncates back to int, e.g. a reward of 101 becomes 151.
			if(pd.onItemFlag[4])materi *= 1.5;
			pd.material += materi;
			// A total outside int range or a negative total is replaced with 2147483646.
			if( pd.material > Integer.MAX_VALUE || pd.material < 0 )pd.material = 2147483646;
			
			//初クリアならフラグ (event quests number their own table and leave progress alone)
			if(!pd.isEventQuest && pd.progress < pd.inQuestNum+1){
				pd.progress = pd.inQuestNum+1;
				notFirstClear = true;
			}
			
			pd.resetItemFlag();
			SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
		}
		else{
			// onResult is set true and saved only on this path; every exit transition below resets
			// it to false before save_battle.
			cleared = false;
			
			//backJob
			pd.onResult = true;
			SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
		}
		
		//中央のリザルト情報表示部
		if(cleared) info = SPC.getsp(resourceFolder, "result_cc", getBaseActivity());
		else info = SPC.getsp(resourceFolder, "result_bt", getBaseActivity());
		
		// Sprites are centred horizontally on the 480 px wide screen by subtracting half their
		// width from 240.
		info.setPosition(240 - info.getWidth()/2, 10);
		
		
		panel = SPC.getsp(resourceFolder, "resultpanel", getBaseActivity());
		panel.setPosition(240 - panel.getWidth()/2, 220);
		
		if(cleared){
			// Only built on a clear; on the other path text_detail is never attached.
			text_detail = getTEXT_C(gd.font_24, 100);
			if(!pd.isEventQuest)text_detail.setText("「" + gd.qd[pd.inQuestNum].getname() + "」\nクリア！！\n\n報酬マテリアル\n" + nfNum.format(materi));
			else text_detail.setText("「" + gd.eqd[pd.inQuestNum].getname() + "」\nクリア！！\n\n報酬マテリアル\n" + nfNum.format(materi));
			text_detail.setColor(1.0f, 1.0f, 1.0f);
			text_detail.setPosition(240 - text_detail.getWidth()/2, panel.getY()+20);
		}
		
		//攻勢的に進むボタン
		bt_rnext = SPC.getbtsp(resourceFolder, "bt_rnext", getBaseActivity());
		bt_rnext.setPosition(20, 520);
		
		//守勢的に帰るボタン
		bt_rback = SPC.getbtsp(resourceFolder, "bt_rback", getBaseActivity());
		bt_rback.setPosition(460 - bt_rback.getWidth(), 520);
		
		//延泉アイコン
		bt_rensen = SPC.getbtsp(resourceFolder, "bt_rensen", getBaseActivity());
		// Same spot as bt_rnext; the two are never attached together, since rnext appears only
		// when not cleared and rensen only when cleared.
		bt_rensen.setPosition(20, 520);
		
		//ここに滅んだなんたらを追加してもいいのよ
		if(!cleared)for(int i=0; i<4; i++){
			if(pd.TeamLink[i] != -1){
				// Layout is a 2x2 grid: even slots at x 80, odd slots right-aligned to x 400,
				// slots 0 and 1 at y 200, slots 2 and 3 at y 360.
				face[i] = SPC.getsp("hinaicon", "hinaicon_" + pd.hd[pd.TeamLink[i]].cnum,  getBaseActivity());
				if(i%2==0)face[i].setX(80);
				else face[i].setX(400 - face[i].getWidth());
				face[i].setY(i/2 * 160 + 200);
				attachChild(face[i]);
				// Members at zero HP have their icon dimmed to grey.
				if(pd.hd[pd.TeamLink[i]].checkHPratio() == 0.0f)face[i].setColor(0.3f, 0.3f, 0.3f);
				if(i==0)frame[i] = SPC.getsp("battleicon", "frame_hero_leader", getBaseActivity());
				else frame[i] = SPC.getsp("battleicon", "frame_hero", getBaseActivity());
				frame[i].setPosition(face[i]);
				attachChild(frame[i]);
				// Red bar is always 120 px; the green bar drawn over it is scaled by the HP ratio,
				// e.g. 0.5 gives 60 px of green.
				hp_r[i] = new Rectangle(face[i].getX(), face[i].getY() + 130, 120, 10, getBaseActivity().getVertexBufferObjectManager());
					hp_r[i].setColor(1.0f, 0.0f, 0.0f);//赤
				attachChild(hp_r[i]);
				hp_g[i] = new Rectangle(face[i].getX(), face[i].getY() + 130, 120*pd.hd[pd.TeamLink[i]].checkHPratio(), 10, getBaseActivity().getVertexBufferObjectManager());
					hp_g[i].setColor(0.0f, 1.0f, 0.0f);//緑
				attachChild(hp_g[i]);
			}
		}
		
		sortChildren();
		setOnSceneTouchListener(this);
		
		registerUpdateHandler(waitTimer);
		
		//サウンドもろもろ
		playBGM(true);
	}
	
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		POS pos = new POS(x,y);
		
		//詳細画面から戻る処理
		if(phase == PHASE.DETAIL)if(hdc.myTouchEvent(pSceneTouchEvent))phase = PHASE.MAIN;
		
		//アクション振り分け
		//TOUCH
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				if(cleared){
					// checkTouch is given this scene; the release branch later compares against
					// lastbt.
					bt_rback.checkTouch(pos, this);
					if(!notFirstClear)bt_rensen.checkTouch(pos, this);
				}
				else{
					bt_rnext.checkTouch(pos, this);
					bt_rback.checkTouch(pos, this);
				}
				if(!cleared){
					for(int i=0; i<4; i++){
						// Tapping a team member's icon opens its detail view and switches to
						// DETAIL, which suspends button handling.
						if(pd.TeamLink[i] != -1)if(Col.hitcheck(pos, face[i])){
							hdc.set(pd.hd[pd.TeamLink[i]]);
							phase = PHASE.DETAIL;
						}
					}
				}
			}
		}
		
		//RELEASE
		else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL){
			
			if(phase==PHASE.MAIN){
				// Next floor: inQuestFloor is incremented immediately, and the black fade runs 0.7
				// s plus a 0.1 s delay before the scene swap.
				if(bt_rnext.checkRelease(pos, lastbt)){
					soundPool.play(1);
					pd.inQuestFloor++;
					fadeoutMusic(0.7f);
					phase = PHASE.MOVE;
					Rectangle fadeout = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
					fadeout.setColor(0.0f, 0.0f, 0.0f);
					fadeout.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.7f, 0.0f, 1.0f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								// 1デバイス1バトル．ここで次バトルデータを登録
								shutMusic();
								pd.onResult = false;
								SPUtil.getInstance(getBaseActivity()).save_battle(pd);
								getBaseActivity().getResourceUtil().resetAllTexture();
								VsScene as = new VsScene(getBaseActivity());
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(as);
								getBaseActivity().getEngine().setScene(as);
							}
						})
					));
					attachChild(fadeout);
				}
				else if(bt_rback.checkRelease(pos, lastbt)){
					soundPool.play(2);
					phase = PHASE.MOVE;
					
					//ここで生存しているヒナのHPが０にないようにする
					for(int i=0; i<4; i++){
						if(pd.TeamLink[i] != -1 && pd.hd[pd.TeamLink[i]].cnum != -1 && pd.hd[pd.TeamLink[i]].hp == 0) pd.hd[pd.TeamLink[i]].hp = 1;
						if(pd.TeamLink[i] != -1 && pd.hd[pd.TeamLink[i]].cnum != -1 && pd.hd[pd.TeamLink[i]].hp > pd.hd[pd.TeamLink[i]].hpmax) pd.hd[pd.TeamLink[i]].hp = pd.hd[pd.TeamLink[i]].hpmax;
					}
					
					fadeoutMusic(0.7f);
					Rectangle fadeout = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
					fadeout.setColor(0.0f, 0.0f, 0.0f);
					fadeout.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.7f, 0.0f, 1.0f),
						new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								shutMusic();
								getBaseActivity().getResourceUtil().resetAllTexture();
								KeyListenScene as;
								// The return destination depends on isEventQuest, which is read
								// here before being cleared two lines later.
								if(!pd.isEventQuest) as = new QuestScene(getBaseActivity());
								else as = new EventQuestScene(getBaseActivity());
								pd.resetItemFlag();
								pd.onResult = false;
								pd.isEventQuest = false;
								SPUtil.getInstance(getBaseActivity()).save_battle(pd);
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(as);
								getBaseActivity().getEngine().setScene(as);
							}
						})
					));
					attachChild(fadeout);
				}
				if(!notFirstClear){
					if(bt_rensen.checkRelease(pos, lastbt)){
						soundPool.play(1);
						// Restarts the quest from floor 0 and goes straight to a new battle, using
						// the same fade as the next button.
						pd.inQuestFloor=0;
						getBaseActivity().GFad_stop();
						fadeoutMusic(0.7f);
						phase = PHASE.MOVE;
						Rectangle fadeout = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
						fadeout.setColor(0.0f, 0.0f, 0.0f);
						fadeout.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.7f, 0.0f, 1.0f),
							new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									shutMusic();
									pd.onResult = false;
									SPUtil.getInstance(getBaseActivity()).save_battle(pd);
									getBaseActivity().getResourceUtil().resetAllTexture();
									VsScene as = new VsScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(as);
										getBaseActivity().getEngine().setScene(as);
								}
							})
						));
						attachChild(fadeout);
					}
				}
				
			}
			
			// lastbt is reset on every up or cancel, so each release can only match a button
			// pressed since the last release.
			lastbt = null;
		}
		return false;
	}
	
	@Override
	public void prepareSoundAndMusic() {
		// Two sound effects and the looping music are loaded; any exception is printed and not
		// rethrown.
		try{
			soundPool = new MySoundPool(2, pd);
			String[] file_name = new String[2];
			file_name[0] = "pi.wav";
			file_name[1] = "cancel.wav";
			soundPool.load(getBaseActivity(), file_name);
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "interval.ogg");
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public void restartMusic(){
			if(bgm != null)bgm.play();
	}
	
	/**
	 * 音楽を閉じる．
	 */
	public void shutMusic(){
		// Only when bgm exists are the music manager and sound pool released; this is meant to run
		// once, when leaving the scene.
		if(bgm != null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			soundPool.release();
		}
	}
	
	/**
	 * 音楽をフリーズ（Sceneを抜けるときはこの後shutMusicでリリースすること）
	 */
	public void stopMusic(){
		if(bgm != null){
			bgm.pause();
		}
	}

}
