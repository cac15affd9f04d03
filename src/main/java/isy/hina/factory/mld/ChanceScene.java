/*
 * Runs a bonus-chance screen: a card keeps flipping until the player taps or a five-second
 * countdown runs out, and the face showing when it stops picks the outcome. The outcomes are a
 * plain exit, a material payout, a new hina to keep or release, or a team heal. init builds every
 * sprite and rolls the candidate hina and the material amount in advance, then waitTimer moves
 * phase from WAIT through READY to MAIN, the only phase in which a tap stops the card. The phase
 * field is shared by the touch handler, the countdown and all timer callbacks, and each exit sets
 * MOVE before a black fade that replaces every scene with a new ResultScene. sendTweet shares the
 * obtained hina through an Android send intent.
 */
package isy.hina.factory.mld;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

/*
 * ボーナスチャンスのシーン
 */

public class ChanceScene extends KeyListenScene implements IOnSceneTouchListener{

	/**
	 * Touch handling keys off these values: WAIT, READY, DECIDE, MOVE and OVER ignore taps, MAIN
	 * takes the stopping tap, and GETHINA and HINADETAIL switch back and forth while the detail
	 * overlay opens and closes.
	 */
	private static enum PHASE{
		/** 準備期間 */
		WAIT,

		/** ちゃんす開始 */
		READY,

		/** メインフェイズ */
		MAIN,

		/** 決定 */
		DECIDE,
		
		/** 移動期間 */
		MOVE,

		/** ゲット期間 */
		GETHINA,
		
		/** 詳細期間 */
		HINADETAIL,

		/** マテリアル取得 */
		GETMATERIAL,
		
		/** 味方全回復 */
		HEAL,

		/** おわり */
		OVER
	}

	/**
	 * Asset group name handed to SPC when loading this scene's own sprites.
	 */
	private final String fn="chance";

	private PHASE phase;

	/**
	 * Tile index 0 to 3 decides the outcome when the card stops: 0 goes straight to results, 1
	 * pays material, 2 offers the hina, 3 heals the team.
	 */
	private AnimatedSprite card;
	private Sprite sp_info;
	/**
	 * Computed once in init, shown in text_notice, and added to pd.material only if the card stops
	 * on tile 1.
	 */
	private long getMaterial;
	private Text text_count,text_notice;
	/**
	 * Seconds left before the card is stopped automatically; starts at 5.
	 */
	private int count;
	/**
	 * Index into gd.hbsd and the suffix of the hina image asset.
	 */
	private int getHinaNum;
	private HinaData getHD;
	/**
	 * When true, the flip callbacks turn a rolled tile 2 into tile 1, so the hina outcome cannot
	 * appear.
	 */
	private boolean isFull;

	private Sprite hina;
	private BTsprite bt_bcDetail;//詳細ボタン
	private BTsprite bt_tweet;//ツイートボタン
	private BTsprite bt_bcGet;//雛ちゃんゲットボタン
	private BTsprite bt_bcNot;//雛ちゃんノットボタン
	private HinaDetailClass hdc;
	private MySoundPool msp;
	/**
	 * Ensures the tweet reward of nitoriPoint is granted at most once per scene.
	 */
	private boolean tweeted;

	/**
	 * Parked off-screen at x = -480 and slid to the centre when their outcome is chosen.
	 */
	private Sprite sp_hinaget,sp_materialget,sp_heal;

	private boolean isGoted;

	private Random ra=new Random();
	/**
	 * Duration of each of the four scale steps in one card flip.
	 */
	private float rotaspd;
	private NumberFormat nfNum = NumberFormat.getNumberInstance();

