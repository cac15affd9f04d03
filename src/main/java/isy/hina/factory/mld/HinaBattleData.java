/*
 * Holds one character's combat state for a single battle, built from its stored HinaData. Base
 * stats (B-prefixed) are kept apart from two multiplier sets: temporary ones (T-prefixed, starting
 * at 1.0 and restored by resetTmpStatus) and lasting ones (ET-prefixed, starting at 0.0).
 * calcStatus combines them as base × (T + ET) into the effective stats that the getters return.
 * Skill checks match the five SkillBattleData slots against the shared GameData skill table.
 * Changes to HP, bad status, veil and slavery are pushed to the BattleIconClass so the icon
 * follows the data.
 */
package isy.hina.factory.mld;

public class HinaBattleData {

	//HINAごとの戦闘データを保持するためのクラス

	public SkillBattleData[] sbd = new SkillBattleData[5]; //スキルのデータ

	//基本
	private int cnum; //キャラ番号

	private boolean leader;
	private boolean hero;

	//HP関連
	private int hp; //データ上のHP
	private int BhpMAX; //基本HP上限
	private int Batk; //基本ATK
	private int Bar; //基本AR
	private int Bmr; //基本MR
	private int Bspd; //基本SPD

	/**
	 * The effective values below start as copies of the stored stats; after that, only calcStatus
	 * rebuilds them from the base values and multipliers.
	 */
	private int hpMax; //データ上のHP上限
	private int atk; //攻撃
	private int ar; //物理防御
	private int mr; //精神防御
	private int spd; //素早さ

	//一時的なパラメータ増加量
	private float Thpm;
	private float Tatk;
	private float Tar;
	private float Tmr;
	private float Tspd;

	//恒常的なパラメータ増加量
	private float EThpm;
	private float ETatk;
	private float ETar;
	private float ETmr;
	private float ETspd;

	/**
	 * Starts at 5; resetTmpStatus restores it to Ecrt + 5, and plusCrt never lets it go below 0.
	 */
	private int crt; //致命的な(クリティカルヒット)ランク
	private int Ecrt; //クリティカルランクの変動値
	private int tokusei; //特性番号

	private int lv; //レベル

	public int aim; //狙われやすさ

	public boolean firstAttack; //最初の攻撃か

	public int undeadTurn; //アンデット状態
	public int zassoTurn; //雑草レベル
	public int justice; //正義
	public int kannen; //観念
	public int raiseDeadCount; //蘇生回数
	public int resurrectionCount; //死亡から復帰した回数
	public int messiahCount; //メサイア
	public int appleCount;
	public int dokonjoCount;
	public int eiyoCount;
	public int majinCount;
	public int kosuriCount;
	public int miiraCount;
	public int piramidCount;
	public int tyosaiseiCount;
	public int rebootCount;
	public int toriainaCount;
	public int undertheseaCount;
	public int hachimitsuCount;
	public boolean doubleAttack; //もう一度攻撃
	public boolean onVeil; //ベール付与状態

	public int hnfield;
	public int denji;

	public boolean dorei; //奴隷化

	public int hadouCount;

	public int rinpunCount;

	public int gotHealPoint;

	//灼熱
	public int syakunetsuCount; //灼熱カウント

	//フェニックス
	public int phoenixCount; //フェニックスカウント

	public int ikichiCount;

	public int rideonfireStack; //燃料スタック

	//ブラックレイ
	public boolean blackrayFlag; //ブラックレイフラグ

	public int nitoribootCount;

	public boolean kuchiikujigaFlag;

	public boolean choyakukaihoFlag;

	public boolean sutemi;

	private int myTeamNum; //自分のチームの番号

	public BattleIconClass myBIC; //バトルアイコン

	//状態異常
	public BADST badStatus;
	public int bastTurn; //状態異常継続ターン数
	public int bastPerson;

	public int ChronoBreakHP;

	//回復不能化
	public boolean cantHeal;

	//属性
	public boolean myElement;

	private GameData gd;

