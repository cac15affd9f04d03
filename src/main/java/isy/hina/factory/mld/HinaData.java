/*
 * Stored form of one character outside battle: stats, level, five skill slots, a material cost
 * factor cpm and a trait number tokusei. reset produces an empty record (cnum -1). baseTrans fills
 * it from HinaBaseData, and the learn* methods, setStatusBonus and setTokusei add random
 * variation. The check* methods derive material costs from cpm, lv and tokusei, and HinaBattleData
 * copies the fields when a battle starts.
 */
package isy.hina.factory.mld;

import android.util.Log;

import java.util.Random;

public class HinaData {

	//HINAデータクラス

	public int cnum; //キャラ番号
	public int hp; //データ上のHP
	public int hpmax; //データ上のHP上限
	public int atk; //攻撃
	public int ar; //物理防御
	public int mr; //精神防御
	public int spd; //素早さ
	public int lv; //レベル
	public int[] skill; //スキルの保持番号
	public int cpm; //Cpm値
	public int tokusei; //特性番号
	public int getArray; //取得順
	public boolean locked; //ロック状態か

	//生成
	public HinaData(){
		skill = new int[5];
		reset();
	}

	//基本ステータスをもとに設定
	public void baseTrans(HinaBaseData hbd){
		// Neither reset nor this method sets tokusei, so it keeps whatever value it had before.
		reset();
		cnum = hbd.cnum;
		hpmax = hbd.getBase(0);
		hp = hpmax;
		atk = hbd.getBase(1);
		ar = hbd.getBase(2);
		mr = hbd.getBase(3);
		spd = hbd.getBase(4);
		cpm = hbd.getBaseCpm();
	}

	//分解の際の取得素材数を返す
	public int checkDestMaterial(){

		// For example, cpm 10 at lv 4 gives 10 × 5 × 7 = 350.
		return cpm * (lv + 1) * 7;

	}

	//残りHP割合の計算
	public float checkHPratio(){
		return (float)hp/ (float)hpmax;
	}

	//回復の素材消費数の計算
	public int checkHealMaterial(){

		// Cost scales with missing HP; for example, 50 missing with cpm 10 at lv 20 gives 50 × 10
		// × 1.2 = 600. It doubles at 1 HP or less, trait 12 cuts it to 70%, and trait 18 replaces
		// everything with a flat 10 per missing point.
		int md = (int)((hpmax - hp) * cpm * (1.0f + 0.01f * lv));
		if(hp <= 1){
			md *= 2;
		}
		if(tokusei == 12){
			md = (int)(md * 0.7f);
		}
		if(tokusei == 18){
			md = (hpmax - hp) * 10;
		}

		return md;
	}

	//1回復の素材消費数の計算
	public int checkHealOneMaterial(){

		// Per-point version of checkHealMaterial; here the doubling applies only when hp is
		// exactly 1.
		int md = (int)(cpm * (1.0f + 0.01f * lv)*(1));
		if(hp == 1){
			md *= 2;
		}
		if(tokusei == 12){
			md = (int)(md * 0.7f);
		}
		if(tokusei == 18){
			md = 1*10;
		}

		return md;
	}

	//スキル合成
	public int checkSkillFusionMaterial(){ //スキル合成
		// For example, cpm 10 at lv 5 gives 10 × 1.5 × 220 = 3300.
		return (int)(cpm * (1.0f + 0.1f * lv) * 220);
	}

	//ステータス合成の素材消費数計算
	public int checkStatusFusionMaterial(){

		// The later tiers overwrite the earlier ones; at lv 55, cz is (5 − 1) × 5 = 20.
		int cz = 0; //合成補正
		if(lv >= 30){
			cz = ((lv / 10) - 1) * 3;
		}
		if(lv >= 50){
			cz = ((lv / 10) - 1) * 5;
		}
		if(lv >= 70){
			cz = ((lv / 10) - 1) * 8;
		}

		float pz = 0.0f; //合成突破補正
		if(lv >= 20){
			pz = 0.001f * ((lv / 10) - 1);
		}
		if(lv >= 40){
			pz = 0.002f * ((lv / 10) - 1);
		}
		if(lv >= 60){
			pz = 0.0035f * ((lv / 10) - 1);
		}
		if(lv >= 80){
			pz = 0.004f * ((lv / 10) - 1);
		}

		// Worked case at lv 55 with cpm 10 and trait 0: pz = 0.002 × 4 = 0.008, so the cost is 10
		// × (0.066 × 55 + 1) × 108, about 5000. Traits 9, 13, 17, 19 and 20 replace the formula
		// with their own constants.
		int md = (int)(cpm * ((0.058f + pz) * lv + 1.0f)* (88 + cz));
		if(tokusei == 9){
			md = (int)(cpm * ((0.08f + pz) * lv + 1.0f)* (102 + cz));
		}
		if(tokusei == 13){
			md = (int)(cpm * ((0.11f + pz) * lv + 1.0f)* (105 + cz));
		}
		if(tokusei == 19){
			md = (int)(cpm * ((0.22f + pz) * lv + 1.0f)* (118 + cz));
		}
		if(tokusei == 17){
			md = (int)(cpm * ((0.07f + pz) * lv + 1.0f)* (88 + cz));
		}
		if(tokusei == 20){
			md = (int)(cpm * ((0.26f + pz) * lv + 1.0f)* (123 + cz));
		}

		return md;
	}

