package isy.hina.factory.mld;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.color.Color;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {

	private boolean isHot;
	private MySoundPool msp;

	public enum PHASE{
		WAIT,MAIN,READY,READYWAIT,TURNSTART,SEARCHBS,
		BEGINNINGSKILL,ORDER,ACTWAIT,ACTING,TURNEND,TURNWAIT,TURNWAITEND,YOUWIN,
		WONWAIT,YOULOSE,LOSTWAIT,MOVE,TETTAI,ONTUTORIAL,PREONTUTO
	}

	public PHASE phase;

	private TutorialClass tc;
	private TextureRegion tr_defeat;
	private TextureRegion tr_nitomark;
	private TextureRegion tr_victory;
	private TextureRegion tr_yakumark;

	//----バトル配列----
	private HinaBattleData[] hbd_hero;//ヘロ配列Hina
	private HinaBattleData[] hbd_enemy;//エネミー配列Hina
	private HinaBattleData[] allhbd;

	private int turns;
	
	
	//----その他検出関連(純粋な名称検出でいい)----

	public int checkEnemyTeamMember(HinaBattleData myhbd){
		int count = 0;
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].checkHPratio()>0 && hbd_enemy[i].getCnum()!=-1){count++;}
			}
			return count;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_hero[i].checkHPratio()>0 && hbd_hero[i].getCnum()!=-1){count++;}
			}
			return count;
		}
	}
		
	//引数HinaBattleData…使うもの本体
	public int checkHina(HinaBattleData myhbd,int hinanumber){
		int count = 0;
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()==hinanumber && hbd_hero[i].checkHPratio()>0){count++;}
			}
			return count;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].getCnum()==hinanumber && hbd_enemy[i].checkHPratio()>0){count++;}
			}
			return count;
		}
	}

	/**
	 * Counts living combatants over all 8 slots of allhbd, both sides together.
	 */
	public int checkLiving(){
		int count = 0;
		for(int i=0;i<8;i++){
			if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()!=0){count++;}
		}
		return count;
	}

	/**
	 * Returns true when no existing teammate has higher ATK. Ties count as true, so several
	 * members may pass.
	 */
	public boolean checkMyAtkNo(HinaBattleData myhbd){
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].isExist() && myhbd.getATK()<hbd_hero[i].getATK()){return false;}
			}
			return true;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].isExist() && myhbd.getATK()<hbd_enemy[i].getATK()){return false;}
			}
			return true;
		}
	}
	
	/**
	 * Returns false if any living combatant on either side, including myhbd itself if present, is
	 * slower than myhbd. So true means myhbd is no faster than every living one.
	 */
	public boolean checkMySpd(HinaBattleData myhbd){
		for(int i=0;i<8;i++){
			if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()>0 && myhbd.getSPD()>allhbd[i].getSPD()){
				return false;
			}
		}
		return true;
	}

	//引数HinaBattleData…使うもの本体
	public int checkMyTeamMember(HinaBattleData myhbd){
		int count = 0;
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].checkHPratio()>0 && hbd_hero[i].getCnum()!=-1){count++;}
			}
			return count;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].checkHPratio()>0 && hbd_enemy[i].getCnum()!=-1){count++;}
			}
			return count;
		}
	}

	
	public void checkPoison(){
		boolean damageFlag = false;
		for(int i=0;i<8;i++){
			if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()!=0 && allhbd[i].badStatus==BADST.POISON){
				// Poison rate rises 0.001 per level before magic reduction. The result is then
				// clamped to 4%..8% of max HP, so for HPMAX 1000 the damage stays within 40..80
				// whatever the level or reduction.
				float dmgrto = 0.08f+(allhbd[i].getLv()*0.001f);
				int pdmg = getDmgMagicReduce((int)(allhbd[i].getHPMAX()*dmgrto),allhbd[i],false,1.0f);
				
				if(pdmg>=allhbd[i].getHPMAX()*0.08f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.08f);
				}
				if(pdmg<=allhbd[i].getHPMAX()*0.04f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.04f);
				}
				
				POS posit = new POS(allhbd[i].myBIC.dpx,allhbd[i].myBIC.dpy);
				setBattleText(posit,pdmg,new Color(1,0,1),1, allhbd[i]);
				msp.play(8);
				allhbd[i].setHP(-pdmg);
				allhbd[i].myBIC.vibrate();
				damageFlag = true;
			}else if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()!=0 && allhbd[i].badStatus==BADST.NOROI){
				// Noroi works like poison with rate 0.12 + 0.002 per level, clamped to 5%..12% of
				// max HP.
				float dmgrto = 0.12f+(allhbd[i].getLv()*0.002f);
				int pdmg = getDmgMagicReduce((int)(allhbd[i].getHPMAX()*dmgrto),allhbd[i],false,1.0f);
				
				if(pdmg>=allhbd[i].getHPMAX()*0.12f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.12f);
				}
				if(pdmg<=allhbd[i].getHPMAX()*0.05f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.05f);
				}
					
				POS posit = new POS(allhbd[i].myBIC.dpx,allhbd[i].myBIC.dpy);
				setBattleText(posit,pdmg,new Color(1,0,1),1, allhbd[i]);
				msp.play(8);
				allhbd[i].setHP(-pdmg);
				allhbd[i].myBIC.vibrate();
				damageFlag = true;
			}
		}
		// Nothing more happens if a side was wiped out, because checkZenmetsu has already moved
		// the phase to the win or loss flow.
		if(!checkZenmetsu()){
			// The wait before moving on is used only when some damage was shown, so the number and
			// vibration can play out. Otherwise the next step follows at once. HotDamage takes
			// over from SEARCHBS when isHot is set.
			if(damageFlag){
				// Status and turn order are refreshed because the damage above changed HP.
				for(int i=0;i<8;i++){setStatusComp(allhbd[i]);}
				setOrder();
				registerUpdateHandler(new TimerHandler(gd.getBattleSpd(pd.battleSpd), new ITimerCallback(){
					public void onTimePassed(final TimerHandler pTimerHandler){
						if(isHot){
							HotDamage();
						}else{
							phase=PHASE.SEARCHBS;
						}
					}
				}));
			}else{
				if(isHot){
					HotDamage();
				}else{
					phase=PHASE.SEARCHBS;
				}
			}
		}
	}
		
	//引数HinaBattleData…使うもの本体
	public boolean checkSeimeiNoHitei(HinaBattleData myhbd){
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].isExist() && hbd_enemy[i].checkSkills(248)){return true;}
			}
			return false;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_hero[i].isExist() && hbd_hero[i].checkSkills(248)){return true;}
			}
			return false;
		}
	}
	
	//引数HinaBattleData…使うもの本体
	public boolean checkSkillLeader(HinaBattleData myhbd, int skillID){
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].isLeader() && hbd_hero[i].checkSkills(skillID) && hbd_hero[i].checkHPratio()>0){return true;}
			}
			return false;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].isLeader() && hbd_enemy[i].checkSkills(skillID) && hbd_enemy[i].checkHPratio()>0){return true;}
			}
			return false;
		}
	}
	
	//引数HinaBattleData…使うもの本体
	public int checkSkillOthers(HinaBattleData myhbd, int skillID){
		int count = 0;
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()==-1){continue;}
				if(hbd_hero[i].isLeader()){continue;}
				if(hbd_hero[i].checkSkills(skillID) && hbd_hero[i].checkHPratio()>0){count++;}
			}
			return count;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].getCnum()==-1){continue;}
				if(hbd_enemy[i].isLeader()){continue;}
				if(hbd_enemy[i].checkSkills(skillID) && hbd_enemy[i].checkHPratio()>0){count++;}
			}
			return count;
		}
	}
	
	//引数HinaBattleData…使うもの本体
		public int checkSkillTeam(HinaBattleData myhbd, int skillID){
			int count = 0;
			if(myhbd.isHero()){
				for(int i=0;i<4;i++){
					if(hbd_hero[i].checkSkills(skillID) && hbd_hero[i].isExist()){count++;}
				}
				return count;
			}else{
				for(int i=0;i<4;i++){
					if(hbd_enemy[i].checkSkills(skillID) && hbd_enemy[i].isExist()){count++;}
				}
				return count;
			}
		}
		
		//引数HinaBattleData…使うもの本体
		public int checkSkillTeamEnemy(HinaBattleData myhbd, int skillID){
			if(myhbd.isHero()){
				for(int i=0;i<4;i++){
					if(hbd_enemy[i].getCnum()==-1){continue;}
					if(hbd_enemy[i].checkSkills(skillID) && hbd_enemy[i].checkHPratio()>0){return i;}
				}
				return -1;
			}else{
				for(int i=0;i<4;i++){
					if(hbd_hero[i].getCnum()==-1){continue;}
					if(hbd_hero[i].checkSkills(skillID) && hbd_hero[i].checkHPratio()>0){return i;}
				}
				return -1;
			}
		}


	public boolean checkTimeLeap(){
		for(int i=0;i<8;i++){
			if(allhbd[i].isExist() && allhbd[i].checkSkills(236)){return true;}
		}
		return false;
	}
	
	//引数HinaBattleData…使うもの本体
	public boolean checkTuneUp(HinaBattleData myhbd){
		if(myhbd.isHero()){
			if(!hbd_hero[0].isExist()){return false;}
			if(gd.hbsd[hbd_hero[0].getCnum()].type==HINATYPE.MACHINE){
				return true;
			}else{
				return false;
			}
		}else{
			if(!hbd_enemy[0].isExist()){return false;}
			if(gd.hbsd[hbd_enemy[0].getCnum()].type==HINATYPE.MACHINE){
				return true;
			}else{
				return false;
			}
		}
	}
	
	//フラグは必ず敵側をTRUEで
	public void checkYomi(boolean flg){
		if(flg){
			if(!hbd_enemy[0].isExist() || !hbd_enemy[0].checkSkills(265)){return ;}
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].isExist() && hbd_enemy[i].checkHPratio()!=0){
					healing(hbd_enemy[0],hbd_enemy[i],0.17f);
				}else if(hbd_enemy[i].getCnum()!=-1 && hbd_enemy[i].checkHPratio()==0){
					reviving(hbd_enemy[i],0.17f);
				}
			}
			for(int i=0;i<5;i++){
				hbd_enemy[0].setETmpStatus(0.06f,i);
			}
			setSkillNameText(hbd_enemy[0].myBIC,265,false);
		}else{
			if(!hbd_hero[0].isExist() || !hbd_hero[0].checkSkills(265)){return ;}
			for(int i=0;i<4;i++){
				if(hbd_hero[i].isExist() && hbd_hero[i].checkHPratio()!=0){
					healing(hbd_hero[0],hbd_hero[i],0.17f);
				}else if(hbd_hero[i].getCnum()!=-1 && hbd_hero[i].checkHPratio()==0){
					reviving(hbd_hero[i],0.17f);
				}
			}
			for(int i=0;i<5;i++){
				hbd_hero[0].setETmpStatus(0.06f,i);
			}
			setSkillNameText(hbd_hero[0].myBIC,265,true);
		}
	}
	
	/**
	 * Checks whether either side is wiped out, heroes first. An empty slot (Cnum -1) counts as
	 * fallen, so a side with every slot empty or dead loses. If both sides fall together, the
	 * heroes lose. Returns false only when both sides still stand; otherwise it sets the win or
	 * loss phase, shows the marks and returns true.
	 */
	public boolean checkZenmetsu(){
		int myten = 0;
		for(int i=0;i<4;i++){
			if(hbd_hero[i].getCnum()==-1 || hbd_hero[i].checkHPratio()<=0){
				myten++;
			}
		}
		if(myten<4){
			myten=0;
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].getCnum()==-1 || hbd_enemy[i].checkHPratio()<=0){
					myten++;
				}
			}
			if(myten<4){return false;}
			phase=PHASE.YOUWIN;
			msp.play(5);
			
			//材料
			if(hbd_hero[0].checkHPratio()>0 && hbd_hero[0].checkSkills(139) 
					&& hbd_hero[0].isLeader() && hbd_hero[0].isHero()){
				// The material bonus is 1000 per turn, capped at 20000. For example, 15 turns
				// gives 15000 and 25 turns gives 20000. It needs a living hero leader in slot 0
				// with skill 139.
				int bk = turns*1000;
				if(bk<=20000){
					pd.material+=bk;
				}else{
					pd.material+=20000;
				}
			}
			
			//勝利マークの表示
			Sprite spy = SPC.getsp(tr_yakumark,getBaseActivity());
			spy.setPosition(240-spy.getWidth()/2,400-spy.getHeight()/2);
			spy.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.3f, 0, 1),
					new RotationModifier(1.0f,-20,0)));
			attachChild(spy);
			
			//勝利メッセージの表示
			Sprite sp = SPC.getsp(tr_victory,getBaseActivity());
			sp.setPosition(240-sp.getWidth()/2,360-sp.getHeight()/2);
			sp.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, 1),
					new ScaleModifier(0.2f, 5, 1)));
			attachChild(sp);
			
			//基本ステータス確定
			setTeamMemberNowHP();
			//1.2秒後に勝利待ちへ
			registerUpdateHandler(new TimerHandler(1.2f, new ITimerCallback()
			{
				public void onTimePassed(final TimerHandler pTimerHandler){
					// The tutorial check below may already have set ONTUTORIAL before this timer
					// fires, and this guard keeps the timer from overwriting it.
					if(phase!=PHASE.ONTUTORIAL){
						phase = PHASE.WONWAIT;
					}
				}
			}));
			
			//チュートリアル2のクリアチェック
			if(pd.tuto_battle==2){
				phase = PHASE.ONTUTORIAL;
				tc.set("tuto_battle_2");
			}
			
			return true;
		}else{
			phase=PHASE.YOULOSE;
			msp.play(6);
			
			//敗北マークの表示
			Sprite sp = SPC.getsp(tr_nitomark,getBaseActivity());
			sp.setPosition(240-sp.getWidth()/2,400-sp.getHeight()/2);
			sp.registerEntityModifier(new AlphaModifier(0.3f, 0, 1));
			attachChild(sp);
			
			//敗北メッセージの表示
			Sprite sp2 = SPC.getsp(tr_defeat,getBaseActivity());
			sp2.setPosition(240-sp2.getWidth()/2,360-sp2.getHeight()/2);
			sp2.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0, 1),
					new ScaleModifier(0.2f, 5, 1)));
			attachChild(sp2);
			
			//基本ステータス確定
			setTeamMemberNowHP_Defeat();
			registerUpdateHandler(new TimerHandler(1.2f, new ITimerCallback()
			{
				public void onTimePassed(final TimerHandler pTimerHandler){
					phase = PHASE.LOSTWAIT;
				}
			}));

			return true;
		}
	}
	
}