	public HinaBattleData(GameData gd, HinaData hd, boolean hero,
			boolean leader, MultiSceneActivity mas, KeyListenScene kls, POS pos, int myTeamNum) {
		//初期化
		this.myTeamNum = myTeamNum; //自分のチームの番号
		this.gd = gd;
		this.cnum = hd.cnum;
		// A cnum of -1 marks an empty slot: only the team number, GameData and cnum get set, and
		// the skill slots and icon stay null, so callers must check cnum (as isExist and
		// checkSkills do) before touching them.
		if(cnum != -1){
		this.leader = leader;
		this.hero = hero;
		this.hp = hd.hp;
		this.BhpMAX = hd.hpmax;
		this.Batk = hd.atk;
		this.Bar = hd.ar;
		this.Bmr = hd.mr;
		this.Bspd = hd.spd;
		this.hpMax = hd.hpmax;
		this.atk = hd.atk;
		this.ar = hd.ar;
		this.mr = hd.mr;
		this.spd = hd.spd;
		this.Thpm = 1.0f;
		this.Tatk = 1.0f;
		this.Tar = 1.0f;
		this.Tmr = 1.0f;
		this.Tspd = 1.0f;
		this.EThpm = 0.0f;
		this.ETatk = 0.0f;
		this.ETar = 0.0f;
		this.ETmr = 0.0f;
		this.ETspd = 0.0f;
		this.crt = 5;
		this.Ecrt = 0;
		this.tokusei = hd.tokusei;
		for(int i = 0; i < 5; i++){
			// Needs hd.skill to hold at least five entries.
			this.sbd[i] = new SkillBattleData(hd.skill[i]);
		}
		this.lv = hd.lv;

		this.aim = 0;
		this.firstAttack = true;

		this.undeadTurn = 0;
		this.zassoTurn = 0;
		this.justice = 0;
		this.kannen = 0;
		this.raiseDeadCount = 0;
		this.resurrectionCount = 0;
		this.messiahCount = 0;
		this.appleCount = 0;
		this.dokonjoCount = 0;
		this.eiyoCount = 0;
		this.majinCount = 0;
		this.kosuriCount = 0;
		this.miiraCount = 0;
		this.piramidCount = 0;
		this.tyosaiseiCount = 0;
		this.rebootCount = 0;
		this.toriainaCount = 0;
		this.undertheseaCount = 0;
		this.hachimitsuCount = 0;
		this.doubleAttack = false;
		this.onVeil = false;

		this.hnfield = 0;
		this.denji = 0;

		this.dorei = false;

		this.hadouCount = 0;

		this.rinpunCount = 0;

		this.gotHealPoint = 0;

		this.syakunetsuCount = 0;

		this.phoenixCount = 0;

		this.ikichiCount = 0;

		this.rideonfireStack = 0;

		this.blackrayFlag = false;

		this.nitoribootCount = 0;

		this.kuchiikujigaFlag = false;

		this.choyakukaihoFlag = false;

		this.sutemi = false;

		// The icon receives this object; setHP, setBadst, setVeil and setDorei later ask it to
		// refresh.
		this.myBIC = new BattleIconClass(mas, kls, this, pos);
		this.badStatus = BADST.NONE;
		this.bastTurn = 0;
		this.bastPerson = 0;

		this.ChronoBreakHP = this.hpMax;

		// This runs after hp and the skill slots are set, so checkSkills' filters apply: with hp
		// 0, none of these six numbers passes and cantHeal ends up false.
		if(this.checkSkills(69) || this.checkSkills(248) || this.checkSkills(236)
				|| this.checkSkills(278) || this.checkSkills(292) || this.checkSkills(314)){
			this.cantHeal = true;
		}else{
			this.cantHeal = false;
		}

		// Cached for checkSkillsOnDead; checkSkills reads the element from GameData on every call
		// instead.
		this.myElement = this.gd.hbsd[this.cnum].getElement();
		}
	}

