package isy.hina.factory.mld;

import java.util.Random;
import org.andengine.entity.scene.IOnSceneTouchListener;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
	private HinaBattleData[] allhbd;
	private HinaBattleData[] hbd_hero;
	private HinaBattleData[] hbd_enemy;
	private int turns;
	private Random ra;
	public BattleFieldClass[] field;
	private boolean isShoki;
	private boolean isSea;
	private boolean isHot;

	// Rebuilds the temporary stat modifiers from skills, status effects, field state and items, then recalculates the stats
	public void setStatusComp(HinaBattleData hbd){
			// Empty slots (cnum -1) and members at zero HP return before the reset, so their
			// modifiers are left exactly as the last call set them.
			if(hbd.checkHPratio()==0 || hbd.getCnum()==-1)return;
			// Every block below adds onto the modifiers per index, so this reset must come first
			// or values from an earlier call would carry over.
			hbd.resetTmpStatus();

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
			if(hbd.isLeader()==true&&checkSkillOthers(hbd,25)!=0){
				// This grants 10 per count from checkSkillOthers. For example, 2 gives +20.
				hbd.plusCrt(10*checkSkillOthers(hbd,25));
			}
			if(hbd.isLeader()==true&&checkSkillOthers(hbd,135)!=0){
				hbd.plusCrt(10);
			}

			if(hbd.isLeader()==true&&checkSkillOthers(hbd,200)!=0){
				// This grants 12 per count. For example, 2 gives +24.
				hbd.plusCrt(12*checkSkillOthers(hbd,200));
			}
			// This triggers at 10% HP or below, a lower threshold than the 20% used by skills 15
			// and 195.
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
				// This scales with getMyTeamNum(). For example, 3 gives 0.24.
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
				// The bonus shrinks by 0.07 per turn: 0.5 on turn 1, 0.29 on turn 4, 0.01 on turn
				// 8, and -0.06 on turn 9.
				hbd.setTmpStatus(0.5f-(turns-1)*0.07f, 1);
			}
			if(hbd.checkSkills(243)){
				// This uses the side's combined current HP over combined max HP among existing
				// members. For example, 300 of 400 gives 0.7*0.75=0.525.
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
				// This uses the missing HP fraction times 0.5 per existing member. For example, 3
				// members at 600 of 1200 HP give (1-0.5)*1.5=0.75.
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
			// This applies only to a non-leader that has a bad status while slot 0 is alive. The
			// bonus is larger (0.4 instead of 0.25 on all five indices) when slot 0 also has a bad
			// status.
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
			// Members numbered 119 or 120 get nothing here. The bonus depends only on which of
			// those two numbers sits in slot 0 of the same side.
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
			if(checkSkillLeader(hbd,4)==true){
				// This grants 0.05 per member from checkMyTeamMember. For example, 4 gives 0.2.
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
			// This applies only through turn 3.
			if(hbd.checkSkills(294)&&turns<=3){
				hbd.setTmpStatus(0.45f, 0);
				hbd.setTmpStatus(0.45f, 1);
				hbd.setTmpStatus(0.45f, 2);
				hbd.setTmpStatus(0.45f, 3);
				hbd.setTmpStatus(0.45f, 4);
			}
			if(hbd.checkSkills(32)){
				// This counts the living opposing members by myElement. Index 2 rises if more have
				// it set, index 3 if fewer. A tie gives nothing.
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
				int yurei=0;
				// This scans all 8 slots of both sides, including this member, and counts living
				// GHOST types. For example, 3 ghosts give +0.3 on indices 2 and 3.
				for(int i=0;i<8;i++){
					if(allhbd[i].getCnum()!=-1&&allhbd[i].checkHPratio()!=0){
						if(gd.hbsd[allhbd[i].getCnum()].type==HINATYPE.GHOST)yurei++;
					}
				}
				hbd.setTmpStatus(yurei*0.1f, 2);
				hbd.setTmpStatus(yurei*0.1f, 3);
			}
			if(hbd.checkSkills(172)){
				// For example, checkLiving() returning 5 gives 4*0.06=0.24 on every index.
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
				// KURAYAMI raises the critical bonus from 7 to 70. FREEZE is handled separately
				// below.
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
			// Bad statuses apply regardless of skills. Skill 156 below adds to indices 2 and 3 on
			// top of these penalties.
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
				// nextInt(30) yields 0..29, so each index gets 0.00 to 0.29. Each index is drawn
				// on its own and redrawn on every call.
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

			// getHP()==1 means exactly one HP, separate from the 20% check for the same tokusei
			// above.
			if(hbd.getTokusei()==14 && hbd.getHP()==1){
				hbd.setTmpStatus(1.0f, 1);
			}
			if(hbd.getTokusei()==252 && hbd.getHP()<=15 && gd.hbsd[hbd.getCnum()].type==HINATYPE.MACHINE){
				// This grows by 2 per turn on top of 0.4. For example, turn 3 gives 6.4. It needs
				// tokusei 252, HP of 15 or less and the MACHINE type.
				hbd.setTmpStatus(0.4f+turns*2, 1);
			}

			if(hbd.checkSkills(224)){
				hbd.setTmpStatus(getCheckMachineGear(hbd), 1);
			}
			if(hbd.checkSkills(233)){
				hbd.setTmpStatus(getCheckMachineNum(hbd)*0.19f, 2);
			}
			if(hbd.checkSkills(96)&&hbd.isLeader()==false){
				if(hbd.isHero()==true){
					if(hbd_hero[0].checkHPratio()!=0){
						hbd.setTmpStatus(0.12f, 0);
						hbd.setTmpStatus(0.12f, 1);
						hbd.setTmpStatus(0.12f, 2);
						hbd.setTmpStatus(0.12f, 3);
						hbd.setTmpStatus(0.12f, 4);

						// Slot 0 gets the same bonus from this member. Slot 0's own call begins
						// with resetTmpStatus, so this bonus survives only if slot 0 is
						// recalculated before this member.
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
			// This applies only when checkMyTeamMember returns exactly 2. Skills 143 and 322 below
			// need exactly 1.
			if(hbd.checkSkills(90)&&checkMyTeamMember(hbd)==2){
				hbd.setTmpStatus(0.35f, 0);
				hbd.setTmpStatus(0.35f, 1);
				hbd.setTmpStatus(0.35f, 2);
				hbd.setTmpStatus(0.35f, 3);
				hbd.setTmpStatus(0.35f, 4);
			}
			// This applies to heroes only, and only while pd.material is at most 10000.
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
			if(hbd.checkSkills(163)&&checkMySpd(hbd)==true){
				hbd.setTmpStatus(0.5f, 1);
			}
			if(hbd.checkSkills(166)&&hbd.badStatus==BADST.MIRYOU){
				float t=0.3f+0.03f*turns;
				hbd.setTmpStatus(t>=90?90:t, 1);
			}
			if(hbd.checkSkills(212)){
				// SPD is scaled by 0.0005 and capped at 0.3. For example, SPD 400 gives 0.2, and
				// any SPD of 600 or more gives 0.3.
				float t=hbd.getSPD()*0.0005f;
				hbd.setTmpStatus(t>0.3f?0.3f:t, 1);
			}
			if(hbd.checkSkills(223)){
				// This uses the same SPD-based value and cap as skill 212, applied to indices 2
				// and 3.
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
			// This applies only when none of isHot, isSea or isShoki is set.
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
				// This rises by 0.04 per turn on every index. For example, turn 5 gives 0.3.
				float dd=0.1f+turns*0.04f;
				hbd.setTmpStatus(dd, 0);
				hbd.setTmpStatus(dd, 1);
				hbd.setTmpStatus(dd, 2);
				hbd.setTmpStatus(dd, 3);
				hbd.setTmpStatus(dd, 4);
			}
			// field[0] is the hero side, field[1] the enemy side
			if(hbd.isHero()==true && field[0].field==FIELDENUM.FIRE && hbd.checkSkills(117)==false){
				// Skill 117 exempts the member from the FIRE penalty on index 3, on either side.
				hbd.setTmpStatus(-0.65f, 3);
			}
			if(hbd.isHero()==false && field[1].field==FIELDENUM.FIRE && hbd.checkSkills(117)==false){
				hbd.setTmpStatus(-0.65f, 3);
			}
			// Only the member's own side's field is checked, so KUMO on the other side has no
			// effect here.
			if(hbd.isHero()==true && field[0].field==FIELDENUM.KUMO){
				hbd.setTmpStatus(-0.6f, 4);
			}else if(hbd.isHero()==false && field[1].field==FIELDENUM.KUMO){
				hbd.setTmpStatus(-0.6f, 4);
			}
			// These item flags are read without checking isHero, so they apply to enemy members as
			// well.
			if(pd.onItemFlag[7]){
				hbd.setTmpStatus(0.1f, 1);
			}
			if(pd.onItemFlag[11]){
				hbd.setTmpStatus(0.15f, 2);
			}
			if(pd.onItemFlag[12]){
				hbd.setTmpStatus(0.15f, 3);
			}
			// calcStatus runs only once, after all modifiers are collected, so any new modifier
			// must be added above this line to take effect.
			hbd.calcStatus(pd);
			hbd.setHP(0);
		}
}
