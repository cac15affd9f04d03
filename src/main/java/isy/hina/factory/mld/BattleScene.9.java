package isy.hina.factory.mld;

import java.util.ArrayList;
import java.util.Random;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

//バトルのシーン
public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
	//タッチ可能な時のフェーズの列挙
	public enum PHASE{
		WAIT,//動作禁止
		MAIN,//メイン
		READY,
		READYWAIT,
		TURNSTART,
		SEARCHBS,
		BEGINNINGSKILL,
		ORDER,
		ACTWAIT,
		ACTING,
		TURNEND,
		TURNWAIT,
		TURNWAITEND,
		YOUWIN,
		WONWAIT,
		YOULOSE,
		LOSTWAIT,
		MOVE,
		TETTAI,//撤退
		ONTUTORIAL,
		PREONTUTO
	}
	//現在のフェーズ
	public PHASE phase;
	//自分と敵陣の背景
	public BattleFieldClass[] field;
	//フィールドBG
	public AnimatedSprite[] field_hero,field_enemy;
	//Data
	private HinaData[] hd_hero,hd_enemy;//数値データ
	//ここから取ったデータを戦闘用数値に置き換える
	private HinaBattleData[] hbd_hero,hbd_enemy;//戦闘数値
	
	/**全員の戦闘数値をまとめたもの(hbd_hero+hbd_enemyとは)*/
	private HinaBattleData[] allhbd;
	public int progOrder,ssOrder;//進行中の番号、技IDによるソート番号
	//ターン番号表記関連
	private Sprite sp_turn;
	private Text text_turn;
	
	private Random ra;
	
	//二回目以降かどうか
	private boolean firstTurn;
	
	private Rectangle black;
	private Text text_notice;
	private BTsprite bt_yes,bt_no;
	
	private BTsprite bt_auto;
	
	private int tmpEteamNum;
	
	public TimerHandler waitTimer;
	
	private Sprite readycir,ready;
	
	private int turns;//ターン数
	private BTsprite bt_back,bt_continue;
	private MySoundPool msp;
	
	private boolean isHot,isSea,isShoki;
	
	private ArrayList<IEntity> delsp;
	
	private TextureRegion tr_defeat;
	private TextureRegion tr_nitomark;
	private TextureRegion tr_victory;
	private TextureRegion tr_yakumark;
	
	private TextureRegion bat_crit,bat_statusup;
	
	private TextureRegion tr_Mhit,tr_Phit;
	//技名の背景
	private TiledTextureRegion ttr_snp;
	
	private TutorialClass tc;
	
	@Override
	public void init(){
		//広告表示
		getBaseActivity().ADmanager(-1);
		boolean pseudoBattle = pd.isPseudoBattle;
		
		phase = PHASE.WAIT;
		
		//とりあえず先に読み込む
		if(gd.loadedBattleSkillName == false){
			for(int i=0;i<gd.sd.length;i++){
				gd.font_22.prepareLetters(gd.sd[i].getName().toCharArray());
			}
			for(int i=0;i<10;i++){
				String tmps = ""+i;
				gd.font_22.prepareLetters(tmps.toCharArray());
			}
			gd.loadedBattleSkillName = true;
		}
		
		
		// The area index picks the background. Values outside 0-14 keep the default "bb_nitori".
		// Area 1 uses "bb_sogen" only for quest 1 and "bb_mori" otherwise.
		int imgnum = gd.checkAreaonQuest(pd.inQuestNum);
		String bg = "bb_nitori";
		Sprite sp;
		if(pseudoBattle){
			bg = "bb_nitori";
		}else if(pd.isEventQuest){
			if(pd.inQuestNum == 3){
				bg = "bb_hiroba";
			}else{
				bg = "bb_nitori";
			}
		}else{
			if(imgnum == 0) bg = "bb_nitori";
			if(imgnum == 1){
				if(pd.inQuestNum == 1){
					bg = "bb_sogen";
				}else{
					bg = "bb_mori";
				}
			}
			if(imgnum == 2) bg = "bb_kaigan";
			if(imgnum == 3) bg = "bb_mountain";
			if(imgnum == 4) bg = "bb_osiro";
			if(imgnum == 5) bg = "bb_ohaka";
			if(imgnum == 6) bg = "bb_sand";
			if(imgnum == 7) bg = "bb_sea";
			if(imgnum == 8) bg = "bb_snow";
			if(imgnum == 9) bg = "bb_haikojo";
			if(imgnum == 10) bg = "bb_sinden";
			if(imgnum == 11) bg = "bb_kazan";
			if(imgnum == 12) bg = "bb_jikken";
			if(imgnum == 13) bg = "bb_labofinal";
			if(imgnum == 14) bg = "bb_misaki";
		}
		sp = SPC.getsp("battle", bg, getBaseActivity());
		setBackground(new SpriteBackground(sp));
		
		if(pd.isEventQuest == false){
			//ホットステージ発動
			if(gd.qd[pd.inQuestNum].getExtra() == 1){
				isHot = true;
			}else if(gd.qd[pd.inQuestNum].getExtra() == 2){
				isSea = true;
			}else if(gd.qd[pd.inQuestNum].getExtra() == 3){
				isShoki = true;
			}
		}else{
			if(gd.eqd[pd.inQuestNum].getExtra() == 1){
				isHot = true;
			}else if(gd.eqd[pd.inQuestNum].getExtra() == 2){
				isSea = true;
			}else if(gd.eqd[pd.inQuestNum].getExtra() == 3){
				isShoki = true;
			}
		}if(pseudoBattle) {isHot = false;isSea = false;isShoki = false;}//特殊バトルでは消す

		//フィールド設定
		field[0] = new BattleFieldClass();
		field[1] = new BattleFieldClass();
		for(int i=0;i<2;i++){
			// Two strips per side are placed 400 apart, which covers the 800-high screen. The
			// enemy strips are aligned to the right edge of the 480-wide screen.
			field_hero[i] = SPC.getanisp("battle", "fields", 4, 2, getBaseActivity());
			field_hero[i].setPosition(0, i*400);
			attachChild(field_hero[i]);
			field_hero[i].setScaleX(1.4f);
			
			field_enemy[i] = SPC.getanisp("battle", "fields", 4, 2, getBaseActivity());
			field_enemy[i].setPosition(480-field_enemy[i].getWidth(), i*400);
			attachChild(field_enemy[i]);
			field_enemy[i].setScaleX(1.4f);
		}
		
		//ターン表記関係
		sp_turn = SPC.getsp("battle", "sp_turn", getBaseActivity());
		sp_turn.setPosition(240-sp_turn.getWidth()/2, 0);
		attachChild(sp_turn);
		
		text_turn = getTEXT_C(gd.font_BattleS, 10);text_turn.setText(ZENKAKU.convert("1"));
		text_turn.setPosition(240-text_turn.getWidth()/2, 40);
		text_turn.setColor(0, 1, 0);
		attachChild(text_turn);
		
		//撤退・続けるメッセージ関係
		black = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
		black.setColor(0, 0, 0);
		black.setAlpha(0.9f);
		text_notice = getTEXT_C(gd.font_24, 100);
		text_notice.setColor(1, 1, 1);
		text_notice.setText("撤退し、ベースに戻ります。\n\n次にこのクエストに\n挑むときには\nまた最初からになりますが\nよろしいですか？");
		text_notice.setPosition(240-text_notice.getWidth()/2, 200);
		
		//はい・いいえボタン
		bt_yes = SPC.getCommonbtsp("bt_yes", getBaseActivity());
		bt_yes.setPosition(20, 540);
		bt_no = SPC.getCommonbtsp("bt_no", getBaseActivity());
		bt_no.setPosition(460-bt_no.getWidth(), 540);
		
		bt_auto = SPC.getbtsp("battleicon", "bt_auto", getBaseActivity());
		bt_auto.setPosition(2, 2);
		attachChild(bt_auto);
		if(pd.onAuto == false){
			bt_auto.setColor(0.5f, 0.5f, 0.5f);
		}
		
		//Data
		for(int i=0;i<4;i++){
			hd_hero[i] = new HinaData();
			hd_enemy[i] = new HinaData();
		}
		
		//戦闘数値にして格納(敵)
		for(int i=0;i<4;i++){
			// Only slot 0 on each side is created as the front unit. isTwinFlair therefore scans
			// only slots 1-3 for skill 312.
			boolean front = false;if(i == 0) front = true;
			hbd_enemy[i] = new HinaBattleData(gd,gd.ehd[i], false, front, getBaseActivity(),
					this,new POS(360,i*180+80),i);
			// Enemy level comes only from the quest number, in bands: quests 0-3 give 0, 4-5 give
			// 5, 6-8 give 14, and so on up to 150 from quest 28. Event quests are not treated
			// separately here, so their index falls into the same bands.
			int lv;
			if(pd.inQuestNum < 4){
				lv = 0;
			}else if(pd.inQuestNum < 6){
				lv = 5;
			}else if(pd.inQuestNum < 9){
				lv = 14;
			}else if(pd.inQuestNum < 11){
				lv = 25;
			}else if(pd.inQuestNum < 14){
				lv = 35;
			}else if(pd.inQuestNum < 17){
				lv = 50;
			}else if(pd.inQuestNum < 20){
				lv = 75;
			}else if(pd.inQuestNum < 24){
				lv = 100;
			}else if(pd.inQuestNum < 28){
				lv = 120;
			}else{
				lv = 150;
			}
			hbd_enemy[i].setLv(lv);
		}
		//戦闘数値に変換して格納(味方)　前衛だけ隊長
		HinaData[] recHda = new HinaData[4];
		for(int i=0;i<4;i++) recHda[i] = new HinaData();
		for(int i=0;i<4;i++){
			boolean front = false;if(i == 0) front = true;
			// A TeamLink of -1 leaves an empty HinaData in that slot. The code relies on that
			// empty slot having cnum -1 when it checks getCnum() != -1 below.
			if(pd.TeamLink[i] != -1){
				recHda[i] = pd.hd[pd.TeamLink[i]];
			}
			hbd_hero[i] = new HinaBattleData(gd,recHda[i], true, front, getBaseActivity(),
					this,new POS(0,i*180+80),i);
		}
		//全員分をまとめる
		for(int i=0;i<4;i++){
			allhbd[i] = hbd_hero[i];
			allhbd[i+4] = hbd_enemy[i];
		}
		//戦闘でなくシミュ専用だったら大幅弱体
		if(pseudoBattle && gd.vsMode == 0){
			for(int j=0;j<8;j++){
				if(allhbd[j].getCnum() != -1){
					allhbd[j].flatStatus();
				}
			}
		}else if(pseudoBattle){//模擬戦ではＨＰ全快
			for(int i=0;i<8;i++){
				if(allhbd[i].getCnum() != -1){
					allhbd[i].setHP(allhbd[i].getHPMAX());
				}
			}
		}
		
		//ステータス調整 スキルなど
		for(int i=0;i<4;i++){
			if(allhbd[i].getCnum() != -1) allhbd[i].CapStatus();
		}
		for(int i=0;i<8;i++){
			setStatusComp(allhbd[i]);
		}
		//行動順設定
		setOrder();
		//行動順(プログレス)設定
		progOrder = 0;
		//技優先度(カスタマイズ)順制御用変数
		ssOrder = 0;
		//チャージリング
		readycir = SPC.getsp("battle", "readycir", getBaseActivity());
		readycir.setPosition(240-readycir.getWidth()/2, 400-readycir.getHeight()/2);
		readycir.registerEntityModifier(new LoopEntityModifier(new RotationModifier(15f, 0, 360)));
		attachChild(readycir);
		//ready
		ready = SPC.getsp("battle", "ready", getBaseActivity());
		ready.setPosition(240-ready.getWidth()/2, 400-ready.getHeight()/2);
		attachChild(ready);
		sortChildren();
		setOnSceneTouchListener(this);
		// waitTimer is registered here but is not created in this method. It must already be set
		// before init is called.
		registerUpdateHandler(waitTimer);
		
		delsp = new ArrayList<IEntity>();
		
		turns = 1;
		firstTurn = true;
		
		tr_yakumark = (TextureRegion) SPC.getsp("battle", "yakumark", getBaseActivity()).getTextureRegion();
		tr_victory = (TextureRegion) SPC.getsp("battle", "victory", getBaseActivity()).getTextureRegion();
		tr_nitomark = (TextureRegion) SPC.getsp("battle", "nitomark", getBaseActivity()).getTextureRegion();
		tr_defeat = (TextureRegion) SPC.getsp("battle", "defeat", getBaseActivity()).getTextureRegion();
		bat_crit = (TextureRegion) SPC.getsp("battleicon", "bat_crit", getBaseActivity()).getTextureRegion();
		bat_statusup = (TextureRegion) SPC.getsp("battleicon", "bat_statusup", getBaseActivity()).getTextureRegion();
		 
		bt_continue = SPC.getbtsp("battle", "bt_batcontinue", getBaseActivity());
		bt_continue.setPosition(-bt_continue.getWidth(), 200);
		bt_back = SPC.getbtsp("battle", "bt_batback", getBaseActivity());
		bt_back.setPosition(480, 400);
		tr_Phit = (TextureRegion) SPC.getsp("battleicon", "eff_hit", getBaseActivity()).getTextureRegion();
		tr_Mhit = (TextureRegion) SPC.getsp("battleicon", "eff_mhit", getBaseActivity()).getTextureRegion();
		tmpEteamNum = 0;
		//技名名前
		ttr_snp = (TiledTextureRegion) SPC.getanisp("battleicon", "skillNamePlate",1,2,getBaseActivity()).getTiledTextureRegion();
	
		playBGM(true);
		
		//チュートリアル用
		if(pd.tuto_battle == 0){
			phase = PHASE.PREONTUTO;
			tc = new TutorialClass(getBaseActivity(), this, gd, pd, 0.4f, msp);
			tc.set("tuto_battle_0");
		}
	}
	
	/**
	 * Returns true if any existing unit on the opposite side of bda has skill 298.
	 */
	public boolean isKorekara(HinaBattleData bda){
		boolean ret = false;
		if(bda.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].isExist()){
					if(hbd_enemy[i].checkSkills(298)) return true;
				}
			}
		}else{
			for(int i=0;i<4;i++){
				if(hbd_hero[i].isExist()){
					if(hbd_hero[i].checkSkills(298)) return true;
				}
			}
		}
		return ret;
	}
	/**
	 * Returns true only for a leader whose own side has an existing unit in slots 1-3 holding
	 * skill 312. Non-leaders always get false.
	 */
	public boolean isTwinFlair(HinaBattleData bda){
		boolean ret = false;
		if(bda.isHero() && bda.isLeader()){
			for(int i=1;i<4;i++){
				if(hbd_hero[i].isExist()){
					if(hbd_hero[i].checkSkills(312)) return true;
				}
			}
		}else if(bda.isHero() == false && bda.isLeader()){
			for(int i=1;i<4;i++){
				if(hbd_enemy[i].isExist()){
					if(hbd_enemy[i].checkSkills(312)) return true;
				}
			}
		}
		return ret;
	}
	/**
	 * Called once per unit to advance its bad-status timer. bastTurn counts ticks since the status
	 * was applied. A status such as KIZETSU clears on the first call.
	 */
	public void mng_badst(HinaBattleData bda){
		if(bda.badStatus == BADST.KOUKIN){//拘束
			bda.bastTurn ++;
			if(bda.bastTurn >= 3) bda.detBadst();
		}else if(bda.badStatus == BADST.FREEZE){//凍結
			bda.bastTurn ++;
			// Freeze has a 50% chance of clearing on the second tick. It always clears on the
			// third.
			if(bda.bastTurn == 2){
				if(ra.nextBoolean()) bda.detBadst();
			}else if(bda.bastTurn>=3){
				bda.detBadst();
			}
		}else if(bda.badStatus == BADST.SILENCE){//沈黙
			bda.bastTurn ++;
			if(bda.bastTurn>=2) bda.detBadst();
		}else if(bda.badStatus == BADST.BLOOD){//流血
			bda.bastTurn++;
			// Bleeding can end only from the fourth tick on; the chance is (2+bastTurn) in 10, so
			// 60% at turn 4 and 70% at turn 5, and it is certain by turn 8.
			if(bda.bastTurn>=4 && ra.nextInt(10) < 2+bda.bastTurn) bda.detBadst();
		}else if(bda.badStatus == BADST.KIZETSU){//気絶
			bda.detBadst();//即自動
		}else if(bda.badStatus == BADST.POISON){//毒
			bda.bastTurn++;
			if(bda.bastTurn>=3){
				bda.detBadst();
			}
		}else if(bda.badStatus == BADST.NOROI){//呪い
			bda.bastTurn++;
			if(bda.bastTurn>=3) bda.detBadst();
		}else if(bda.badStatus == BADST.IKARI){//怒り
			bda.bastTurn++;
			// Anger has a chance of ending from the second tick: bastTurn*2 in 10, so 40% at turn
			// 2 and 60% at turn 3. It always ends by turn 5.
			if(bda.bastTurn>=2 && ra.nextInt(10) < bda.bastTurn*2) bda.detBadst();
			// Anger also ends at once when the opponent stored in bastPerson is an empty slot
			// (cnum -1) or has no HP left. bastPerson indexes the opposing side's array, so it
			// must be 0-3.
			if(bda.isHero()){
				if(hbd_enemy[bda.bastPerson].getCnum()==-1 || hbd_enemy[bda.bastPerson].checkHPratio()==0.0f){
					bda.detBadst();
				}
			}else{
				if(hbd_hero[bda.bastPerson].getCnum()==-1 || hbd_hero[bda.bastPerson].checkHPratio()==0.0f){
					bda.detBadst();
				}
			}
		}else if(bda.badStatus == BADST.MIRYOU){//魅了
			bda.bastTurn++;
			// Charm uses the same odds as anger: 2*bastTurn in 10 from the second tick, so 40%,
			// then 60%, and it always ends by turn 5.
			if(bda.bastTurn>=2 && ra.nextInt(10) < 2*bda.bastTurn) bda.detBadst();
			if(bda.isHero()){
				if(hbd_enemy[bda.bastPerson].getCnum()==-1 || hbd_enemy[bda.bastPerson].checkHPratio()==0.0f){
					bda.detBadst();
				}
			}else{
				if(hbd_hero[bda.bastPerson].getCnum()==-1 || hbd_hero[bda.bastPerson].checkHPratio()==0.0f){
					bda.detBadst();
				}
			}
		}else if(bda.badStatus == BADST.KURAYAMI){//暗闇
			bda.bastTurn++;
			if(bda.bastTurn>=2 && ra.nextInt(10) < bda.bastTurn*2) bda.detBadst();
		}
		
		// This runs after the per-status handling. A unit at zero HP or below always leaves with
		// no bad status, whatever the rolls above gave.
		if(bda.checkHPratio() <= 0.0f) bda.detBadst();//死亡
	}
}