	/**
	 * Soft cap on base ATK, AR and MR: a third of the excess over 1000 is kept, using integer
	 * division (1300 becomes 1000 + 100 = 1100). Only the bases change, so calcStatus must run
	 * afterwards for the effective stats to follow.
	 */
	public void CapStatus(){

		if(this.Batk > 1000){
			this.Batk = 1000 + (this.Batk - 1000) /3;
		}
		if(this.Bar > 1000){
			this.Bar = 1000 + (this.Bar - 1000) /3;
		}
		if(this.Bmr > 1000){
			this.Bmr = 1000 + (this.Bmr - 1000) /3;
		}


	}

	/**
	 * Each effective stat is base × (temporary + lasting), truncated to an int; for example, Batk
	 * 200 with Tatk 1.2 and ETatk 0.1 gives 260. A smaller new maximum pulls current HP down with
	 * it.
	 */
	public void calcStatus(PlayerData pd){
		//ステータス等の計算
		//HP
		this.hpMax = (int)(this.BhpMAX * (this.Thpm + this.EThpm));
		if(this.hp > this.hpMax){
			this.hp = this.hpMax;
		}
		//攻撃
		this.atk = (int)(this.Batk * (this.Tatk + this.ETatk));
		//物理防御
		this.ar = (int)(this.Bar * (this.Tar + this.ETar));
		//精神防御
		this.mr = (int)(this.Bmr * (this.Tmr + this.ETmr));
		//素早さ
		this.spd = (int)(this.Bspd *(this.Tspd + this.ETspd));

		// Applied after the multipliers, so sutemi zeroes defence and speed whatever the buffs
		// are, and leaves attack alone.
		if(this.sutemi){
			this.ar = 0;
			this.mr = 0;
			this.spd = 0;
		}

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

		//致命的な
		if(this.checkSkills(71)){
			this.crt += 5;
			this.crt *= 2;
		}
		if(this.checkSkills(218)){
			this.crt = 20;
		}
		if(this.checkSkills(284)){
			this.crt = 35;
		}

		//レベルによるパラメータの減衰
		if(this.lv > gd.getLevelCap(pd)){ //レベル上限突破時
			float ratioD = 1.0f - 0.01f * (this.lv - gd.getLevelCap(pd));
			this.atk = (int)(this.atk * ratioD);
			this.ar = (int)(this.ar * ratioD);
			this.mr = (int)(this.mr * ratioD);
			this.spd = (int)(this.spd * ratioD);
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
		}

		if(this.hnfield < 0){
			this.hnfield = 0;
		}if(this.denji < 0){
			this.denji = 0;
		}
	}

	//バッドステータス付与スキルを持っているか
	public boolean checkBadstSkill(){
		boolean f = false;
		for(int i = 0; i < 5; i++){
			// Empty slots hold -1 and are skipped before indexing gd.sd.
			if(this.sbd[i].getsnum() != -1){
				if(gd.sd[this.sbd[i].getsnum()].isBadst()){
					f = true;
					break;
				}
			}
		}

		return f;
	}

	//開幕スキルを持っているか
	public boolean checkBeginningSkill(){
		boolean f = false;
		for(int i = 0; i < 5; i++){
			if(this.sbd[i].getsnum() != -1){
				if(gd.sd[this.sbd[i].getsnum()].isBeginning()){
					f = true;
					break;
				}
			}
		}

		return f;
	}

	/**
	 * Counts slots, so the same skill number in two slots is counted twice.
	 */
	public int checkBeginningSkillNumber(){
		int count = 0;
		for(int i = 0; i < 5; i++){
			if(this.sbd[i].getsnum() != -1){
				if(gd.sd[this.sbd[i].getsnum()].isBeginning()){
					count++;
				}
			}
		}

		return count;
	}

	public float checkHPratio(){
		//残りHP割合の計算
		return (float)this.hp/ (float)this.hpMax;
	}

