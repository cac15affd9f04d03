package isy.hina.factory.mld;

import java.util.ArrayList;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseElasticOut;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener{
	public enum PHASE{
		WAIT,
		MAIN,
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
		TETTAI,
		ONTUTORIAL,
		PREONTUTO
	}
	public PHASE phase;
	public BattleFieldClass[] field;
	private HinaBattleData[] hbd_hero;
	private HinaBattleData[] hbd_enemy;
	private HinaBattleData[] allhbd;
	private BTsprite bt_back;
	private BTsprite bt_continue;
	private TextureRegion tr_Mhit,tr_Phit;
	private TextureRegion bat_crit;
	private TiledTextureRegion ttr_snp;
	private ArrayList<IEntity> delsp;
	private Text text_turn;
	private Random ra;
	public int progOrder;
	private TutorialClass tc;
	private int turns;
	private boolean firstTurn;
	private int []actOrder;

	/**
	 * Empty slots (Cnum -1) are skipped. If the opposing team has skill 70, the revive is blocked
	 * 70% of the time and only that skill's name is shown.
	 */
	public void reviving(HinaBattleData hbd, float linkhp){
		if (hbd.getCnum() != -1){
			if (checkSkillTeamEnemy(hbd, 70) != -1 && ra.nextInt(100) < 70){
				// checkSkillTeamEnemy gives an index within the opposing team. A hero's opponents
				// sit at 4-7 in allhbd, hence the +4, and their name text slides in from the
				// right.
				if (hbd.isHero()) setSkillNameText(allhbd[checkSkillTeamEnemy(hbd, 70) + 4].myBIC, 70, false);
				else setSkillNameText(allhbd[checkSkillTeamEnemy(hbd, 70)].myBIC, 70, true);
			}else{
				// Each line re-checks skill 101 and sets 0.12 on one of the stat slots 0 to 4.
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 0);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 1);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 2);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 3);
				if (hbd.checkSkillsOnDead(101))hbd.setETmpStatus(0.12f, 4);
				// The cast truncates the restored HP, e.g. HPMAX 333 with linkhp 0.5 gives 166.
				int rev =  (int)(hbd.getHPMAX() * linkhp);
				hbd.undeadTurn = 0;
				hbd.zassoTurn = 0;
				hbd.setHP(rev);
				hbd.myBIC.move_ByHealed();
				POS revPOS = new POS(hbd.myBIC.dpx, hbd.myBIC.dpy);
				setBattleText(revPOS, rev, new Color(0, 0.5f, 1.0f), 0 ,null);
				checkYomi((hbd.isHero()));
			}
		}
	}

	/**
	 * This handles one slot of actOrder per call. It either advances progOrder or hands off in
	 * BEGINNINGSKILL, leaving progOrder unchanged. After all 8 slots it rebuilds the order for the
	 * action phase.
	 */
	public void search_beginnigSkill(){
		if (progOrder >= 8){
			for (int i = 0; i < 8; i++)setStatusComp(allhbd[i]);
			setOrder();
			progOrder = 0;
			phase = PHASE.ACTWAIT;
		}else{
			// actOrder holds every slot, including ones setOrder ranked at -1, so empty, dead and
			// disabled members still pass through here.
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
					// Sleep, silence and freeze suppress start skills unless the member has skill
					// 348.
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
	 * The current actor's attack starts at once. The timer, set by the battle speed setting, then
	 * picks the next actor.
	 */
	public void setActing(){
		phase = PHASE.ACTING;
		setStatusComp(allhbd[actOrder[progOrder]]);
		if (!check_battleSkill(allhbd[actOrder[progOrder]]))attack_normal(allhbd[actOrder[progOrder]]);
		allhbd[actOrder[progOrder]].myBIC.setActcir();
		registerUpdateHandler(new TimerHandler(gd.getBattleSpd(pd.battleSpd), new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler){
				allhbd[actOrder[progOrder]].myBIC.detActcir();
				// The loop tries at most 8 steps to find the next member able to act. If none is
				// found, it still falls through to ACTWAIT below.
				for (int i = 0; i < 8; i++){
					// The first pass with skill 175, skill 277 or twin flair sets doubleAttack and
					// keeps progOrder, so the same member acts again. The next pass clears the
					// flag and moves on, which caps the extra actions at one.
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
					// Past the last slot the turn ends. Bad statuses tick and every doubleAttack
					// flag is cleared before the wipe-out check.
					if (progOrder >= 8){
						progOrder = 0;
						phase = PHASE.TURNEND;
						for (int j = 0; j < 8; j++)if (allhbd[j].getCnum() != -1)mng_badst(allhbd[j]);
						for (int j = 0; j < 8; j++)if (allhbd[j].getCnum() != -1)allhbd[j].doubleAttack = false;
							// A wipe-out ends the battle here, so no continue or back buttons and
							// no next turn.
							if (checkZenmetsu())return;
						if (!pd.onAuto){
							bt_continue.setPosition(-bt_continue.getWidth(), 250);
							bt_continue.registerEntityModifier(new MoveXModifier(0.8f, -bt_continue.getWidth(), 240.0f - bt_continue.getWidth() / 2, EaseElasticOut.getInstance()));
							attachChild(bt_continue);
							bt_back.setPosition(480, 430);
							bt_back.registerEntityModifier((new MoveXModifier(0.8f, 480, 240.0f - bt_back.getWidth() / 2, new IEntityModifierListener() {
								public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
								// TURNWAIT is entered only once the back button has finished
								// sliding in. A tutorial opened meanwhile keeps its phase.
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){if (phase != PHASE.ONTUTORIAL)phase = PHASE.TURNWAIT;}
							}, EaseElasticOut.getInstance())));
							attachChild(bt_back);
							if (pd.tuto_battle == 1){
								tc.set("tuto_battle_1");
								phase = PHASE.ONTUTORIAL;
							}
						}else{
							// In auto mode the next turn starts right away, without the buttons.
							field[0].update();
							field[1].update();
							drawField();
							turns++;
							// A time leap adds a second turn step.
							if (checkTimeLeap())turns++;
							// From turn 25 on, a chrono shift resets the count to 1 and clears
							// firstTurn.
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
						// frozen slots are skipped and use up one of the 8 tries.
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
				phase = PHASE.ACTWAIT;
				checkZenmetsu();
			}
		}));
	}

	/**
	 * t 0 rises and fades. t 1 starts 30 lower and drifts toward the centre side. hbd is read only
	 * for t 1 and may be null otherwise. Any other t leaves the text on screen without queueing it
	 * in delsp.
	 */
	public void setBattleText(POS npos, int gain, Color col, int t, final HinaBattleData hbd){
		Text btext = getTEXT_L(gd.font_BattleS, 20);
		btext.setColor(col);
		btext.setText(ZENKAKU.convert("" + gain));
		btext.setPosition(npos.x + 60.0f - btext.getWidth() / 2.0f, npos.y);
		attachChild(btext);
		// Every finished effect goes into delsp instead of being detached inside its own modifier
		// callback.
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
			// Hero numbers drift right (+70) and enemy numbers drift left (-70).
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
		Sprite critapii = SPC.getsp(bat_crit, getBaseActivity());
		critapii.setPosition(npos.x + 60.0f - critapii.getWidth() / 2.0f, npos.y + 40);
		// The icon rises 20 px, holds 0.3 s, and is then queued for removal without fading.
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
		Sprite Mhitsp = SPC.getsp(tr_Mhit, getBaseActivity());
		// Additive blending makes the flash brighten what lies under it.
		Mhitsp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		Mhitsp.setPosition(npos.x + 60.0f - Mhitsp.getWidth() / 2.0f, npos.y + 60.0f - Mhitsp.getHeight() / 2.0f);
		Mhitsp.registerEntityModifier(new ParallelEntityModifier(
				new ScaleModifier(0.2f, 0.4f, 1.3f),
				new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
	        })
			));
		attachChild(Mhitsp);
	}

	// Sorts all eight slots by speed, fastest first; members that cannot act get -1.
	public void setOrder(){
		Val2[] pLine = new Val2[8];
		for (int i = 0; i < 4; i++){
			// Members that are dead, empty, fainted, asleep or frozen rank at -1, so they sink
			// below every real speed.
			if (hbd_hero[i].checkHPratio() > 0 && hbd_hero[i].getCnum() != -1 && hbd_hero[i].badStatus != BADST.KIZETSU && hbd_hero[i].badStatus != BADST.SLEEP && hbd_hero[i].badStatus != BADST.FREEZE){
				pLine[i] = new Val2(hbd_hero[i].getSPD(), i);
			}else pLine[i] = new Val2(-1, i);
		}
		for (int i = 0; i < 4; i++){
			if (hbd_enemy[i].checkHPratio() > 0 && hbd_enemy[i].getCnum() != -1 && hbd_enemy[i].badStatus != BADST.KIZETSU && hbd_enemy[i].badStatus != BADST.SLEEP && hbd_enemy[i].badStatus != BADST.FREEZE){
				pLine[i + 4] = new Val2(hbd_enemy[i].getSPD(), i + 4);
			}else pLine[i + 4] = new Val2(-1, i + 4);
		}
		// This exchange sort swaps only on a strictly lower speed, giving descending order. Ties
		// are not guaranteed to keep slot order.
		for (int i = 0; i < 8; i++){
			for (int j = i + 1; j < 8; j++){
				if (pLine[i].a < pLine[j].a){
					Val2 tmp = pLine[i];
					pLine[i] = pLine[j];
					pLine[j] = tmp;
				}
			}
		}
		for (int i = 0; i < 8; i++)actOrder[i] = pLine[i].b;
	}

	public void setPhit(POS npos){
		Sprite Phitsp = SPC.getsp(tr_Phit, getBaseActivity());
		Phitsp.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		Phitsp.setPosition(npos.x + 60.0f - Phitsp.getWidth() / 2.0f, npos.y + 60.0f - Phitsp.getHeight() / 2.0f);
		Phitsp.registerEntityModifier(new ParallelEntityModifier(
				new ScaleModifier(0.2f, 0.4f, 1.3f),
				new AlphaModifier(0.2f, 1.0f, 0.0f,new IEntityModifierListener() {
							public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1){}
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){delsp.add(pItem);}
	        })
			));
		attachChild(Phitsp);
	}

	/**
	 * lf true slides the name in from the left edge, and false slides it in from the right edge of
	 * the 480-wide screen. With the setting off, nothing is shown.
	 */
	public void setSkillNameText(BattleIconClass bic, final int skl, final boolean lf){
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
			// The backing is attached before the text so it draws underneath.
			attachChild(bc);
			attachChild(txt);
		}
	}
}