	public ChanceScene(MultiSceneActivity ma){
		// init runs straight from the constructor, so the whole scene is built and the rewards are
		// rolled as soon as the scene is created.
		super(ma);
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//バックで終了
		// The back key finishes the whole activity instead of returning to an earlier scene; the
		// method returns false in every case.
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			getBaseActivity().finish();
		}
		return false;
	}

	@Override
	public void init(){
		{//内部ストレージをリセット
			// Deletes every file in the app's internal storage before the scene is built.
			String[] entries=(getBaseActivity().fileList());
			int length=entries.length;

			for(int i=0;i<length;i++){
				getBaseActivity().deleteFile(entries[i]);
			}
		}
		setBackground(new Background(0,0.2f,0));

		//背景
		Rectangle[] rect=new Rectangle[6];
		{
			// Six squares, 100 to 399 pixels wide, are centred on random points of the 480x800
			// screen with additive blending. Red and blue are 0.3 to 0.5 and green is 0.7 to 0.9,
			// and each square spins one full turn every 7 to 10 seconds in a random direction.
			for(int i=0;i<rect.length;i++){
				int size=ra.nextInt(300)+100;
				rect[i]=new Rectangle(ra.nextInt(480)-size/2, ra.nextInt(800)-size/2, size, size,getBaseActivity().getVertexBufferObjectManager());
				rect[i].setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
				float r=0.1f*(ra.nextInt(3)+3);
				float g=0.1f*(ra.nextInt(3)+7);
				rect[i].setColor(r, g, r);
				rect[i].setRotation(ra.nextInt(360));

				int plus=360;
				if(ra.nextBoolean()==false){
					plus=-360;
				}
				rect[i].registerEntityModifier(new LoopEntityModifier(new RotationByModifier(ra.nextInt(4)+7,plus)));
				attachChild(rect[i]);
			}
		}

		phase=PHASE.WAIT;
		isGoted=false;

		//文字列
		sp_info=SPC.getsp(fn, "bonuschance", getBaseActivity());
		// Centred on the 480-wide screen and kept invisible until waitTimer fades it in.
		sp_info.setPosition(240-sp_info.getWidth()/2,10);
		sp_info.setAlpha(0);

		//ちゃんす
		{
			card=SPC.getanisp(fn, "chanceCards", 2, 2,getBaseActivity());
			card.setPosition(240-card.getWidth()/2,240);
			// A full flip is four steps, so it lasts 0.8 seconds, or 1.2 seconds when item flag 0
			// is on.
			rotaspd=0.2f;
			if(pd.onItemFlag[0]){
				rotaspd=0.3f;
			}
			// The loop scales X from 1 to 0, 0 to -1, -1 to 0 and 0 to 1. The face is re-rolled at
			// each edge-on moment, so it changes twice per flip, and the loop only runs once the
			// card is attached in MAIN.
			card.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(rotaspd, 1, 0, 1, 1, new IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					// Roll 0 to 2, or 0 to 3 if flag 3, 8 or 13 is on. Flag 5 then forces 1 and
					// flag 6 forces 2, overriding 5. Flag 1 lifts a 0 to 1, and last a 2 becomes 1
					// when the roster is full. Example: flag 6 with isFull ends on tile 1.
					card.setCurrentTileIndex(ra.nextInt(3));
					if(pd.onItemFlag[3] || pd.onItemFlag[8] || pd.onItemFlag[13]){
						card.setCurrentTileIndex(ra.nextInt(4));
					}
					if(pd.onItemFlag[5]){
						card.setCurrentTileIndex(1);
					}
					if(pd.onItemFlag[6]){
						card.setCurrentTileIndex(2);
					}
					if(pd.onItemFlag[1] && card.getCurrentTileIndex()==0){
						card.setCurrentTileIndex(1);
					}
					if(card.getCurrentTileIndex()==2 && isFull){
						card.setCurrentTileIndex(1);
					}
				}},EaseQuadIn.getInstance()),new ScaleModifier(rotaspd, 0, -1, 1, 1, EaseQuadOut.getInstance()),new ScaleModifier(rotaspd, -1, 0, 1, 1, new IEntityModifierListener(){
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// Same selection as the first edge-on callback; the two copies must be
						// changed together or the two halves of a flip will favour different
						// faces.
						card.setCurrentTileIndex(ra.nextInt(3));
						if(pd.onItemFlag[3] || pd.onItemFlag[8] || pd.onItemFlag[13]){
							card.setCurrentTileIndex(ra.nextInt(4));
						}
						if(pd.onItemFlag[5]){
							card.setCurrentTileIndex(1);
						}
						if(pd.onItemFlag[6]){
							card.setCurrentTileIndex(2);
						}
						if(pd.onItemFlag[1] && card.getCurrentTileIndex()==0){
							card.setCurrentTileIndex(1);
						}
						if(card.getCurrentTileIndex()==2 && isFull){
							card.setCurrentTileIndex(1);
						}
					}},EaseQuadIn.getInstance()),new ScaleModifier(rotaspd, 0, 1, 1, 1, EaseQuadOut.getInstance()))));
		}

		//雛ちゃん詳細
		hdc=new HinaDetailClass(pd,gd,this,msp,false);

		{//雛ちゃんID
			// Picks a random entry among the first gd.enemyNum enemies. Flag 14 then replaces it
			// with ehd[0] 8 times in 10; otherwise flag 9 does so 6 times in 10.
			getHinaNum=gd.ehd[ra.nextInt(gd.enemyNum)].cnum;
			if(pd.onItemFlag[14]){
				if(ra.nextInt(10)<8){
					getHinaNum=gd.ehd[0].cnum;
				}
			}else if(pd.onItemFlag[9]){
				if(ra.nextInt(10)<6){
					getHinaNum=gd.ehd[0].cnum;
				}
			}
		}
		getHD=new HinaData();
		// Skill tier comes from flag 15, then flag 10, then the normal tier. Id 191 always gets
		// learnFinalSkill, whatever flags are set.
		getHD.baseTrans(gd.hbsd[getHinaNum]);
		if(getHinaNum!=191){
			if(pd.onItemFlag[15]){
				getHD.learnMySkillUlti(gd.hbsd[getHD.cnum],ra);
			}else if(pd.onItemFlag[10]){
				getHD.learnMySkillHigh(gd.hbsd[getHD.cnum],ra);
			}else{
				getHD.learnMySkill(gd.hbsd[getHD.cnum],ra);//スキル
			}
		}else{
			getHD.learnFinalSkill(gd.hbsd[getHD.cnum],ra);//．・｀・ﾟ・｀・ﾟｌ　姉さんﾟ・｀・ﾟ・｀・．
		}
		//枠
		int bo_range;
		// The bonus roll range grows with the quest number. For example, inQuestNum 4 gives
		// bo_range 5, so bo is 0 to 4; from quest 22 on it is 0 to 29.
		if(pd.inQuestNum<1){bo_range=2;
		}else if(pd.inQuestNum<3){bo_range=4;
		}else if(pd.inQuestNum<6){bo_range=5;
		}else if(pd.inQuestNum<8){bo_range=7;
		}else if(pd.inQuestNum<11){bo_range=8;
		}else if(pd.inQuestNum<13){bo_range=10;
		}else if(pd.inQuestNum<16){bo_range=13;
		}else if(pd.inQuestNum<19){bo_range=16;
		}else if(pd.inQuestNum<22){bo_range=20;
		}else{bo_range=30;
		}
		int bo=ra.nextInt(bo_range);//ボーナス枠
		getHD.setStatusBonus(bo,ra);
		getHD.setTokusei(ra);//特性

		// Loaded now but attached only if the card lands on tile 2.
		hina=SPC.getsp("hina","hina_"+getHinaNum,getBaseActivity());
		hina.setPosition(240-hina.getWidth()/2, 90);

		//ボタン
		bt_bcDetail=SPC.getbtsp(fn, "bt_bcDetail", getBaseActivity());
		// The four buttons form a 2x2 grid with x centres at 120 and 360 and y positions 540 and
		// 650; they are attached only in the hina outcome.
		bt_bcDetail.setPosition(120-bt_bcDetail.getWidth()/2,540);
		bt_tweet=SPC.getCommonbtsp("bt_tweet", getBaseActivity());
		bt_tweet.setPosition(360-bt_tweet.getWidth()/2,540);
		bt_bcGet=SPC.getbtsp(fn, "bt_bcGet", getBaseActivity());
		bt_bcGet.setPosition(120-bt_bcGet.getWidth()/2,650);
		bt_bcNot=SPC.getbtsp(fn, "bt_bcNot", getBaseActivity());
		bt_bcNot.setPosition(360-bt_bcNot.getWidth()/2,650);

		sp_hinaget=SPC.getsp(fn, "bchinaget", getBaseActivity());
		sp_hinaget.setPosition(-480,4);

		sp_materialget=SPC.getsp(fn, "bcmaterialget", getBaseActivity());
		sp_materialget.setPosition(-480,4);

		sp_heal=SPC.getsp(fn, "sp_heal", getBaseActivity());
		sp_heal.setPosition(-480,0);

		if(!pd.isEventQuest){
			// Half the quest reward, scaled by the share of floors reached,
			// (inQuestFloor+1)/battleCount. Example: reward 1000, floor 2, 5 battles gives 500*3/5
			// = 300, and flag 4 raises that to 450.
			getMaterial=(int)(gd.qd[pd.inQuestNum].getReward()/2*(((float)(pd.inQuestFloor+1))/((float)(gd.qd[pd.inQuestNum].getBattleCount()))));
		}else{
			getMaterial=(int)(gd.eqd[pd.inQuestNum].getReward()/2*(((float)(pd.inQuestFloor+1))/((float)(gd.eqd[pd.inQuestNum].getBattleCount()))));
		}
		if(pd.onItemFlag[4]==true){
			getMaterial=(long) (getMaterial*1.5);
		}
		// Stays hidden unless the material or heal outcome is shown; the heal branch replaces its
		// text.
		text_notice=getTEXT_C(gd.font_30, 50);
		text_notice.setColor(0,0,1);
		text_notice.setText(nfNum.format(getMaterial)+"\nマテリアル獲得！");
		text_notice.setPosition(240-text_notice.getWidth()/2,400);
		text_notice.setVisible(false);
		attachChild(text_notice);

		//カウント
		count=5;
		text_count=getTEXT_C(gd.font_BattleS,10);
		text_count.setColor(1,0,0);
		text_count.setText(""+ZENKAKU.convert(""+count));
		text_count.setPosition(240-text_count.getWidth()/2,150);
		// Each one-second delay lowers count and re-centres the text. The loop only ticks once
		// text_count is attached in MAIN. At zero it sets OVER, forces tile 0, plays the stop
		// animation and leaves by the same route as tile 0.
		text_count.registerEntityModifier(new LoopEntityModifier(new DelayModifier(1, new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				count--;

				text_count.setText(""+ZENKAKU.convert(""+count));
				text_count.setPosition(240-text_count.getWidth()/2,150);
				if(count==0){
					phase=PHASE.OVER;
					card.clearEntityModifiers();
					card.setCurrentTileIndex(0);
					// Three quick 0.1 s flips and one 1 s flip. None of them re-rolls the face, so
					// the card ends showing the face it was given.
					card.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, -1, 1, 1, 1),new ScaleModifier(0.1f, -1, 1, 1, 1),new ScaleModifier(0.1f, -1, 1, 1, 1),new ScaleModifier(1, -1, 1, 1, 1, new IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
							fadeoutMusic(1);
							// After a one-second pause, a full-screen black rectangle fades in
							// over 0.4 s and holds 0.1 s. It then stops and releases audio, resets
							// textures, empties the scene array and shows a fresh ResultScene.
							registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
								
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									phase=PHASE.MOVE;
									Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
									rect.setColor(0,0,0);
									rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
											shutMusic();
											getBaseActivity().getResourceUtil().resetAllTexture();
											ResultScene next=new ResultScene(getBaseActivity());
											getBaseActivity().getSceneArray().clear();
											getBaseActivity().appendScene(next);
											getBaseActivity().getEngine().setScene(next);
										}
									})));
									attachChild(rect);
								}

							}));

						}
					})));
					text_count.clearEntityModifiers();
				}
			}

		})));

		//////////////////////////////
		sortChildren();

		////////////////////////////////
		setOnSceneTouchListener(this);
		// Starts the 1.4 s wait; until it fires, phase stays WAIT and taps do nothing.
		registerUpdateHandler(waitTimer);

		// Set here, before any flip callback can run, because those callbacks only start after the
		// card is attached in MAIN.
		isFull=pd.isFullHina(gd);

		// These flags and the rest of pd are saved before any outcome is chosen; each reward
		// branch saves again after it changes pd.
		pd.onResult=true;
		pd.onBattle=false;
		SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
		playBGM(true);

		// Reset for this scene so the first tweet earns the bonus.
		tweeted=false;//ツイートしたかどうか

	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		float touchX = pSceneTouchEvent.getX();
		float touchY = pSceneTouchEvent.getY();
		POS pos=new POS(touchX,touchY);

		// The detail overlay sees every touch action first. When it reports closing, the phase
		// returns to GETHINA before the button checks below run on the same event.
		if(phase == PHASE.HINADETAIL){//詳細状態
			if(hdc.myTouchEvent(pSceneTouchEvent)){
				phase=PHASE.GETHINA;
			}
		}
		///////////////////////////
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
			// The first tap in MAIN removes the countdown and replaces the flip loop. The stop
			// sequence keeps whatever face is showing, and moving to DECIDE makes later taps fall
			// through.
			if(phase==PHASE.MAIN){
				text_count.clearEntityModifiers();
				detachChild(text_count);
				card.clearEntityModifiers();
				phase=PHASE.DECIDE;
				msp.play(3);

				card.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f, -1, 1, 1, 1),new ScaleModifier(0.1f, -1, 1, 1, 1),new ScaleModifier(0.1f, -1, 1, 1, 1),new ScaleModifier(1, -1, 1, 1, 1, new IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {

						// Tile 0 gives no reward and leaves by the same fade-to-ResultScene path
						// as the expired countdown.
						if(card.getCurrentTileIndex()==0){//クリエイト御神槍
							fadeoutMusic(1);
							registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
								
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									phase=PHASE.MOVE;
									Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
									rect.setColor(0,0,0);
									rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
											shutMusic();
											getBaseActivity().getResourceUtil().resetAllTexture();
											ResultScene next=new ResultScene(getBaseActivity());
											getBaseActivity().getSceneArray().clear();
											getBaseActivity().appendScene(next);
											getBaseActivity().getEngine().setScene(next);
										}
									})));
									attachChild(rect);
								}
							}));
						}else if(card.getCurrentTileIndex()==1){
							registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									phase=PHASE.GETMATERIAL;
									detachChild(sp_info);
									detachChild(card);
									sp_materialget.registerEntityModifier(new MoveXModifier(0.6f, -480, 240-sp_materialget.getWidth()/2,EaseElasticOut.getInstance()));
									attachChild(sp_materialget);
									text_notice.setVisible(true);

									// If the sum leaves the int range or becomes negative, it is
									// pinned at Integer.MAX_VALUE-1.
									pd.material+=getMaterial;
									if(pd.material>Integer.MAX_VALUE || pd.material<0){
										pd.material=(Integer.MAX_VALUE-1);
									}

									SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
								}
							}));

						}else if(card.getCurrentTileIndex()==2){//ひなちゃんゲット
							registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {

								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									phase=PHASE.GETHINA;
									// The hina joins the player's data and is saved at once, so
									// the Get button only has to leave; the Not button calls
									// detNewHinachan with its cnum.
									pd.setHinachan(getHD, gd);
									SPUtil.getInstance(getBaseActivity()).save_hina(pd, gd);

									detachChild(sp_info);
									detachChild(card);

									sp_hinaget.registerEntityModifier(new MoveXModifier(0.6f, -480, 240-sp_hinaget.getWidth()/2,EaseElasticOut.getInstance()));
									attachChild(sp_hinaget);
									attachChild(hina);
									attachChild(bt_bcDetail);
									attachChild(bt_tweet);
									attachChild(bt_bcGet);
									attachChild(bt_bcNot);
								}

							}));

						}else if(card.getCurrentTileIndex()==3){

							registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// Tile 3 can only come up when flag 3, 8 or 13 is on, so one
									// branch below always sets the message; when several are on,
									// 13 beats 8 and 8 beats 3.
									phase=PHASE.HEAL;
									detachChild(sp_info);
									detachChild(card);
									sp_heal.registerEntityModifier(new MoveXModifier(0.6f, -480, 240-sp_heal.getWidth()/2,EaseElasticOut.getInstance()));
									attachChild(sp_heal);
									text_notice.setVisible(true);
									String txt="";
									if(pd.onItemFlag[13]){
										txt="チーム全員が\n完全回復した！";
										// Flag 13 restores every filled slot to full HP, while
										// TeamLink -1 marks an empty slot.
										for(int i=0;i<4;i++){
											if(pd.TeamLink[i]!=-1){
												pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
											}
										}
									}else if(pd.onItemFlag[8]){
										txt="チーム全員のHPが\n40%回復した！";
										for(int i=0;i<4;i++){
											// Partial heals skip members whose HP ratio is 0 and
											// cap at hpmax. Example at 40%: hpmax 500 and hp 350
											// gives +200, capped to 500.
											if(pd.TeamLink[i]!=-1 && pd.hd[pd.TeamLink[i]].checkHPratio()!=0.0f){
												pd.hd[pd.TeamLink[i]].hp+=(int) (pd.hd[pd.TeamLink[i]].hpmax*0.4f);
												if(pd.hd[pd.TeamLink[i]].hp>=pd.hd[pd.TeamLink[i]].hpmax){
													pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
												}
											}
										}
									}else if(pd.onItemFlag[3]){
										txt="チーム全員のHPが\n20%回復した！";
										for(int i=0;i<4;i++){
											if(pd.TeamLink[i]!=-1 && pd.hd[pd.TeamLink[i]].checkHPratio()!=0.0f){
												pd.hd[pd.TeamLink[i]].hp+=(int) (pd.hd[pd.TeamLink[i]].hpmax*0.2f);
												if(pd.hd[pd.TeamLink[i]].hp>=pd.hd[pd.TeamLink[i]].hpmax){
													pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
												}
											}
										}
									}
									text_notice.setText(txt);
									text_notice.setColor(1, 0.5f, 0);
									SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
								}
							}));

						}
					}},EaseQuadOut.getInstance())));
			}
			//////////////////////////////
			if(phase==PHASE.GETHINA){
				bt_bcDetail.checkTouch(pos, this);
				bt_tweet.checkTouch(pos, this);
				bt_bcGet.checkTouch(pos, this);
				bt_bcNot.checkTouch(pos, this);
			}else if(phase==PHASE.HINADETAIL){
				bt_bcGet.checkTouch(pos, this);
				bt_bcNot.checkTouch(pos, this);
			}

			// Once material or a heal is shown, any tap leaves. The tap that stopped the card
			// cannot do this, because the phase is still DECIDE until the one-second timer fires.
			if(phase==PHASE.GETMATERIAL){
				fadeoutMusic(0.4f);
				phase=PHASE.MOVE;
				Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
				rect.setColor(0,0,0);
				rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier,
							IEntity pItem) {
						shutMusic();
						getBaseActivity().getResourceUtil().resetAllTexture();
						ResultScene next=new ResultScene(getBaseActivity());
						getBaseActivity().getSceneArray().clear();
						getBaseActivity().appendScene(next);
						getBaseActivity().getEngine().setScene(next);
					}
				})));
				attachChild(rect);
			}
			if(phase==PHASE.HEAL){
				fadeoutMusic(0.4f);
				phase=PHASE.MOVE;
				Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
				rect.setColor(0,0,0);
				rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier,
							IEntity pItem) {
						shutMusic();
						getBaseActivity().getResourceUtil().resetAllTexture();
						ResultScene next=new ResultScene(getBaseActivity());
						getBaseActivity().getSceneArray().clear();
						getBaseActivity().appendScene(next);
						getBaseActivity().getEngine().setScene(next);
					}
				})));
				attachChild(rect);
			}

			///////////////////////
		}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
			if(phase == PHASE.GETHINA){//雛ちゃんゲット確認状態
				// The detail button fills the overlay with the rolled hina. The tweet button adds
				// 2 nitoriPoint only the first time, then shares. Get simply leaves, since the
				// hina is already saved, and Not calls detNewHinachan before leaving.
				if(bt_bcDetail.checkRelease(pos, lastbt)){
					msp.play(1);
					phase=PHASE.HINADETAIL;
					hdc.set(getHD);
				}else if(bt_tweet.checkRelease(pos, lastbt)){
					if(tweeted==false){
						pd.nitoriPoint+=2;
						tweeted=true;
						SPUtil.getInstance(getBaseActivity()).save_nitoriPoint(pd);
					}
					
					msp.play(1);
					sendTweet();
				}
				else if(bt_bcGet.checkRelease(pos, lastbt)){
					msp.play(1);
					fadeoutMusic(0.4f);
					phase=PHASE.MOVE;
					Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							ResultScene next=new ResultScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(next);
							getBaseActivity().getEngine().setScene(next);
						}
					})));
					attachChild(rect);
				}else if(bt_bcNot.checkRelease(pos, lastbt)){
					pd.detNewHinachan(getHD.cnum,gd);
					msp.play(2);
					fadeoutMusic(0.4f);
					phase=PHASE.MOVE;
					Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							ResultScene next=new ResultScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(next);
							getBaseActivity().getEngine().setScene(next);
						}
					})));
					attachChild(rect);
				}
			}else if(phase == PHASE.HINADETAIL){
				// In the detail view only Get and Not respond, with the same effects as in
				// GETHINA.
				if(bt_bcGet.checkRelease(pos, lastbt)){
					msp.play(1);
					fadeoutMusic(0.4f);
					phase=PHASE.MOVE;
					Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							ResultScene next=new ResultScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(next);
							getBaseActivity().getEngine().setScene(next);
						}
					})));
					attachChild(rect);
				}else if(bt_bcNot.checkRelease(pos, lastbt)){
					pd.detNewHinachan(getHD.cnum,gd);
					msp.play(2);
					fadeoutMusic(0.4f);
					phase=PHASE.MOVE;
					Rectangle rect=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f, 0, 1),new DelayModifier(0.1f,new IEntityModifierListener(){
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
						}
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							ResultScene next=new ResultScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(next);
							getBaseActivity().getEngine().setScene(next);
						}
					})));
					attachChild(rect);
				}
			}
			// Cleared after every release so a later UP cannot match an earlier press.
			lastbt=null;
		}
		return false;
	}

	/**
	 * Fires once after 1.4 s. The banner zooms from 5x to 1x while fading in over 0.2 s and holds
	 * 0.4 s. The phase then becomes MAIN, and attaching the card and countdown starts their
	 * modifiers.
	 */
	public TimerHandler waitTimer = new TimerHandler(1.4f, new ITimerCallback(){
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase=PHASE.READY;
			sp_info.registerEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, 1),new ScaleModifier(0.2f, 5, 1)),new DelayModifier(0.4f,new IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
					phase=PHASE.MAIN;
					attachChild(card);
					attachChild(text_count);
				}
			})));
			attachChild(sp_info);
		}
	});

	/** 音楽の初期化 */
	@Override
	public void	prepareSoundAndMusic(){
		// Errors are only printed, so bgm can stay null; the music methods below check for that.
		try{
			msp=new MySoundPool(3,pd);
			String se[]={"pi.wav","cancel.wav","bonus.ogg"};
			msp.load(getBaseActivity(),se);	

			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager() , getBaseActivity(),"bonus.ogg");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/** BGMを一時停止する */
	@Override
	public void stopMusic(){
		if(bgm!=null){
			bgm.pause();
		}
	}

	/** BGMを再開する */
	@Override
	public void restartMusic(){
		if(bgm!=null){
			bgm.play();
		}
	}

	/** BGMを停止する */
	@Override
	public void shutMusic(){
		// Releases all music and the sound pool, but only when bgm exists; each exit path calls
		// this once before switching scenes.
		if(bgm!=null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}

	public void sendTweet(){
		// Without allowImgTweet, only text with the hina's name and level is shared.
		if(!pd.allowImgTweet){
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			String text="「"+gd.hbsd[getHD.cnum].getName()+ " ☆"+getHD.lv+"」を仲間にしました。";
			intent.putExtra(Intent.EXTRA_TEXT,text+"\n-雛ちゃんファクトリー http://game.example/ #雛ちゃんファクトリー"+"\n");
			getBaseActivity().startActivity(intent);
			return;
		}
		//画像をいれる
		
		{//ツイッターカードをリセット
			// Empties internal storage so the new image is the only file left.
			String[] entries=(getBaseActivity().fileList());
			int length=entries.length;

			for(int i=0;i<length;i++){
				getBaseActivity().deleteFile(entries[i]);
			}
		}
		
		InputStream is = null;
		AssetManager as=getBaseActivity().getResources().getAssets();
		try {
			is=as.open("gfx/common/twback.png");//引数にファイル名を
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap_bgFull = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (Exception e) {}
		// A mutable ARGB_8888 copy is kept and the decoded original is recycled.
		final Bitmap bitmap_bgBar=bitmap_bgFull.copy( Bitmap.Config.ARGB_8888 , true );
		bitmap_bgFull.recycle();

		final Bitmap createdImage = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(createdImage);

		//雛ちゃん画像
		Bitmap bitmap_hina=null;
		is=null;
		as=getBaseActivity().getResources().getAssets();
		try {
			is=as.open("gfx/hina/hina_"+getHD.cnum+".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap_hina = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (Exception e) {}
		final Bitmap ext_bar=Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		final Bitmap bitmap_bar2=bitmap_hina.copy( Bitmap.Config.ARGB_8888 , true );
		bitmap_hina.recycle();

		//合成
		canvas.drawBitmap(bitmap_bgBar, 0, 0, null);
		canvas.drawBitmap(bitmap_bar2, 0, 0, null);

		//表示
		ImageView imageView = new ImageView(getBaseActivity());
		imageView.setImageBitmap(createdImage);
		BitmapDrawable drawn_image = (BitmapDrawable)imageView.getDrawable();
		Bitmap bmpDrawndImage=Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// What gets saved is the composed createdImage, read back from the ImageView's drawable.
		bmpDrawndImage = drawn_image.getBitmap();

		//ここからファイル書き込み
		String file_name;

		Date date = new Date();
		// Names look like twhina_ followed by 14 digits of year, month, day, hour (kk, 1 to 24),
		// minute and second, then .png.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
		file_name="twhina_"+sdf.format(date);

		file_name+=".png";
		try {
			LocalDataManage.savePngLocalStorage(file_name, bmpDrawndImage, this.getBaseActivity());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		//ツイートする
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/png");
		String text="「"+gd.hbsd[getHD.cnum].getName()+ " ☆"+getHD.lv+"」を仲間にしました。";
		intent.putExtra(Intent.EXTRA_TEXT,text+"\n-雛ちゃんファクトリー http://game.example/ #雛ちゃんファクトリー"+"\n");
		// The image saved just above is lent to the receiving app through the FileProvider.
		intent.putExtra(Intent.EXTRA_STREAM, LocalDataManage.getShareUri(file_name, getBaseActivity()));
		// Lets the receiving app read the shared image URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		getBaseActivity().startActivity(intent);
	}


}