	//保持スキルの総数を返す
	public int getHaveSkill(){
		int hs = 0;
		for(int i = 0; i < 5; i++){
			if(skill[i] != -1){
				hs++;
			}
		}
		return hs;
	}

	//データを入れる時に取得順を記録する
	public void inGetArray(PlayerData pd){
		// Takes the player's running counter, then advances it, so later additions get higher
		// order numbers.
		getArray = pd.gothina;
		pd.gothina++;
	}

	//初期状態での固有スキルの決定
	public void learnFinalSkill(HinaBaseData hbd, Random r){
		// Five independent rolls at 33% each; roll i appends skill 348 + i to the first free slot,
		// so the result holds zero to five skills in ascending order.
		for(int i = 0; i < 5; i++){
			skill[i] = -1;
		}
		for(int i = 0; i < 5; i++){
			int bd = r.nextInt(100);
			if(bd < 33){
				for(int j = 0; j < 5; j++){
					if(skill[j] == -1){
						skill[j] = 348 + i;
						break;
					}
				}
			}
		}
	}

	//自分のスキルの決定
	public void learnMySkill(HinaBaseData hbd, Random r){
		// One roll from 0 to 99: below 10 gives no skill, 10 to 94 gives one of the two base
		// skills at 50/50, and 95 to 99 gives both. Only slots 0 and 1 are ever filled.
		int rd = r.nextInt(100);
		for(int i = 0; i < 5; i++){
			skill[i] = -1;
		}
		if(rd < 10){
			//10%の確率でスキル無し
		}else if(rd < 95){
			//85%で1スキル
			boolean f = r.nextBoolean();
			if(f){
				skill[0] = hbd.getSkill(0);
			}else{
				skill[0] = hbd.getSkill(1);
			}
		}else{
			//5%で両スキル
			skill[0] = hbd.getSkill(0);
			skill[1] = hbd.getSkill(1);
		}
	}

	//自分のスキルの決定(激弱)
		public void learnMySkillFail(HinaBaseData hbd, Random r){
			// Below 70 gives no skill; otherwise one base skill is picked at 50/50.
			int rd = r.nextInt(100);
			for(int i = 0; i < 5; i++){
				skill[i] = -1;
			}
			if(rd < 70){
				//70%の確率でスキル無し
			}else{
				//30%で1スキル
				boolean f = r.nextBoolean();
				if(f){
					skill[0] = hbd.getSkill(0);
				}else{
					skill[0] = hbd.getSkill(1);
				}
			}
		}

		//自分のスキルの決定(激強)
		public void learnMySkillHigh(HinaBaseData hbd, Random r){
			// Below 70 gives one base skill at 50/50; otherwise both.
			int rd = r.nextInt(100);
			for(int i = 0; i < 5; i++){
				skill[i] = -1;
			}
			if(rd < 70){
				//70%で1スキル
				boolean f = r.nextBoolean();
				if(f){
					skill[0] = hbd.getSkill(0);
				}else{
					skill[0] = hbd.getSkill(1);
				}
			}else{
				//30%/で両スキル
				skill[0] = hbd.getSkill(0);
				skill[1] = hbd.getSkill(1);
			}
		}

	//自分のスキルの決定
		public void learnMySkillNoFail(HinaBaseData hbd, Random r){
			// Below 80 gives one base skill at 50/50; otherwise both.
			int rd = r.nextInt(100);
			for(int i = 0; i < 5; i++){
				skill[i] = -1;
			}
			if(rd < 80){
				//80%で1スキル
				boolean f = r.nextBoolean();
				if(f){
					skill[0] = hbd.getSkill(0);
				}else{
					skill[0] = hbd.getSkill(1);
				}
			}else{
				//20%/で両スキル
				skill[0] = hbd.getSkill(0);
				skill[1] = hbd.getSkill(1);
			}
		}

		//自分のスキルの決定(確定2)
		public void learnMySkillTwo(HinaBaseData hbd){
			for(int i = 0; i < 5; i++){
				skill[i] = -1;
				}
				//必ず両スキル
				skill[0] = hbd.getSkill(0);
				skill[1] = hbd.getSkill(1);
		}

