package isy.hina.factory.mld;

import android.view.KeyEvent;
import java.util.Random;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.util.color.Color;

/**
 * Battle scene: holds both teams' battle data and field sprites, and applies heal,
 * damage-reduction and status rules for them.
 */
public class BattleScene extends KeyListenScene implements IOnSceneTouchListener
{
	public AnimatedSprite[] field_hero,field_enemy;
	private BTsprite bt_auto;
	private HinaBattleData[] hbd_hero,hbd_enemy;
	private Random ra;
	private int tmpEteamNum;

	public BattleFieldClass[] field;

	public enum PHASE
	{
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
		PREONTUTO;
	}

	public PHASE phase;

	public void detSleep(HinaBattleData hbd)
	{
		//キチンと睡眠の解除処理ができるようにする。
		if(hbd.badStatus==BADST.SLEEP)
		{
			// If the opposing team has skill 68, sleep clears only 6 times in 10; otherwise it
			// always clears.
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
			// Index 0 of field is the hero side and index 1 the enemy side; its ordinal picks the
			// tile.
			field_hero[i].setCurrentTileIndex(field[0].field.ordinal());
			field_enemy[i].setCurrentTileIndex(field[1].field.ordinal());
		}
	}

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
					// Unit number 123 counts triple (0.3) versus 0.1 for other machine allies; the
					// caller itself is never counted.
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

	public int getDmgMagicReduce(int dmg,HinaBattleData eHbd,boolean aoe,float sub)
	{
		float a=1.0f;
		// Flat reduction is MR*sub/4, e.g. dmg 100, MR 40, sub 1.0 gives 90; the multiplier a is
		// applied after and a result at or below 0 returns 0.
		int i = (int)(dmg-eHbd.getMR()*sub/4.0f);
		// Area damage is split across tmpEteamNum targets, so it must be set to a non-zero count
		// before an aoe call or the division throws.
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
		if(eHbd.checkSkills(55)){
			// Reduction grows by 15% for each teammate beyond the first, so a lone member gets
			// nothing from this skill.
			a -= 0.15f*(checkMyTeamMember(eHbd)-1);
		}
		i=(int)(i*a);
		if(i<=0)return 0;
		return i;
	}

	public int getDmgPhysicalReduce(int dmg,HinaBattleData eHbd,boolean aoe,float sub)
	{
		float a=1.0f;
		// Same flat formula as magic, but using AR; e.g. dmg 80, AR 20, sub 2.0 gives 70 before
		// the multiplier.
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
		// The later zero-damage rolls overwrite a, so any one of them succeeding nullifies the hit
		// regardless of earlier reductions.
		if(eHbd.checkSkills(30)&&ra.nextInt(10)<2){
			a =0.0f;
		}
		if(eHbd.checkSkills(346)&&ra.nextInt(100)<35){
			a=0.0f;
			// Skill 346 also grants two temporary stat boosts of 0.05 each time it blocks.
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
	
	public void healing(HinaBattleData hbd,HinaBattleData hbd_k,float hp)
	{
		if(hbd_k.getCnum()==-1)return;
		// Units at zero HP are skipped, so healing never revives.
		if(hbd_k.checkHPratio()==0.0f)return;
		float h=hp;
		// Most bonuses are skipped during BEGINNINGSKILL; skill 131 is the exception and always
		// applies.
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
		// BLOOD halves the ratio after all additive bonuses, so bonuses are halved too.
		if(hbd_k.badStatus==BADST.BLOOD)h/=2.0f;
		if(hbd_k.checkSkills(74))hbd_k.setETmpStatus(0.03f,1);

		if(checkSeimeiNoHitei(hbd)){
			h -= 0.25f;
		}

		// gotHealPoint adds one percentage point per unit, on top of the ratio.
		h = h+0.01f*hbd_k.gotHealPoint;

		if(hbd_k.isHero()){
			// Each living opponent with skill 253 gains a temporary boost whenever this side is
			// healed, regardless of who heals.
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

		// h is a fraction of max HP, e.g. 0.3 with HPMAX 500 heals 150; a negative ratio from the
		// 0.25 penalty clamps to 0.
		float hf=hbd_k.getHPMAX()*h;
		int ih=(int)hf;
		if(ih<0)ih=0;

		hbd_k.setHP(ih);
		hbd_k.myBIC.move_ByHealed();
		this.setBattleText(new POS(hbd_k.myBIC.dpx,hbd_k.myBIC.dpy),ih,new Color(0.0f,1.0f,0.0f),0,null);
		// Any heal can wake a sleeping target.
		detSleep(hbd_k);
	}

	public void healingActual(HinaBattleData hbd,HinaBattleData hbd_k,int ih)
	{
		if(hbd_k.getCnum()==-1)return;
		if(hbd_k.checkHPratio()==0.0f)return;
		// Integer variant: bonuses multiply the fixed amount, and each compound assignment
		// truncates to int after every step.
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

		// Percentage bonus here scales the amount, e.g. 100 with gotHealPoint 20 gives 120.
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
	 * Skips all team and self heal bonuses but still applies BLOOD, the 0.25 penalty, gotHealPoint
	 * and the skill 253 reactions.
	 */
	public void healing_cantPlus(HinaBattleData hbd,HinaBattleData hbd_k,float hp)
	{
		if(hbd_k.getCnum()==-1)return;
		if(hbd_k.checkHPratio()==0.0f)return;
		float h=hp;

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

		float hf=hbd_k.getHPMAX()*h;
		int ih=(int)hf;
		if(ih<0)ih=0;

		hbd_k.setHP(ih);
		hbd_k.myBIC.move_ByHealed();
		this.setBattleText(new POS(hbd_k.myBIC.dpx,hbd_k.myBIC.dpy),ih,new Color(0.0f,1.0f,0.0f),0,null);
		detSleep(hbd_k);
	}

}
