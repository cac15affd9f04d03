package isy.hina.factory.mld;

import java.util.Random;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.util.color.Color;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener{

	public BattleFieldClass field[];

	private HinaBattleData hbd_hero[];
	private HinaBattleData hbd_enemy[];
	private HinaBattleData allhbd[];

	private Random ra;

	// Applies the skill effects of "to" on "target" after an attack
	public void attackVengence(HinaBattleData target,HinaBattleData to,int value){

		// x is a shared percent-point modifier added to every chance roll below. It counts allied
		// bonus skills and subtracts opposing penalty skills.
		int x = 0;

		if(to.isHero()){
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(6))x += 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(201))x += 14;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(0))x -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(133))x -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(145))x += 10;
			// The MADOU field replaces every team bonus above with -100, and the target penalties
			// below still apply. Every chance then becomes 0 or less, so no bad status can land.
			if(field[1].field==FIELDENUM.MADOU)x=-100;
		}else{
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(6))x += 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(201))x += 14;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(0))x -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_hero[cnt].checkSkills(133))x -= 10;
			for(int cnt = 0;cnt<4;cnt++)if(hbd_enemy[cnt].checkSkills(145))x += 10;
			// For an enemy attacker the field at index 0 is checked; for a hero attacker it is
			// index 1.
			if(field[0].field==FIELDENUM.MADOU)x=-100;
		}

		boolean y = false;

		// y is set when any teammate of the target has skill 326. It blocks only the KURAYAMI
		// rolls.
		if(checkSkillTeam(target,326)>0)y = true;

		if(target.getTokusei()==1)x-=5;
		if(target.checkSkills(83))x-=30;
		if(target.checkSkills(191))x-=50;

		if(to.checkSkills(2)){
			// nextInt(100) gives 0..99, so a chance of 0 or less never hits and 100 or more always
			// hits. This skill starts at 100, so it is certain unless x is negative.
			if(ra.nextInt(100)<(100+x)){
				target.setBadst(BADST.YAKU);
			}
		}
		if(to.checkSkills(17)){
			if(ra.nextInt(100)<(30+x)){
				target.setBadst(BADST.MIRYOU);
				target.bastPerson = to.getMyTeamNum();
			}
		}
		if(to.checkSkills(319)){
			if(ra.nextInt(100)<(35+x)){
				target.setBadst(BADST.MIRYOU);
				target.bastPerson = to.getMyTeamNum();
			}
		}
		if(to.checkSkills(22)){
			if(ra.nextInt(100)<(20+x)){
				target.setBadst(BADST.POISON);
			}
		}
		if(to.checkSkills(24)){
			if(ra.nextInt(100)<(40+x)){
				target.setBadst(BADST.KIZETSU);
			}
		}
		if(to.checkSkills(31)){
			if(ra.nextInt(100)<(40+x) && !y){
				target.setBadst(BADST.KURAYAMI);
			}
		}
		if(to.checkSkills(192)){
			if(ra.nextInt(100)<(30+x) && !y){
				target.setBadst(BADST.KURAYAMI);
			}
		}
		if(to.checkSkills(53)){
			if(ra.nextInt(100)<(40+x)){
				target.setBadst(BADST.SLEEP);
			}
		}
		if(to.checkSkills(112)){
			if(ra.nextInt(100)<(20+x)){
				target.setBadst(BADST.SLEEP);
			}
		}
		if(to.checkSkills(54)){
			if(ra.nextInt(100)<(40+x)){
				target.setBadst(BADST.KIZETSU);
			}
		}
		if(to.checkSkills(86)){
			if(ra.nextInt(100)<(10+x)){
				target.setBadst(BADST.POISON);
			}
		}
		if(to.checkSkills(219)){
			// This roll happens only when the hit value is at least 200.
			if(value>=200 && ra.nextInt(100)<(50+x)){
				target.setBadst(BADST.NOROI);
			}
		}
		if(to.checkSkills(261)){
			// The attacker with the higher HP ratio rolls for KIZETSU. On a tie or lower ratio it
			// rolls for MIRYOU, without setting bastPerson.
			if(to.checkHPratio()>target.checkHPratio()){
				if(ra.nextInt(100)<(40+x)){
					target.setBadst(BADST.KIZETSU);
				}
			}else{
				if(ra.nextInt(100)<(40+x)){
					target.setBadst(BADST.MIRYOU);
				}
			}
		}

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


		if(to.checkSkillsOnDead(58)){
			if(to.checkHPratio()==0){
				// The damage is negated before setHP, so setHP takes a signed change. The negative
				// number is also what is displayed.
				int x2 = -getDmgMagicReduce(to.getHPMAX()/4,target,false,1.0f);
				target.setHP(x2);
				setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,0.0f,1.0f),0, null);
			}
		}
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
		// Unlike 58, 235, 352 and 283, these three effects do not require the attacker's HP ratio
		// to be 0. Here setHP gets -x2 while the positive x2 is shown.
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
		if(to.checkSkills(120)){
			to.kosuriCount+=1;
			// Every third qualifying attack raises statuses 1 to 3 and resets the counter.
			if(to.kosuriCount >=3){
				to.kosuriCount = 0;
				to.setETmpStatus(0.03f, 1);
				to.setETmpStatus(0.03f, 2);
				to.setETmpStatus(0.03f, 3);
			}
		}
		if(to.checkSkills(152)){
			if(target.badStatus == BADST.MIRYOU){
					// The damage is 8% of the target's max HP, capped at 150. For example, 1000
					// max HP gives 80, and 2500 gives 200, which is cut to 150.
					int x2 = (int)(target.getHPMAX()*0.08f);
					if(x2>150)x2=150;
					int y2 = setTrueDmg(target,to,x2);
					target.setHP(-y2);
					setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,1.0f,1.0f),0, target);
				}
		}
		if(to.checkSkills(347)){
			if(target.badStatus == BADST.KURAYAMI){
				int x2 = 100;
				int y2 = setTrueDmg(target,to,x2);
				target.setHP(-y2);
				setBattleText(new POS(target.myBIC.dpx,target.myBIC.dpy), x2, new Color(1.0f,1.0f,1.0f),0, target);

			}
		}
		if(to.checkSkills(173)){
			to.setEcrt(1);
		}

		if(to.checkSkills(182)){
			to.setETmpStatus(0.02f, 0);
		}
		// This heal only triggers when the hit value was 0.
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

		if(to.checkSkills(268)){
			// rinpunCount stops rising at 15.
			if(to.rinpunCount < 15) to.rinpunCount++;
		}

		// Recomputed last so that every status change above is reflected for both sides.
		setStatusComp(target);
		setStatusComp(to);
	}

	public void attack_normal(HinaBattleData b){

		aimingTarget(b);

		if(b.myElement){
			// An aim of 10 means all targets; any other aim indexes allhbd.
			if(b.aim!=10)b.myBIC.move_attack(allhbd[b.aim].myBIC,this);
			else b.myBIC.move_attackAll(this);
		}else{
			if(b.aim!=10)b.myBIC.move_magic(this);
			else{
				// majinCount cycles through 1 to 5. Incrementing from 5 reaches 6, which wraps
				// back to 1.
				b.majinCount++;
				if(b.majinCount>=6)b.majinCount=1;
				b.myBIC.move_magic(this);
			}
		}
	}

}