		//自分のスキルの決定(超確率)
		public void learnMySkillUlti(HinaBaseData hbd, Random r){
			// Below 15 gives one base skill at 50/50; otherwise both.
			int rd = r.nextInt(100);
			for(int i = 0; i < 5; i++){
				skill[i] = -1;
			}
			if(rd < 15){
				//15%の確率で1スキル
				boolean f = r.nextBoolean();
				if(f){
					skill[0] = hbd.getSkill(0);
				}else{
					skill[0] = hbd.getSkill(1);
				}
			}else{
				//85%で両スキル
				skill[0] = hbd.getSkill(0);
				skill[1] = hbd.getSkill(1);
			}
		}

	//初期化リセット
	public void reset(){
		// cpm and tokusei are not reset here.
		cnum = -1;
		hp = 100;
		hpmax = 100;
		atk = 20;
		ar = 10;
		mr = 10;
		spd = 10;
		lv = 0;
		for(int i = 0; i < 5; i++){
			skill[i] = -1;
		}
		getArray = -1;
		locked = false;
	}

	//各ステータスの上昇
	public void setStatusBonus(int bonus, Random r){
		// nextInt(bonus) adds 0 to bonus − 1 to each stat, so a bonus of 0 or less skips
		// everything. mz is kept at 1 or more because nextInt needs a positive bound. The level
		// becomes two thirds of the bonus, so a bonus of 10 gives lv 6.
		if(bonus > 0){
			this.hpmax += r.nextInt(bonus); //とりあえず振れ幅はbonus分
			this.hp = this.hpmax;
			this.atk += r.nextInt(bonus);
			this.ar += r.nextInt(bonus);
			this.mr += r.nextInt(bonus);
			this.spd += r.nextInt(bonus);
			int mz = bonus / 3;
			if(mz <= 0){
				mz = 1;
			}
			this.cpm += r.nextInt(mz);
			//マイナスにならないようにする
			if(this.atk < 0){
				this.atk = 0;
			}
			if(this.ar < 0){
				this.ar = 0;
			}
			if(this.mr < 0){
				this.mr = 0;
			}
			if(this.spd < 0){
				this.spd = 0;
			}
			if(this.cpm <= 6){
				this.cpm = 6; //消費Cpmは6は最低
			}
			//とりあえずレベルをbonusの2/3
			this.lv = bonus * 2 / 3;
		}
	}

	//特性の決定
	public void setTokusei(Random r){

		// Rarity roll: 65% normal, where trait 0 takes 46 of 100 and traits 1 to 9 take 6 each;
		// 31% rare, where traits 10 to 16 take 10 of 70 each; 4% super rare, where traits 17 to 20
		// take 5, 4, 1 and 1 of 11.
		int rare = r.nextInt(100);
		Log.d("ae", "rare:" + rare);
		if(rare < 65){ //N65
			int tk = r.nextInt(100);
			if(tk < 46){
				this.tokusei = 0;
			}else if(tk < 52){
				this.tokusei = 1;
			}else if(tk < 58){
				this.tokusei = 2;
			}else if(tk < 64){
				this.tokusei = 3;
			}else if(tk < 70){
				this.tokusei = 4;
			}else if(tk < 76){
				this.tokusei = 5;
			}else if(tk < 82){
				this.tokusei = 6;
			}else if(tk < 88){
				this.tokusei = 7;
			}else if(tk < 94){
				this.tokusei = 8;
			}else{
				this.tokusei = 9;
			}
		}else if(rare < 96){ //R31
			int tk = r.nextInt(70);
			if(tk < 10){
				this.tokusei = 10;
			}else if(tk < 20){
				this.tokusei = 11;
			}else if(tk < 30){
				this.tokusei = 12;
			}else if(tk < 40){
				this.tokusei = 13;
			}else if(tk < 50){
				this.tokusei = 14;
			}else if(tk < 60){
				this.tokusei = 15;
			}else{
				this.tokusei = 16;
			}
		}else{
			//SR4
			int tk = r.nextInt(11);
			if(tk < 5){
				this.tokusei = 17;
			}else if(tk < 9){
				this.tokusei = 18;
			}else if(tk < 10){
				this.tokusei = 19;
			}else{
				this.tokusei = 20;
			}
		}
	}

	//別のHINAからデータをコピーする
	public void trans(HinaData src){
		// Copies everything except getArray and locked. The skill numbers are copied into this
		// object's own array, so later edits to src do not affect it.
		cnum = src.cnum;
		hp = src.hp;
		hpmax = src.hpmax;
		atk = src.atk;
		ar = src.ar;
		mr = src.mr;
		spd = src.spd;
		lv = src.lv;
		cpm = src.cpm;
		tokusei = src.tokusei;
		for(int i = 0; i < 5; i++){
			skill[i] = src.skill[i];
		}
	}
}
