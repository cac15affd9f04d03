/*
 * Runs a turn-based fight between four hero slots and four enemy slots, driven by phase: timers
 * and touches move it through READY, TURNSTART, SEARCHBS, ACTWAIT/ACTING and TURNEND until
 * checkZenmetsu picks YOUWIN or YOULOSE and a later touch opens the next scene. Each turn,
 * checkPoison (and HotDamage when isHot) runs first, search_beginnigSkill walks actOrder with
 * progOrder and ssOrder to fire start-of-turn skills, then setActing gives each member able to act
 * a check_battleSkill skill or a normal attack. allhbd holds hbd_hero at 0-3 and hbd_enemy at 4-7,
 * so aim and actOrder values index all eight. Finished effects queue in delsp for a repeating
 * frame timer to detach.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
	//フィールド
	private final String fn="battle";
	/**
	 * progOrder is the position in actOrder of the member being handled, 0 to 7, and reaching 8
	 * ends the current pass. ssOrder is the skill slot, 0 to 4, of that member that
	 * act_beginningSkill tries next; it returns to 0 whenever progOrder moves on.
	 */
	public int ssOrder,progOrder;
	/**
	 * Slot numbers 0-7 in acting order, rebuilt by setOrder; each value indexes allhbd, so 0-3 are
	 * hero slots and 4-7 enemy slots.
	 */
	private int[] actOrder=new int[8];
	/**
	 * The repeating frame timer acts on ACTWAIT and SEARCHBS, and onSceneTouchEvent on READY,
	 * TURNWAIT, TETTAI, LOSTWAIT, WONWAIT and ONTUTORIAL. The other values mark work in progress
	 * that neither of them touches, so the flow waits until a timer callback sets one of those
	 * phases again; healing also reads BEGINNINGSKILL to leave out some heal bonuses.
	 */
	public enum PHASE{WAIT,MAIN,READY,READYWAIT,TURNSTART,SEARCHBS,BEGINNINGSKILL,ORDER,ACTWAIT,ACTING,TURNEND,TURNWAIT,TURNWAITEND,YOUWIN,WONWAIT,YOULOSE,LOSTWAIT,MOVE,TETTAI,ONTUTORIAL,PREONTUTO}
	public PHASE phase;
	/**
	 * field[0] belongs to the hero side and field[1] to the enemy side; both are advanced with
	 * update() at each turn change, and skills change them with set().
	 */
	public BattleFieldClass[] field=new BattleFieldClass[2];
	/**
	 * Two strips per side, at y 0 and y 400, whose tile index drawField sets to the ordinal of
	 * that side's field.
	 */
	public AnimatedSprite[] field_hero=new AnimatedSprite[2],field_enemy=new AnimatedSprite[2];
    private HinaData[] hd_hero=new HinaData[4],hd_enemy=new HinaData[4];
    /**
     * Battle state of the four slots per side. A slot whose getCnum() is -1 is empty; slot 0 is
     * built as the front member and is the one most leader checks read.
     */
    private HinaBattleData[] hbd_hero=new HinaBattleData[4],hbd_enemy=new HinaBattleData[4];
    /**
     * The same eight objects as hbd_hero followed by hbd_enemy, filled in init; an index is the
     * hero slot, or the enemy slot plus 4.
     */
    private HinaBattleData[] allhbd=new HinaBattleData[8];
    /**
     * The READY label and its ring, faded out by the first touch; the label's fade ending is what
     * starts the first turn.
     */
    private Sprite ready,readycir;
    /**
     * Number of living opponents of the current attacker, set by callDmg. Both reduce methods
     * divide all-target damage by it, so it must be set before any call that passes aoe true.
     */
    private int tmpEteamNum;
    /**
     * True until a chrono shift resets turns to 1. The turn-1 opening skills test it, so they fire
     * only in the first turn of the battle and not after a reset.
     */
    private boolean firstTurn;
    private Sprite sp_turn;
    private Text text_notice;
    private Text text_turn;
    private Random ra=new Random();
    private BTsprite bt_auto,bt_back,bt_continue;
    private BTsprite bt_no,bt_yes;
    /**
     * Texture regions are taken once in init so effect sprites can be created from them on every
     * hit.
     */
    private TextureRegion tr_nitomark,tr_defeat,tr_yakumark,tr_victory,tr_Mhit,tr_Phit,bat_crit;
    private TextureRegion bat_statusup;
    private TiledTextureRegion ttr_snp;
    /**
     * Entities waiting to be detached. Modifier callbacks add to it, and the frame timer detaches
     * and clears them on its next tick.
     */
    private ArrayList<IEntity> delsp;
    /**
     * Dark overlay attached with the retreat question and removed when the player answers no.
     */
    private Rectangle black;
    /**
     * One-shot 0.6 s timer registered by init; it leaves WAIT or PREONTUTO and starts the
     * repeating frame timer.
     */
    public TimerHandler waitTimer;
    /**
     * Turn counter shown in text_turn. It starts at 1, rises by 1 at each turn change (by 2 when
     * anyone holds skill 236), and from 25 can go back to 1 when anyone holds skill 237.
     */
    private int turns;
    /**
     * Stage flags from the quest's extra value 1, 2 or 3, set in init and all cleared in pseudo
     * battles. isHot adds HotDamage each turn; isSea enables skill 198; skill 330 needs all three
     * false.
     */
    private boolean isHot,isSea,isShoki;
    private MySoundPool msp;
    private TutorialClass tc;

    public BattleScene(MultiSceneActivity inputActivity) {
		super(inputActivity);
		// waitTimer is built here, before init runs, because init registers it; built later, init
		// would register a null handler.
		waitTimer=new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Leaving WAIT for READY lets the next touch start the battle. PREONTUTO is set
				// only by init when the first tutorial opens, and becomes ONTUTORIAL here.
				if(phase==PHASE.WAIT){
					phase=PHASE.READY;
				}
				if(phase==PHASE.PREONTUTO){
					phase=PHASE.ONTUTORIAL;
				}
				// frame interval in seconds: 1/60 at battle speed 5, otherwise 1/15
				float msperframe=1/15f;
				if(pd.battleSpd==5){
					msperframe=1/60f;
				}

				// This repeating timer is the battle's polling loop: setting phase to ACTWAIT or
				// SEARCHBS anywhere is how the next action or start-of-turn step gets scheduled.
				// It is created once, because waitTimer does not repeat. Its period comes from the
				// comment above.
				registerUpdateHandler(new TimerHandler(msperframe,true, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						if(phase==PHASE.ACTWAIT){
							setActing();
						}else if(phase==PHASE.SEARCHBS){
							search_beginnigSkill();
						}
						// Detaching here, on a later tick, keeps detachSelf out of the modifier
						// callbacks that queued the entities; clearing the list afterwards makes
						// each entity detach once.
						for(Iterator itr = delsp.iterator();itr.hasNext();){
							IEntity sp = (IEntity) itr.next();
							sp.detachSelf();
						}
						delsp.clear();
					}
				}));
			}
	    });
		init();
	}

    /**
     * Hot-stage damage at the start of each turn. Every existing member without skill 117 or 331
     * loses turns percent of max HP, truncated, and twice that when isKorekara finds skill 298
     * among its opponents. Example: HPMAX 800 on turn 5 loses 40, or 80.
     */
    public void HotDamage(){
		boolean isExist=false;
		for(int i=0;i<8;i++){
			if(allhbd[i].isExist()){
				if(allhbd[i].checkSkills(117)||allhbd[i].checkSkills(331)){
					continue;
				}
				int damage=(int) (allhbd[i].getHPMAX()*(turns*0.01f));
				setBattleText(new POS(allhbd[i].myBIC.dpx, allhbd[i].myBIC.dpy), damage, new Color(0.5f,0.5f,0.5f), 1,allhbd[i]);
				if(isKorekara(allhbd[i])){
					damage*=2;
				}
				allhbd[i].setHP(-damage);
				allhbd[i].myBIC.vibrate();
				isExist=true;
			}
		}
		// If a side is wiped out, checkZenmetsu has already switched to YOUWIN or YOULOSE, so the
		// turn flow must not go on to SEARCHBS.
		if(checkZenmetsu())return;
		// After damage the stats are rebuilt, since many terms in setStatusComp depend on HP
		// ratio, and the order is redone; SEARCHBS then follows after one battle-speed delay. With
		// nobody hit, SEARCHBS follows at once.
		if(isExist){
			for(int i=0;i<8;i++){
				setStatusComp(allhbd[i]);
			}
			setOrder();
			registerUpdateHandler(new TimerHandler(gd.getBattleSpd(pd.battleSpd), new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					phase=PHASE.SEARCHBS;
				}
			}));
		}else{
			phase=PHASE.SEARCHBS;
		}
	}

	/**
	 * True when hbd is a leader and one of slots 1-3 of its own side exists with type UNKNOWN.
	 * Every other case, non-leaders included, logs notOu and returns false.
	 */
	public boolean OuNoTate(HinaBattleData hbd){
		boolean is=true;
		if(hbd.isHero()&&hbd.isLeader()){
			for(int n=1;n < 4;n++){
				if(hbd_hero[n].isExist()&&gd.hbsd[hbd_hero[n].getCnum()].type==HINATYPE.UNKNOWN){
					return is;
				}
			}
		}else if(!hbd.isHero() && hbd.isLeader()){
			for(int n=1;n < 4;n++){
				if(hbd_enemy[n].isExist()&&gd.hbsd[hbd_enemy[n].getCnum()].type==HINATYPE.UNKNOWN){
					return is;
				}
			}
		}
		LOGd("notOu");
		return false;
	}

	/**
	 * Tries the skill in othbd's slot ssOrder as a start-of-turn skill. If its condition holds it
	 * plays the effect, shows the name and advances after one battle-speed delay; otherwise it
	 * advances at once. Advancing moves ssOrder on, or when no later slot holds a beginning skill
	 * (gd.sd[...].isBeginning) resets it to 0 and moves progOrder to the next member. Either way
	 * phase returns to SEARCHBS so the frame timer calls search_beginnigSkill again.
	 */
	public void act_beginningSkill(final HinaBattleData othbd) {
		boolean useorNot = false;
		int num = othbd.sbd[ssOrder].getsnum();

		// A downed member reaches this method only through the on-death checks in
		// search_beginnigSkill, so only the revival skills below are tried for it; each keeps its
		// own counter on othbd.
		if(othbd.checkHPratio() <= 0){
			// Skill 57 counts turns spent down and revives at 50% on the fourth; the counter then
			// restarts, so the cycle can repeat for the whole battle.
			if(num == 57){
				othbd.undeadTurn++;
				othbd.myBIC.vibrate();
				if(othbd.undeadTurn >= 4){
					reviving(othbd, 0.5f);
					othbd.undeadTurn = 0;
				}
				useorNot = true;
			} else if(num == 157){
				// Skill 157 revives at 75% at most twice per battle, counts 0 and 1.
				if(othbd.tyosaiseiCount < 2){
					reviving(othbd, 0.75f);
					othbd.tyosaiseiCount++;
					useorNot = true;
				}
			} else if(num == 234){
				// Skill 234 revives at 50% at most four times per battle.
				if(othbd.rebootCount < 4){
					reviving(othbd, 0.5f);
					othbd.rebootCount++;
					useorNot = true;
				}
			} else if(num == 285){
				othbd.zassoTurn++;
				othbd.myBIC.vibrate();
				if(othbd.zassoTurn >= 3){
					reviving(othbd, 0.7f);
					othbd.zassoTurn = 0;
				}
				useorNot = true;
			} else if(num == 303){
				othbd.myBIC.vibrate();
				// Skill 303 revives every turn it is down, with less HP each time: 50%, 42%, 34%,
				// 26%, 18%, 10% and 2% for counts 0 to 6, then the 1% floor from the eighth use,
				// when 0.5 - 0.56 drops below zero.
				float f = (0.5f - (0.08f)*othbd.phoenixCount);
				if(f <= 0){ f = 0.01f; };
				reviving(othbd, f);
				othbd.phoenixCount++;
				useorNot = true;
			}
		} else {
			// The turn-1 skills also test firstTurn, so a chrono shift back to turn 1 does not
			// fire them a second time.
			if (num == 9 && turns == 1 && firstTurn) {
				othbd.myBIC.move_Heal();
				useorNot = true;
				// The effect runs 0.2 s after move_Heal starts; the same delay is used by the
				// delayed effects below. Skill 9 heals 75% and then puts the member to sleep.
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd, 0.75f);
						msp.play(7);
						othbd.setBadst(BADST.SLEEP);
					}
				}));
			} else if (num == 202 && turns == 1 && firstTurn) {
				// Skill 202 copies a skill from a random slot of its own side, possibly itself.
				// The loop continues through all five, so the last non-empty skill of that member
				// is the one written into slot ssOrder. An empty slot copies nothing and the skill
				// counts as not used. num is refreshed so the name shown is the copied skill.
				int random = ra.nextInt(4);
				if(othbd.isHero()){
					if(hbd_hero[random].getCnum() != -1){
						//存在チェック
						for(int i=0; i<5; i++){
							if(hbd_hero[random].sbd[i].getsnum() != -1){
								othbd.sbd[ssOrder].setNum(hbd_hero[random].sbd[i].getsnum());
								othbd.myBIC.move_Heal();
								useorNot = true;
								num = othbd.sbd[ssOrder].getsnum();
							}
						}
					}
				} else {
					if(hbd_enemy[random].getCnum() != -1){
						//存在チェック
						for(int i=0; i<5; i++){
							if(hbd_enemy[random].sbd[i].getsnum() != -1){
								othbd.sbd[ssOrder].setNum(hbd_enemy[random].sbd[i].getsnum());
								othbd.myBIC.move_Heal();
								useorNot = true;
								num = othbd.sbd[ssOrder].getsnum();
							}
						}
					}
				}
			} else if (num == 242 && turns == 1 && firstTurn) {
				othbd.myBIC.move_Heal();
				useorNot = true;

				msp.play(11);

				if(othbd.isHero()){
					for (int i=0; i<4; i++) {
						if(hbd_hero[i].isExist()){
							// Each existing member of the caster's side gets hnfield equal to a
							// third of its max HP, integer division: 1000 gives 333.
							hbd_hero[i].hnfield = hbd_hero[i].getHPMAX()/3;
							hbd_hero[i].myBIC.setHNfield();
						}
					}
				} else {
					for (int i=0; i<4; i++) {
						if(hbd_enemy[i].isExist()){
							hbd_enemy[i].hnfield = hbd_enemy[i].getHPMAX()/3;
							hbd_enemy[i].myBIC.setHNfield();
						}
					}
				}

			} else if(num == 245 && turns == 5 && firstTurn){
				othbd.myBIC.move_Heal();
				useorNot = true;
				if(othbd.isHero()){
					field[1].set(FIELDENUM.FIRE);
				} else {
					field[0].set(FIELDENUM.FIRE);
				}
				drawField();
			} else if(num == 250 && turns == 1 && firstTurn){
				othbd.myBIC.move_Heal();
				useorNot = true;
				if(othbd.isHero()){
					for (int i=0; i<4; i++) {
						// Each existing opponent without skill 239 is silenced with chance 2 in
						// 10, then the opposing field becomes ELECTRO.
						if(hbd_enemy[i].isExist() && !hbd_enemy[i].checkSkills(239) && ra.nextInt(10) < 2){
							hbd_enemy[i].setBadst(BADST.SILENCE);
						}
					}
					field[1].set(FIELDENUM.ELECTRO);
				} else {
					for (int i=0; i<4; i++) {
						if(hbd_hero[i].isExist() && !hbd_hero[i].checkSkills(239) && ra.nextInt(10) < 2){
							hbd_hero[i].setBadst(BADST.SILENCE);
						}
					}
					field[0].set(FIELDENUM.ELECTRO);
				}
				drawField();
			} else if(num == 263 && turns == 1 && firstTurn){
				othbd.myBIC.move_Heal();
				useorNot = true;
				if(othbd.isHero()){
					field[0].set(FIELDENUM.DREAM);
				} else {
					field[1].set(FIELDENUM.DREAM);
				}
				drawField();
			} else if(num == 257 && turns == 1 && firstTurn){
				othbd.myBIC.move_Heal();
				useorNot = true;
				// Skill 257 marks slots 1-3 of its own side with setDorei; slot 0 is left out.
				// dorei members gain stats and lose HP each attack as turns rise.
				if(othbd.isHero()){
					for (int i=1; i<4; i++) {
						if(hbd_hero[i].isExist()){
							hbd_hero[i].setDorei();
						}
					}
				} else {
					for (int i=1; i<4; i++) {
						if(hbd_enemy[i].isExist()){
							hbd_enemy[i].setDorei();
						}
					}
				}
			} else if(num == 269 && turns == 1 && firstTurn){
				othbd.myBIC.move_Heal();
				useorNot = true;
				if(othbd.isHero()){
					field[0].set(FIELDENUM.MADOU);
				} else {
					field[1].set(FIELDENUM.MADOU);
				}
				drawField();
			} else if(num == 275 && turns == 1 && firstTurn){
				othbd.myBIC.move_Heal();
				useorNot = true;
				if(othbd.isHero()){
					field[1].set(FIELDENUM.KUMO);
				} else {
					field[0].set(FIELDENUM.KUMO);
				}
				drawField();
			} else if(num == 63 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						if(othbd.isHero()){
							for (int i = 0; i < 4; i++) {
								// healing skips empty and downed slots, so all four slots can be
								// passed here.
								healing(othbd, hbd_hero[i] , 0.08f);
							}
						} else {
							for (int i = 0; i < 4; i++) {
								healing(othbd, hbd_enemy[i] , 0.08f);
							}
						}
					}
				}));
			} else if(num == 213 && turns <= 10 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						if(othbd.isHero()){
							for (int i = 0; i < 4; i++) {
								if(hbd_hero[i].getCnum() != -1 && hbd_hero[i].checkHPratio()!=0 && hbd_hero[i].checkHPratio() <= 0.20f){
									healing(othbd, hbd_hero[i] , 0.30f);
								}
							}
						} else {
							for (int i = 0; i < 4; i++) {
								if(hbd_enemy[i].getCnum() != -1 && hbd_enemy[i].checkHPratio()!=0 && hbd_enemy[i].checkHPratio() <= 0.20f){
									healing(othbd, hbd_enemy[i] , 0.30f);
								}
							}
						}
					}
				}));
			} else if(num == 251 && turns%10 == 0 && gd.hbsd[othbd.getCnum()].type == HINATYPE.MACHINE){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.50f);
						othbd.setETmpStatus(0.10f, 0);
						othbd.setETmpStatus(0.10f, 1);
						othbd.setETmpStatus(0.10f, 2);
						othbd.setETmpStatus(0.10f, 3);
						othbd.setETmpStatus(0.10f, 4);
						setStatusUpIcon(new POS(othbd.myBIC.dpx, othbd.myBIC.dpy));

						msp.play(10);
					}
				}));
			} else if(num == 137 && checkHina(othbd, 74) != 0 && othbd.getCnum() != 74 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.12f);
					}
				}));
			} else if(num == 187 && checkHina(othbd, 105) != 0 && othbd.getCnum() != 105 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// turns/2 is integer division before the cast: turn 7 gives 3, so the heal
						// is 0.1 + 0.03 = 13%.
						float f = 0.1f + (float)(turns/2) * 0.01f;
						healing(othbd, othbd , f);
					}
				}));
			} else if(num == 198 && isSea && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// Same step as skill 187 from a 5% base: turn 7 gives 8%, turn 20 gives
						// 15%.
						float f = 0.05f + (float)(turns/2) * 0.01f;
						healing(othbd, othbd , f);
					}
				}));
			} else if(num == 204 && othbd.badStatus == BADST.FREEZE && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.08f);
					}
				}));
			} else if(num == 231 && gd.hbsd[othbd.getCnum()].type == HINATYPE.MACHINE && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.03f);
						othbd.setETmpStatus(0.01f, 1);
					}
				}));
			} else if(num == 323 && !checkSeimeiNoHitei(othbd) && turns%3==0){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.15f);
					}
				}));
			} else if(num == 324 && !checkSeimeiNoHitei(othbd) && othbd.badStatus == BADST.SLEEP){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.70f);
					}
				}));
			} else if(num == 325 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// Two percent per turn, capped at 40% from turn 20 on.
						float f = 0.02f * (float)turns;
						if(f > 0.40f){ f = 0.40f; }
						healing(othbd, othbd , f);
					}
				}));
			} else if(num == 328 && !checkSeimeiNoHitei(othbd) && othbd.checkHPratio()<=0.20f){
				othbd.myBIC.move_Heal();
				useorNot = true;
				msp.play(7);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd , 0.30f);
					}
				}));
			} else if(num == 19){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						othbd.setETmpStatus(0.015f, 0);
						othbd.setETmpStatus(0.015f, 1);
						othbd.setETmpStatus(0.015f, 2);
						othbd.setETmpStatus(0.015f, 3);
						othbd.setETmpStatus(0.015f, 4);
						setStatusUpIcon(new POS(othbd.myBIC.dpx, othbd.myBIC.dpy));
						msp.play(10);
					}
				}));
			} else if(num == 186){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						othbd.setETmpStatus(0.02f, 1);
						othbd.setETmpStatus(0.02f, 2);
						othbd.setETmpStatus(0.02f, 3);
						setStatusUpIcon(new POS(othbd.myBIC.dpx, othbd.myBIC.dpy));
						msp.play(10);
					}
				}));
			} else if(num == 185){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						othbd.setETmpStatus(0.01f, 1);
						setStatusUpIcon(new POS(othbd.myBIC.dpx, othbd.myBIC.dpy));
						msp.play(10);
					}
				}));
			} else if(num == 228){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						othbd.setETmpStatus(0.04f, 1);
						setStatusUpIcon(new POS(othbd.myBIC.dpx, othbd.myBIC.dpy));
						msp.play(10);
					}
				}));
			} else if(num == 23 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd, (float)turns*0.01f);
						msp.play(7);
					}
				}));
			} else if(num == 29 && othbd.checkHPratio() <= 0.30f && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd, 0.15f);
						msp.play(7);
					}
				}));
			} else if(num == 35 && turns >= 6){
				othbd.myBIC.move_Heal();
				useorNot = true;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						othbd.setETmpStatus(0.05f, 2);
						othbd.setETmpStatus(0.05f, 3);
						setStatusUpIcon(new POS(othbd.myBIC.dpx, othbd.myBIC.dpy));
						msp.play(10);
					}
				}));
			} else if(num == 38 && othbd.badStatus != BADST.NONE){
				othbd.myBIC.move_Heal();
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						othbd.detBadst();
						othbd.setETmpStatus(0.03f, 2);
						othbd.setETmpStatus(0.03f, 3);
					}
				}));
				setSkillNameText(othbd.myBIC, num, othbd.isHero());
			} else if(num == 69 && checkDeadMan(othbd) > 0){
				int c = 0;
				if(othbd.isHero()){
					for(int i=0; i<4; i++){
						if(hbd_hero[i].getCnum() != -1
								&& hbd_hero[i].checkHPratio() == 0){
							reviving(hbd_hero[i], 0.01f);
							c++;
						}
					}
				} else {
					for(int i=0; i<4; i++){
						if(hbd_enemy[i].getCnum() != -1
								&& hbd_enemy[i].checkHPratio() == 0){
							reviving(hbd_enemy[i], 0.01f);
							c++;
						}
					}
				}

				// setHP adds to current HP, so HP is first zeroed and then set to half: 301
				// becomes 150.
				int halfHp =  (int)(othbd.getHP()/2f);
				othbd.setHP(-othbd.getHP());
				othbd.setHP(halfHp);
				othbd.setBadst(BADST.KIZETSU);
				useorNot = true;
			} else if(num == 162 && othbd.checkHPratio() <= 0.20f && othbd.undertheseaCount < 1){
				othbd.myBIC.move_Heal();
				msp.play(7);
				othbd.undertheseaCount++;
				if(othbd.isHero()){
					for (int i = 0; i < 4; i++) {
						if(hbd_hero[i].getCnum() != -1
								&& hbd_hero[i].checkHPratio() == 0){
							reviving(hbd_hero[i], 1f);
						}
					}
					for (int i = 1; i < 4; i++) {
						if(hbd_hero[i].checkHPratio() != 1){
							healing(othbd, hbd_hero[i], 1f);
						}
					}
				} else {
					for (int i = 0; i < 4; i++) {
						if(hbd_enemy[i].getCnum() != -1
								&& hbd_enemy[i].checkHPratio() == 0){
							reviving(hbd_enemy[i], 1f);
						}
					}
					for (int i = 1; i < 4; i++) {
						if(hbd_enemy[i].checkHPratio() != 1){
							healing(othbd, hbd_enemy[i], 1f);
						}
					}
				}
				useorNot = true;
			} else if(num == 170 && turns < 50){
				othbd.myBIC.move_Heal();
				if(othbd.isHero()){
					for(int i=0; i<4; i++){
						if(hbd_hero[i].getCnum() != -1
								&& hbd_hero[i].checkHPratio() != 0){
							hbd_hero[i].setETmpStatus(0.01f, 1);
							setStatusUpIcon(new POS(hbd_hero[i].myBIC.dpx, hbd_hero[i].myBIC.dpy));
						}
					}
				} else {
					for(int i=0; i<4; i++){
						if(hbd_enemy[i].getCnum() != -1
								&& hbd_enemy[i].checkHPratio() != 0){
							hbd_enemy[i].setETmpStatus(0.01f, 1);
							setStatusUpIcon(new POS(hbd_enemy[i].myBIC.dpx, hbd_enemy[i].myBIC.dpy));
						}
					}
				}
				msp.play(10);
				useorNot = true;
			} else if(num == 220 && checkHina(othbd, 119) != 0 && checkHina(othbd, 120) != 0 && othbd.getCnum() != 119 && othbd.getCnum() != 120 && !checkSeimeiNoHitei(othbd)){
				othbd.myBIC.move_Heal();
				int s119=0, s120=0;
				if(othbd.isHero()){
					for(int i=0; i<4; i++){
						if(hbd_hero[i].getCnum()==119){
							s119 = i;
						} else if(hbd_hero[i].getCnum()==120){
							s120 = i;
						}
					}
					healing(othbd, hbd_hero[s119], 0.25f);
					healing(othbd, hbd_hero[s120], 0.25f);
				} else {
					for(int i=0; i<4; i++){
						if(hbd_enemy[i].getCnum()==119){
							s119 = i;
						} else if(hbd_enemy[i].getCnum()==120){
							s120 = i;
						}
					}
					healing(othbd, hbd_enemy[s119], 0.25f);
					healing(othbd, hbd_enemy[s120], 0.25f);
				}
				msp.play(7);
				useorNot = true;
			} else if(num == 225 && !checkSeimeiNoHitei(othbd)){
				if(othbd.isHero()){
					for(int i=0; i<4; i++){
						if(hbd_hero[i].isExist() && hbd_hero[i].checkHPratio() <= 0.25f && gd.hbsd[hbd_hero[i].getCnum()].type == HINATYPE.MACHINE
								&& !hbd_hero[i].cantHeal){
							useorNot = true;
						}
					}
				} else {
					for(int i=0; i<4; i++){
						if(hbd_enemy[i].isExist() && hbd_enemy[i].checkHPratio() <= 0.25f && gd.hbsd[hbd_enemy[i].getCnum()].type == HINATYPE.MACHINE
								&& !hbd_enemy[i].cantHeal){
							useorNot = true;
						}
					}
				}
				if(useorNot){
					othbd.myBIC.move_Heal();
					msp.play(7);
					registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							if(othbd.isHero()){
								for(int i=0; i<4; i++){
									if(hbd_hero[i].isExist() && hbd_hero[i].checkHPratio() <= 0.25f && gd.hbsd[hbd_hero[i].getCnum()].type == HINATYPE.MACHINE
											&& !hbd_hero[i].cantHeal){
										healing(othbd, hbd_hero[i], 0.10f);
										hbd_hero[i].setETmpStatus(0.04f, 2);
										hbd_hero[i].setETmpStatus(0.04f, 3);
									}
								}
							} else {
								for(int i=0; i<4; i++){
									if(hbd_enemy[i].isExist() && hbd_enemy[i].checkHPratio() <= 0.25f && gd.hbsd[hbd_enemy[i].getCnum()].type == HINATYPE.MACHINE
											&& !hbd_enemy[i].cantHeal){
										healing(othbd, hbd_enemy[i], 0.10f);
										hbd_enemy[i].setETmpStatus(0.04f, 2);
										hbd_enemy[i].setETmpStatus(0.04f, 3);
									}
								}
							}
						}
					}));
				}
			} else if(num == 247 && checkTuneUp(othbd)){
				othbd.myBIC.move_Heal();
				useorNot = true;
				final HinaBattleData tmp;
				if(othbd.isHero()){
					hbd_hero[0].setETmpStatus(0.03f, 0);
					hbd_hero[0].setETmpStatus(0.03f, 1);
					hbd_hero[0].setETmpStatus(0.03f, 2);
					hbd_hero[0].setETmpStatus(0.03f, 3);
					hbd_hero[0].setETmpStatus(0.03f, 4);
					tmp = hbd_hero[0];
				} else {
					hbd_enemy[0].setETmpStatus(0.03f, 0);
					hbd_enemy[0].setETmpStatus(0.03f, 1);
					hbd_enemy[0].setETmpStatus(0.03f, 2);
					hbd_enemy[0].setETmpStatus(0.03f, 3);
					hbd_enemy[0].setETmpStatus(0.03f, 4);
					tmp = hbd_enemy[0];
				}
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						setStatusUpIcon(new POS(tmp.myBIC.dpx, tmp.myBIC.dpy));
						msp.play(10);
					}
				}));
			} else if(num == 343 && othbd.badStatus == BADST.YAKU){
				othbd.myBIC.move_Heal();
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd, 0.2f);
						msp.play(7);
					}
				}));
				setSkillNameText(othbd.myBIC, num, othbd.isHero());
				useorNot = true;
			} else if(num == 348){
				othbd.detBadst();
				msp.play(12);
				if(firstTurn && turns == 1){
					if(othbd.isHero()){
						for(int i=0; i<4; i++){
							if(hbd_enemy[i].isExist()){
								hbd_enemy[i].gotHealPoint -= 15;
							}
						}
					} else {
						for(int i=0; i<4; i++){
							if(hbd_hero[i].isExist()){
								hbd_hero[i].gotHealPoint -= 15;
							}
						}
					}
				}

				setSkillNameText(othbd.myBIC, num, othbd.isHero());
				useorNot = true;
			} else if(num == 349 && othbd.checkHPratio() <= 0.15f && !othbd.kuchiikujigaFlag){
				if(othbd.isHero()){
					for(int i=0; i<4; i++){
						if(hbd_enemy[i].isExist()){
							hbd_enemy[i].gotHealPoint -= 15;
							hbd_enemy[i].myBIC.vibrate();
							hbd_enemy[i].setHP(-(hbd_enemy[i].getHP()-1));
						}
					}
				} else {
					for(int i=0; i<4; i++){
						if(hbd_hero[i].isExist()){
							hbd_hero[i].gotHealPoint -= 15;
							hbd_hero[i].myBIC.vibrate();
							hbd_hero[i].setHP(-(hbd_hero[i].getHP()-1));
						}
					}
				}

				msp.play(14);
				othbd.kuchiikujigaFlag = true;
				setSkillNameText(othbd.myBIC, num, othbd.isHero());
				useorNot = true;
			} else if(num == 350 && othbd.checkHPratio() <= 0.4f && !othbd.choyakukaihoFlag){
				othbd.myBIC.move_Heal();
				othbd.choyakukaihoFlag = true;

				othbd.setETmpStatus(0.40f, 0);
				othbd.setETmpStatus(0.40f, 1);
				othbd.setETmpStatus(0.40f, 2);
				othbd.setETmpStatus(0.40f, 3);
				othbd.setETmpStatus(0.40f, 4);
				othbd.calcStatus(pd);
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd, 1f);
						msp.play(13);
					}
				}));
				setSkillNameText(othbd.myBIC, num, othbd.isHero());
				useorNot = true;
			} else if(num == 351 && turns%5 == 0){
				othbd.myBIC.move_Heal();
				othbd.resetETmpStatus();
				othbd.setETmpStatus(0.02f, 1);
				othbd.calcStatus(pd);
				othbd.myElement = !othbd.myElement;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// Heals half the HP lost since the last use, at least a tenth of max HP,
						// then records current HP for next time. Example: recorded 900, now 500,
						// HPMAX 3000 gives max(200, 300) = 300.
						int c = (othbd.ChronoBreakHP - othbd.getHP())/2;
						if(c < othbd.getHPMAX()/10 ){
							c = othbd.getHPMAX()/10;
						}
						healingActual(othbd, othbd, c);
						msp.play(7);
						othbd.ChronoBreakHP = othbd.getHP();

					}
				}));

				setSkillNameText(othbd.myBIC, num, othbd.isHero());
				useorNot = true;
			}
		}

		// Not used: advance at once. The scan looks from ssOrder for a later slot with a beginning
		// skill; if none, the next member is taken. Example: beginning skills in slots 0 and 3;
		// after slot 0, ssOrder 1 finds slot 3 and stays 1, so slots 1 and 2 are tried and fall
		// through quickly before 3.
		if(!useorNot){
			ssOrder++;
			if(ssOrder < 5){
				boolean g = false;
				for(int i=ssOrder; i<5; i++){
					int tmp = othbd.sbd[i].getsnum();
					if(tmp == -1) continue;
					if(gd.sd[tmp].isBeginning()){
						g = true;
						break;
					}
				}
				if(!g){
					ssOrder = 0;
					progOrder++;
				}
			} else {
				ssOrder = 0;
				progOrder++;
			}
			phase = PHASE.SEARCHBS;
			// Called for its side effect: if a side is gone it overrides the SEARCHBS just set
			// with the result phase.
			checkZenmetsu();
		} else {
			// The name shows now and the advance waits one battle-speed delay, so the effect can
			// play before the next member is handled.
			setSkillNameText(othbd.myBIC, num, othbd.isHero());
			registerUpdateHandler(new TimerHandler(gd.getBattleSpd(pd.battleSpd), new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					ssOrder++;
					if(ssOrder < 5){
						boolean g = false;
						for(int i=ssOrder; i<5; i++){
							int tmp = othbd.sbd[i].getsnum();
							if(tmp == -1) continue;
							if(gd.sd[tmp].isBeginning()){
								g = true;
								break;
							}
						}
						if(!g){
							ssOrder = 0;
							progOrder++;
						}
					} else {
						ssOrder = 0;
						progOrder++;
					}
					phase = PHASE.SEARCHBS;
					checkZenmetsu();
				}
			}));

		}
	}

    //自身のtokuseiを参照して誰を狙うかを決める、これがないと使えない
    //つまり自身のBattledataが必要
    //検索式の変更：仲間と敵を切り替える

    public void  aimingTarget(HinaBattleData hbd){//他クラスに対する依存度が高い。
        // Sets hbd.aim to an allhbd index of one opponent, 0-3 for heroes and 4-7 for enemies, or
        // to 10 for all opponents. Order: the charm or anger target if still alive, then the
        // all-target skills, then the tokusei rules, else a random living opponent. arr and arrcnt
        // serve the random pickers.
        int[] arr = new int[4];
        int arrcnt = 0;
        //魅了・怒り状態なら相手側のbastPersonを狙う、倒れていれば状態を解除する
        if (hbd.badStatus==BADST.MIRYOU||hbd.badStatus==BADST.IKARI){
            if(hbd.isHero()){
                if (hbd_enemy[hbd.bastPerson].getCnum()!=-1&&hbd_enemy[hbd.bastPerson].checkHPratio()!=0){
                    hbd.aim=hbd.bastPerson+4;
                    return;
                }
                else hbd.detBadst();
            }else{
                if (hbd_hero[hbd.bastPerson].getCnum()!=-1&&hbd_hero[hbd.bastPerson].checkHPratio()!=0){
                    hbd.aim=hbd.bastPerson;
                    return;
                }
                else hbd.detBadst();
            }
        }
        //特定のスキルを持っている場合はaimを10にする
        if (hbd.checkSkills(39)){
            hbd.aim = 10;
        }
        else if(hbd.checkSkills(5)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(81)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(85)&&ra.nextInt(10)<3){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(127)){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(119)){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(203)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(136)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(249)&&hbd.checkHPratio()<=0.2f){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(299)){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(342)){
            hbd.aim=10;
        }
        else {
        // Skill 161 counts calls 1 to 5 and aims at all on the fifth; the first line restarts the
        // count after a 5, so every fifth attack is all-target.
        if(hbd.checkSkills(161)){
            //5回に1回aimを10にする
            if (hbd.toriainaCount>=5)hbd.toriainaCount=0;
            hbd.toriainaCount++;
            if (hbd.toriainaCount>=5){
                hbd.aim=10;
                return;
            }
        }
        if(hbd.isHero()) {
            // Tokusei 2 picks the highest max HP; empty and downed slots score 0. The swap sort
            // puts the largest first, and among equal values the lower slot stays ahead. With
            // nobody alive the result is slot 0.
            if (hbd.getTokusei()==2){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].getHPMAX();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                return ;
            }else if(hbd.getTokusei()==3){
                // Tokusei 3 picks the lowest max HP. A swap happens when a later nonzero value is
                // smaller, or when the front holds 0 and a later value is not, so zeros sink
                // behind living members. Example: 0, 900, 600, 0 ends with the 600 slot first.
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].getHPMAX();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                LOGd("yaim:"+tmp[0].a);
                LOGd("valb:"+tmp[0].b+" "+tmp[1].b+" "+tmp[2].b+" "+tmp[3].b+" ");
                return ;
            }else if(hbd.getTokusei()==4){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                // Tokusei 4 picks the highest HP ratio the same way as tokusei 2, and tokusei 5
                // below the lowest ratio with the same zero rule as tokusei 3.
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].checkHPratio();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if(hbd.getTokusei()==5){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].checkHPratio();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if (hbd.getTokusei()==6){
                //０に固定
                if (hbd_enemy[0].getCnum()!=-1&&hbd_enemy[0].checkHPratio()!=0){
                    // Tokusei 6 keeps hitting slot 0 while it lives, which is index 4 here;
                    // otherwise a random living opponent is chosen.
                    hbd.aim=4;
                }else{

                    for (int i=0;i<4;++i){
                        if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0){
                            arr[i]=i+4;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    // Compacts valid entries to the front of arr so nextInt(arrcnt) picks only
                    // among them. Example: 4, -1, 6, 7 becomes 4, 6, 7, -1 and nextInt(3) picks
                    // one. This needs at least one living opponent, as nextInt(0) throws.
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                }
                return ;
            }else if(hbd.getTokusei()==7){
                // Tokusei 7 avoids slot 0 while two or more opponents live; with exactly one alive
                // it falls through to the random pick below.
                int mem=0;
                for (int i=0;i<4;++i){//メンバーの生存確認
                    if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0)mem++;
                }
                if (mem==1){//生存者が1人なら通常の選択に回す
                }
                else{
                    //0番以外の生存者から選ぶ
                    for (int i=0;i<4;++i){
                        if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0&&i!=0){
                            arr[i]=i+4;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                    return;
                }
            }else if (hbd.getTokusei()==15&&ra.nextInt(10)<8){
                // Tokusei 15 goes for the first living opponent with checkSupportSkill, here only
                // when the 8-in-10 roll passes; tokusei 16 goes for the first with
                // checkBadstSkill. With no match both fall through to the random pick.
                for (int i = 0;i<4;++i) if(hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0&&hbd_enemy[i].checkSupportSkill()){
                    hbd.aim = i+4;
                    return;
                }
            }else if (hbd.getTokusei()==16){
                for (int i = 0;i<4;++i) if(hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0&&hbd_enemy[i].checkBadstSkill()){
                    hbd.aim = i+4;
                    return;
                }
        }
            //生存者からランダムに選ぶ
            for (int i=0;i<4;++i){
                // Random pick among living opponents, the same compaction as above; also reached
                // by tokusei values with no rule of their own.
                if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0){
                    arr[i]=i+4;
                    arrcnt++;
                }
                else arr[i]=-1;
            }
            for (int i=0;i<4;++i){
                for (int z=i+1;z<4;++z){
                    if(arr[i]==-1&&arr[z]!=-1){
                        arr[i]=arr[z];
                        arr[z]=-1;};
                }
            }
            hbd.aim=arr[ra.nextInt(arrcnt)];
        }
        else{
            // Mirror for an enemy attacker: the same rules over hbd_hero, with aims being hero
            // slots 0-3 and no offset.
            if (hbd.getTokusei()==2){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].getHPMAX();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                return ;
            }else if(hbd.getTokusei()==3){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].getHPMAX();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                return ;
            }else if(hbd.getTokusei()==4){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].checkHPratio();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if(hbd.getTokusei()==5){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].checkHPratio();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if (hbd.getTokusei()==6){
                //０に固定
                if (hbd_hero[0].getCnum()!=-1&&hbd_hero[0].checkHPratio()!=0){
                    hbd.aim=0;
                }else{

                    for (int i=0;i<4;++i){
                        if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0){
                            arr[i]=i;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                }
                return ;
            }else if(hbd.getTokusei()==7){
                int mem=0;
                for (int i=0;i<4;++i){//メンバーの生存確認
                    if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0)mem++;
                }
                if (mem==1){//生存者が1人なら通常の選択に回す
                }
                else{
                    //0番以外の生存者から選ぶ
                    for (int i=0;i<4;++i){
                        if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0&&i!=0){
                            arr[i]=i;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                    return;
                }
            }else if (hbd.getTokusei()==15){
                for (int i = 0;i<4;++i) if(hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0&&hbd_hero[i].checkSupportSkill()){
                    hbd.aim = i;
                    return;
                }
            }else if (hbd.getTokusei()==16){
                for (int i = 0;i<4;++i) if(hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0&&hbd_hero[i].checkBadstSkill()){
                    hbd.aim = i;
                    return;
                }
            }
            //生存者からランダムに選ぶ
            for (int i=0;i<4;++i){
                if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0){
                    arr[i]=i;
                    arrcnt++;
                }
                else arr[i]=-1;
            }
            for (int i=0;i<4;++i){
                for (int z=i+1;z<4;++z){
                    if(arr[i]==-1&&arr[z]!=-1){
                        arr[i]=arr[z];
                        arr[z]=-1;};
                }
            }
            hbd.aim=arr[ra.nextInt(arrcnt)];
        }
        }
    }

	/**
	 * On-hit effects of own's attack on other, run by callDmg after the damage lands: hitsuccess
	 * is dmg > 0, dmg the damage dealt, kassan true for an all-target attack, which cuts many
	 * chances and extras. Rolls compare nextInt(100) with a base plus bonus, so a total of 0 never
	 * hits and 100 always does.
	 */
	public void attackPlus(HinaBattleData own,HinaBattleData other,boolean hitsuccess,int dmg,boolean kassan){

		// Nothing here applies when the target holds skill 206 and its side has exactly one living
		// member.
		if(other.checkSkills(206) && checkMyTeamMember(other )==1){

		}else{
			// Skill 88: a target with any status takes 20 fixed damage and loses the status.
			// setTrueDmg gives 0 instead when the target holds 348.
			if(own.checkSkills(88) && other.badStatus != BADST.NONE){
				other.setHP(-setTrueDmg(own, other,20));

				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),20, new Color(1.0f,1.0f,1.0f), 1, other); 
				other.detBadst();
			}

			if(own.checkSkills(168) && other.badStatus == BADST.MIRYOU ){
				other.setHP(-setTrueDmg(own, other,50));

				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),50, new Color(1.0f,1.0f,1.0f), 1, other); 
				other.detBadst();
			}


			// A sleeping target with skill 193 puts its attacker to sleep; detSleep below may then
			// wake the target.
			if(other.checkSkills(193) && other.badStatus == BADST.SLEEP){
				own.setBadst( BADST.SLEEP);
			
			}

			// Skill 270 clears any status but KOUKIN and takes 4 heal points from the target, or 2
			// on an all-target hit.
			if(own.checkSkills(270) && other.badStatus != BADST.NONE && other.badStatus != BADST.KOUKIN  ){
				int heal;
				if(kassan){
					heal = 2;
				}else{
					heal = 4;
				}

				other.gotHealPoint -= heal;
				other.detBadst();
			}

			if(own.checkSkills(300) && other.badStatus == BADST.YAKU  ){
				other.gotHealPoint -= 7;
				other.detBadst();
			}
			
			// Being hit wakes a sleeper: always, or with chance 6 in 10 when its opponents, the
			// attacker's side, hold skill 68.
			detSleep(other);

			// bonus counts the attacker's allies with 6 (+10), 201 (+14) and 145 (+10) and the
			// target's allies with 0 or 133 (-10), each member separately. Example: two allies
			// with 6 and one opponent with 0 give +10.
			int bonus = 0;
		
			if(own.isHero()){
				for(int i = 0 ; i < 4 ; i++){
					if(hbd_hero[i].checkSkills(6)){
						bonus +=10;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_hero[i].checkSkills(201)){
						bonus +=14;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_enemy[i].checkSkills(0)){
						bonus -=10;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_enemy[i].checkSkills(133)){
						bonus -=10;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_hero[i].checkSkills(145)){
						bonus +=10;
					}
				}

				// A MADOU field on the target's side replaces the sum with -100, which stops every
				// roll below with a fixed base of 100 or less.
				if(field[1].field == FIELDENUM.MADOU){
					bonus = -100;
				}

			}else{
				for(int i = 0 ; i < 4 ; i++){
					if(hbd_enemy[i].checkSkills(6)){
						bonus +=10;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_enemy[i].checkSkills(201)){
						bonus +=14;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_hero[i].checkSkills(0)){
						bonus -=10;
					}
				}

				for(int i = 0 ; i < 4 ; i++){
					if(hbd_hero[i].checkSkills(133)){
						bonus -=10;
					}
				}
				for(int i = 0 ; i < 4 ; i++){
					if(hbd_enemy[i].checkSkills(145)){
						bonus +=10;
					}
				}

				if(field[0].field == FIELDENUM.MADOU){
					bonus = -100;
				}
			}

			// The target's side holding 326 blocks only the KURAYAMI rolls. Target traits then
			// lower bonus: tokusei 1 by 5, skill 83 by 30, skill 191 by 50.
			boolean kurayamigard = false;
			if(checkSkillTeam(other,326) > 0){
				kurayamigard = true;
			}

			//ターゲットの性質
			if(other.getTokusei()==1){
				bonus -=5;
			}

			if(other.checkSkills(83)){
				bonus -=30;
			}

			if(other.checkSkills(191)){
				bonus -=50;
			}

			// A target already under YAKU loses it and takes a burst of 6% plus 0.2% per level of
			// max HP, clamped to 2-6%; for any level of 0 or more that leaves 6%, so HPMAX 1000
			// gives 60 before magic defence.
			if(other.badStatus == BADST.YAKU){
				other.detBadst();
				int load = (int) (other.getHPMAX()*(0.06f+(other.getLv()*0.002f)));
				if(load >= other.getHPMAX() * 0.06f){load = (int) (other.getHPMAX() * 0.06f);}
				if(load <= other.getHPMAX() * 0.02f){load = (int) (other.getHPMAX() * 0.02f);}

				int dmgsv = getDmgMagicReduce(load, other, false, 1.0f);

				other.setHP(-dmgsv);
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),dmgsv, new Color(1.0f,0.0f,1.0f), 1, other);

			}else{

				// Otherwise skill 1 inflicts YAKU at 100+bonus, and an attacker that itself has
				// YAKU passes it on with no roll.
				if(own.checkSkills(1) && ra.nextInt(100) < 100 +bonus){
					other.setBadst(BADST.YAKU);
				}

				if(own.badStatus == BADST.YAKU){
					other.setBadst(BADST.YAKU);
				}
			}


			//呪い 毒状態
			if(other.badStatus == BADST.POISON){

				// A poisoned target is turned to NOROI by skill 129, with no roll.
				if(own.checkSkills(129)){
					other.setBadst(BADST.NOROI);

				}
			}

			if(own.checkSkills(183) && ra.nextInt(100) < 3 +bonus){
				other.setBadst(BADST.NOROI);
			}


			if(own.checkSkills(171) && ra.nextInt(100) < 30 +bonus){
				other.setBadst(BADST.IKARI);
			}


			if(own.checkSkills(16) && ra.nextInt(100) < 30 +bonus){
				other.setBadst(BADST.MIRYOU);
				other.bastPerson = own.getMyTeamNum();
			}

			if(own.checkSkills(315) && ra.nextInt(100) < 50 +bonus){
				other.setBadst(BADST.MIRYOU);
				other.bastPerson = own.getMyTeamNum();
			}


			if(own.checkSkills(21) && ra.nextInt(100) < 20 +bonus){
				other.setBadst(BADST.POISON);
			}

			if(own.checkSkills(86) && ra.nextInt(100) < 10 +bonus){
				other.setBadst(BADST.POISON );
			}

			if(own.checkSkills(113) && gd.hbsd[own.getCnum()].type == HINATYPE.MONSTER && ra.nextInt(100) < 50 +bonus){
				other.setBadst(BADST.POISON );
			}

			if(own.checkSkills(140) && ra.nextInt(100) < 30 +bonus){
				other.setBadst(BADST.POISON);
			}

			if(own.checkSkills(127) && ra.nextInt(100) < 25 +bonus){
				other.setBadst(BADST.POISON);
			}


			// A KUMO field on the target's own side poisons it at 10+bonus on every hit, whatever
			// the attacker's skills.
			if(other.isHero()){
				if(field[0].field == FIELDENUM.KUMO &&
						ra.nextInt(100) <  10 +bonus ){

					other.setBadst( BADST.POISON);
				}
			}else{
				if(field[1].field == FIELDENUM.KUMO &&
						ra.nextInt(100) <  10 +bonus ){	
					other.setBadst( BADST.POISON);
				}	
			}

			if(own.checkSkills(42) && ra.nextInt(100) < 30 +bonus){
				other.setBadst(BADST.BLOOD);
			}

			if(own.checkSkills(205) && ra.nextInt(100) < 30 +bonus){
				other.setBadst(BADST.BLOOD);
			}

			if(own.checkSkills(146) && gd.hbsd[other.getCnum()].type == HINATYPE.HINA &&
					ra.nextInt(100) < 60 +bonus){
				other.setBadst(BADST.BLOOD);
			}


			if(own.checkSkills(151) && ra.nextInt(100) < 40 +bonus){
				other.setBadst(BADST.MIRYOU);
				other.bastPerson = own.getMyTeamNum(); 
			}

			if(own.checkSkills(319) && ra.nextInt(100) < 35 +bonus){
				other.setBadst(BADST.MIRYOU);
				other.bastPerson = own.getMyTeamNum(); 
			}


			if(own.checkSkills(167)){
				if(gd.hbsd[other.getCnum()].type == HINATYPE.HINA ){
					if(ra.nextInt(100) < 60 +bonus){
						other.setBadst(BADST.MIRYOU);
						other.bastPerson = own.getMyTeamNum(); 
					}
				}else{
					if(ra.nextInt(100) < 30 +bonus){
						other.setBadst(BADST.MIRYOU);
						other.bastPerson = own.getMyTeamNum(); 
					}
				}
			}


			if(own.checkSkills(147) && ra.nextInt(100) < 15 +bonus){
				if(!other.checkSkills(239)){
					other.setBadst(BADST.SILENCE);	
				}

			}

			if(own.checkSkills(99) && ra.nextInt(100) < 20 +bonus){
				if(!kurayamigard){
					other.setBadst(BADST.KURAYAMI);	
				}
			}

			if(own.checkSkills(76) && ra.nextInt(100) < 30 +bonus){
				if(!kurayamigard){
					other.setBadst(BADST.KURAYAMI);	
				}
			}


			if(own.checkSkills(192) && ra.nextInt(100) < 30 +bonus){
				if(!kurayamigard){
					other.setBadst(BADST.KURAYAMI);	
				}
			}

			// Skill 203 freezes at bonus+10, capped at 100 and cut to a third for a hero's
			// all-target hit. Example: bonus 20 gives 30, or 10.
			if(own.checkSkills(203)){
				int bonus2 = bonus + 10 ;
				if(bonus2 > 100){ bonus2 = 100;}
				if(own.isHero() && kassan){
					bonus2 = bonus2 / 3;
				}

				if(ra.nextInt(100) <  bonus2){
					other.setBadst(BADST.FREEZE);
				}
			}

			if(own.checkSkills(215) && ra.nextInt(100) <  20 +bonus){
				other.setBadst(BADST.FREEZE);
			}


			if(own.checkSkills(272)){
				if(ra.nextInt(100) <  70 +bonus){
					other.setBadst(BADST.POISON  );
				}
				else if(ra.nextInt(100) <  20 +bonus){
					other.setBadst(BADST.BLOOD  );
				}
				else if(ra.nextInt(100) <  10 +bonus){
					other.setBadst(BADST.SILENCE  );
				}

			}

			if(own.checkSkills(33)){
				other.setETmpStatus(-0.03f,2);

			}

			if(own.checkSkills(121)){
				other.setETmpStatus(-0.02f,3);
			}

			// Skill 317 lowers index 4 by 0.03 and faints at bonus+10, capped at 100 and a third
			// on an all-target hit.
			if(own.checkSkills(317)){
				other.setETmpStatus(-0.03f,4);
				int bonus2 = bonus + 10 ;
				if(bonus2 > 100){ bonus2 = 100;}

				if(kassan){
					bonus2 = bonus2 /3;
				}
				if(ra.nextInt(100) <  bonus2){
					other.setBadst(BADST.KIZETSU  );
				}

			}

			// Skill 62's faint chance grows below half HP: value = 100 - 200 x ratio, so 0.5 gives
			// 0, 0.3 gives 40, 0.1 gives 80. Then fr = 15 + bonus + value, capped at 100, and a
			// third on an all-target hit. Example: ratio 0.3, bonus 0 gives 55, or 18.
			if(own.checkSkills(62)){
				int value = 0;
				if(own.checkHPratio() <= 0.5f){

					value = (int) (100 - own.checkHPratio()*200);
				}

				int fr = 15 + bonus + value;
				if(fr > 100){fr = 100;}
				
				if(kassan){
					fr = fr /3;
				}

				if(ra.nextInt(100) <  fr ){
					other.setBadst(BADST.KIZETSU  );
				}

			}
			
			if(own.checkSkills(211) && !kassan  && ra.nextInt(100) <  30 +bonus){
				other.setBadst(BADST.KIZETSU  );
			}
			
			if(own.checkSkills(345) && !kassan && other.checkHPratio() <= 0.5f  
					&& ra.nextInt(100) <  20 +bonus){
				other.setBadst(BADST.KIZETSU  );
			}
			

			if(own.checkSkills(108) && ra.nextInt(100) <  20 +bonus){
				other.setBadst(BADST.KIZETSU  );
			}

			// Skill 112 sleeps at 13+bonus with no cap, a third on an all-target hit.
			if(own.checkSkills(112) ){
				int bonus2 = bonus + 13;
				if(kassan){
					bonus2 = bonus2 /3;
				}

				if(ra.nextInt(100) <  bonus2){
					other.setBadst(BADST.SLEEP  );
				}
			}

			// Skills 155 and 165 affect both fighters: each gets the status with the other as
			// bastPerson, so each aims at the other while it lasts; 165 also adds 0.03 on indexes
			// 2 and 3 to the attacker.
			if(own.checkSkills(155) && ra.nextInt(100) <  40 +bonus){

				other.setBadst( BADST.IKARI);
				other.bastPerson = own.getMyTeamNum(); 

				own.setBadst( BADST.IKARI);
				own.bastPerson = other.getMyTeamNum(); 
			}

			if(own.checkSkills(165) && ra.nextInt(100) <  30 +bonus){

				other.setBadst( BADST.MIRYOU);
				other.bastPerson = own.getMyTeamNum(); 

				own.setBadst( BADST.MIRYOU);
				own.bastPerson = other.getMyTeamNum(); 

				own.setETmpStatus( 0.03f,2);
				own.setETmpStatus( 0.03f,3);

			}

			if(own.checkSkills(299)){
				other.setETmpStatus( -0.03f,3);


				if(ra.nextInt(100) <  25 +bonus){
					other.setBadst(BADST.YAKU);
				}

			}
			if(own.checkSkills(342) && ra.nextInt(100) <  100 +bonus){
				other.setBadst(BADST.YAKU);

			}

			if(own.checkSkills(347) && ra.nextInt(100) <  100 +bonus){
				other.setBadst(BADST.KURAYAMI);

			}


			// These three need the hit to have dealt damage and lower the target's index 2.
			if(own.checkSkills(37) && hitsuccess ){
				other.setETmpStatus(-0.1f, 2);
			}

			if(own.checkSkills(196) && hitsuccess ){
				other.setETmpStatus(-0.04f, 2);
			}

			if(own.checkSkills(218) && hitsuccess ){
				other.setETmpStatus(-0.05f, 2);
			}
			
			if(own.checkSkills(344) && hitsuccess ){
				own.gotHealPoint += 6;
			}

			// Skill 230 adds a tenth of the damage as fixed damage: 357 gives 35.
			if(own.checkSkills(230) && hitsuccess ){
				int atta = (int) (0.1f*dmg);
				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);
			}

			if(own.checkSkills(295) && hitsuccess ){
				int atta = 100;


				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);
			}
			
			if(other.checkSkills(321) ){
				int atta = 100;


				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);
			}


			// Skill 290 adds dmg times syakunetsuCount percent and counts up each hit, so each hit
			// adds one percent more than the one before.
			if(own.checkSkills(290) ){
				int atta = (int) (dmg * (own.syakunetsuCount * 0.01f));

				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);
				own.syakunetsuCount ++;

			}

			if(own.checkSkills(332) ){
				int atta = 89;

				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);
				other.setBadst(BADST.YAKU);

			}
			
			if(own.checkSkills(337) && hitsuccess && !kassan){
				if(!other.checkSkills(239)){
					other.setBadst(BADST.SILENCE);}

			}
			

			// The kill checks below test the target at 0 HP after this hit. Skill 40 gives the
			// attacker 0.2 on index 1 for a kill.
			if(own.checkSkills(40) && other.checkHPratio() == 0 ){

				own.setETmpStatus(0.2f, 1);

			}

			// Skill 122 raises the attacker's index 1, 2 or 3 by 0.25 according to whether the
			// fallen target's ATK, AR or MR is highest, ties going to ATK, then AR.
			if(own.checkSkills(122) && other.checkHPratio() == 0 ){

				//攻撃の方が高い場合
				if(other.getATK() >= other.getAR() && other.getATK() >= other.getMR()){
					own.setETmpStatus(0.25f, 1);}

				// 物防の方が高い場合
				else if(other.getAR() >= other.getATK() && other.getAR() >= other.getMR()){
					own.setETmpStatus(0.25f, 2);}

				else{
					own.setETmpStatus(0.25f, 3);
				}

			}

			// Skill 278: a kill made at 15% HP or less costs the attacker its life and sets
			// cantHeal on the target, which the revive skills test.
			if(own.checkSkills(278) && other.checkHPratio() == 0 && own.checkHPratio() <= 0.15f){
				own.setHP(-99999);

				other.cantHeal = true;

			}

			if(own.checkSkills(308) && other.checkHPratio() == 0 ){

				other.setETmpStatus(-0.1f, 0);
				other.setETmpStatus(-0.1f, 1);
				other.setETmpStatus(-0.1f, 2);
				other.setETmpStatus(-0.1f, 3);
				other.setETmpStatus(-0.1f, 4);
			}

			// Drains go through healingActual, so team heal bonuses apply: skill 41 heals a fifth
			// of the damage, 500 giving 100 before bonuses.
			if(own.checkSkills(41)){
				healingActual(own, own, (int) (dmg*0.2f));	
				
			}

			if(own.checkSkills(107) ){
				healingActual(own, own, (int) (dmg*0.15f));
			}
			
			// Skill 266 heals 10% of single-target damage plus 2% more for each earlier use.
			if(own.checkSkills(266) && !kassan){
				healingActual(own, own, (int) (dmg*(0.1f + own.hadouCount * 0.02f)));
				own.hadouCount++;
			}
			
			if(own.checkSkills(344) ){
				healingActual(own, own, (int) (dmg*0.28f));
				
			}
			
			if(own.checkSkills(287) && !kassan){
				healing_cantPlus(own, own, 0.08f);
				
			}

			if(own.checkSkills(65) && dmg <= 1){
				healing(own, own, 0.2f);
			}

			if(own.checkSkills(164) && dmg == 0){
				healing(own, own, 0.3f);
			}

			// Skill 66 costs 10% of max HP on every attack, skill 75 recoil of 75% of the damage
			// and skill 228 recoil of 20%.
			if(own.checkSkills(66)){
				int hp = (int) (own.getHPMAX()*0.1f);
				own.setHP(-hp);

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),hp, new Color(1.0f,1.0f,1.0f), 1, own);
			}

			if(own.checkSkills(75)){
				int hp = (int) (dmg*0.75f);

				own.setHP(-setTrueDmg(own, other, hp));

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),hp, new Color(1.0f,1.0f,1.0f), 0, null);
			}

			if(own.checkSkills(228)){
				int hp = (int) (dmg * 0.2f);

				own.setHP(-setTrueDmg(own, other, hp));

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),hp, new Color(1.0f,1.0f,1.0f), 0, null);
			}

			if(own.checkSkills(84)  && own.badStatus != BADST.NONE){

				if(ra.nextInt(100) < 40+bonus){
					other.setBadst(own.badStatus);
				}
			}

			// Skill 259: an attack that deals 0 kills the attacker.
			if(own.checkSkills(259) && !hitsuccess){
				own.setHP(-99999);

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),99999, new Color(1.0f,1.0f,1.0f), 0, null);
			}

			// Skill 292 fires only on turn 10: half the attacker's max HP as fixed damage to the
			// target, then the attacker falls.
			if(own.checkSkills(292) && 
					turns == 10){
				int dmgg = own.getHPMAX()/2;

				other.setHP(-setTrueDmg(own, other, dmgg));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),dmgg, new Color(1.0f,1.0f,1.0f), 0, null);

				own.setHP(-setTrueDmg(own, other, 99999));
				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),99999, new Color(1.0f,1.0f,1.0f), 0, null);
			}


			// A dorei attacker loses 2% of max HP per turn number on each attack: 10% on turn 5.
			if(own.dorei){
				int hp = (int) (own.getHPMAX() * 0.02f *turns);

				own.setHP(-hp);

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),hp, new Color(1.0f,1.0f,1.0f), 1, own);
			}


			// Skill 95 deals fixed damage equal to the turn number, capped at 80, a quarter on an
			// all-target hit, at least 1: turn 7 all-target gives 1.
			if(own.checkSkills(95) ){
				int kawari = turns;
				if(kawari >= 80){kawari = 80;}
				if(kassan == true){ kawari = kawari /4;}
				if(kawari <= 0){kawari = 1;}

				int atta = kawari;

				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);

			}


			// Skill 238 deals turns/2 percent of the target's max HP, capped at 120, a quarter on
			// an all-target hit, at least 1: HPMAX 2000 on turn 6 gives 60, or 15.
			if(own.checkSkills(238) ){
				int atta = (int) (other.getHPMAX()*(turns / 2f) * 0.01f);

				if(atta >= 120){ atta =120;}
				if(kassan == true){ atta = atta /4;}
				if(atta <= 0){atta = 1;}

				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);

			}

			// Skill 154 deals 24 per living member with character number 89 on the attacker's
			// side, a third on an all-target hit.
			if(own.checkSkills(154) &&checkHina(own, 89) != 0){
				int damagetotal = 24*(checkHina(own, 89));
				if(kassan){ damagetotal /=3;}

				other.setHP(-setTrueDmg(own, other,damagetotal));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),damagetotal, new Color(1.0f,1.0f,1.0f), 1, other);
			}

			if(own.checkSkills(160)  && gd.hbsd[other.getCnum()].type == HINATYPE.HINA){
				int dmgsv = 30;
				if(kassan){ dmgsv = 10; }

				other.setHP(-setTrueDmg(own, other,dmgsv));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),dmgsv, new Color(1.0f,1.0f,1.0f), 1, other);
			}
			
			if(own.checkSkills(254) && gd.hbsd[other.getCnum()].type != HINATYPE.MACHINE){

				int dmgsv = 50;
				if(kassan){dmgsv = 15 ;}

				other.setHP(-setTrueDmg(own, other,dmgsv));

				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),dmgsv, new Color(1.0f,1.0f,1.0f), 1, other);
			}

			if(own.checkSkills(327) ){

				other.gotHealPoint += 3;
			}
			
			if(own.checkSkills(179) ){
				own.setETmpStatus(0.01f,0);
			}
			
			if(own.checkSkills(229) ){
				own.setETmpStatus(0.01f,1);
			}
			if(own.checkSkills(313) ){
				own.setETmpStatus(0.03f,1);
			}
			if(own.checkSkills(276)  &&
					own.getSPD() > other.getSPD()){
				other.setETmpStatus(-0.03f,3);
				other.setETmpStatus(-0.03f,4);
			}

			// Stats are rebuilt for both, since status and HP changed above and many setStatusComp
			// terms depend on them.
			setStatusComp(own);
			setStatusComp(other);

			// A target brought to 0 loses any status it was just given.
			if(other.checkHPratio() == 0){
				other.detBadst();
			}
		}


	}

	// Applies the skill effects of "to" on "target" after an attack
	public void attackVengence(HinaBattleData target,HinaBattleData to,int value){

		// bonus is a shared percent-point modifier added to every chance roll below. It counts
		// allied bonus skills and subtracts opposing penalty skills.
		int bonus = 0;

		// Counter effects: callDmg passes the attacker as target and the member just hit as to, so
		// the skills read are to's, the effects land on the attacker, and bonus is counted for
		// to's side.
		if(to.isHero()){
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(6))bonus += 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(201))bonus += 14;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(0))bonus -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(133))bonus -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(145))bonus += 10;
			if(field[1].field==FIELDENUM.MADOU)bonus=-100;
		}else{
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(6))bonus += 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(201))bonus += 14;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(0))bonus -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(133))bonus -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(145))bonus += 10;
			if(field[0].field==FIELDENUM.MADOU)bonus=-100;
		}

		boolean kurayamigard = false;

		// kurayamigard is set when any teammate of the target has skill 326. It blocks only the
		// KURAYAMI rolls.
		if(checkSkillTeam(target,326)>0)kurayamigard = true;

		// Traits of the attacker being affected lower every chance, as in attackPlus.
		if(target.getTokusei()==1)bonus-=5;
		if(target.checkSkills(83))bonus-=30;
		if(target.checkSkills(191))bonus-=50;

		if(to.checkSkills(2)){
			// nextInt(100) gives 0..99, so a chance of 0 or less never hits and 100 or more always
			// hits. This skill starts at 100, so it is certain unless bonus is negative.
			if(ra.nextInt(100)<(100+bonus)){
				target.setBadst(BADST.YAKU);
			}
		}
		if(to.checkSkills(17)){
			if(ra.nextInt(100)<(30+bonus)){
				target.setBadst(BADST.MIRYOU);
				target.bastPerson = to.getMyTeamNum();
			}
		}
		if(to.checkSkills(319)){
			if(ra.nextInt(100)<(35+bonus)){
				target.setBadst(BADST.MIRYOU);
				target.bastPerson = to.getMyTeamNum();
			}
		}
		if(to.checkSkills(22)){
			if(ra.nextInt(100)<(20+bonus)){
				target.setBadst(BADST.POISON);
			}
		}
		if(to.checkSkills(24)){
			if(ra.nextInt(100)<(40+bonus)){
				target.setBadst(BADST.KIZETSU);
			}
		}
		if(to.checkSkills(31)){
			if(ra.nextInt(100)<(40+bonus) && !kurayamigard){
				target.setBadst(BADST.KURAYAMI);
			}
		}
		if(to.checkSkills(192)){
			if(ra.nextInt(100)<(30+bonus) && !kurayamigard){
				target.setBadst(BADST.KURAYAMI);
			}
		}
		if(to.checkSkills(53)){
			if(ra.nextInt(100)<(40+bonus)){
				target.setBadst(BADST.SLEEP);
			}
		}
		if(to.checkSkills(112)){
			if(ra.nextInt(100)<(20+bonus)){
				target.setBadst(BADST.SLEEP);
			}
		}
		if(to.checkSkills(54)){
			if(ra.nextInt(100)<(40+bonus)){
				target.setBadst(BADST.KIZETSU);
			}
		}
		if(to.checkSkills(86)){
			if(ra.nextInt(100)<(10+bonus)){
				target.setBadst(BADST.POISON);
			}
		}
		// Skill 219 curses only when the hit dealt 200 or more.
		if(to.checkSkills(219)){
			if(value>=200 && ra.nextInt(100)<(50+bonus)){
				target.setBadst(BADST.NOROI);
			}
		}
		// Skill 261 tries to faint the attacker when to's HP ratio is higher than the attacker's,
		// and to charm it otherwise.
		if(to.checkSkills(261)){
			if(to.checkHPratio()>target.checkHPratio()){
				if(ra.nextInt(100)<(40+bonus)){
					target.setBadst(BADST.KIZETSU);
				}
			}else{
				if(ra.nextInt(100)<(40+bonus)){
					target.setBadst(BADST.MIRYOU);
				}
			}
		}

		// These stat changes need no roll: 47 lowers the attacker's index 1, and 48 and 273 react
		// only to attackers whose myElement is true, the ones attack_normal sends with
		// move_attack.
		if(to.checkSkills(47))
			target.setETmpStatus(-0.02f, 1);
		if(to.checkSkills(48) && target.myElement)
			to.setETmpStatus(0.03f, 2);
		if(to.checkSkills(273) && target.myElement){
			target.setETmpStatus(-0.02f, 1);
			to.setETmpStatus(0.02f, 2);
		}
		if(to.checkSkills(260))
			to.setETmpStatus(0.05f, 4);


		// These fire when to is at 0 HP after the hit. Skill 58 deals a quarter of to's max HP to
		// the attacker, reduced by the attacker's magic defence.
		if(to.checkSkillsOnDead(58)){
			if(to.checkHPratio()==0){
				int x2 = -getDmgMagicReduce(to.getHPMAX()/4,target,false,1.0f);
				target.setHP(x2);
				setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,0.0f,1.0f),0, null);
			}
		}
		// Skill 235 hits every existing member of the other side with half of to's ATK, reduced by
		// each one's magic defence.
		if(to.checkSkillsOnDead(235)){
			if(to.checkHPratio()==0){
				if(to.isHero()){
					for(int cnt = 0;cnt<4;cnt++){
						if(hbd_enemy[cnt].isExist()){
							int x2 = -getDmgMagicReduce(to.getATK()/2,hbd_enemy[cnt],false,1.0f);
							hbd_enemy[cnt].setHP(x2);
							setBattleText(new POS(hbd_enemy[cnt].myBIC.dpx,hbd_enemy[cnt].myBIC.dpy), x2, new Color(1.0f,0.0f,1.0f),0, null);
						}
					}
				}else{
					for(int cnt = 0;cnt<4;cnt++){
						if(hbd_hero[cnt].isExist()){
							int x2 = -getDmgMagicReduce(to.getATK()/2,hbd_hero[cnt],false,1.0f);
							hbd_hero[cnt].setHP(x2);
							setBattleText(new POS(hbd_hero[cnt].myBIC.dpx,hbd_hero[cnt].myBIC.dpy), x2, new Color(1.0f,0.0f,1.0f),0, null);
						}
					}
				}
			}
		}
		// Skill 352 deals 500 fixed damage to every existing member of the other side.
		if(to.checkSkillsOnDead(352)){
			if(to.checkHPratio()==0){
				if(to.isHero()){
					for(int cnt = 0;cnt<4;cnt++){
						if(hbd_enemy[cnt].isExist()){
							int x2 = -setTrueDmg(to,hbd_enemy[cnt],500);
							hbd_enemy[cnt].setHP(x2);
							setBattleText(new POS(hbd_enemy[cnt].myBIC.dpx,hbd_enemy[cnt].myBIC.dpy), x2, new Color(1.0f,1.0f,1.0f),0, null);
						}
					}
					setSkillNameText(to.myBIC, 352, true);
				}else{
					for(int cnt = 0;cnt<4;cnt++){
						if(hbd_hero[cnt].isExist()){
							int x2 = -setTrueDmg(to,hbd_hero[cnt],500);
							hbd_hero[cnt].setHP(x2);
							setBattleText(new POS(hbd_hero[cnt].myBIC.dpx,hbd_hero[cnt].myBIC.dpy),x2, new Color(1.0f,1.0f,1.0f),0, null);
						}
					}
					setSkillNameText(to.myBIC, 352, false);
				}
			}
		}
		if(to.checkSkillsOnDead(283)){
			if(to.checkHPratio()==0){
				target.setETmpStatus(-0.1f, 1);
			}
		}
		// Unlike the ones above, skills 100, 208 and 115 do not test to's HP here; they deal part
		// of to's ATK, or 30% of the damage taken, as physical damage to the attacker.
		if(to.checkSkillsOnDead(100)){
			int x2 = getDmgPhysicalReduce((int)(to.getATK()*0.25f),target,false,1.0f);
			target.setHP(-x2);
			setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,0.0f,0.0f),0, null);
		}
		if(to.checkSkillsOnDead(208)){
			int x2 = getDmgPhysicalReduce((int)(to.getATK()*0.3f),target,false,1.0f);
			target.setHP(-x2);
			setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,0.0f,0.0f),0, null);
		}
		if(to.checkSkillsOnDead(115) && target.myElement){
			int x2 = getDmgPhysicalReduce((int)(value*0.3f),target,false,1.0f);
			target.setHP(-x2);
			setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,0.0f,0.0f),0, null);
		}
		// Skill 120 raises indexes 1 to 3 by 0.03 on every third hit taken, then restarts its
		// count.
		if(to.checkSkills(120)){
			to.kosuriCount+=1;
			if(to.kosuriCount >=3){
				to.kosuriCount = 0;
				to.setETmpStatus(0.03f, 1);
				to.setETmpStatus(0.03f, 2);
				to.setETmpStatus(0.03f, 3);
			}
		}
		// Skill 152 hurts a charmed attacker by 8% of its max HP, capped at 150: HPMAX 2500 gives
		// 150.
		if(to.checkSkills(152)){
			if(target.badStatus == BADST.MIRYOU){
					int x2 = (int)(target.getHPMAX()*0.08f);
					if(x2>150)x2=150;
					target.setHP(-setTrueDmg(target,to,x2));
					setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,1.0f,1.0f),0, target);
				}
		}
		if(to.checkSkills(347)){
			if(target.badStatus == BADST.KURAYAMI){
				int x2 = 100;
				target.setHP(-setTrueDmg(target,to,x2));
				setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,1.0f,1.0f),0, target);

			}
		}
		if(to.checkSkills(173)){
			to.setEcrt(1);
		}

		if(to.checkSkills(182)){
			to.setETmpStatus(0.02f, 0);
		}
		if(to.checkSkills(164) && value==0){
			healing(to,to,0.30f);
		}
		if(to.checkSkills(256)){
			to.setETmpStatus(0.01f, 0);
			to.setETmpStatus(0.01f, 1);
			to.setETmpStatus(0.01f, 2);
			to.setETmpStatus(0.01f, 3);
			to.setETmpStatus(0.01f, 4);
		}

		// rinpunCount rises per hit taken, up to 15, and raises the heal of skill 268 in
		// check_battleSkill by 3% each: 15 gives 60%.
		if(to.checkSkills(268)){
			if(to.rinpunCount < 15) to.rinpunCount++;
		}

		// Stats are rebuilt for both, as the counters may have changed status and boosts.
		setStatusComp(target);
		setStatusComp(to);
	}

	/**
	 * Picks the target, then starts the motion: myElement true uses move_attack toward one target
	 * or move_attackAll, false uses move_magic; the damage is applied later by callDmg.
	 */
	public void attack_normal(HinaBattleData b){

		aimingTarget(b);

		if(b.myElement){
			if(b.aim!=10)b.myBIC.move_attack(allhbd[b.aim].myBIC,this);
			else b.myBIC.move_attackAll(this);
		}else{
			if(b.aim!=10)b.myBIC.move_magic(this);
			else{
				// All-target magic casts are counted, wrapping from 5 back to 1, so majinCount
				// cycles 1 to 5.
				b.majinCount++;
				if(b.majinCount>=6)b.majinCount=1;
				b.myBIC.move_magic(this);
			}
		}
	}

	/**
	 * Damage step of a normal attack, called once the attack motion reaches its target. The
	 * attacker is the unit acting now; aim 10 spreads the hit over every living opponent.
	 * A critical hit (crt percent) ignores the target's AR or MR.
	 */
	public void callDmg(){
		HinaBattleData own = allhbd[actOrder[progOrder]];
		boolean aoe = own.aim==10;
		// Set before the reduce calls, which divide all-target damage by this count.
		tmpEteamNum = checkEnemyTeamMember(own);
		for(int i=0;i<8;i++){
			HinaBattleData other = allhbd[i];
			// Skips empty slots, the attacker's own side and, for a single-target attack, every
			// slot but aim.
			if(!other.isExist() || other.isHero()==own.isHero() || (!aoe && i!=own.aim))continue;
			POS pos = new POS(other.myBIC.dpx,other.myBIC.dpy);
			// A critical hit passes 0 as sub, removing the defence term: ATK 400 against AR 200
			// gives 350 normally and 400 on a crit, before the skill factors.
			boolean crit = ra.nextInt(100) < own.getCrt();
			int dmg;
			if(own.myElement){
				dmg = getDmgPhysicalReduce(own.getATK(),other,aoe,crit?0.0f:1.0f);
				setPhit(pos);
				msp.play(3);
			}else{
				dmg = getDmgMagicReduce(own.getATK(),other,aoe,crit?0.0f:1.0f);
				setMhit(pos);
				msp.play(4);
			}
			if(crit)setCriticalIcon(pos);
			other.setHP(-dmg);
			other.myBIC.vibrate();
			setBattleText(pos, dmg, own.myElement?new Color(1,0,0):new Color(1,0,1), 0, other);
			// The attacker's on-hit effects run first, then the defender's counter effects, which
			// receive the attacker as their target.
			attackPlus(own,other,dmg>0,dmg,aoe);
			attackVengence(own,other,dmg);
		}
	}

	/**
	 * True when any existing member on either side has skill 237; at a turn change this sends
	 * turns from 25 or more back to 1.
	 */
	public boolean checkChronoShift(){
		for(int i=0;i<8;i++){
			if(allhbd[i].isExist() && allhbd[i].checkSkills(237)){return true;}
		}
		return false;
	}

	//倒れている味方の数
	public int checkDeadMan(HinaBattleData myhbd){
		// Counts downed members (slot used, HP ratio 0) on myhbd's own side.
		int count = 0;
		if(myhbd.isHero()){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()!=-1 && hbd_hero[i].checkHPratio()==0){count++;}
			}
			return count;
		}else{
			for(int i=0;i<4;i++){
				if(hbd_enemy[i].getCnum()!=-1 && hbd_enemy[i].checkHPratio()==0){count++;}
			}
			return count;
		}
	}

	//----その他検出関連(純粋な名称検出でいい)----

	public int checkEnemyTeamMember(HinaBattleData myhbd){
		// Counts living members of the side opposite myhbd.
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
		// Counts living members with character number hinanumber on myhbd's own side, myhbd
		// included.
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
	 * Counts living members on both sides together.
	 */
	public int checkLiving(){
		int count = 0;
		for(int i=0;i<8;i++){
			if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()!=0){count++;}
		}
		return count;
	}

	/**
	 * True when no existing member of myhbd's side has a higher ATK; a tie still counts as
	 * highest.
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
	 * True when no living member of either side is slower than myhbd, so myhbd is the slowest or
	 * tied for it; skill 163 uses this.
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
		// Counts living members of myhbd's own side, myhbd included.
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

	
	/**
	 * Start-of-turn damage over time. POISON takes 8% plus 0.1% per level of max HP, reduced by
	 * magic defence, then clamped to 4-8% of max HP; NOROI takes 12% plus 0.2% per level, clamped
	 * to 5-12%. Example: poison, HPMAX 1000, level 20, MR 100 gives 100 - 25 = 75, inside the
	 * clamp.
	 */
	public void checkPoison(){
		boolean damageFlag = false;
		for(int i=0;i<8;i++){
			if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()!=0 && allhbd[i].badStatus==BADST.POISON){
				float dmgrto = 0.08f+(allhbd[i].getLv()*0.001f);
				int pdmg = getDmgMagicReduce((int)(allhbd[i].getHPMAX()*dmgrto),allhbd[i],false,1.0f);
				
				if(pdmg>=allhbd[i].getHPMAX()*0.08f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.08f);
				}
				if(pdmg<=allhbd[i].getHPMAX()*0.04f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.04f);
				}
				
				setBattleText(new POS(allhbd[i].myBIC.dpx,allhbd[i].myBIC.dpy),pdmg,new Color(1,0,1),1, allhbd[i]);
				msp.play(8);
				allhbd[i].setHP(-pdmg);
				allhbd[i].myBIC.vibrate();
				damageFlag = true;
			}else if(allhbd[i].getCnum()!=-1 && allhbd[i].checkHPratio()!=0 && allhbd[i].badStatus==BADST.NOROI){
				float dmgrto = 0.12f+(allhbd[i].getLv()*0.002f);
				int pdmg = getDmgMagicReduce((int)(allhbd[i].getHPMAX()*dmgrto),allhbd[i],false,1.0f);
				
				if(pdmg>=allhbd[i].getHPMAX()*0.12f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.12f);
				}
				if(pdmg<=allhbd[i].getHPMAX()*0.05f){
					pdmg =(int) (allhbd[i].getHPMAX()*0.05f);
				}
					
				setBattleText(new POS(allhbd[i].myBIC.dpx,allhbd[i].myBIC.dpy),pdmg,new Color(1,0,1),1, allhbd[i]);
				msp.play(8);
				allhbd[i].setHP(-pdmg);
				allhbd[i].myBIC.vibrate();
				damageFlag = true;
			}
		}
		// Then HotDamage follows when isHot is set, otherwise the start-of-turn skill scan; a
		// battle-speed pause is inserted only when someone took damage.
		if(!checkZenmetsu()){
			if(damageFlag){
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
		// True when an existing opponent of myhbd has skill 248. Heals from myhbd then lose 25
		// points of ratio in healing, or a quarter in healingActual, and many beginning heals are
		// withheld.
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
		// True when a living leader of myhbd's side holds skillID; myhbd may be that leader.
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
		// Counts living non-leaders of myhbd's side holding skillID; setStatusComp gives leaders
		// crit for each.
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
			// Counts existing members of myhbd's side holding skillID, myhbd included.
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
			// Returns the first slot, 0 to 3, of the opposing side with a living holder of
			// skillID, or -1; reviving adds 4 to reach an enemy's allhbd index.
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


	/**
	 * True when any existing member on either side has skill 236, which makes each turn change add
	 * 2.
	 */
	public boolean checkTimeLeap(){
		for(int i=0;i<8;i++){
			if(allhbd[i].isExist() && allhbd[i].checkSkills(236)){return true;}
		}
		return false;
	}
	
	//引数HinaBattleData…使うもの本体
	public boolean checkTuneUp(HinaBattleData myhbd){
		// True when slot 0 of myhbd's side exists and has type MACHINE; skill 247 needs it.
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
		// If slot 0 of the chosen side exists and holds skill 265, living members are healed 17%,
		// downed ones revived at 17%, and slot 0 gains 0.06 on all five indexes. reviving calls
		// this with the revived member's isHero(), so reviving a hero runs the enemy-side check.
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
	 * Returns false while both sides have a living member. Otherwise it sets the result phase,
	 * plays the sound, shows the marks, writes hero HP back and moves to WONWAIT or LOSTWAIT after
	 * 1.2 s. Heroes are checked first, so when both sides fall at once the battle is lost.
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
				// A living hero leader in slot 0 with skill 139 earns 1000 material per turn,
				// capped at 20000, reached on turn 20.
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
					// The check keeps an open tutorial from being replaced; the tutorial's own
					// touch moves the phase to WONWAIT.
					if(phase!=PHASE.ONTUTORIAL){
						phase = PHASE.WONWAIT;
					}
				}
			}));
			
			//チュートリアル2のクリアチェック
			if(pd.tuto_battle==2){
				// This runs right away while the timer above waits 1.2 s, so ONTUTORIAL is already
				// set when the timer fires.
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

	// ターン開始時に発動する補助スキルを判定する。発動したらtrue
	public boolean check_battleSkill(final HinaBattleData hothbd) {
		// Used by setActing, which attacks normally only when this returns false. Slots 0-4 are
		// scanned in order and the first skill whose condition holds is used; single-target skills
		// take the first qualifying member in slot order, and most effects run 0.2 s later in a
		// TimerHandler.
		boolean tf = false;
		// 行動不能・封印状態ではスキルは発動しない
		if (hothbd.badStatus==BADST.SILENCE || hothbd.badStatus==BADST.MIRYOU || hothbd.badStatus==BADST.IKARI
				|| hothbd.badStatus==BADST.SLEEP || hothbd.badStatus==BADST.KIZETSU || hothbd.badStatus==BADST.FREEZE) {
			return tf;
		}
		else if (hothbd.checkSkills(175)) {
			return tf;
		} else if (hothbd.checkSkills(277)) {
			return tf;
		}

		for (int i=0; i<5; i++) {
			final int snum = hothbd.sbd[i].getsnum();
			if (snum==49) {
				if (hothbd.isHero()) {//自分がヒーローの場合
					for (int j=0; j<4; j++) {//味方全体を回す
						// Skill 49 heals the first living, healable member of its side at 50% or
						// less by 35%.
						if (hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].cantHeal==false) {//マイチームHPが50%以下
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.35f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {//自分がエネミーの場合
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.5f && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].cantHeal==false) {//マイチームHPが50%以下
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.35f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==197) {
				// HP20%以下の味方が一人でもいれば全体回復
				boolean tf_ext = false;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.2f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].cantHeal==false) {
							tf_ext = true;
							break;
						}
					}
					if (tf_ext) {
						hothbd.myBIC.move_Heal();
						for (int j=0; j<4; j++) {
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.14f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						}
						return true;
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.2f && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].cantHeal==false) {
							tf_ext = true;
							break;
						}
					}
					if (tf_ext) {
						hothbd.myBIC.move_Heal();
						for (int j=0; j<4; j++) {
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.14f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						}
						return true;
					}
				}
			} else if (snum==93) {
				// Skill 93 heals the first existing, healable member at 75% or less by 15%.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.75f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.15f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.75f && hbd_enemy[j].isExist() && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.15f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==105) {
				// Skill 105 heals the first member at 50% or less and raises its indexes 2 and 3
				// by 0.03.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.25f);
									hbd.setETmpStatus(0.03f,  2);
									hbd.setETmpStatus(0.03f,  3);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.5f && hbd_enemy[j].isExist() && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.2f);
									hbd.setETmpStatus(0.03f,  2);
									hbd.setETmpStatus(0.03f,  3);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==246) {
				// Skill 246 looks only at MACHINE members at 50% or less.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].isExist() && hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].cantHeal==false) {
							if (gd.hbsd[hbd_hero[j].getCnum()].type==HINATYPE.MACHINE) {
								hothbd.myBIC.move_Heal();
								final HinaBattleData hbd=hbd_hero[j];
								registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										healing(hothbd, hbd, 0.4f);
										msp.play(7);
									}
								}));
								setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
								return true;
							}
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].isExist() && hbd_enemy[j].checkHPratio()<=0.5f && hbd_enemy[j].cantHeal==false) {
							if (gd.hbsd[hbd_enemy[j].getCnum()].type==HINATYPE.MACHINE) {
								hothbd.myBIC.move_Heal();
								final HinaBattleData hbd=hbd_enemy[j];
								registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										healing(hothbd, hbd, 0.35f);
										msp.play(7);
									}
								}));
								setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
								return true;
							}
						}
					}
				}
			} else if (snum==309) {
				// Skills 309 and 306 heal the first member at 30% or less by 25% and boost the
				// healer itself, on index 1 and index 3 respectively.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.25f);
									hothbd.setETmpStatus(0.04f,  1);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.25f);
									hothbd.setETmpStatus(0.04f,  1);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==306) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.25f);
									hothbd.setETmpStatus(0.05f,  3);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.25f);
									hothbd.setETmpStatus(0.05f,  3);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==50) {
				// continue moves to the member's next skill slot, not out of the scan. Skill 50 is
				// used once per battle for a full revive.
				if (hothbd.raiseDeadCount>0) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							// The count rises when the skill is chosen; the revive itself runs 0.2
							// s later.
							hothbd.raiseDeadCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()==0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							hothbd.raiseDeadCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (snum==106) {
				// Skill 106 revives at 50% up to four times, 214 at full HP up to three times, 304
				// at 50% up to eight times, and 334 at 50% while the user is at 70% HP or more,
				// with no count.
				if (hothbd.resurrectionCount>=4) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 0.5f);
								}
							}));
							hothbd.resurrectionCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()==0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 0.5f);
								}
							}));
							hothbd.resurrectionCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (snum==214) {
				if (hothbd.messiahCount>=3) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							hothbd.messiahCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()==0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							hothbd.messiahCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (snum==304) {
				if (hothbd.ikichiCount>=8) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 0.5f);
								}
							}));
							hothbd.ikichiCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							// Six heal points raise later heals on the revived member by 6% of max
							// HP in healing, or by a factor of 1.06 in healingActual.
							hbd.gotHealPoint+=6;
							msp.play(9);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()==0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 0.5f);
								}
							}));
							hothbd.ikichiCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							hbd.gotHealPoint+=6;
							msp.play(9);
							return true;
						}
					}
				}
			} else if (snum==334) {
				if (hothbd.checkHPratio()<0.7f) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 0.5f);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()==0.0f && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 0.5f);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (snum==341) {
				// Skill 341 revives at full HP up to ten times, only members of type UNKNOWN.
				if (hothbd.nitoribootCount>=10) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false && gd.hbsd[hbd_hero[j].getCnum()].type==HINATYPE.UNKNOWN) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							hothbd.nitoribootCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()==0.0f && hbd_enemy[j].cantHeal==false && gd.hbsd[hbd_enemy[j].getCnum()].type==HINATYPE.UNKNOWN) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							hothbd.nitoribootCount++;
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (snum==61) {
				// Skill 61 veils the first living member at 30% or less that is not already
				// veiled.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].onVeil==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.setVeil();
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(11);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].onVeil==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.setVeil();
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(11);
							return true;
						}
					}
				}
			} else if (snum==255) {
				// Skill 255 sets denji to 5 on the first low MACHINE member whose denji is 0.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].isExist() && hbd_hero[j].denji==0 && gd.hbsd[hbd_hero[j].getCnum()].type==HINATYPE.MACHINE) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.denji=5;
									hbd.myBIC.setDenji();
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(11);
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].isExist() && hbd_enemy[j].denji==0 && gd.hbsd[hbd_enemy[j].getCnum()].type==HINATYPE.MACHINE) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.denji=5;
									hbd.myBIC.setDenji();
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							msp.play(11);
							return true;
						}
					}
				}
			} else if (snum==12) {
				// 生存メンバー全員のHPが30%以下なら全体回復
				int cnt = 0;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f) {
							cnt++;
						}
					}
					// cnt equals checkMyTeamMember only when every living member of the side is at
					// 30% or less.
					if (cnt==checkMyTeamMember(hothbd)) {
						// Every slot is visited; healing skips the empty and the downed ones.
						for (int i2=0; i2<4; i2++) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[i2];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.2f);
								}
							}));
						}
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						msp.play(7);
						return true;
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f) {
							cnt++;
						}
					}
					if (cnt==checkMyTeamMember(hothbd)) {
						for (int i2=0; i2<4; i2++) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[i2];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.2f);
								}
							}));
						}
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						msp.play(7);
						return true;
					}
				}
			} else if (snum==3) {
				// 厄状態の味方を治し、治した人数分だけ自分を回復
				int cnt = 0;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].badStatus==BADST.YAKU) {
							hbd_hero[j].detBadst();
							cnt++;
						}
					}
					if (cnt>0) {
						hothbd.myBIC.move_Heal();
						// tn is copied to a final local so the callback can read it: two cleared
						// members give a 20% self heal.
						final int tn = cnt;
						registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								healing(hothbd, hothbd, 0.1f*tn);
								msp.play(7);
							}
						}));
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].badStatus==BADST.YAKU) {
							hbd_enemy[j].detBadst();
							cnt++;
						}
					}
					if (cnt>0) {
						hothbd.myBIC.move_Heal();
						final int tn = cnt;
						registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								healing(hothbd, hothbd, 0.1f*tn);
								msp.play(7);
							}
						}));
					}
				}
				if (cnt!=0) {
					setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
					return true;
				}
			} else if (snum==10) {
				// Skill 10 replaces the first living member's status, other than KOUKIN, with
				// KOUKIN, which mng_badst ends after three turns.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].badStatus!=BADST.NONE && hbd_hero[j].badStatus!=BADST.KOUKIN && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.setBadst(BADST.KOUKIN);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].badStatus!=BADST.NONE && hbd_enemy[j].badStatus!=BADST.KOUKIN && hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.setBadst(BADST.KOUKIN);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==123) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].badStatus==BADST.BLOOD) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hothbd.detBadst();
									healing(hothbd, hbd, 0.3f);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f && hbd_enemy[j].badStatus==BADST.BLOOD) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hothbd.detBadst();
									healing(hothbd, hbd, 0.3f);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==8 && ra.nextInt(4)==0) {
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(hothbd, hothbd, 0.35f);
						msp.play(7);
					}
				}));
				setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
				return true;
			} else if (snum==193 && ra.nextInt(4)==0) {
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						hothbd.setBadst(BADST.SLEEP);
					}
				}));
				setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
				return true;
			} else if (snum==27 && hothbd.appleCount<=0 && hothbd.checkHPratio()<=0.5f) {
				hothbd.myBIC.move_Heal();
				hothbd.appleCount++;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(hothbd, hothbd, 0.4f);
						msp.play(7);
					}
				}));
				setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
				return true;
			} else if (snum==118 && hothbd.eiyoCount<=1 && hothbd.checkHPratio()<=0.3f) {
				hothbd.myBIC.move_Heal();
				hothbd.eiyoCount++;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(hothbd, hothbd, 0.4f);
						hothbd.setBadst(BADST.KOUKIN);
						msp.play(7);
					}
				}));
				setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
				return true;
			} else if (snum==97) {
				// 先頭のメンバーを蘇生し、自分のHPを1にする
				if (hothbd.isHero()) {
					if (hbd_hero[0].checkHPratio()==0.0f && hbd_hero[0].cantHeal==false) {
						hothbd.myBIC.move_Heal();
						final HinaBattleData hbd=hbd_hero[0];
						registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								reviving(hbd, 1f);
								// setHP adds to current HP, so the user's HP is zeroed and then
								// set to 1.
								hothbd.setHP(-hothbd.getHP());
								hothbd.setHP(1);
							}
						}));
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						msp.play(9);
						return true;
					}
				} else {
					if (hbd_enemy[0].checkHPratio()==0.0f && hbd_enemy[0].cantHeal==false) {
						hothbd.myBIC.move_Heal();
						final HinaBattleData hbd=hbd_enemy[0];
						registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								reviving(hbd, 1f);
								hothbd.setHP(-hothbd.getHP());
								hothbd.setHP(1);
							}
						}));
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						msp.play(9);
						return true;
					}
				}
			} else if (snum==124) {
				// 4回目ごとに相手全体を確率で気絶させる
				hothbd.miiraCount++;
				// The count rises each time the skill is reached in the scan; only on the fourth
				// does it fire, each living opponent fainting with chance 6 in 10, decided in the
				// callback.
				if (hothbd.miiraCount>=4) {
					hothbd.miiraCount=0;
					if (hothbd.isHero()) {
						hothbd.myBIC.move_Heal();
						for (int j=0; j<4; j++) {
							if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f) {
								final HinaBattleData hbd=hbd_enemy[j];
								registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										if (ra.nextInt(10)<6) {
											hbd.myBIC.vibrate();
											hbd.setBadst(BADST.KIZETSU);
										}
									}
								}));
							}
						}
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						return true;
					} else {
						hothbd.myBIC.move_Heal();
						for (int j=0; j<4; j++) {
							if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f) {
								final HinaBattleData hbd=hbd_hero[j];
								registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										if (ra.nextInt(10)<6) {
											hbd.myBIC.vibrate();
											hbd.setBadst(BADST.KIZETSU);
										}
									}
								}));
							}
						}
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						return true;
					}
				}
			} else if (snum==125) {
				// 3回目ごと(初ターンは即時)に味方全体にベール
				hothbd.piramidCount++;
				// On the first turn the count is forced to 3 so it fires at once; afterwards it
				// fires on every third pass.
				if (turns==1 && firstTurn) hothbd.piramidCount=3;
				if (hothbd.piramidCount>=3) {
					hothbd.piramidCount=0;
					msp.play(11);
					if (hothbd.isHero()) {
						hothbd.myBIC.move_Heal();
						for (int j=0; j<4; j++) {
							if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f) {
								final HinaBattleData hbd=hbd_hero[j];
								registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										hbd.setVeil();
									}
								}));
							}
						}
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						return true;
					} else {
						hothbd.myBIC.move_Heal();
						for (int j=0; j<4; j++) {
							if (hbd_enemy[j].getCnum()!=-1 && hbd_enemy[j].checkHPratio()!=0.0f) {
								final HinaBattleData hbd=hbd_enemy[j];
								registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
									@Override
									public void onTimePassed(TimerHandler pTimerHandler) {
										hbd.setVeil();
									}
								}));
							}
						}
						setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
						return true;
					}
				}
			} else if (snum==148) {
				// Skill 148 heals the first member at 50% or less by 30% and the user by 15% when
				// that member is someone else.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.3f);
									if (hothbd!=hbd) healing(hothbd, hothbd, 0.15f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.5f && hbd_enemy[j].isExist() && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.3f);
									if (hothbd!=hbd) healing(hothbd, hothbd, 0.15f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==335) {
				// Skill 335 heals the first member at 30% or less by 40%, adds 0.03 on its index
				// 1, and heals the user by 20% when that member is someone else.
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.4f);
									hbd.setETmpStatus(0.03f, 1);
									if (hothbd!=hbd) healing(hothbd, hothbd, 0.2f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].isExist() && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.4f);
									hbd.setETmpStatus(0.03f, 1);
									if (hothbd!=hbd) healing(hothbd, hothbd, 0.2f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==258) {
				// 使うたびに回復量が増える
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.4f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// The rate grows 4% per use: 12%, 16%, 20%, so count 3 gives
									// 24%, and the user gets the same rate when it healed someone
									// else.
									float hr = 0.12f+hothbd.hachimitsuCount*0.04f;
									healing(hothbd, hbd, hr);
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
									if (hothbd.hachimitsuCount<15) hothbd.hachimitsuCount++;
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.4f && hbd_enemy[j].isExist() && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									float hr = 0.12f+hothbd.hachimitsuCount*0.04f;
									healing(hothbd, hbd, hr);
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
									if (hothbd.hachimitsuCount<10) hothbd.hachimitsuCount++;
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (snum==268) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// The rate is 15% plus 3% per rinpunCount, which
									// attackVengence raises each time the user is hit.
									float hr = 0.15f+hothbd.rinpunCount*0.03f;
									healing(hothbd, hbd, hr);
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				} else {
					for (int j=0; j<4; j++) {
						if (hbd_enemy[j].checkHPratio()<=0.3f && hbd_enemy[j].isExist() && hbd_enemy[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									float hr = 0.15f+hothbd.rinpunCount*0.03f;
									healing(hothbd, hbd, hr);
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, snum, hothbd.isHero());
							return true;
						}
					}
				}
			}
		}
		// No slot fired, so setActing falls back to a normal attack.
		return tf;
	}

	public void detSleep(HinaBattleData hbd)
	{
		//キチンと睡眠の解除処理ができるようにする。
		if(hbd.badStatus==BADST.SLEEP)
		{
			// checkSkillTeamEnemy looks at the side opposite hbd; an opponent with skill 68 keeps
			// hbd asleep 4 times in 10.
			if(this.checkSkillTeamEnemy(hbd,68)!=-1)
			{
				if(ra.nextInt(10)<6)
				{
					hbd.detBadst();
				}
			}
			else
			{
				hbd.detBadst();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// BACK only turns auto mode off and greys the button; the method returns false in every
		// case.
		if(ev.getAction()==KeyEvent.ACTION_DOWN){
			switch(ev.getKeyCode())
			{
				//BACK
				case KeyEvent.KEYCODE_BACK:
					if(pd.onAuto){
						pd.onAuto = false;
						bt_auto.setColor(0.5f,0.5f,0.5f);
					}
				break;
			}
		}
		return false;
	}

	public void drawField(){
		for(int i=0;i<2;i++)
		{
			// The tile index is the FIELDENUM ordinal, so the tiles of the 4 by 2 fields sheet
			// must follow the enum order.
			field_hero[i].setCurrentTileIndex(field[0].field.ordinal());
			field_enemy[i].setCurrentTileIndex(field[1].field.ordinal());
		}
	}

	/**
	 * Bonus for skill 224 from other existing MACHINE members of the same side, the caller
	 * excluded: 0.1 each, or 0.3 for character number 123. Example: two others, one of them 123,
	 * gives 0.4.
	 */
	public float getCheckMachineGear(HinaBattleData hbd)
	{
		int a=0,b=0;
		if(hbd.isHero())
		{
			for(int i=0;i<4;i++)
			{
				if(!hbd_hero[i].isExist())continue;
				if(hbd_hero[i]==hbd)continue;
				if(gd.hbsd[hbd_hero[i].getCnum()].type==HINATYPE.MACHINE)
				{
					if(hbd_hero[i].getCnum()==123)b++;
					else a++;
				}
			}
		}
		else
		{
			for(int i=0;i<4;i++)
			{
				if(!hbd_enemy[i].isExist())continue;
				if(hbd_enemy[i]==hbd)continue;
				if(gd.hbsd[hbd_enemy[i].getCnum()].type==HINATYPE.MACHINE)
				{
					if(hbd_enemy[i].getCnum()==123)b++;
					else a++;
				}
			}
		}

		return (0.0f+0.1f*a+0.3f*b);
	}

	/**
	 * Counts other existing MACHINE members of the same side, the caller excluded; skill 233 uses
	 * 0.19 per member.
	 */
	public int getCheckMachineNum(HinaBattleData hbd)
	{
		int i,a=0;
		if(hbd.isHero())
		{
			for(i=0;i<4;i++)
			{
				if(!hbd_hero[i].isExist())continue;
				if(hbd_hero[i]==hbd)continue;
				if(gd.hbsd[hbd_hero[i].getCnum()].type==HINATYPE.MACHINE)
				{
					a++;
				}
			}
		}
		else
		{
			for(i=0;i<4;i++)
			{
				if(!hbd_enemy[i].isExist())continue;
				if(hbd_enemy[i]==hbd)continue;
				if(gd.hbsd[hbd_enemy[i].getCnum()].type==HINATYPE.MACHINE)
				{
					a++;
				}
			}
		}
		return a;
	}

	/**
	 * Defence first: dmg minus a quarter of MR x sub (sub 0 on crits), then divided among
	 * tmpEteamNum opponents for all-target hits, then scaled by the factor a, with 0 for any
	 * result below 1. Example: 600 against MR 200, all-target on 3: (600 - 50) / 3 = 183, and with
	 * skill 34 x 0.85 = 155.
	 */
	public int getDmgMagicReduce(int dmg,HinaBattleData eHbd,boolean aoe,float sub)
	{
		float a=1.0f;
		int i = (int)(dmg-eHbd.getMR()*sub/4.0f);
		if(aoe)i=i/tmpEteamNum;

		if(aoe&&eHbd.checkSkills(36)){
			a -= 0.85f;
		}
		if(eHbd.checkSkills(34)){//魔法軽減15%
			a -= 0.15f;
		}
		if(eHbd.checkSkills(104)){
			a -= 0.1f;
		}
		if(eHbd.checkSkills(94)){
			a -= 0.3f;
		}
		if(eHbd.checkSkills(59)){
			a += 1.0f;
		}
		// Skill 55 cuts 15% per other living member of the receiver's side: four living give
		// -0.45. Skill 59 above adds 1.0, doubling magic damage.
		if(eHbd.checkSkills(55)){
			a -= 0.15f*(checkMyTeamMember(eHbd)-1);
		}
		i=(int)(i*a);
		if(i<=0)return 0;
		return i;
	}

	/**
	 * Same steps as the magic version with its own skills: 18, 34, 301, 104 and 94 cut fixed
	 * shares, and 36's cut of 85% counts only for all-target hits.
	 */
	public int getDmgPhysicalReduce(int dmg,HinaBattleData eHbd,boolean aoe,float sub)
	{
		float a=1.0f;
		int i = (int)(dmg-eHbd.getAR()*sub/4.0f);
		if(aoe)i=i/tmpEteamNum;

		if(eHbd.checkSkills(18)){
			a -= 0.1f;
		}
		if(eHbd.checkSkills(34)){
			a -= 0.15f;
		}
		if(eHbd.checkSkills(301)){
			a -= 0.15f;
		}
		if(eHbd.checkSkills(104)){
			a -= 0.1f;
		}
		if(eHbd.checkSkills(94)){
			a -= 0.3f;
		}
		if(aoe&&eHbd.checkSkills(36)){
			a -= 0.85f;
		}
		if(eHbd.checkSkills(55)){
			a -= 0.15f*(checkMyTeamMember(eHbd)-1);
		}
		// The block rolls overwrite a: once 30 (2 in 10), 346 (35 in 100) or 59 (4 in 10)
		// succeeds, the hit deals 0 whatever the other factors; 346 also gives 0.05 on indexes 2
		// and 3 when it blocks.
		if(eHbd.checkSkills(30)&&ra.nextInt(10)<2){
			a =0.0f;
		}
		if(eHbd.checkSkills(346)&&ra.nextInt(100)<35){
			a=0.0f;
			eHbd.setETmpStatus(0.05f,2);
			eHbd.setETmpStatus(0.05f,3);
		}
		if(eHbd.checkSkills(59)&&ra.nextInt(10)<4){
			a=0.0f;
		}
		i=(int)(i*a);
		if(i<=0)return 0;
		return i;
	}
	
	/**
	 * Heals a ratio of hbd_k's max HP with bonuses from hbd's side: 11 +15 points, 279 +20, 144 +8
	 * per holder, 131 +5, and 87 on the receiver +10; all but 131 are left out in BEGINNINGSKILL.
	 * BLOOD halves the sum, 248 among hbd's opponents takes 25 points, each heal point adds 1.
	 * Example: 0.35 with 11 on BLOOD gives 0.5 / 2 = 25%.
	 */
	public void healing(HinaBattleData hbd,HinaBattleData hbd_k,float ratio)
	{
		// Empty and downed members are left alone; downed ones come back through reviving.
		if(hbd_k.getCnum()==-1)return;
		if(hbd_k.checkHPratio()==0.0f)return;
		float h=ratio;
		if(checkSkillTeam(hbd,11)!=0&&phase!=PHASE.BEGINNINGSKILL){
			h+=0.15f;//回復　＋15%
		}
		if(checkSkillTeam(hbd,279)!=0&&phase!=PHASE.BEGINNINGSKILL){
			h+=0.2f;//回復　＋20%
		}
		if(hbd_k.checkSkills(87)&&phase!=PHASE.BEGINNINGSKILL){
			h+=0.1f;//回復　+10%
		}
		if(this.checkSkillTeam(hbd,131)!=0){
			h+=0.05f;
		}
		if(this.checkSkillTeam(hbd,144)!=0&&phase!=PHASE.BEGINNINGSKILL){
			h+=checkSkillTeam(hbd,144)*0.08f;
		}
		if(hbd_k.badStatus==BADST.BLOOD)h/=2.0f;
		if(hbd_k.checkSkills(74))hbd_k.setETmpStatus(0.03f,1);

		if(checkSeimeiNoHitei(hbd)){
			h -= 0.25f;
		}

		h = h+0.01f*hbd_k.gotHealPoint;

		// Each existing opponent of the receiver with skill 253 gains 0.04 on index 1 and shows
		// its name whenever a heal lands.
		if(hbd_k.isHero()){
			for(int i=0; i< 4; i++){
				if(hbd_enemy[i].isExist()&&hbd_enemy[i].checkSkills(253)){
					hbd_enemy[i].setETmpStatus(0.04f,1);
					this.setSkillNameText(hbd_enemy[i].myBIC,253,hbd_enemy[i].isHero());
				}
			}
		}
		else{
			for(int i=0; i< 4; i++){
				if(hbd_hero[i].isExist()&&hbd_hero[i].checkSkills(253)){
					hbd_hero[i].setETmpStatus(0.04f,1);
					this.setSkillNameText(hbd_hero[i].myBIC,253,hbd_hero[i].isHero());
				}
			}
		}

		// Truncated and floored at 0: HPMAX 1234 x 0.15 gives 185.
		int ih=(int)(hbd_k.getHPMAX()*h);
		if(ih<0)ih=0;

		hbd_k.setHP(ih);
		hbd_k.myBIC.move_ByHealed();
		this.setBattleText(new POS(hbd_k.myBIC.dpx,hbd_k.myBIC.dpy),ih,new Color(0.0f,1.0f,0.0f),0,null);
		// A heal can also wake the receiver through detSleep.
		detSleep(hbd_k);
	}

	/**
	 * Same rules on a fixed amount, as factors: 11 x1.15, 279 x1.2, 87 x1.1, 131 x1.05, 144 x(1 +
	 * 0.08n), 248 x0.75, heal points x(1 + 0.01p), each result truncated since h is an int. These
	 * apply in every phase. Example: 100 on BLOOD with 248 opposing gives 50, then 37.
	 */
	public void healingActual(HinaBattleData hbd,HinaBattleData hbd_k,int ih)
	{
		if(hbd_k.getCnum()==-1)return;
		if(hbd_k.checkHPratio()==0.0f)return;
		int h=ih;
		if(checkSkillTeam(hbd,11)!=0){
			h*=1.15f;//回復　＋15%
		}
		if(checkSkillTeam(hbd,279)!=0){
			h*=1.2f;//回復　＋20%
		}
		if(hbd_k.checkSkills(87)){
			h*=1.1f;//回復　+10%
		}
		if(this.checkSkillTeam(hbd,131)!=0){
			h*=1.05f;
		}
		if(this.checkSkillTeam(hbd,144)!=0){
			h*=(1.0f+checkSkillTeam(hbd,144)*0.08f);
		}
		if(hbd_k.badStatus==BADST.BLOOD)h/=2;
		if(hbd_k.checkSkills(74))hbd_k.setETmpStatus(0.03f,1);

		if(checkSeimeiNoHitei(hbd)){
			h *= 0.75f;
		}

		h = (int)(h*(1+0.01f*hbd_k.gotHealPoint));

		if(hbd_k.isHero()){
			for(int i=0; i< 4; i++){
				if(hbd_enemy[i].isExist()&&hbd_enemy[i].checkSkills(253)){
					hbd_enemy[i].setETmpStatus(0.04f,1);
					this.setSkillNameText(hbd_enemy[i].myBIC,253,hbd_enemy[i].isHero());
				}
			}
		}
		else{
			for(int i=0; i< 4; i++){
				if(hbd_hero[i].isExist()&&hbd_hero[i].checkSkills(253)){
					hbd_hero[i].setETmpStatus(0.04f,1);
					this.setSkillNameText(hbd_hero[i].myBIC,253,hbd_hero[i].isHero());
				}
			}
		}

		hbd_k.setHP(h);
		hbd_k.myBIC.move_ByHealed();
		this.setBattleText(new POS(hbd_k.myBIC.dpx,hbd_k.myBIC.dpy),h,new Color(0.0f,1.0f,0.0f),0,null);
		detSleep(hbd_k);
	}

	/**
	 * Like healing but without the team and receiver bonus skills: only BLOOD, 248, heal points
	 * and the 253 reaction apply. Example: 0.08 with -15 heal points gives -0.07, floored to 0.
	 */
	public void healing_cantPlus(HinaBattleData hbd,HinaBattleData hbd_k,float ratio)
	{
		if(hbd_k.getCnum()==-1)return;
		if(hbd_k.checkHPratio()==0.0f)return;
		float h=ratio;

		if(hbd_k.badStatus==BADST.BLOOD)h/=2.0f;
		if(hbd_k.checkSkills(74))hbd_k.setETmpStatus(0.03f,1);

		if(checkSeimeiNoHitei(hbd)){
			h -= 0.25f;
		}

		h = h+0.01f*hbd_k.gotHealPoint;

		if(hbd_k.isHero()){
			for(int i=0; i< 4; i++){
				if(hbd_enemy[i].isExist()&&hbd_enemy[i].checkSkills(253)){
					hbd_enemy[i].setETmpStatus(0.04f,1);
					this.setSkillNameText(hbd_enemy[i].myBIC,253,hbd_enemy[i].isHero());
				}
			}
		}
		else{
			for(int i=0; i< 4; i++){
				if(hbd_hero[i].isExist()&&hbd_hero[i].checkSkills(253)){
					hbd_hero[i].setETmpStatus(0.04f,1);
					this.setSkillNameText(hbd_hero[i].myBIC,253,hbd_hero[i].isHero());
				}
			}
		}

		int ih=(int)(hbd_k.getHPMAX()*h);
		if(ih<0)ih=0;

		hbd_k.setHP(ih);
		hbd_k.myBIC.move_ByHealed();
		this.setBattleText(new POS(hbd_k.myBIC.dpx,hbd_k.myBIC.dpy),ih,new Color(0.0f,1.0f,0.0f),0,null);
		detSleep(hbd_k);
	}

	@Override
	public void init(){
		//広告表示
		getBaseActivity().ADmanager(-1);
		// pseudoBattle keeps the default background, clears the stage flags and changes the stat
		// set-up below.
		boolean pseudoBattle = pd.isPseudoBattle;
		
		phase = PHASE.WAIT;
		
		//とりあえず先に読み込む
		if(gd.loadedBattleSkillName == false){
			for(int i=0;i<gd.sd.length;i++){
				gd.font_22.prepareLetters(gd.sd[i].getName().toCharArray());
			}
			for(int i=0;i<10;i++){
				gd.font_22.prepareLetters((""+i).toCharArray());
			}
			gd.loadedBattleSkillName = true;
		}
		
		
		// The background follows the area index of the quest; area 1 uses a different image for
		// quest 1.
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
		
		// The quest's extra value 1, 2 or 3 sets isHot, isSea or isShoki, read from the event or
		// normal quest table.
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
		// Two strips per side, stretched 1.4 times wide; the enemy strips are placed from the
		// right edge.
		for(int i=0;i<2;i++){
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
			// Enemies stand at x 360, heroes at x 0, both at y 80 + 180 x slot; slot 0 is built as
			// the front member.
			boolean front = false;if(i == 0) front = true;
			hbd_enemy[i] = new HinaBattleData(gd,gd.ehd[i], false, front, getBaseActivity(),
					this,new POS(360,i*180+80),i);
			// Enemy level follows the quest number: below 4 gives 0, up to 5 gives 5, 8 gives 14,
			// 10 gives 25, 13 gives 35, 16 gives 50, 19 gives 75, 23 gives 100, 27 gives 120, then
			// 150. Example: quest 12 gives 35.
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
		// TeamLink maps each battle slot to a roster entry; a slot with -1 keeps a fresh HinaData.
		for(int i=0;i<4;i++){
			boolean front = false;if(i == 0) front = true;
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
			// A pseudo battle with vsMode 0 flattens stats with flatStatus; other pseudo battles
			// only refill HP.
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
			// CapStatus runs for hero slots only, then every slot gets its stats and the first
			// order is made.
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
		// Registering waitTimer starts the 0.6 s countdown that leaves WAIT.
		registerUpdateHandler(waitTimer);
		
		// delsp is created after waitTimer is registered; this works because the frame timer that
		// drains it starts only when waitTimer fires.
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
		// Stays 0 until callDmg sets it for the first attack.
		tmpEteamNum = 0;
		//技名名前
		ttr_snp = (TiledTextureRegion) SPC.getanisp("battleicon", "skillNamePlate",1,2,getBaseActivity()).getTiledTextureRegion();
	
		playBGM(true);
		
		//チュートリアル用
		if(pd.tuto_battle == 0){
			// The first tutorial replaces WAIT with PREONTUTO, which waitTimer turns into
			// ONTUTORIAL.
			phase = PHASE.PREONTUTO;
			tc = new TutorialClass(getBaseActivity(), this, gd, pd, 0.4f, msp);
			tc.set("tuto_battle_0");
		}
	}
	
	/**
	 * True when an existing member of the other side has skill 298; HotDamage then doubles bda's
	 * loss.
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
	 * True for a leader when an existing member in slots 1-3 of its side holds 312; setActing then
	 * gives the leader a second action.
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
	 * Ends statuses at turn end, with bastTurn counting turns under the status: KOUKIN after 3;
	 * FREEZE half the time at 2 and always at 3; SILENCE after 2; BLOOD from 4 with chance (2 +
	 * turns) in 10; KIZETSU at once; POISON and NOROI after 3; IKARI, MIRYOU and KURAYAMI from 2
	 * with chance 2 x turns in 10.
	 */
	public void mng_badst(HinaBattleData bda){
		if(bda.badStatus == BADST.KOUKIN){//拘束
			bda.bastTurn ++;
			if(bda.bastTurn >= 3) bda.detBadst();
		}else if(bda.badStatus == BADST.FREEZE){//凍結
			bda.bastTurn ++;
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
			// Example: anger at bastTurn 3 ends 6 times in 10. It also ends when its target slot
			// is empty or down, as does charm below.
			if(bda.bastTurn>=2 && ra.nextInt(10) < bda.bastTurn*2) bda.detBadst();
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
		
		// A downed member keeps no status.
		if(bda.checkHPratio() <= 0.0f) bda.detBadst();//死亡
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent touch) {
		POS pos = new POS(touch.getX(),touch.getY());
		// During a tutorial the touch goes to tc first; when tc.myTouchEvent returns true,
		// tuto_battle moves 0 to 1, 1 to 2 or 2 to 3 and the battle resumes at READY, TURNWAIT or
		// WONWAIT.
		if(phase == PHASE.ONTUTORIAL){
			if(tc.myTouchEvent(touch)){
				if(pd.tuto_battle == 0){
					pd.tuto_battle = 1;
					phase = PHASE.READY;
					return false;
				}else if(pd.tuto_battle == 1){
					pd.tuto_battle = 2;
					phase = PHASE.TURNWAIT;
					return false;
				}else if(pd.tuto_battle == 2){
					pd.tuto_battle = 3;
					phase = PHASE.WONWAIT;
					return false;
				}
			}
		}
		if(touch.getAction() == TouchEvent.ACTION_DOWN){
			// From tutorial stage 2 on, a touch-down on the auto button is handled by its
			// checkTouch alone; the toggle itself happens on release.
			if(phase != PHASE.ONTUTORIAL && pd.tuto_battle >= 2 && bt_auto.checkTouch(pos, this)){
				// オートボタンが押された場合は他の処理をしない
			}else if(phase == PHASE.READY){
				// READY becomes READYWAIT at once so further touches do nothing while the ring and
				// label fade.
				phase = PHASE.READYWAIT;
				readycir.registerEntityModifier(new ParallelEntityModifier(new LoopEntityModifier(new RotationModifier(2,ready.getRotation(),ready.getRotation()+360)),new ScaleModifier(0.3f,1f,3f),new AlphaModifier(0.3f,1f,0f,new IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						delsp.add(pItem);

					}

				})));
				ready.registerEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.2f,1f,5f),new AlphaModifier(0.2f,1f,0f,new IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// The label's fade is the shorter, so the first turn starts here, with the
						// same steps as each later turn: stats, order, then checkPoison, which
						// leads on to SEARCHBS.
						phase = PHASE.TURNSTART;
						for(int i = 0 ; i < 8 ; i++){
							setStatusComp(allhbd[i]);
						}
						setOrder();
						checkPoison();
						delsp.add(pItem);

					}

				})));
			}else if(phase == PHASE.TURNWAIT){
				bt_continue.checkTouch(pos, this);
				bt_back.checkTouch(pos, this);
			}else if(phase == PHASE.LOSTWAIT){
				// After a loss a touch fades to black over 0.6 s, then clears the battle flags,
				// calls save_all and opens the event, match or quest scene.
				fadeoutMusic(0.60f);
				phase = PHASE.MOVE;
				Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
				rect.setColor(0,0,0);
				rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.60f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						shutMusic();
						// Textures are reset and the scene list cleared before the next scene is
						// set, so the new scene is the only one listed.
						getBaseActivity().getResourceUtil().resetAllTexture();
						KeyListenScene nextScene;
						if(pd.isEventQuest)nextScene = new EventQuestScene(getBaseActivity());
						else if(pd.isPseudoBattle)nextScene = new MatchScene(getBaseActivity());
						else nextScene = new QuestScene(getBaseActivity());
						pd.resetItemFlag();
						pd.onBattle = false;
						pd.isEventQuest = false;
						pd.isPseudoBattle = false;
						SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
						getBaseActivity().getSceneArray().clear();
						getBaseActivity().appendScene(nextScene);
						getBaseActivity().getEngine().setScene(nextScene);
					}

				})));
				this.attachChild(rect);
			}else if(phase == PHASE.WONWAIT){
				// The first win moves tuto_quest from 0 to 1.
				if(pd.tuto_quest == 0)pd.tuto_quest = 1;
				// nitoriPoint rises only for quests within eight of progress: with progress 20,
				// quests 13 and up.
				if(pd.inQuestNum > pd.progress-8)pd.nitoriPoint++;
				pd.onBattle = false;
				SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
				fadeoutMusic(0.6f);
				boolean finalFlag = false;
				if(!pd.isEventQuest){
					// finalFlag marks the last battle of the quest: with 3 battles, floor 2 is
					// final.
					if(pd.inQuestFloor+1 == gd.qd[pd.inQuestNum].getBattleCount()){
						finalFlag = true;
					}
				}else{
					if(pd.inQuestFloor+1 == gd.eqd[pd.inQuestNum].getBattleCount()){
						finalFlag = true;
					}
				}
				// Next scene, first match wins: pseudo battles go to the match scene, unbeaten
				// quests 30 and 31 to their event scenes, the final battle to ChanceScene,
				// otherwise ResultScene 3 times in 10 unless item flag 2 is on, else ChanceScene.
				if(pd.isPseudoBattle){
					pd.isPseudoBattle = false;
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(1,1,1);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new MatchScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(pd.inQuestNum == 30 && !pd.eventNitoriBeat){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new EventNitoriBeatScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(pd.inQuestNum==31 && !pd.eventLastBeat){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new EventLastBeatScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(finalFlag){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,1,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new ChanceScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(ra.nextInt(10) >= 7 && !pd.onItemFlag[2]){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(1,1,1);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new ResultScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else{
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,1,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new ChanceScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}
			}else if(phase == PHASE.TETTAI){
				bt_yes.checkTouch(pos, this);
				bt_no.checkTouch(pos, this);
			}
		}else if(touch.getAction() == TouchEvent.ACTION_UP || touch.getAction() == TouchEvent.ACTION_CANCEL){
			// A release fires a button only when checkRelease accepts it against lastbt, the
			// button taken on touch-down; the auto button is tested first in every phase.
			if(bt_auto.checkRelease(pos, lastbt)){
				if(pd.onAuto){
					pd.onAuto = false;
					bt_auto.setColor(0.5f,0.5f,0.5f);
				}else{
					pd.onAuto = true;
					bt_auto.setColor(1,1,1);
				}
			}else{
				if(phase == PHASE.TURNWAIT){
					if(bt_continue.checkRelease(pos, lastbt)){
						msp.play(1);
						// TURNWAITEND blocks more touches while both buttons slide off; 0.5 s
						// later the next turn starts.
						phase = PHASE.TURNWAITEND;
						bt_continue.clearEntityModifiers();
						bt_continue.registerEntityModifier(new MoveXModifier(0.3f,240-(bt_continue.getWidth()/2),0-bt_continue.getWidth()));
						bt_back.registerEntityModifier(new MoveXModifier(0.3f,240-(bt_back.getWidth()/2),480));
						registerUpdateHandler(new TimerHandler(0.5f,new ITimerCallback(){

							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								phase = PHASE.TURNSTART;
								bt_continue.scReset();
								delsp.add(bt_continue);
								delsp.add(bt_back);
								field[0].update();
								field[1].update();
								drawField();
								turns++;
								// With a holder of 236 turns rise by 2; from turn 25 a holder of
								// 237 sends them back to 1 and clears firstTurn, so the turn-1
								// openers do not repeat.
								if(checkTimeLeap())turns++;
								if(turns >= 25 && checkChronoShift()){
									turns = 1;
									firstTurn = false;
								}
								text_turn.setText(ZENKAKU.convert(""+turns));
								text_turn.setX(240f-(text_turn.getWidth()/2f));
								text_turn.registerEntityModifier(new ScaleModifier(0.2f,1.3f,1f));
								for(int i = 0 ; i < 8 ; i++){
									setStatusComp(allhbd[i]);
								}
								setOrder();
								checkPoison();
							}

						}));
					}else if(pd.tuto_battle >= 3 && bt_back.checkRelease(pos, lastbt)){
						msp.play(2);
						phase = PHASE.TETTAI;
						attachChild(black);
						attachChild(text_notice);
						attachChild(bt_yes);
						attachChild(bt_no);
					}
				}else if(phase == PHASE.TETTAI){
					if(bt_yes.checkRelease(pos, lastbt)){
						msp.play(1);
						// Retreat writes HP back the defeat way, 0 becoming 1, then leaves like a
						// loss.
						setTeamMemberNowHP_Defeat();
						fadeoutMusic(0.60f);
						phase = PHASE.MOVE;
						Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0,0,0);
						rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.60f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								shutMusic();
								getBaseActivity().getResourceUtil().resetAllTexture();
								KeyListenScene nextScene;
								if(pd.isEventQuest)nextScene = new EventQuestScene(getBaseActivity());
								else if(pd.isPseudoBattle)nextScene = new MatchScene(getBaseActivity());
								else nextScene = new QuestScene(getBaseActivity());
								pd.onBattle = false;
								pd.isEventQuest = false;
								pd.isPseudoBattle = false;
								SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(nextScene);
								getBaseActivity().getEngine().setScene(nextScene);
							}

						})));
						this.attachChild(rect);
					}else if(bt_no.checkRelease(pos, lastbt)){
						msp.play(2);
						// Answering no closes the question and returns to TURNWAIT with the
						// buttons still in place.
						phase = PHASE.TURNWAIT;
						detachChild(black);
						detachChild(text_notice);
						bt_no.scReset();
						detachChild(bt_yes);
						detachChild(bt_no);
					}
				}
				lastbt = null;
			}
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic(){
		try{
			msp = new MySoundPool(14,pd);
			// The play numbers used in this class, 1 to 14, match these names counted from 1: a
			// win plays 5 beside win.ogg, a loss 6 beside lose.ogg, poison damage 8 beside
			// poison.wav.
			String[] files = {"pi.wav","cancel.wav","hit_phy.wav","hit_mgc.wav","win.ogg","lose.ogg","heal.wav","poison.wav",
					"raisedead.wav","statusup.wav","veil.wav","aura.ogg","aura2.ogg","jiga.ogg"};

			msp.load(getBaseActivity(), files);
			// Quests 30 and 31 have their own music; a loading failure is only printed and leaves
			// bgm null.
			if(pd.inQuestNum == 30){
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),getBaseActivity(),"hf_nitori.ogg");
			}else if(pd.inQuestNum == 31){
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),getBaseActivity(),"lastgene.ogg");
			}else{
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),getBaseActivity(),"lad.ogg");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void restartMusic(){
		// All three music methods check bgm first, so a failed load is harmless here.
		if(bgm != null){
			bgm.play();
		}
	}

	public void reviving(HinaBattleData hbd, float linkhp){
		// Revives to linkhp of max HP unless an opponent holds 70 and wins a 7-in-10 roll, which
		// only shows that holder's name. The amount is added to current HP, 0 for a downed member:
		// 50% of 900 gives 450.
		if (hbd.getCnum() != -1){
			if (checkSkillTeamEnemy(hbd, 70) != -1 && ra.nextInt(100) < 70){
				// The slot returned is on the other side, so a hero's blocker is an enemy at slot
				// + 4, shown on the right.
				if (hbd.isHero()) setSkillNameText(allhbd[checkSkillTeamEnemy(hbd, 70) + 4].myBIC, 70, false);
				else setSkillNameText(allhbd[checkSkillTeamEnemy(hbd, 70)].myBIC, 70, true);
			}else{
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 0);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 1);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 2);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 3);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 4);
				// undeadTurn and zassoTurn restart so the turn-counting revival skills count again
				// from zero.
				int rev =  (int)(hbd.getHPMAX() * linkhp);
				hbd.undeadTurn = 0;
				hbd.zassoTurn = 0;
				hbd.setHP(rev);
				hbd.myBIC.move_ByHealed();
				setBattleText(new POS(hbd.myBIC.dpx, hbd.myBIC.dpy), rev, new Color(0, 0.5f, 1.0f), 0 ,null);
				checkYomi((hbd.isHero()));
			}
		}
	}

	public void search_beginnigSkill(){
		// Called from the frame timer during SEARCHBS for the member at actOrder[progOrder]. After
		// all eight, stats and order are rebuilt and ACTWAIT starts the action pass. Setting
		// BEGINNINGSKILL stops the polling until act_beginningSkill sets SEARCHBS again.
		if (progOrder >= 8){
			for (int i = 0; i < 8; i++)setStatusComp(allhbd[i]);
			setOrder();
			progOrder = 0;
			phase = PHASE.ACTWAIT;
		}else{
			// Empty slots are skipped. A downed member is handled only with one of the on-death
			// revival skills 57, 157, 234, 285 or 303 and no cantHeal; the first found decides,
			// and act_beginningSkill then tries its skills slot by slot.
			if (allhbd[actOrder[progOrder]].getCnum() == -1)progOrder++;
			else if (allhbd[actOrder[progOrder]].checkHPratio() <= 0.0f){
					if (allhbd[actOrder[progOrder]].checkSkillsOnDead(57) && !allhbd[actOrder[progOrder]].cantHeal){
						phase = PHASE.BEGINNINGSKILL;
						act_beginningSkill(allhbd[actOrder[progOrder]]);
					}else if (allhbd[actOrder[progOrder]].checkSkillsOnDead(157) && !allhbd[actOrder[progOrder]].cantHeal){
						phase = PHASE.BEGINNINGSKILL;
						act_beginningSkill(allhbd[actOrder[progOrder]]);
					}else if (allhbd[actOrder[progOrder]].checkSkillsOnDead(234) && !allhbd[actOrder[progOrder]].cantHeal){
						phase = PHASE.BEGINNINGSKILL;
						act_beginningSkill(allhbd[actOrder[progOrder]]);
					}else if (allhbd[actOrder[progOrder]].checkSkillsOnDead(285) && !allhbd[actOrder[progOrder]].cantHeal){
						phase = PHASE.BEGINNINGSKILL;
						act_beginningSkill(allhbd[actOrder[progOrder]]);
					}else if (allhbd[actOrder[progOrder]].checkSkillsOnDead(303) && !allhbd[actOrder[progOrder]].cantHeal){
						phase = PHASE.BEGINNINGSKILL;
						act_beginningSkill(allhbd[actOrder[progOrder]]);
					}else progOrder++;
			}else {
					// Sleeping, silenced or frozen members use beginning skills only when they
					// hold 348; anyone else uses them when checkBeginningSkill is true.
					if (allhbd[actOrder[progOrder]].badStatus == BADST.SLEEP || 
						allhbd[actOrder[progOrder]].badStatus == BADST.SILENCE ||
						allhbd[actOrder[progOrder]].badStatus == BADST.FREEZE){
						if (allhbd[actOrder[progOrder]].checkSkills(348)){
							if (allhbd[actOrder[progOrder]].checkBeginningSkill()){
								phase = PHASE.BEGINNINGSKILL;
								act_beginningSkill(allhbd[actOrder[progOrder]]);
							}
							else progOrder++;
						}else progOrder++;
					}else{
						if (allhbd[actOrder[progOrder]].checkBeginningSkill()){
							phase = PHASE.BEGINNINGSKILL;
							act_beginningSkill(allhbd[actOrder[progOrder]]);
						}
						else progOrder++;
					}
			}
		}
	}

	/**
	 * Runs the member at actOrder[progOrder]: a check_battleSkill skill or a normal attack. After
	 * one battle-speed delay the timer unregisters itself and walks to the next member able to
	 * act.
	 */
	public void setActing(){
		phase = PHASE.ACTING;
		setStatusComp(allhbd[actOrder[progOrder]]);
		if (!check_battleSkill(allhbd[actOrder[progOrder]]))attack_normal(allhbd[actOrder[progOrder]]);
		allhbd[actOrder[progOrder]].myBIC.setActcir();
		registerUpdateHandler(new TimerHandler(gd.getBattleSpd(pd.battleSpd), new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler){
				unregisterUpdateHandler(pTimerHandler);
				allhbd[actOrder[progOrder]].myBIC.detActcir();
				// Each slot takes at most two steps (a double action's flag, then moving on), so
				// 16 steps always reach either a member able to act or the end of the turn.
				for (int i = 0; i < 16; i++){
					// A holder of 175 or 277, or a leader for whom isTwinFlair holds, first only
					// gets doubleAttack set and keeps progOrder, so it acts again; the next time
					// the flag clears and progOrder moves on.
					if (allhbd[actOrder[progOrder]].checkSkills(175) && !allhbd[actOrder[progOrder]].doubleAttack){
						allhbd[actOrder[progOrder]].doubleAttack = true;
					}else if (allhbd[actOrder[progOrder]].checkSkills(277) && !allhbd[actOrder[progOrder]].doubleAttack){
						allhbd[actOrder[progOrder]].doubleAttack = true;
					}else if (isTwinFlair(allhbd[actOrder[progOrder]]) && !allhbd[actOrder[progOrder]].doubleAttack){
						allhbd[actOrder[progOrder]].doubleAttack = true;
					}else{
						allhbd[actOrder[progOrder]].doubleAttack = false;
						progOrder++;
					}
					if (progOrder >= 8){
						progOrder = 0;
						// End of turn: statuses tick down, doubleAttack flags clear, and unless a
						// side is wiped the continue and back buttons slide in, or in auto mode
						// the next turn starts at once.
						phase = PHASE.TURNEND;
						for (int j = 0; j < 8; j++)if (allhbd[j].getCnum() != -1)mng_badst(allhbd[j]);
						for (int j = 0; j < 8; j++)if (allhbd[j].getCnum() != -1)allhbd[j].doubleAttack = false;
							if (checkZenmetsu())return;
						if (!pd.onAuto){
							bt_continue.setPosition(-bt_continue.getWidth(), 250);
							bt_continue.registerEntityModifier(new MoveXModifier(0.8f, -bt_continue.getWidth(), 240.0f - bt_continue.getWidth() / 2, EaseElasticOut.getInstance()));
							attachChild(bt_continue);
							bt_back.setPosition(480, 430);
							bt_back.registerEntityModifier((new MoveXModifier(0.8f, 480, 240.0f - bt_back.getWidth() / 2, new IEntityModifierListener() {
								public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
								// TURNWAIT is set only when the slide ends, so button touches
								// before then are ignored.
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){if (phase != PHASE.ONTUTORIAL)phase = PHASE.TURNWAIT;}
							}, EaseElasticOut.getInstance())));
							attachChild(bt_back);
							// The first end of turn during tutorial stage 1 opens its next page
							// instead.
							if (pd.tuto_battle == 1){
								tc.set("tuto_battle_1");
								phase = PHASE.ONTUTORIAL;
							}
						}else{
							// Same steps as the continue button's delayed callback, run at once in
							// auto mode.
							field[0].update();
							field[1].update();
							drawField();
							turns++;
							if (checkTimeLeap())turns++;
							if (turns >= 25){
								if (checkChronoShift()){
									turns = 1;
									firstTurn = false;
								}
							}
							text_turn.setText(ZENKAKU.convert("" + turns));
							text_turn.setX(240.0f - text_turn.getWidth() / 2.0f);
							text_turn.registerEntityModifier(new ScaleModifier(0.2f, 1.3f, 1.0f));
							for (int j = 0; j < 8; j++)setStatusComp(allhbd[j]);
							setOrder();
							checkPoison();
						}
						return;
					}else{
						// Stop at the first member able to act. Empty, dead, fainted, sleeping or
						// frozen slots are skipped.
						if (!(allhbd[actOrder[progOrder]].getCnum() == -1 ||
								allhbd[actOrder[progOrder]].checkHPratio() <= 0 ||
								allhbd[actOrder[progOrder]].badStatus == BADST.KIZETSU || 
								allhbd[actOrder[progOrder]].badStatus == BADST.SLEEP || 
								allhbd[actOrder[progOrder]].badStatus == BADST.FREEZE )){
							phase = PHASE.ACTWAIT;
							checkZenmetsu();
							return;
						}
					}
				}
				// After the loop ACTWAIT lets the frame timer call setActing again.
				phase = PHASE.ACTWAIT;
				checkZenmetsu();
			}
		}));
	}

	/**
	 * Floating number at a member's spot. t 0 rises 40 px and fades after 0.3 s; t 1 starts 30 px
	 * lower and drifts 70 px right for heroes or left for enemies while fading for 0.7 s. t 1
	 * reads hbd, so it needs a member; t 0 ignores it.
	 */
	public void setBattleText(POS npos, int gain, Color col, int t, final HinaBattleData hbd){
		Text btext = getTEXT_L(gd.font_BattleS, 20);
		btext.setColor(col);
		btext.setText(ZENKAKU.convert("" + gain));
		btext.setPosition(npos.x + 60.0f - btext.getWidth() / 2.0f, npos.y);
		attachChild(btext);
		if (t == 0){
			btext.registerEntityModifier(new ParallelEntityModifier(
					new MoveByModifier(0.7f, 0, -40),
					new SequenceEntityModifier(
						new DelayModifier(0.3f),
						new AlphaModifier(0.4f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
						}))
					));
		}
		if (t == 1){
			btext.setPosition(npos.x + 60.0f - btext.getWidth() / 2.0f, npos.y + 30);
			if (hbd.isHero())btext.registerEntityModifier(new ParallelEntityModifier(
					new MoveByModifier(0.7f, 70, -20),new AlphaModifier(0.7f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
						})
					));
			else btext.registerEntityModifier(new ParallelEntityModifier(
					new MoveByModifier(0.7f, -70, -20),new AlphaModifier(0.7f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
						})
					));
		}
	}

	public void setCriticalIcon(POS npos){
		// The crit mark rises 20 px in 0.1 s, holds 0.3 s, then is queued for removal.
		Sprite critapii = SPC.getsp(bat_crit, getBaseActivity());
		critapii.setPosition(npos.x + 60.0f - critapii.getWidth() / 2.0f, npos.y + 40);
		critapii.registerEntityModifier(new SequenceEntityModifier(
				new MoveByModifier(0.1f, 0, -20),
				new DelayModifier(0.3f, new IEntityModifierListener() {
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
				})
			));
		attachChild(critapii);
	}

	public void setMhit(POS npos){
		Sprite mhitsp = SPC.getsp(tr_Mhit, getBaseActivity());
		// Additive blending (SRC_ALPHA, ONE) brightens what lies under the flash; it grows from
		// 0.4 to 1.3 while fading over 0.2 s.
		mhitsp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mhitsp.setPosition(npos.x + 60.0f - mhitsp.getWidth() / 2.0f, npos.y + 60.0f - mhitsp.getHeight() / 2.0f);
		mhitsp.registerEntityModifier(new ParallelEntityModifier(
				new ScaleModifier(0.2f, 0.4f, 1.3f),
				new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
	        })
			));
		attachChild(mhitsp);
	}

	// Sorts all eight slots by speed, fastest first; members that cannot act get -1.
	public void setOrder(){
		Val2[] pLine = new Val2[8];
		for (int i = 0; i < 4; i++){
			if (hbd_hero[i].checkHPratio() > 0 && hbd_hero[i].getCnum() != -1 && hbd_hero[i].badStatus != BADST.KIZETSU && hbd_hero[i].badStatus != BADST.SLEEP && hbd_hero[i].badStatus != BADST.FREEZE){
				pLine[i] = new Val2(hbd_hero[i].getSPD(), i);
			}else pLine[i] = new Val2(-1, i);
		}
		for (int i = 0; i < 4; i++){
			if (hbd_enemy[i].checkHPratio() > 0 && hbd_enemy[i].getCnum() != -1 && hbd_enemy[i].badStatus != BADST.KIZETSU && hbd_enemy[i].badStatus != BADST.SLEEP && hbd_enemy[i].badStatus != BADST.FREEZE){
				pLine[i + 4] = new Val2(hbd_enemy[i].getSPD(), i + 4);
			}else pLine[i + 4] = new Val2(-1, i + 4);
		}
		// The swap sort is not stable, so members with equal speed may come out in either slot
		// order.
		for (int i = 0; i < 8; i++){
			for (int j = i + 1; j < 8; j++){
				if (pLine[i].a < pLine[j].a){
					Val2 tmp = pLine[i];
					pLine[i] = pLine[j];
					pLine[j] = tmp;
				}
			}
		}
		// actOrder keeps all eight slots with the -1 ones last; setActing and search_beginnigSkill
		// skip those themselves.
		for (int i = 0; i < 8; i++)actOrder[i] = pLine[i].b;
	}

	public void setPhit(POS npos){
		Sprite phitsp = SPC.getsp(tr_Phit, getBaseActivity());
		phitsp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// Same flash as setMhit, drawn with the physical hit texture.
		phitsp.setPosition(npos.x + 60.0f - phitsp.getWidth() / 2.0f, npos.y + 60.0f - phitsp.getHeight() / 2.0f);
		phitsp.registerEntityModifier(new ParallelEntityModifier(
				new ScaleModifier(0.2f, 0.4f, 1.3f),
				new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
	        })
			));
		attachChild(phitsp);
	}

	public void setSkillNameText(BattleIconClass bic, final int skl, final boolean lf){
		// Shown only while pd.onSkillName is on. Hero names slide in from the left edge and enemy
		// names from the right, each on a plate from ttr_snp tile 0 or 1; both hold 0.5 s and fade
		// in 0.2 s.
		if (pd.onSkillName){
			Text txt = getTEXT_L(gd.font_22, 14);
			txt.setColor(1, 1, 1);
			txt.setText(gd.sd[skl].getName());
			Sprite bc;
			if (lf){
				txt.setPosition(-txt.getWidth(), bic.dpy + 92);
				txt.registerEntityModifier(new SequenceEntityModifier(
					new MoveXModifier(0.1f, -txt.getWidth(), 0),
					new DelayModifier(0.5f),
					new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
								public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
		        })
				));
				bc = SPC.getsp((TextureRegion) ttr_snp.getTextureRegion(0), getBaseActivity());
				bc.setPosition(-bc.getWidth(), txt.getY() + txt.getHeight() / 2.0f - bc.getHeight() / 2.0f);
				bc.registerEntityModifier(new SequenceEntityModifier(
						new MoveXModifier(0.1f, -bc.getWidth(), txt.getWidth() - bc.getWidth() + 10),
						new DelayModifier(0.5f),
						new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
								public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
		        })
				));
			}else{
				txt.setPosition(480, bic.dpy + 92);
				txt.registerEntityModifier(new SequenceEntityModifier(
						new MoveXModifier(0.1f, 480, 480 - txt.getWidth()),
						new DelayModifier(0.5f),
						new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
									public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
			        })
					));
				bc = SPC.getsp((TextureRegion) ttr_snp.getTextureRegion(1), getBaseActivity());
				bc.setPosition(480, txt.getY() + txt.getHeight() / 2.0f - bc.getHeight() / 2.0f);
				bc.registerEntityModifier(new SequenceEntityModifier(
						new MoveXModifier(0.1f, 480, 470 - txt.getWidth()),
						new DelayModifier(0.5f),
						new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
								public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
		        })
				));
			}
			attachChild(bc);
			attachChild(txt);
		}
	}

	// Rebuilds the temporary stat modifiers from skills, status effects, field state and items, then recalculates the stats
	public void setStatusComp(HinaBattleData hbd){
			// Downed and empty slots keep their last stats. All terms set below are rebuilt on
			// each call after resetTmpStatus, from current HP, status, team and turn.
			if(hbd.checkHPratio()==0 || hbd.getCnum()==-1)return;
			hbd.resetTmpStatus();

			// Skill 7 needs a living member with character number 0 on the same side, which may be
			// the member itself.
			if(hbd.checkSkills(7)==true&&checkHina(hbd,0)!=0){
				hbd.setTmpStatus(0.3f, 0);
				hbd.setTmpStatus(0.3f, 1);
				hbd.setTmpStatus(0.3f, 2);
				hbd.setTmpStatus(0.3f, 3);
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.getCnum()==2&&checkSkillTeam(hbd,80)!=0){
				hbd.setTmpStatus(0.5f, 1);
			}
			if(hbd.checkSkills(130)&&checkHina(hbd,71)!=0){
				hbd.plusCrt(30);
				hbd.setTmpStatus(0.3f, 1);
			}
			if(hbd.checkSkills(178)&&checkHina(hbd,101)!=0){
				hbd.setTmpStatus(0.35f, 0);
				hbd.setTmpStatus(0.35f, 1);
				hbd.setTmpStatus(0.35f, 2);
				hbd.setTmpStatus(0.35f, 3);
				hbd.setTmpStatus(0.35f, 4);
			}
			if(hbd.checkSkills(180)&&checkHina(hbd,100)!=0){
				hbd.setTmpStatus(0.35f, 0);
				hbd.setTmpStatus(0.35f, 1);
				hbd.setTmpStatus(0.35f, 2);
				hbd.setTmpStatus(0.35f, 3);
				hbd.setTmpStatus(0.35f, 4);
			}
			if(hbd.checkSkills(15)&&hbd.checkHPratio()<=0.2f){
				hbd.setTmpStatus(0.8f, 2);
				hbd.setTmpStatus(0.8f, 3);
			}
			if(hbd.checkSkills(195)&&hbd.checkHPratio()<=0.2f){
				hbd.setTmpStatus(1.0f, 2);
				hbd.setTmpStatus(1.0f, 3);
			}
			if(hbd.checkSkills(117)){
				hbd.setTmpStatus(0.1f, 2);
				hbd.setTmpStatus(0.1f, 3);
			}
			if(hbd.checkSkills(20)){
				hbd.plusCrt(10);
			}
			if(hbd.checkSkills(116)){
				hbd.plusCrt(13);
			}
			if(hbd.checkSkills(196)){
				hbd.plusCrt(8);
			}
			if(hbd.checkSkills(259)){
				hbd.plusCrt(-50);
			}
			if(hbd.checkSkills(264)){
				hbd.plusCrt(150);
			}
			// Leaders gain crit from non-leaders: 10 per holder of 25, 12 per holder of 200, and
			// 10 once for 135. Example: two holders of 25 give +20.
			if(hbd.isLeader()==true&&checkSkillOthers(hbd,25)!=0){
				hbd.plusCrt(10*checkSkillOthers(hbd,25));
			}
			if(hbd.isLeader()==true&&checkSkillOthers(hbd,135)!=0){
				hbd.plusCrt(10);
			}

			if(hbd.isLeader()==true&&checkSkillOthers(hbd,200)!=0){
				hbd.plusCrt(12*checkSkillOthers(hbd,200));
			}
			if(hbd.checkSkills(26)&&hbd.checkHPratio()<=0.1f){
				hbd.plusCrt(60);
			}
			if(hbd.isLeader()==true&&checkSkillOthers(hbd,134)!=0){
				hbd.setTmpStatus(0.2f, 1);
			}
			if(hbd.checkSkills(46)){
				hbd.setTmpStatus(0.15f, 1);
			}
			if(hbd.checkSkills(109)){
				hbd.setTmpStatus(0.18f, 1);
			}
			if(hbd.checkSkills(181)){
				hbd.setTmpStatus(0.17f, 1);
			}
			if(hbd.checkSkills(188)){
				// Skill 188 scales with getMyTeamNum: 0.08 times that value, so 3 gives 0.24.
				hbd.setTmpStatus(0.08f*hbd.getMyTeamNum(), 1);
			}
			if(hbd.checkSkills(209)){
				hbd.setTmpStatus(0.26f, 1);
			}
			if(hbd.checkSkills(216)&&hbd.checkHPratio()<=0.15f){
				hbd.setTmpStatus(0.4f, 1);
			}
			if(hbd.checkSkills(228)){
				hbd.setTmpStatus(0.14f, 1);
			}
			if(hbd.checkSkills(232)){
				hbd.setTmpStatus(0.2f, 1);
			}
			if(hbd.checkSkills(174)){
				hbd.setTmpStatus(0.1f, 1);
				hbd.setTmpStatus(0.7f, 4);
			}
			if(hbd.checkSkills(226)){
				hbd.setTmpStatus(0.1f, 1);
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.checkSkills(227)){
				hbd.setTmpStatus(0.22f, 2);
				hbd.setTmpStatus(0.22f, 3);
				hbd.setTmpStatus(-0.4f, 4);
			}
			if(hbd.checkSkills(223)){
				hbd.setTmpStatus(0.6f, 4);
			}
			if(hbd.checkSkills(177)){
				hbd.setTmpStatus(0.2f, 1);
			}
			if(hbd.checkSkills(177)){
				hbd.setTmpStatus(0.22f, 1);
			}
			if(hbd.checkSkills(149)&&gd.hbsd[hbd.getCnum()].type==HINATYPE.MONSTER){
				hbd.setTmpStatus(0.24f, 1);
			}
			if(hbd.checkSkills(150)){
				hbd.setTmpStatus(0.17f, 1);
				hbd.setTmpStatus(0.17f, 4);
			}
			if(hbd.checkSkills(159)){
				hbd.setTmpStatus(0.3f, 3);
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.checkSkills(301)){
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.checkSkills(110)){
				// Skill 110 starts at 0.5 and loses 0.07 per turn: 0.29 on turn 4, and below zero
				// from turn 9.
				hbd.setTmpStatus(0.5f-(turns-1)*0.07f, 1);
			}
			if(hbd.checkSkills(243)){
				// Skill 243 gives 0.7 times the side's current share of total max HP over existing
				// members: 3000 of 4000 gives 0.525.
				float t=0,tt=0;
				if(hbd.isHero()==true){
					for(int i=0;i<4;i++){
						if(hbd_hero[i].isExist()==true){
							t+=hbd_hero[i].getHPMAX();
							tt+=hbd_hero[i].getHP();
						}
					}
					hbd.setTmpStatus(0.7f*(tt/t), 1);
				}else{
					for(int i=0;i<4;i++){
						if(hbd_enemy[i].isExist()==true){
							t+=hbd_enemy[i].getHPMAX();
							tt+=hbd_enemy[i].getHP();
						}
					}
					hbd.setTmpStatus(0.7f*(tt/t), 1);
				}
			}
			if(hbd.checkSkills(282)){
				// Skill 282 grows with lost HP: (1 - current/max) x 0.5 x members, so four members
				// at half total HP give 1.0.
				float t=0,tt=0;int ti=0;
				if(hbd.isHero()==true){
					for(int i=0;i<4;i++){
						if(hbd_hero[i].isExist()==true){
							t+=hbd_hero[i].getHPMAX();
							tt+=hbd_hero[i].getHP();
							ti++;
						}
					}
					hbd.setTmpStatus((1-tt/t)*(0.5f*ti), 1);
				}else{
					for(int i=0;i<4;i++){
						if(hbd_enemy[i].isExist()==true){
							t+=hbd_enemy[i].getHPMAX();
							tt+=hbd_enemy[i].getHP();
							ti++;
						}
					}
					hbd.setTmpStatus((1-tt/t)*(0.5f*ti), 1);
				}
			}
			if(hbd.checkSkills(52)){
				hbd.plusCrt(12);
			}
			if(hbd.isLeader()==false&&checkSkillLeader(hbd,56)==true){
				hbd.setTmpStatus(0.12f, 1);
				hbd.setTmpStatus(0.3f, 4);
			}

			if(hbd.isLeader()==false&&checkSkillLeader(hbd,194)==true){
				hbd.setTmpStatus(0.15f, 2);
				hbd.setTmpStatus(0.15f, 3);
			}
			if(hbd.isLeader()==false&&checkSkillLeader(hbd,217)==true&&hbd.badStatus!=BADST.NONE){
				if(hbd.isHero()==true){
					if(hbd_hero[0].checkHPratio()!=0){
						if(hbd_hero[0].badStatus==BADST.NONE){
							hbd.setTmpStatus(0.25f, 0);
							hbd.setTmpStatus(0.25f, 1);
							hbd.setTmpStatus(0.25f, 2);
							hbd.setTmpStatus(0.25f, 3);
							hbd.setTmpStatus(0.25f, 4);
						}else{
							hbd.setTmpStatus(0.4f, 0);
							hbd.setTmpStatus(0.4f, 1);
							hbd.setTmpStatus(0.4f, 2);
							hbd.setTmpStatus(0.4f, 3);
							hbd.setTmpStatus(0.4f, 4);
						}
					}
				}else{
					if(hbd_enemy[0].checkHPratio()!=0){
						if(hbd_enemy[0].badStatus==BADST.NONE){
							hbd.setTmpStatus(0.25f, 0);
							hbd.setTmpStatus(0.25f, 1);
							hbd.setTmpStatus(0.25f, 2);
							hbd.setTmpStatus(0.25f, 3);
							hbd.setTmpStatus(0.25f, 4);
						}else{
							hbd.setTmpStatus(0.4f, 0);
							hbd.setTmpStatus(0.4f, 1);
							hbd.setTmpStatus(0.4f, 2);
							hbd.setTmpStatus(0.4f, 3);
							hbd.setTmpStatus(0.4f, 4);
						}
					}
				}
			}
			if(hbd.checkSkills(221)&&hbd.getCnum()!=119&&hbd.getCnum()!=120){
				if(hbd.isHero()==true){
					if(hbd_hero[0].getCnum()==119){
						hbd.setTmpStatus(0.28f, 1);
					}else if(hbd_hero[0].getCnum()==120){
						hbd.setTmpStatus(0.5f, 2);
						hbd.setTmpStatus(0.5f, 3);
					}
				}else{
					if(hbd_enemy[0].getCnum()==119){
						hbd.setTmpStatus(0.28f, 1);
					}else if(hbd_enemy[0].getCnum()==120){
						hbd.setTmpStatus(0.5f, 2);
						hbd.setTmpStatus(0.5f, 3);
					}
				}
			}
			if(gd.hbsd[hbd.getCnum()].type==HINATYPE.GHOST&&checkSkillTeam(hbd,60)!=0){
				hbd.setTmpStatus(0.15f, 0);
				hbd.setTmpStatus(0.15f, 1);
				hbd.setTmpStatus(0.15f, 2);
				hbd.setTmpStatus(0.15f, 3);
				hbd.setTmpStatus(0.15f, 4);
			}
			if(hbd.checkSkills(66)){
				hbd.setTmpStatus(0.25f, 1);
			}
			if(hbd.checkSkills(75)){
				hbd.setTmpStatus(0.6f, 1);
			}
			// With a living leader holding 4, each member gains 0.05 per living member of its
			// side.
			if(checkSkillLeader(hbd,4)==true){
				hbd.setTmpStatus(0.05f*checkMyTeamMember(hbd), 1);
			}
			if(checkSkillLeader(hbd,279)==true){
				if(hbd.myElement==true){
					hbd.setTmpStatus(0.27f, 1);
				}else{
					hbd.setTmpStatus(0.2f, 1);
				}
			}
			if(hbd.checkSkills(70)){
				hbd.setTmpStatus(-0.4f, 0);
				hbd.setTmpStatus(-0.4f, 1);
				hbd.setTmpStatus(-0.4f, 2);
				hbd.setTmpStatus(-0.4f, 3);
				hbd.setTmpStatus(-0.4f, 4);
			}
			if(hbd.checkSkills(294)&&turns<=3){
				hbd.setTmpStatus(0.45f, 0);
				hbd.setTmpStatus(0.45f, 1);
				hbd.setTmpStatus(0.45f, 2);
				hbd.setTmpStatus(0.45f, 3);
				hbd.setTmpStatus(0.45f, 4);
			}
			if(hbd.checkSkills(32)){
				// Skill 32 counts living opponents by myElement: more true ones give 0.3 on index
				// 2, more false ones 0.3 on index 3, a tie nothing.
				int tMY=0,tOP=0;
				if(hbd.isHero()==true){
					for(int i=0;i<4;i++){
						if(hbd_enemy[i].getCnum()!=-1 && hbd_enemy[i].checkHPratio()!=0){
							if(hbd_enemy[i].myElement==true){
								tMY++;
							}else{
								tOP++;
							}
						}
					}
				}else{
					for(int i=0;i<4;i++){
						if(hbd_hero[i].getCnum()!=-1 && hbd_hero[i].checkHPratio()!=0){
							if(hbd_hero[i].myElement==true){
								tMY++;
							}else{
								tOP++;
							}
						}
					}
				}
				if(tMY>tOP){
					hbd.setTmpStatus(0.3f, 2);
				}
				if(tMY<tOP){
					hbd.setTmpStatus(0.3f, 3);
				}
			}
			if(hbd.checkSkills(64)){
				// Skill 64 gives 0.1 on indexes 2 and 3 per living GHOST on either side.
				int yurei=0;
				for(int i=0;i<8;i++){
					if(allhbd[i].getCnum()!=-1&&allhbd[i].checkHPratio()!=0){
						if(gd.hbsd[allhbd[i].getCnum()].type==HINATYPE.GHOST)yurei++;
					}
				}
				hbd.setTmpStatus(yurei*0.1f, 2);
				hbd.setTmpStatus(yurei*0.1f, 3);
			}
			if(hbd.checkSkills(172)){
				// Skill 172 counts every other living member on the field: seven give 0.42 on all
				// five indexes.
				int sanka=checkLiving()-1;
				hbd.setTmpStatus(sanka*0.06f, 0);
				hbd.setTmpStatus(sanka*0.06f, 1);
				hbd.setTmpStatus(sanka*0.06f, 2);
				hbd.setTmpStatus(sanka*0.06f, 3);
				hbd.setTmpStatus(sanka*0.06f, 4);
			}
			if(hbd.checkSkills(73)){
				if(hbd.checkHPratio()<=0.5f){
					hbd.plusCrt(13);
				}else{
					hbd.plusCrt(6);
				}
			}
			if(hbd.checkSkills(91)){
				if(hbd.badStatus==BADST.KURAYAMI){
					hbd.plusCrt(70);
				}else{
					hbd.plusCrt(7);
				}
			}
			if(hbd.checkSkills(91)&&hbd.badStatus==BADST.FREEZE){
				hbd.setTmpStatus(1.0f, 2);
				hbd.setTmpStatus(1.0f, 3);
			}
			if(hbd.checkSkills(92)&&hbd.badStatus==BADST.KURAYAMI){
				hbd.setTmpStatus(0.7f, 1);
			}
			if(hbd.badStatus==BADST.MIRYOU){
				hbd.setTmpStatus(-0.25f, 1);
			}
			if(hbd.badStatus==BADST.IKARI){
				hbd.setTmpStatus(0.3f, 1);
				hbd.setTmpStatus(-0.4f, 2);
				hbd.setTmpStatus(-0.4f, 3);
			}
			if(hbd.checkSkills(156)&&(hbd.badStatus==BADST.MIRYOU || hbd.badStatus==BADST.IKARI)){
				hbd.setTmpStatus(0.4f, 2);
				hbd.setTmpStatus(0.4f, 3);
			}

			if(hbd.getTokusei()==14 && hbd.checkHPratio()<=0.2f){
				hbd.setTmpStatus(0.1f, 0);
				hbd.setTmpStatus(0.1f, 1);
				hbd.setTmpStatus(0.1f, 2);
				hbd.setTmpStatus(0.1f, 3);
				hbd.setTmpStatus(0.1f, 4);
			}
			if(hbd.checkSkills(184)){
				hbd.setTmpStatus(ra.nextInt(30)*0.01f, 0);
				hbd.setTmpStatus(ra.nextInt(30)*0.01f, 1);
				hbd.setTmpStatus(ra.nextInt(30)*0.01f, 2);
				hbd.setTmpStatus(ra.nextInt(30)*0.01f, 3);
				hbd.setTmpStatus(ra.nextInt(30)*0.01f, 4);
			}
			if(hbd.checkSkills(79)){
				hbd.setTmpStatus(0.25f, 1);
				hbd.setTmpStatus(-0.45f, 2);
				hbd.setTmpStatus(-0.45f, 3);
				hbd.setTmpStatus(0.1f, 4);
			}
			if(hbd.checkSkills(239)){
				hbd.setTmpStatus(0.18f, 2);
				hbd.setTmpStatus(0.18f, 3);
			}
			if(hbd.checkSkills(89)){
				hbd.setTmpStatus(0.3f, 2);
			}
			if(hbd.checkSkills(114)){
				hbd.setTmpStatus(0.2f, 2);
			}
			if(hbd.checkSkills(114)){
				hbd.setTmpStatus(0.25f, 2);
				hbd.setTmpStatus(0.15f, 3);
			}
			if(hbd.checkSkills(114)){
				hbd.setTmpStatus(0.3f, 2);
				hbd.setTmpStatus(0.22f, 3);
			}

			if(hbd.getTokusei()==14 && hbd.getHP()==1){
				hbd.setTmpStatus(1.0f, 1);
			}
			if(hbd.getTokusei()==252 && hbd.getHP()<=15 && gd.hbsd[hbd.getCnum()].type==HINATYPE.MACHINE){
				hbd.setTmpStatus(0.4f+turns*2, 1);
			}

			if(hbd.checkSkills(224)){
				hbd.setTmpStatus(getCheckMachineGear(hbd), 1);
			}
			if(hbd.checkSkills(233)){
				hbd.setTmpStatus(getCheckMachineNum(hbd)*0.19f, 2);
			}
			// A non-leader with 96 boosts itself and slot 0 by 0.12 while slot 0 lives; slot 0's
			// share is added after its own reset, so it lasts until slot 0 is next rebuilt.
			if(hbd.checkSkills(96)&&hbd.isLeader()==false){
				if(hbd.isHero()==true){
					if(hbd_hero[0].checkHPratio()!=0){
						hbd.setTmpStatus(0.12f, 0);
						hbd.setTmpStatus(0.12f, 1);
						hbd.setTmpStatus(0.12f, 2);
						hbd.setTmpStatus(0.12f, 3);
						hbd.setTmpStatus(0.12f, 4);

						hbd_hero[0].setTmpStatus(0.12f, 0);
						hbd_hero[0].setTmpStatus(0.12f, 1);
						hbd_hero[0].setTmpStatus(0.12f, 2);
						hbd_hero[0].setTmpStatus(0.12f, 3);
						hbd_hero[0].setTmpStatus(0.12f, 4);
					}
				}else{
					if(hbd_enemy[0].checkHPratio()!=0){
						hbd.setTmpStatus(0.12f, 0);
						hbd.setTmpStatus(0.12f, 1);
						hbd.setTmpStatus(0.12f, 2);
						hbd.setTmpStatus(0.12f, 3);
						hbd.setTmpStatus(0.12f, 4);

						hbd_enemy[0].setTmpStatus(0.12f, 0);
						hbd_enemy[0].setTmpStatus(0.12f, 1);
						hbd_enemy[0].setTmpStatus(0.12f, 2);
						hbd_enemy[0].setTmpStatus(0.12f, 3);
						hbd_enemy[0].setTmpStatus(0.12f, 4);
					}
				}
			}
			// Skill 90 needs exactly two living members on its side; 143 and 322 need the holder
			// to be the only one left.
			if(hbd.checkSkills(90)&&checkMyTeamMember(hbd)==2){
				hbd.setTmpStatus(0.35f, 0);
				hbd.setTmpStatus(0.35f, 1);
				hbd.setTmpStatus(0.35f, 2);
				hbd.setTmpStatus(0.35f, 3);
				hbd.setTmpStatus(0.35f, 4);
			}
			if(hbd.checkSkills(142)&&hbd.isHero()==true&&pd.material<=10000){
				hbd.setTmpStatus(0.3f, 0);
				hbd.setTmpStatus(0.3f, 1);
				hbd.setTmpStatus(0.3f, 2);
				hbd.setTmpStatus(0.3f, 3);
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.checkSkills(143)&&checkMyTeamMember(hbd)==1){
				hbd.setTmpStatus(0.5f, 0);
				hbd.setTmpStatus(0.5f, 1);
				hbd.setTmpStatus(0.5f, 2);
				hbd.setTmpStatus(0.5f, 3);
				hbd.setTmpStatus(0.5f, 4);
			}
			if(hbd.checkSkills(322)&&checkMyTeamMember(hbd)==1){
				hbd.setTmpStatus(1.5f, 0);
				hbd.setTmpStatus(1.5f, 1);
				hbd.setTmpStatus(1.5f, 2);
				hbd.setTmpStatus(1.5f, 3);
				hbd.setTmpStatus(1.5f, 4);
			}
			// Skill 163 needs the holder to be the slowest living member or tied for it.
			if(hbd.checkSkills(163)&&checkMySpd(hbd)==true){
				hbd.setTmpStatus(0.5f, 1);
			}
			if(hbd.checkSkills(166)&&hbd.badStatus==BADST.MIRYOU){
				float t=0.3f+0.03f*turns;
				hbd.setTmpStatus(t>=90?90:t, 1);
			}
			if(hbd.checkSkills(212)){
				// Skill 212 gives 0.05% of SPD on index 1, capped at 0.3, reached at SPD 600.
				float t=hbd.getSPD()*0.0005f;
				hbd.setTmpStatus(t>0.3f?0.3f:t, 1);
			}
			if(hbd.checkSkills(223)){
				float t=hbd.getSPD()*0.0005f;
				if(t>0.3f)t=0.3f;
				hbd.setTmpStatus(t, 2);
				hbd.setTmpStatus(t, 3);
			}
			if(hbd.checkSkills(260)){
				hbd.setTmpStatus(0.25f, 0);
			}
			if(hbd.checkSkills(318)){
				hbd.setTmpStatus(0.32f, 0);
			}
			if(hbd.checkSkills(281)){
				hbd.setTmpStatus(0.18f, 2);
				hbd.setTmpStatus(0.18f, 3);
			}
			if(hbd.checkSkills(314)){
				hbd.setTmpStatus(2.3f, 1);
				hbd.sutemi=true;
			}
			if(hbd.checkSkills(327)){
				hbd.setTmpStatus(0.45f, 1);
			}
			if(hbd.checkSkills(329)){
				hbd.setTmpStatus(3.0f, 4);

				hbd.setTmpStatus(-0.4f, 2);
				hbd.setTmpStatus(-0.4f, 3);
			}
			if(hbd.checkSkills(330)&&isHot==false&&isSea==false&&isShoki==false){
				hbd.setTmpStatus(0.3f, 0);
				hbd.setTmpStatus(0.3f, 1);
				hbd.setTmpStatus(0.3f, 2);
				hbd.setTmpStatus(0.3f, 3);
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.checkSkills(331)){
				hbd.setTmpStatus(0.1f, 1);
				hbd.setTmpStatus(0.3f, 4);
			}
			if(hbd.checkSkills(333)&&hbd.badStatus==BADST.YAKU){
				hbd.setTmpStatus(1.4f, 1);
			}
			if(hbd.checkSkills(343)&&hbd.badStatus==BADST.YAKU){
				hbd.setETmpStatus(0.04f, 1);
			}
			if(hbd.dorei==true){
				// dorei members gain 0.1 plus 0.04 per turn on all five indexes: 0.3 on turn 5.
				float dd=0.1f+turns*0.04f;
				hbd.setTmpStatus(dd, 0);
				hbd.setTmpStatus(dd, 1);
				hbd.setTmpStatus(dd, 2);
				hbd.setTmpStatus(dd, 3);
				hbd.setTmpStatus(dd, 4);
			}
			// field[0] is the hero side, field[1] the enemy side
			if(hbd.isHero()==true && field[0].field==FIELDENUM.FIRE && hbd.checkSkills(117)==false){
				hbd.setTmpStatus(-0.65f, 3);
			}
			if(hbd.isHero()==false && field[1].field==FIELDENUM.FIRE && hbd.checkSkills(117)==false){
				hbd.setTmpStatus(-0.65f, 3);
			}
			if(hbd.isHero()==true && field[0].field==FIELDENUM.KUMO){
				hbd.setTmpStatus(-0.6f, 4);
			}else if(hbd.isHero()==false && field[1].field==FIELDENUM.KUMO){
				hbd.setTmpStatus(-0.6f, 4);
			}
			if(pd.onItemFlag[7]){
				hbd.setTmpStatus(0.1f, 1);
			}
			if(pd.onItemFlag[11]){
				hbd.setTmpStatus(0.15f, 2);
			}
			if(pd.onItemFlag[12]){
				hbd.setTmpStatus(0.15f, 3);
			}
			hbd.calcStatus(pd);
			hbd.setHP(0);
		}

	//状態変化符号付与モジュール
	public void setStatusUpIcon(POS pos){						//指定の座標に、状態変化アイコン表示
		// The icon rises 20 px over 0.4 s, waits 0.1 s, then is queued in delsp.
		final Sprite sp=SPC.getsp(bat_statusup,getBaseActivity());
		sp.setPosition(pos.x+60-sp.getWidth()/2, pos.y+20);
		sp.registerEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.4f,0,-20)
									, new DelayModifier(0.1F,new IEntityModifier.IEntityModifierListener(){				//上方向に、20ピクセル動かす。
											@Override
											public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {	//モーション終了時に、消去リストへ追加
												delsp.add(pItem);
											}
											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}})));

		attachChild(sp);


	}

	//味方の現在HPをプレイヤーデータへ反映
	public void setTeamMemberNowHP(){
		// Pseudo battles leave roster HP untouched. A downed hero with skill 158 is set to 30% of
		// max HP before the copy, so it returns with that much.
		if(!pd.isPseudoBattle){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()!=-1){
					//スキル158持ちはHP0でも最大HPの30%で戻す
					if(hbd_hero[i].checkSkills(158)&&hbd_hero[i].checkHPratio()<=0){
						hbd_hero[i].setHP_notHanei((int)(hbd_hero[i].getHPMAX()*0.3f));
					}
					// TeamLink gives the roster entry of each battle slot; HP above that entry's
					// hpmax is cut back to it.
					pd.hd[pd.TeamLink[i]].hp=hbd_hero[i].getHP();
					if(pd.hd[pd.TeamLink[i]].hp>pd.hd[pd.TeamLink[i]].hpmax){
						pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
					}
				}
			}
		}
	}

	//敗北時：味方の現在HPを反映（HP0は1にする）
	public void setTeamMemberNowHP_Defeat(){
		// Used on defeat and on retreat through bt_yes.
		if(!pd.isPseudoBattle){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()!=-1){
					//スキル158持ちはHP0でも最大HPの30%で戻す
					if(hbd_hero[i].checkSkills(158)&&hbd_hero[i].checkHPratio()<=0){
						hbd_hero[i].setHP_notHanei((int)(hbd_hero[i].getHPMAX()*0.3f));
					}
					pd.hd[pd.TeamLink[i]].hp=hbd_hero[i].getHP();
					if(pd.hd[pd.TeamLink[i]].hp==0){
						pd.hd[pd.TeamLink[i]].hp=1;
					}
					if(pd.hd[pd.TeamLink[i]].hp>pd.hd[pd.TeamLink[i]].hpmax){
						pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
					}
				}
			}
		}
	}

	//固定ダメージ：受け手がスキル348持ちなら0
	public int setTrueDmg(HinaBattleData attacker, HinaBattleData defender, float damage){
		return (int)(defender.checkSkills(348)?0:damage);
	}

	@Override
	public void shutMusic(){
		// Stops the music and releases all music and the sound pool; called in each scene change
		// after the fade, right before textures are reset.
		if(bgm!=null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}
	@Override
	public void stopMusic(){
		if(bgm!=null){
			// Pauses only; restartMusic plays the same track again.
			bgm.pause();
		}
	}
}