	/**
	 * A held skill counts only if it passes three filters. At HP 0, only skills 57, 285 and 303
	 * count. Skills flagged physical count only when the character's element is true, and skills
	 * flagged magic only when it is false.
	 */
	public boolean checkSkills(int sn){
		//スキル保持チェック
		if(sn == -1){
			return false;
		}
		if(this.cnum == -1){
			return false;
		}
		//HP0のときは一部のスキルのみ有効
		if((this.hp == 0 && sn != 57 && sn != 285 && sn != 303)){
			return false;
		}
		if(gd.sd[sn].isPhysical()){
			if(!gd.hbsd[this.cnum].getElement()){
				return false;
			}
		}
		if(gd.sd[sn].isMagic()){
			if(gd.hbsd[this.cnum].getElement()){
				return false;
			}
		}
		//判定
		boolean f = false;
		for(int i = 0; i < 5; i++){
			if(this.sbd[i].getsnum() == sn){
				f = true;
				break;
			}
		}
		return f;
	}

	/**
	 * Same check as checkSkills without the HP-0 filter, using the cached myElement, so it still
	 * answers for a defeated character.
	 */
	public boolean checkSkillsOnDead(int sn){
		//スキル保持チェック
		if(sn == -1){
			return false;
		}
		if(this.cnum == -1){
			return false;
		}
		if(gd.sd[sn].isPhysical()){
			if(!this.myElement){
				return false;
			}
		}
		if(gd.sd[sn].isMagic()){
			if(this.myElement){
				return false;
			}
		}
		//判定
		boolean f = false;
		for(int i = 0; i < 5; i++){
			if(this.sbd[i].getsnum() == sn){
				f = true;
				break;
			}
		}
		return f;
	}

	public boolean checkSupportSkill(){
		boolean f = false;
		for(int i = 0; i < 5; i++){
			if(this.sbd[i].getsnum() != -1){
				if(gd.sd[this.sbd[i].getsnum()].isSupport()){
					f = true;
					break;
				}
			}
		}

		return f;
	}

	public void detBadst(){
		this.badStatus = BADST.NONE;
		this.bastTurn = 0;
		this.bastPerson = 0;
		this.myBIC.setBadst();
	}

	public void detVeil(){
		this.onVeil = false;
		this.myBIC.setVeil();
	}

	/**
	 * Compresses base stats above fixed thresholds to a twentieth of the excess; for example,
	 * BhpMAX 450 becomes 250 + 10 = 260. hp is set to the new base maximum, but hpMax only follows
	 * on the next calcStatus.
	 */
	public void flatStatus(){


		if(this.BhpMAX > 250){
			this.BhpMAX = 250 + (this.BhpMAX - 250) /20;
		}
		if(this.Batk > 130){
			this.Batk = 130 + (this.Batk - 130) /20;
		}
		if(this.Bar > 200){
			this.Bar = 200 + (this.Bar - 200) /20;
		}
		if(this.Bmr > 200){
			this.Bmr = 200 + (this.Bmr - 200) /20;
		}
		if(this.Bspd > 200){
			this.Bspd = 200 + (this.Bspd - 200) /20;
		}

		this.hp = this.BhpMAX;
	}

	public int getAR() {
		return ar;
	}

	public int getATK() {
		return atk;
	}

	public int getCnum() {
		return cnum;
	}

	public int getCrt() {
		return crt;
	}

	public int getHP() {
		return hp;
	}

	public int getHPMAX() {
		return hpMax;
	}

	public int getLv() {
		return lv;
	}

	public int getMR() {
		return mr;
	}

	public int getMyTeamNum() {
		return myTeamNum;
	}

	public int getSPD() {
		return spd;
	}

	/**
	 * The kt codes are 0 HP, 1 ATK, 2 AR, 3 MR, and any other value means SPD; setTmpStatus and
	 * setETmpStatus use the same mapping.
	 */
	public float getTmpStatus(int kt){
		//一時的な増加ステータスの取得
		if(kt == 0){
			return this.Thpm;
		}else if(kt == 1){
			return this.Tatk;
		}else if(kt == 2){
			return this.Tar;
		}else if(kt == 3){
			return this.Tmr;
		}else{
			return this.Tspd;
		}
	}

