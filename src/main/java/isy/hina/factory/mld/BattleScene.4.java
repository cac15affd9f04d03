package isy.hina.factory.mld;

import java.util.Random;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.util.color.Color;

/**
 * Battle scene; attackPlus applies on-hit skill effects after an attack. Team arrays are indexed
 * 0..3 and field[0] belongs to the hero side, field[1] to the enemy side.
 */
public class BattleScene extends KeyListenScene implements IOnSceneTouchListener{

	private HinaBattleData hbd_hero[]; 
	private HinaBattleData hbd_enemy[]; 


	private int turns;

	public BattleFieldClass[] field; 

	private Random ra;
	
	
	/**
	 * Runs every after-attack effect of own hitting other, in a fixed order. dmg is the damage
	 * dealt; hitsuccess gates some effects; kassan divides or blocks many of them.
	 */
	public void attackPlus(HinaBattleData own,HinaBattleData other,boolean hitsuccess,int dmg,boolean kassan){

		// When other has skill 206 and checkMyTeamMember(other) returns 1, the whole method does
		// nothing.
		if(other.checkSkills(206) && checkMyTeamMember(other )==1){

		}else{
			// These consumption effects come before the ailment rolls, so an ailment removed here
			// can be re-applied by a roll further down in the same call.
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


			if(other.checkSkills(193) && other.badStatus == BADST.SLEEP){
				own.setBadst( BADST.SLEEP);
			
			}

			// Only applies when other has an ailment other than KOUKIN; the reduction is 2 with
			// kassan and 4 without.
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
			
			// Runs after the consumption effects above and before any new ailment is rolled.
			detSleep(other);

			// bonus is added to every percent roll below. It can be negative, and a roll with
			// threshold 0 or less never succeeds.
			int bonus = 0;
		
			// Own-side skills 6, 201 and 145 add to the bonus and opposing skills 0 and 133
			// subtract. Example: two allies with 6 and one enemy with 0 give bonus 10.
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

				// The MADOU field replaces the whole sum with -100, which makes every "base +
				// bonus" roll of 100 or less fail.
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

				// Same as the hero branch, with field[0] because the attacker here is on the enemy
				// side.
				if(field[0].field == FIELDENUM.MADOU){
					bonus = -100;
				}
			}

			boolean kurayamigard = false;
			// Computed once here; the three KURAYAMI skills below check it.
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

			// An existing YAKU is consumed for damage of 6% of max HP, clamped to 2..6%. Example:
			// HPMAX 1000 gives load 60 at any level, because the level term only pushes it above
			// the 6% cap. No new YAKU is rolled in this case.
			if(other.badStatus == BADST.YAKU){
				other.detBadst();
				int load = (int) (other.getHPMAX()*(0.06f+(other.getLv()*0.002f)));
				if(load >= other.getHPMAX() * 0.06f){load = (int) (other.getHPMAX() * 0.06f);}
				if(load <= other.getHPMAX() * 0.02f){load = (int) (other.getHPMAX() * 0.02f);}

				int dmgsv = getDmgMagicReduce(load, other, false, 1.0f);

				other.setHP(-dmgsv);
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),dmgsv, new Color(1.0f,0.0f,1.0f), 1, other);

			}else{

				// With bonus 0 this threshold is 100, so the roll always succeeds; it only fails
				// when bonus is negative.
				if(own.checkSkills(1) && ra.nextInt(100) < 100 +bonus){
					other.setBadst(BADST.YAKU);
				}

				if(own.badStatus == BADST.YAKU){
					other.setBadst(BADST.YAKU);
				}
			}


			//呪い 毒状態
			if(other.badStatus == BADST.POISON){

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

			// Checks the attacker's own type, while 146 and 167 check the target's type.
			if(own.checkSkills(113) && gd.hbsd[own.getCnum()].type == HINATYPE.MONSTER && ra.nextInt(100) < 50 +bonus){
				other.setBadst(BADST.POISON );
			}

			if(own.checkSkills(140) && ra.nextInt(100) < 30 +bonus){
				other.setBadst(BADST.POISON);
			}

			if(own.checkSkills(127) && ra.nextInt(100) < 25 +bonus){
				other.setBadst(BADST.POISON);
			}


			// The KUMO field on the target's side can poison, with the hero side using field[0].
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

			// bonus2 is capped at 100. Heroes with kassan get a third, so bonus 20 gives 30, then
			// 10.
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


			// These rolls are independent and chained, so BLOOD is only tried after the POISON
			// roll fails, and SILENCE only after both fail.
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

			// Below half HP the chance grows: at HP ratio 0.25, value is 50, so fr is 65 with
			// bonus 0, then 21 with kassan.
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
			
			// Applies only to a target at half HP or less, and never with kassan.
			if(own.checkSkills(345) && !kassan && other.checkHPratio() <= 0.5f  
					&& ra.nextInt(100) <  20 +bonus){
				other.setBadst(BADST.KIZETSU  );
			}
			

			if(own.checkSkills(108) && ra.nextInt(100) <  20 +bonus){
				other.setBadst(BADST.KIZETSU  );
			}

			if(own.checkSkills(112) ){
				// bonus2 is not capped at 100 here, unlike 203 and 317.
				int bonus2 = bonus + 13;
				if(kassan){
					bonus2 = bonus2 /3;
				}

				if(ra.nextInt(100) <  bonus2){
					other.setBadst(BADST.SLEEP  );
				}
			}

			// Both sides get IKARI and each one's bastPerson points at the other.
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


			if(own.checkSkills(290) ){
				// The percentage grows by 1 each time it triggers. The first hit adds 0% of dmg,
				// because the counter starts wherever syakunetsuCount stands.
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
			

			// A ratio of exactly 0 means the target was defeated by this point.
			if(own.checkSkills(40) && other.checkHPratio() == 0 ){

				own.setETmpStatus(0.2f, 1);

			}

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

			// Self-destruct: only when the target is defeated and own HP ratio is 15% or less;
			// other is then marked cantHeal.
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

			if(own.checkSkills(41)){
				healingActual(own, own, (int) (dmg*0.2f));	
				
			}

			if(own.checkSkills(107) ){
				healingActual(own, own, (int) (dmg*0.15f));
			}
			
			if(own.checkSkills(266) && !kassan){
				// The heal rate grows by 2% on each non-kassan trigger. Example: with hadouCount 3
				// the rate is 16% of dmg.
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

			if(own.checkSkills(259) && !hitsuccess){
				own.setHP(-99999);

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),99999, new Color(1.0f,1.0f,1.0f), 0, null);
			}

			// Only fires on turn 10 exactly. It deals half of own max HP to the target, then 99999
			// to own.
			if(own.checkSkills(292) && 
					turns == 10){
				int dmgg = own.getHPMAX()/2;

				other.setHP(-setTrueDmg(own, other, dmgg));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),dmgg, new Color(1.0f,1.0f,1.0f), 0, null);

				own.setHP(-setTrueDmg(own, other, 99999));
				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),99999, new Color(1.0f,1.0f,1.0f), 0, null);
			}


			if(own.dorei){
				// The self-damage grows with the turn count: 2% of HPMAX per turn, so turn 10
				// takes 20%.
				int hp = (int) (own.getHPMAX() * 0.02f *turns);

				own.setHP(-hp);

				setBattleText(new POS(own.myBIC.dpx , own.myBIC.dpy ),hp, new Color(1.0f,1.0f,1.0f), 1, own);
			}


			if(own.checkSkills(95) ){
				// Damage equals the turn count, capped at 80, quartered with kassan, and never
				// below 1.
				int kawari = turns;
				if(kawari >= 80){kawari = 80;}
				if(kassan == true){ kawari = kawari /4;}
				if(kawari <= 0){kawari = 1;}

				int atta = kawari;

				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);

			}


			if(own.checkSkills(238) ){
				// (turns/2)% of the target's max HP, capped at 120. Example: HPMAX 800 at turn 10
				// gives 40.
				int atta = (int) (other.getHPMAX()*(turns / 2f) * 0.01f);

				if(atta >= 120){ atta =120;}
				if(kassan == true){ atta = atta /4;}
				if(atta <= 0){atta = 1;}

				other.setHP(-setTrueDmg(own, other, atta));
				setBattleText(new POS(other.myBIC.dpx , other.myBIC.dpy ),atta, new Color(1.0f,1.0f,1.0f), 1, other);

			}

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

			// Recomputes both combatants after all the buffs and debuffs above.
			setStatusComp(own);
			setStatusComp(other);

			// A defeated target has its ailment cleared last, so any ailment set above does not
			// remain on it.
			if(other.checkHPratio() == 0){
				other.detBadst();
			}
		}


	}
}
