/*
 * Runs the quest selection screen. init builds an area header, four quest bars, paging cursors, a
 * quest detail sheet and a hidden no-leader warning, then calls setArea to fill them from
 * pd.areapage and pd.progress. Touch handling branches on phase. waitTimer leaves WAIT, a press on
 * a quest bar stores pd.inQuestNum and its release opens the detail sheet, and releasing Go with a
 * leader set consumes the selected items. The screen then fades to white, saves, and replaces
 * itself with a battle scene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.text.NumberFormat;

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
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

//クエスト選択画面
public class QuestScene extends KeyListenScene implements IOnSceneTouchListener{

	private final String resourceFolder = "quest";
	
	//ゲーム進行状況
	private enum PHASE{WAIT, MAIN, DETAIL, MOVE, WARNING, ONTUTORIAL, PREONTUTO, ITEM}
	/**
	 * Every touch branch tests this value; WAIT drops touches, and PREONTUTO waits for the timer
	 * before the tutorial takes input.
	 */
	private PHASE phase;
	
	//エリア
	private Sprite sp_areaname;
	private Text text_areaname;
	
	//クエストポータル
	private BTsprite[] bt_quest = new BTsprite[4];
	private Text[] text_qno = new Text[4];
	private Text[] text_qname = new Text[4];
	private Sprite[] sp_cleared = new Sprite[4];
	
	//クエスト詳細画面
	private int qnum;
	private QuestSheetClass questSheet;
	
	//エリア移動
	private BTsprite cur_l, cur_r;
	
	//チームリンク未設定警告
	private Rectangle black;
	private Text text_notice;
	private BTsprite bt_yes;
	
	//タイマー シーン開始から一定時間タッチを受け付けない
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback(){
		@Override
		public void onTimePassed(TimerHandler pTimerHandler){
			if(phase == PHASE.WAIT){
				phase = PHASE.MAIN;
			}
			if(phase == PHASE.PREONTUTO){
				phase = PHASE.ONTUTORIAL;
			}
			menuUi.setMainPhase();
		}
	});
	
	private TutorialClass tutorial;
	private MySoundPool soundPool;
	
	//アイテムメニュー
	private ItemMenuClass itemMenu;
	
	private NumberFormat nfNum = NumberFormat.getNumberInstance();
	
	//メニューUI
	private MenuUIclass menuUi;



	public QuestScene(MultiSceneActivity bActivity){
		super(bActivity);
		
		init();
	}
	
	@Override
	public void prepareSoundAndMusic(){		
		// On any exception the trace is printed and bgm may stay null; the music methods below
		// check bgm before use.
		try{
			soundPool = new MySoundPool(4, pd);
			String[] sNames = {"pi.wav", "cancel.wav", "cur.wav", "menu.wav"};
			soundPool.load(getBaseActivity(), sNames);
			
			bgm	= MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),
																	   getBaseActivity(),
																	   "nitoribase.ogg");
			
		}catch(final Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void init(){
		//背景セット ＊＊＊＊＊＊＊
		this.setBackground(new SpriteBackground(SPC.getCommonsp("mainback", getBaseActivity())));

		//WAITにセット
		phase = PHASE.WAIT;
		
		menuUi = new MenuUIclass(gd, pd, this, 0, soundPool);
		
		// Raises any owned unit at zero HP to 1 before a quest can be chosen.
		pd.forceRevive(gd);
		
		//エリア名 sp
		sp_areaname = SPC.getsp(resourceFolder, "sp_areaname", getBaseActivity());
		sp_areaname.setPosition(240f - (sp_areaname.getWidth() / 2f), 150f);
		this.attachChild(sp_areaname);
		//エリア名 text
		text_areaname = getTEXT_L(gd.font_30, 20);
		text_areaname.setPosition(200f, 120f);
		text_areaname.setText(gd.ad[pd.areapage].name);
		this.attachChild(text_areaname);
		
		//エリア移動カーソル left
		cur_l = SPC.getCommonbtsp("cur_lm", getBaseActivity());
		// Centers the cursor vertically on the area header sprite.
		cur_l.setPosition(20f, (sp_areaname.getY() + (sp_areaname.getHeight() / 2f)) - (cur_l.getHeight() / 2f));
		attachChild(cur_l);

		//エリア移動カーソル right
		cur_r = SPC.getCommonbtsp("cur_rm", getBaseActivity());
		// Mirrors cur_l's 20 px left margin: x = 480 − 20 − width of cur_r.
		cur_r.setPosition(480f - cur_l.getX() - cur_r.getWidth(), (sp_areaname.getY() + (sp_areaname.getHeight() / 2f)) - (cur_l.getHeight() / 2f));
		attachChild(cur_r);
		
		//クエスト
		for(int i = 0; i < 4; i++){
			bt_quest[i] = SPC.getbtsp(resourceFolder, "questbar", getBaseActivity());
			// Bars are stacked 100 px apart starting at y = 230 (230, 330, 430, 530).
			bt_quest[i].setPosition(240f - (bt_quest[i].getWidth() / 2f), (i * 100) + 230);
			this.attachChild(bt_quest[i]);
			
			
			//クエスト番号
			text_qno[i] = getTEXT_L(gd.font_24, 20);
			text_qno[i].setPosition(bt_quest[i].getX() + 20f, bt_quest[i].getY() + 7f);
			text_qno[i].setColor(0f, 0f, 0f);
			this.attachChild(text_qno[i]);
			
			//クエスト名
			text_qname[i] = getTEXT_L(gd.font_26, 20);
			text_qname[i].setColor(0f, 0f, 0f);
			this.attachChild(text_qname[i]);
			
			//攻略済み
			sp_cleared[i] = SPC.getsp(resourceFolder, "cleared", getBaseActivity());
			sp_cleared[i].setPosition((bt_quest[i].getX() + bt_quest[i].getWidth()) - sp_cleared[i].getWidth(), bt_quest[i].getY() + 10f);
			sp_cleared[i].setRotation(20f);
			this.attachChild(sp_cleared[i]);
			for(int ii = 0; ii < gd.questMAX; ii++){
				text_qname[i].setText(gd.qd[ii].getname());
			}
		}


		//クエスト詳細画面セットアップ
		questSheet = new QuestSheetClass(this, resourceFolder);
		
		// The warning overlay is built here but attached only when Go is released with no team
		// leader.
		black = new Rectangle(0f, 0f, 480f, 800f, getBaseActivity().getVertexBufferObjectManager());
		black.setColor(0f, 0f, 0f);
		black.setAlpha(0.9f);
		text_notice = getTEXT_C(gd.font_24, 100);
		text_notice.setText("チームにリーダーがいません。\nリーダーを設定してから\n再度選択してください。");
		text_notice.setPosition(240 - (text_notice.getWidth() / 2f), 300);
		text_notice.setColor(1f, 1f, 1f);

		bt_yes = SPC.getCommonbtsp("bt_yes", getBaseActivity());
		bt_yes.setPosition(240f - (bt_yes.getWidth() / 2f), 460f);
		

		//エリア選択時の挙動セットアップ
		setArea();
		this.sortChildren();
		
		//タッチスクリーン
		setOnSceneTouchListener(this);
		
		
		registerUpdateHandler(waitTimer);
		
		playBGM(true);
		
		itemMenu = new ItemMenuClass(this, soundPool);
		
		pd.lastBase = 0;
		SPUtil.getInstance(getBaseActivity()).save_transition(pd);
		
		// tuto_quest 0 or 1 starts the matching tutorial page, and ADmanager receives -1; from 2
		// on, ADmanager receives 1 and no tutorial runs.
		if(pd.tuto_quest <= 1){
			phase = PHASE.PREONTUTO;
			tutorial = new TutorialClass(getBaseActivity(), this, gd, pd, 0.7f, soundPool);
			if(pd.tuto_quest == 0){
				tutorial.set("tuto_quest_0");
			}else if(pd.tuto_quest == 1){
				tutorial.set("tuto_quest_1");
			}
			getBaseActivity().ADmanager(-1);
		}else{
			getBaseActivity().ADmanager(1);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent pKeyEvent) {
		// Back on key down marks decentEnd, saves and finishes the activity; the method returns
		// false in every case.
		if(pKeyEvent.getAction() == KeyEvent.ACTION_DOWN){
			if(pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK){
				pd.decentEnd = true;
				SPUtil.getInstance(getBaseActivity()).save_transition(pd);
				getBaseActivity().finish();
			}
		}
		return false;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent){

		// No touch is handled while canTouch is false or during the opening WAIT period.
		if(!canTouch |phase == PHASE.WAIT) return false;

		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final POS pos = new POS(x, y);
		
		// While the tutorial is showing, it gets the touch; when it reports true the screen
		// returns to MAIN, and only the step from 1 moves tuto_quest to 2 and saves everything.
		if(phase == PHASE.ONTUTORIAL && tutorial.myTouchEvent(pSceneTouchEvent)){
			phase = PHASE.MAIN;
			if(pd.tuto_quest == 1){
				pd.tuto_quest = 2;
				SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
			}
		}else{
		
		
			// When the item menu reports true it is treated as closed and the sheet is active
			// again; the same event then continues through the checks below.
			if(phase == PHASE.ITEM){
				if(itemMenu.myTouchEvent(pSceneTouchEvent)){
					phase = PHASE.DETAIL;
				}
			}
			
			// The shared menu UI reacts only once the quest tutorial is finished (tuto_quest ≥ 2).
			if((phase == PHASE.MAIN || phase == PHASE.DETAIL) && pd.tuto_quest >= 2){
				menuUi.myTouchEvent(pSceneTouchEvent);
			}
			
			//タッチ開始
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				if(phase == PHASE.MAIN){
					//クエスト4択
					for(int i = 0; i < 4; i++){
						
						// Skips empty slots and locked quests: a quest is open when its number is
						// at most progress, e.g. progress 3 opens quests 0–3.
						if(gd.ad[pd.areapage].questNum[i] == -1) continue;
						if(gd.ad[pd.areapage].questNum[i] > pd.progress) continue;
						
						if(bt_quest[i].checkTouch(pos, this)){
							// The quest chosen for departure is recorded on press; qnum for the
							// sheet is set on release.
							pd.inQuestNum = gd.ad[pd.areapage].questNum[i];
							LOGd("iq:"+pd.inQuestNum);
						}
						
					}
					//エリア移動
					if(pd.areapage != 0){
						cur_l.checkTouch(pos, this);
					}
					if(checkNextArea()){
						cur_r.checkTouch(pos, this);
					}
					// Returns straight away in MAIN; the other press branches fall through to the
					// final return.
					return false;
					
				}else if(phase == PHASE.DETAIL){
					//クエスト詳細画面
					questSheet.bt_go.checkTouch(pos, this);
					questSheet.bt_cancel.checkTouch(pos, this);
					if(pd.itemHaveOne()){
						questSheet.bt_item.checkTouch(pos, this);
					}
					
				}else if(phase == PHASE.WARNING){
					//チームリンク未設定警告
					bt_yes.checkTouch(pos, this);
				}

			//タッチ終了
			}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL){
				
				// The release checks run whatever the phase; lastbt is cleared at the end of every
				// release.
				if(questSheet.bt_go.checkRelease(pos, lastbt)){
					soundPool.play(1);
					//出撃
					//チームリーダーを設定していなかったら
					if(pd.TeamLink[0] == -1){
						phase = PHASE.WARNING;
						this.attachChild(black);
						this.attachChild(text_notice);
						this.attachChild(bt_yes);
						
					//チームリーダーが設定されていたら
					}else{
						
						// Each selected slot is emptied and deselected; when it held an item, that
						// item's flag is set first, e.g. items[2] = 5 selected gives onItemFlag[5]
						// = true and items[2] = -1.
						for(int i = 0; i < 6; i++){
							if(pd.useitems[i]){
								if(pd.items[i] == -1){
									pd.items[i] = -1;
									pd.useitems[i] = false;
								}else{
									pd.onItemFlag[pd.items[i]] = true;
									pd.items[i] = -1;
									pd.useitems[i] = false;
								}
							}
						}
						
						// Starts a regular quest from its first floor, not a pseudo or event
						// battle.
						pd.inQuestFloor = 0;
						pd.isPseudoBattle = false;
						pd.isEventQuest = false;
						fadeoutMusic(1f);
						getBaseActivity().GFad_stop();
						phase = PHASE.MOVE;
						// A white rectangle fades in over 1 s, then a 0.1 s delay runs. The
						// delay's finish listener does the save, the music shutdown and the scene
						// switch, so these happen only after the fade.
						Rectangle rect = new Rectangle(0f, 0f, 480f, 800f, getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(1f, 1f, 1f);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(1f, 0f, 1f),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener(){
									@Override
									public void onModifierStarted(IModifier<IEntity> modifier,
											IEntity pItem) {
									}
									@Override
									public void onModifierFinished(IModifier<IEntity> modifier,
											IEntity pItem) {
										SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										KeyListenScene nextScene;
										// Quest 30 and quest 31 lead to their event scenes until
										// eventNitoriVs or eventLastVs is set; all other quests go
										// to VsScene.
										if(pd.inQuestNum == 30 && !pd.eventNitoriVs){
											nextScene = new EventNitoriVsScene(getBaseActivity());
										}else if(pd.inQuestNum == 31 && !pd.eventLastVs){
											nextScene = new EventLastVsScene(getBaseActivity());
										}else{
											nextScene = new VsScene(getBaseActivity());
										}
										// The scene list is emptied before the new scene is added,
										// so only the battle scene remains in it.
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(nextScene);
										getBaseActivity().getEngine().setScene(nextScene);
										
									}
								}))
						);
						this.attachChild(rect);
					}
					
				}else if(questSheet.bt_cancel.checkRelease(pos, lastbt)){
					soundPool.play(2);
					//キャンセル
					questSheet.det();
					phase = PHASE.MAIN;
				}else if(pd.itemHaveOne() && questSheet.bt_item.checkRelease(pos, lastbt)){
					soundPool.play(1);
					
					phase = PHASE.ITEM;
					itemMenu.set();
				}
				
				// Releasing a quest bar loads that quest into the sheet and moves to DETAIL.
				for(int i = 0; i < 4; i++){
					if(bt_quest[i].checkRelease(pos, lastbt)){
						soundPool.play(1);
						
						qnum = gd.ad[pd.areapage].questNum[i];
						questSheet.set(qnum, false);
						phase = PHASE.DETAIL;
					}
				}
				
				// Paging changes areapage by one and redraws through setArea; the press branch
				// tests cur_l only when areapage is not 0 and cur_r only when checkNextArea holds.
				if(cur_l.checkRelease(pos, lastbt)){
					soundPool.play(3);
					
					pd.areapage = pd.areapage - 1;
					setArea();
				}else if(cur_r.checkRelease(pos, lastbt)){
					soundPool.play(3);
					
					pd.areapage = pd.areapage + 1;
					setArea();
				}
				
				// Dismissing the warning returns to the detail sheet; the button is reset before
				// the overlay is detached.
				if(bt_yes.checkRelease(pos, lastbt)){
					soundPool.play(1);
					phase = PHASE.DETAIL;
					this.detachChild(black);
					this.detachChild(text_notice);
					bt_yes.scReset();
					this.detachChild(bt_yes);
				}
				
				lastbt = null;
			}
		}
		return false;
	}



	//エリアをセット
	public void setArea(){
		
		//エリア名
		text_areaname.setText(gd.ad[pd.areapage].name);
		// Centers the area name horizontally and on the header sprite's vertical middle.
		text_areaname.setPosition(240f - (text_areaname.getWidth() / 2f), (sp_areaname.getY() + (sp_areaname.getHeight() / 2f)) - (text_areaname.getHeight() / 2f));
		
		
		for(int i = 0; i < 4; i++){
			// A bar is shown for a set slot whose quest number is at most progress, numbered from
			// 1. Numbers below progress count as cleared and get the stamp and a pink tint. With
			// progress 5, quest 4 is cleared, quest 5 is shown plain and quest 6 is hidden.
			if(gd.ad[pd.areapage].questNum[i] != -1 && gd.ad[pd.areapage].questNum[i] <= pd.progress){
				bt_quest[i].setVisible(true);
				text_qno[i].setText("クエストNo."+(gd.ad[pd.areapage].questNum[i] + 1));
				text_qno[i].setVisible(true);
				text_qname[i].setText(gd.qd[gd.ad[pd.areapage].questNum[i]].getname());
				text_qname[i].setPosition(240f - (text_qname[i].getWidth() / 2f), bt_quest[i].getY() + 39f);
				text_qname[i].setVisible(true);
				
				if(gd.ad[pd.areapage].questNum[i] < pd.progress){
					sp_cleared[i].setVisible(true);
					bt_quest[i].setColor(1f, 0.6f, 0.6f);
				}else{
					sp_cleared[i].setVisible(false);
					bt_quest[i].setColor(1f, 1f, 1f);
				}
				
			}else{
				bt_quest[i].setVisible(false);
				text_qno[i].setVisible(false);
				text_qname[i].setVisible(false);
				sp_cleared[i].setVisible(false);
			}
		}

		//エリア移動カーソル色味
		if(pd.areapage == 0){
			cur_l.setColor(0.3f, 0.3f, 0.3f);
		}else{
			cur_l.setColor(1f, 1f, 1f);
		}
		
		if(checkNextArea()){
			cur_r.setColor(1f, 1f, 1f);
		}else{
			cur_r.setColor(0.3f, 0.3f, 0.3f);
		}
	}
	
	public boolean checkNextArea(){
		// The next area must exist and its first quest must be unlocked; && stops before
		// ad[areapage + 1] is read on the last area.
		return pd.areapage < gd.areaMAX-1 && gd.ad[pd.areapage+1].questNum[0] <= pd.progress;
	}
	
	@Override
	public void restartMusic() {
		if(this.bgm != null){
			this.bgm.play();
		}
	}

	@Override
	public void stopMusic() {
		if(this.bgm != null){
			this.bgm.pause();
		}
	}

	@Override
	public void shutMusic() {
		if(this.bgm != null){
			// With bgm set, stopping it also releases all music and the sound pool, so they cannot
			// be played again afterwards.
			this.bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			
			soundPool.release();
		}
	}
}