	public int getTokusei() {
		return tokusei;
	}

	public boolean isExist(){
		//HP1以上なら返す
		if(this.cnum != -1 && this.checkHPratio() > 0.0f){
			return true;
		}
		return false;
	}

	public boolean isHero() {
		return hero;
	}

	public boolean isLeader() {
		return leader;
	}

	public void plusCrt(int amo){
		//クリティカルランクの増減
		this.crt += amo;
		if(this.crt < 0){
			this.crt = 0; //絶対0よりは小さくならない
		}
	}

	/**
	 * Only negative lasting bonuses and a negative gotHealPoint are raised to 0; positive values
	 * carry over.
	 */
	public void resetETmpStatus(){
		//恒常増加ステータスをリセット(実はマイナスにならんようにするだけ)
		if(this.EThpm < 0){
			this.EThpm = 0;
		}
		if(this.ETatk < 0){
			this.ETatk = 0;
		}
		if(this.ETar < 0){
			this.ETar = 0;
		}
		if(this.ETmr < 0){
			this.ETmr = 0;
		}
		if(this.ETspd < 0){
			this.ETspd = 0;
		}
		if(this.gotHealPoint < 0){
			this.gotHealPoint = 0;
		}
	}

	public void resetTmpStatus(){
		this.Thpm = 1.0f;
		this.Tatk = 1.0f;
		this.Tar = 1.0f;
		this.Tmr = 1.0f;
		this.Tspd = 1.0f;
		// Ecrt holds the crit changes meant to outlast this reset, on top of the base of 5.
		this.crt = this.Ecrt + 5;
	}

	public void setBadst(BADST bst){
		//状態異常を設定し、バトルアイコンも変更する
		if(bst.ordinal() > this.badStatus.ordinal()){
			this.badStatus = bst;
			this.bastTurn = 0;
			this.myBIC.setBadst();
		}
	}

	public void setDorei(){
		this.dorei = true;
		this.myBIC.setDorei();
	}

	public void setETmpStatus(float vib, int kt){
		//恒常ステータス増加設定
		if(kt == 0){
			// vib is added, so negative values lower the lasting multiplier; resetETmpStatus later
			// clamps it at 0.
			this.EThpm += vib;
		}else if(kt == 1){
			this.ETatk += vib;
		}else if(kt == 2){
			this.ETar += vib;
		}else if(kt == 3){
			this.ETmr += vib;
		}else{
			this.ETspd += vib;
		}
	}

	public void setEcrt(int amo){
		//クリティカルランク変動値の加算
		this.Ecrt += amo;
	}

	/**
	 * Adds d and clamps the result to 0..hpMax. Reaching 0 always clears the bad status and the
	 * veil, and the icon is refreshed on every call.
	 */
	public void setHP(int d){
		//HPの設定(ダメージのときはマイナスを与える)
		this.hp += d;
		if(this.hp >= this.hpMax ){
			this.hp = this.hpMax;
		}
		if(this.hp <= 0 ){
			this.hp = 0;
			this.detBadst(); //死亡時には必ず状態異常解除
			this.detVeil(); //死亡時にはベールも解除
		}
		this.myBIC.setHP();
	}

	public void setHP_notHanei(int d){
		//HPの設定(ダメージのときはマイナスを与える)
		this.hp += d;
		if(this.hp >= this.hpMax ){
			this.hp = this.hpMax;
		}
		if(this.hp <= 0 ){
			this.hp = 0;
			//HP反映なし
		}
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public void setTmpStatus(float vib, int kt){
		//一時的な増加ステータス設定
		if(kt == 0){
			this.Thpm += vib;
		}else if(kt == 1){
			this.Tatk += vib;
		}else if(kt == 2){
			this.Tar += vib;
		}else if(kt == 3){
			this.Tmr += vib;
		}else{
			this.Tspd += vib;
		}
	}

	public void setVeil(){
		this.onVeil = true;
		this.myBIC.setVeil();
	}
}
