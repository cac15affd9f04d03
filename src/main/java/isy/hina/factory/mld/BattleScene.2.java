package isy.hina.factory.mld;

import java.util.Random;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener{

	public enum PHASE{
		WAIT, MAIN,
		READY,READYWAIT,TURNSTART,SEARCHBS,BEGINNINGSKILL,ORDER,ACTWAIT,ACTING,TURNEND,TURNWAIT,TURNWAITEND,
		YOUWIN,WONWAIT,YOULOSE,LOSTWAIT,
		MOVE,TETTAI,
		ONTUTORIAL,PREONTUTO
	}
	public PHASE phase;
	public BattleFieldClass field[];
	private int turns;
	private boolean firstTurn;
	private boolean isSea;
	private MySoundPool msp;

	public int progOrder, ssOrder;

	private HinaBattleData	[]hbd_hero, hbd_enemy;
	private Random ra;

	/**
	 * Runs the beginning-of-turn skill held by othbd in slot ssOrder, then moves ssOrder to the
	 * next slot that holds a beginning skill. When no such slot is left, ssOrder goes back to 0
	 * and progOrder moves to the next unit. The phase is always set back to SEARCHBS afterwards.
	 */
	public void act_beginningSkill(final HinaBattleData othbd) {
		boolean useorNot = false;
		int num = othbd.sbd[ssOrder].getsnum();

		// A ratio at or below zero means the unit is down. Only the revive-type skills are checked
		// in this branch, and every other skill is handled in the else branch.
		if(othbd.checkHPratio() <= 0){
			if(num == 57){
				// Counts the turns spent down. On the fourth one the unit revives at half HP and
				// the count starts over, so the skill can fire again.
				othbd.undeadTurn++;
				othbd.myBIC.vibrate();
				if(othbd.undeadTurn >= 4){
					reviving(othbd, 0.5f);
					othbd.undeadTurn = 0;
				}
				useorNot = true;
			} else if(num == 157){
				// Limited to two revives per unit. The counter is never reset in this method.
				if(othbd.tyosaiseiCount < 2){
					reviving(othbd, 0.75f);
					othbd.tyosaiseiCount++;
					useorNot = true;
				}
			} else if(num == 234){
				// Limited to four revives per unit, each at half HP.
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
				// Each use lowers the revive ratio by 0.08: 0.5, 0.42, 0.34, 0.26, 0.18, 0.10,
				// 0.02. After that it would drop to zero or below, so it is held at 0.01 and the
				// revive never fails.
				float f = (0.5f - (0.08f)*othbd.phoenixCount);
				if(f <= 0){ f = 0.01f; };
				reviving(othbd, f);
				othbd.phoenixCount++;
				useorNot = true;
			}
		} else {
			// This skill and the other turn-1 field skills need both turns == 1 and firstTurn, so
			// they fire at most once per battle start.
			if (num == 9 && turns == 1 && firstTurn) {
				othbd.myBIC.move_Heal();
				useorNot = true;
				// The heal, sound and sleep are delayed by 0.2 s, so they land after the heal
				// motion has started. The other delayed effects below follow the same pattern.
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						healing(othbd, othbd, 0.75f);
						msp.play(7);
						othbd.setBadst(BADST.SLEEP);
					}
				}));
			} else if (num == 202 && turns == 1 && firstTurn) {
				// Picks a random ally slot from 0 to 3, and it may be othbd's own slot. If that
				// slot is empty, nothing is copied and useorNot stays false.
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
							// Gives each present ally a field worth one third of its max HP, using
							// integer division, so 100 becomes 33.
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
					// Fire is placed on field 1 for a hero and on field 0 for an enemy. This
					// matches the silence/electro skill below, which also targets the opposite
					// side's index, while the dream and madou skills use the owner's side.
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
						// Each opponent has a 2-in-10 chance of being silenced. Opponents holding
						// skill 239 are skipped.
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
				if(othbd.isHero()){
					// Starts at 1, so slot 0 is left out of setDorei.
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
								// Only living, present members at 20% HP or below are healed. A
								// ratio of 0 means the member is down and is excluded, because a
								// heal should not act as a revive.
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
						// turns/2 is integer division, so the ratio rises by 0.01 every two turns.
						// For example, turn 7 gives 0.1 + 3*0.01 = 0.13.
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
						// Same growth as the skill above, but from 0.05. For example, turn 4 gives
						// 0.07.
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
						// Two percent per turn, capped at 40%. Turn 5 gives 0.10, and turn 20
						// onward gives 0.40.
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
						// The ratio grows without a cap: turn 30 heals 30%.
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
				// Every downed ally is revived at 1% HP. The counter c is not read afterwards.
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

				// Halves othbd's current HP. setHP is first given -HP to bring it to zero and then
				// given the half. For example, 81 HP becomes 40. The unit is then put into
				// KIZETSU.
				int getHp =  (int)(othbd.getHP()/2f);
				othbd.setHP(-othbd.getHP());
				othbd.setHP(getHp);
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
					// Slot 0 is left out of the full heal.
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
				// Both default to slot 0. The guard above needs both 119 and 120 to be on othbd's
				// side, so each index is set by the loop before it is used.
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
				// The skill counts as used only if at least one ally qualifies. The same test is
				// run again inside the timer, so the healed set is taken 0.2 s later and may
				// differ.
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
				// A final copy of slot 0 is made so the callback can draw the icon there. The stat
				// boost itself is applied at once, not in the timer.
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
				// Status ailments are always cleared. On the very first turn only, each present
				// opponent also loses 15 from gotHealPoint.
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

				// A 40% boost to all five stats, recalculated right away so the full heal in the
				// timer uses the new max HP.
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
				// Every fifth turn, temporary stats are reset before the new boost, and myElement
				// is flipped.
				othbd.resetETmpStatus();
				othbd.setETmpStatus(0.02f, 1);
				othbd.calcStatus(pd);
				othbd.myElement = !othbd.myElement;
				registerUpdateHandler(new TimerHandler(0.2f, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						// Heals half of the HP lost since ChronoBreakHP was last recorded, with a
						// floor of a tenth of max HP. For example, 300 recorded and 100 now with
						// max 500 gives 100. The current HP is then recorded for next time.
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

		// When nothing fired, the slot moves on at once. When a skill fired, the same step waits
		// for the battle-speed delay so its animation can play first.
		if(!useorNot){
			ssOrder++;
			if(ssOrder < 5){
				boolean g = false;
				// Only slots from ssOrder upward are scanned. Empty slots, which hold -1, are
				// skipped.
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
			// Checked after each skill step, since the revives and HP changes above may have
			// changed which side is wiped out.
			checkZenmetsu();
		} else {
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

}
