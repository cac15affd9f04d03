package isy.hina.factory.mld;

import java.util.Random;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;

/**
 * The battle scene. Per-side data is kept in hbd_hero and hbd_enemy, and every loop here assumes
 * four slots on each side.
 */
public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
	private int turns;
	private boolean firstTurn;
	private MySoundPool msp;
	private Random ra;
	private HinaBattleData hbd_hero[], hbd_enemy[];	// バトルデータ
	
	// ターン開始時に発動する補助スキルを判定する。発動したらtrue
	public boolean check_battleSkill(final HinaBattleData hothbd) {
		// Stays false unless a skill fires. Every path that fires a skill returns true directly
		// instead of setting this.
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

		// Each of the five skill slots is checked in order, and the first skill that fires returns
		// at once. A lower slot index therefore wins, and at most one support skill fires per
		// call.
		for (int i=0; i<5; i++) {
			final int getsnum = hothbd.sbd[i].getsnum();
			if (getsnum==49) {
				if (hothbd.isHero()) {//自分がヒーローの場合
					for (int j=0; j<4; j++) {//味方全体を回す
						// The target is the first teammate in array order 0 to 3 that is at or
						// below 50% HP. The target must also have a character number other than
						// -1, must not be at zero HP (downed), and must not be flagged cantHeal.
						if (hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].cantHeal==false) {//マイチームHPが50%以下
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							// The effect is delayed by 0.2 seconds through the scene's update
							// handler. Everything outside the callback, such as the heal motion,
							// the skill name text and any use counters, happens right away, before
							// the HP actually changes.
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.35f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==197) {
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
						// Healing of 14% is scheduled for each of slots 0 to 3.
						for (int j=0; j<4; j++) {
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.14f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
						}
						return true;
					}
				}
			} else if (getsnum==93) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Skill 93 uses isExist() instead of the character-number and zero-HP
						// checks. It picks the first member at 75% HP or less and heals 15%.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==105) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Besides healing, skill 105 applies a 3% temporary boost to status
						// indices 2 and 3. The hero side heals 25% and the enemy side heals 20%.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==246) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].isExist() && hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].cantHeal==false) {
							// The isExist and HP checks run first, and only then is the type table
							// indexed with this member's character number.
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
								setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
								setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
								return true;
							}
						}
					}
				}
			} else if (getsnum==309) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Skill 309 heals the first member at 30% HP or less by 25%. The 4% boost
						// goes to the caster, not to the target.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==306) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Skill 306 works like skill 309, but the caster gets 5% on status index 3
						// instead.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==50) {
				// Skill 50 works once per caster. The counter is raised at once (see below), not
				// inside the delayed callback, so a second call within the 0.2 seconds already
				// sees it.
				if (hothbd.raiseDeadCount>0) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// A revive target is a filled slot at exactly zero HP that is not flagged
						// cantHeal.
						if (hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()==0.0f && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									reviving(hbd, 1f);
								}
							}));
							// The counter is raised before the revive runs, so the use limit holds
							// even while the callback is still pending.
							hothbd.raiseDeadCount++;
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (getsnum==106) {
				// Skill 106 can revive at most 4 times per caster, and each revive restores half
				// HP.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (getsnum==214) {
				// Skill 214 can revive at most 3 times per caster, and each revive restores full
				// HP.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (getsnum==304) {
				// Skill 304 can revive at most 8 times per caster, and each revive restores half
				// HP.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							// gotHealPoint is raised right away for the revived member, not when
							// the delayed revive runs.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							hbd.gotHealPoint+=6;
							msp.play(9);
							return true;
						}
					}
				}
			} else if (getsnum==334) {
				// Skill 334 has no use limit. It only works while the caster itself is at 70% HP
				// or more.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (getsnum==341) {
				// Skill 341 can revive at most 10 times per caster. It only revives members whose
				// type is UNKNOWN.
				if (hothbd.nitoribootCount>=10) continue;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// The && order matters. The type table is indexed by getCnum() only after
						// the -1 check has passed.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(9);
							return true;
						}
					}
				}
			} else if (getsnum==61) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Skill 61 checks onVeil instead of cantHeal, so a member already under a
						// veil is skipped even if healing is blocked.
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f && hbd_hero[j].onVeil==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.setVeil();
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(11);
							return true;
						}
					}
				}
			} else if (getsnum==255) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// A machine-type member at or below the HP threshold who has no denji gets
						// denji set to 5. The hero side uses 50% and the enemy side uses 30%.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							msp.play(11);
							return true;
						}
					}
				}
			} else if (getsnum==12) {
				// 生存メンバー全員のHPが30%以下なら全体回復
				int cnt = 0;
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f) {
							cnt++;
						}
					}
					if (cnt==checkMyTeamMember(hothbd)) {
						for (int i2=0; i2<cnt; i2++) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[i2];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.2f);
								}
							}));
						}
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
						for (int i2=0; i2<cnt; i2++) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_enemy[i2];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.2f);
								}
							}));
						}
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
						msp.play(7);
						return true;
					}
				}
			} else if (getsnum==3) {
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
						// A copy of cnt is held in a final local so the anonymous callback can
						// capture it.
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
				// Only reports the skill when at least one member was cured. If none were cured,
				// the loop moves on to the next slot.
				if (cnt!=0) {
					setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
					return true;
				}
			} else if (getsnum==10) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Any bad status other than NONE or KOUKIN on a living member is replaced
						// by KOUKIN. The first such member in order 0 to 3 is chosen.
						if (hbd_hero[j].badStatus!=BADST.NONE && hbd_hero[j].badStatus!=BADST.KOUKIN && hbd_hero[j].getCnum()!=-1 && hbd_hero[j].checkHPratio()!=0.0f) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									hbd.setBadst(BADST.KOUKIN);
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==123) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						// Skill 123 targets the first living member with BLOOD. The callback
						// clears the caster's own status and heals that member by 30%.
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==8 && ra.nextInt(4)==0) {
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(hothbd, hothbd, 0.35f);
						msp.play(7);
					}
				}));
				setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
				return true;
			} else if (getsnum==193 && ra.nextInt(4)==0) {
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						hothbd.setBadst(BADST.SLEEP);
					}
				}));
				setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
				return true;
			} else if (getsnum==27 && hothbd.appleCount<=0 && hothbd.checkHPratio()<=0.5f) {
				hothbd.myBIC.move_Heal();
				hothbd.appleCount++;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(hothbd, hothbd, 0.4f);
						msp.play(7);
					}
				}));
				setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
				return true;
			} else if (getsnum==118 && hothbd.eiyoCount<=1 && hothbd.checkHPratio()<=0.3f) {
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
				setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
				return true;
			} else if (getsnum==97) {
				// 先頭のメンバーを蘇生し、自分のHPを1にする
				if (hothbd.isHero()) {
					// Skill 97 only looks at slot 0, and only revives when that slot is at exactly
					// zero HP.
					if (hbd_hero[0].checkHPratio()==0.0f && hbd_hero[0].cantHeal==false) {
						hothbd.myBIC.move_Heal();
						final HinaBattleData hbd=hbd_hero[0];
						registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								reviving(hbd, 1f);
								// This call order leaves the caster at 1 HP. The revive runs first
								// in the same callback.
								hothbd.setHP(-hothbd.getHP());
								hothbd.setHP(1);
							}
						}));
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
						msp.play(9);
						return true;
					}
				}
			} else if (getsnum==124) {
				// 4回目ごとに相手全体を確率で気絶させる
				hothbd.miiraCount++;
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
										// Each living opponent is rolled separately when the timer
										// fires. nextInt(10) < 6 gives a 60% chance of KIZETSU.
										if (ra.nextInt(10)<6) {
											hbd.myBIC.vibrate();
											hbd.setBadst(BADST.KIZETSU);
										}
									}
								}));
							}
						}
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
						return true;
					}
				}
			} else if (getsnum==125) {
				// 3回目ごと(初ターンは即時)に味方全体にベール
				hothbd.piramidCount++;
				// On the first turn the counter is forced to 3, so the veil fires at once. After
				// that it fires every 3rd call.
				if (turns==1 && firstTurn) hothbd.piramidCount=3;
				if (hothbd.piramidCount>=3) {
					hothbd.piramidCount=0;
					// The sound plays as soon as the counter triggers, before the team-side branch
					// is chosen.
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
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
						setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
						return true;
					}
				}
			} else if (getsnum==148) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.5f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									healing(hothbd, hbd, 0.3f);
									// The caster's extra 15% self-heal is skipped when the caster
									// is also the target, so the caster is not healed twice.
									if (hothbd!=hbd) healing(hothbd, hothbd, 0.15f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==335) {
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
									// As with skill 148, the 20% self-heal is skipped when the
									// caster healed itself. The 3% boost applies only to the
									// target.
									if (hothbd!=hbd) healing(hothbd, hothbd, 0.2f);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==258) {
				// 使うたびに回復量が増える
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.4f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// The heal ratio grows with each use: 0.12 + count × 0.04. For
									// example, count 5 gives 0.32. On the hero side the count
									// stops at 15, which gives at most 0.72.
									float hr = 0.12f+hothbd.hachimitsuCount*0.04f;
									healing(hothbd, hbd, hr);
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
									// The counter is raised inside the delayed callback. A second
									// call before the timer fires still reads the old value.
									if (hothbd.hachimitsuCount<15) hothbd.hachimitsuCount++;
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
									// On the enemy side the count stops at 10, so the ratio peaks
									// at 0.12 + 10 × 0.04 = 0.52.
									float hr = 0.12f+hothbd.hachimitsuCount*0.04f;
									healing(hothbd, hbd, hr);
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
									if (hothbd.hachimitsuCount<10) hothbd.hachimitsuCount++;
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			} else if (getsnum==268) {
				if (hothbd.isHero()) {
					for (int j=0; j<4; j++) {
						if (hbd_hero[j].checkHPratio()<=0.3f && hbd_hero[j].isExist() && hbd_hero[j].cantHeal==false) {
							hothbd.myBIC.move_Heal();
							final HinaBattleData hbd=hbd_hero[j];
							registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// The ratio is 0.15 + rinpunCount × 0.03. For example, a count
									// of 4 gives 0.27. This method only reads rinpunCount and
									// never changes it.
									float hr = 0.15f+hothbd.rinpunCount*0.03f;
									healing(hothbd, hbd, hr);
									// The caster gets the same ratio as the target unless the
									// caster is the target.
									if (hothbd!=hbd) healing(hothbd, hothbd, hr);
									msp.play(7);
								}
							}));
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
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
							setSkillNameText(hothbd.myBIC, getsnum, hothbd.isHero());
							return true;
						}
					}
				}
			}
		}
		// Reached when no slot fired.
		return tf;
	}
}
