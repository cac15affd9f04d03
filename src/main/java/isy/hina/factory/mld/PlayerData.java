/*
 * Keeps the player's saved state: owned units, team, items, creation history, progress, settings
 * and tutorial counters. Fixed-size arrays mark empty slots with -1. The 50 unit slots in hd and
 * the 10 history entries use cnum == -1 for an empty slot, and items and TeamLink store -1
 * directly. The constructor needs GameData only to size hinaCollect. The unit and item methods
 * scan these arrays to find a free slot, count owned entries, heal, or revive.
 */
package isy.hina.factory.mld;

// プレイヤーデータ構成クラス

public class PlayerData{

	//名前
	public String name;
	
	//チーム名
	public String teamName = "雛ちゃんズ";
	
	//資源(素材)
	public int material;
	
	//チーム編成
	public int[] TeamLink = new int[4];
	
	//所有アイテム
	public int[] items = new int[6];
	/**
	 * Parallel to items: true marks a slot picked for the next sortie; QuestScene consumes it on
	 * departure and clears the flag.
	 */
	public boolean[] useitems = new boolean[6];
	/**
	 * Indexed by item id (the values stored in items), so ids must stay below 16.
	 */
	public boolean[] onItemFlag = new boolean[16];

	//所有雛ちゃんデータ
	public HinaData[] hd;

	//所有雛ちゃん ソート設定
	public int sortNum;
	public boolean sortUp;

	//Flag 戦闘中 Resultフェーズ
	public boolean onBattle;
	public boolean onResult;
	
	//生成履歴10件
	public ChistoryClass[] chc = new ChistoryClass[10];

	//各種進行状況フラグ
	public int inQuestNum;		//現在クエスト番号
	public int inQuestFloor;	//現在経過ステージ数
	public int progress;		//クエスト進捗
	public int prog_op = 0;
	public int areapage;		//クエストエリアのページ
	
	//にとりポイント
	public int nitoriPoint = 0;
	
	//見た雛ちゃんフラグ
	public boolean[] hinaCollect;

	//擬似戦闘フラグ
	public boolean isPseudoBattle;
	public boolean isEventQuest;
	
	//オート設定 
	public boolean onAuto;
	public int battleSpd;
	
	public int gothina;

	//スキル名フラグ
	public boolean onSkillName;
	
	public boolean decentEnd;
	
	public int lastBase;
	
	//画像ツイートの許可フラグ
	public boolean allowImgTweet;
	
	public float vol_bgm;
	public float vol_se;
	
	public boolean eventLastBeat;
	public boolean eventNitoriBeat;
	
	public boolean eventLastVs;
	public boolean eventNitoriVs;

	//チュートリアル関連の変数群
	public int tuto_quest;
	public int tuto_member;
	public int tuto_create;
	public int tuto_fusion;
	public int tuto_etc;
	public int tuto_kuji;
	public int tuto_battle;
	
	public int intadc;

	/**
	 * Fills the first history entry whose cnum is -1. When all 10 are in use, it drops entry 0,
	 * moves entries 1–9 down one place and writes the new record at index 9, so the array stays
	 * ordered oldest to newest.
	 */
	public void addCreateHistory(int material, String word, int cnum, int lv, int skillnum){
		for(int i = 0; i < 10; i++){
			if(chc[i].cnum == -1){
				chc[i].set(material, word, cnum, lv, skillnum);
				return;
			}
		}
		// Copies field by field through set, so the entry objects themselves stay in place.
		for(int i = 0; i < 9; i++){
			chc[i].set(chc[i+1].material,
					chc[i+1].word,
					chc[i+1].cnum,
					chc[i+1].lv,
					chc[i+1].skillnum);
		}
		chc[9].set(material, word, cnum, lv, skillnum);
	}

	//コンストラクタ (雛ちゃんデータのnew)
	public PlayerData(GameData gd){
		//雛ちゃん配列の定義
		hd = new HinaData[50];
		// Every slot gets an object up front; the other methods read hd[i].cnum without a null
		// check.
		for(int i = 0; i < 50; i++){
			hd[i] = new HinaData();
		}

		//数字は雛ちゃん配列の番号を指す -1で未設定
		for(int i = 0; i < 4; i++){
			TeamLink[i] = -1;
		}

		//ソート設定
		sortNum = 0;
		sortUp = true;

		onBattle = false;
		onResult = false;
		inQuestNum = 0;
		inQuestFloor = 0;
		
		isPseudoBattle = false;
		isEventQuest = false;
		
		onAuto = false;
		battleSpd = 1;

		gothina = 0;
		
		// setHinachan indexes this array by cnum, so every cnum must be below gd.DataHinaMax.
		hinaCollect = new boolean[gd.DataHinaMax];
		for(int i = 0; i < gd.DataHinaMax; i++){
			hinaCollect[i] = false;
		}
		
		onSkillName = true;
		
		decentEnd = true;
		
		lastBase = 0;
		
		allowImgTweet = true;
		
		vol_bgm = 1f;
		vol_se = 1f;
		
		name = "I";
		material = 3000;
		
		//クエスト進捗
		progress = 0;

		//チュートリアルフラグ
		tuto_quest = 0;
		tuto_member = 0;
		tuto_create = 0;
		tuto_fusion = 0;
		tuto_etc = 0;
		tuto_kuji = 0;
		tuto_battle = 0;
		
		for(int i = 0; i < 10; i++){
			chc[i] = new ChistoryClass();
		}
		
		for(int i = 0; i < 6; i++){
			items[i] = -1;
			useitems[i] = false;
		}
		resetItemFlag();
		
		intadc = 0;
	}

	public void resetItemFlag(){
		for(int i = 0; i < 16; i++){
			onItemFlag[i] = false;
		}
	}

	/**
	 * Stores the item in the first empty slot; with all six slots full the item is silently
	 * dropped, which itemCantHave lets callers detect beforehand.
	 */
	public void itemPlus(int item){
		for(int i = 0; i < 6; i++){
			if(items[i] == -1){
				items[i] = item;
				return;
			}
		}
	}

	//アイテムが空きなし（六つ所持）ならtrue
	public boolean itemCantHave(){
		int cnt = 0;
		for(int i = 0; i < 6; i++){
			if(items[i] != -1){
				cnt++;
			}
		}
		return cnt == 6;
	}

	//アイテムを一つ以上所持しているか
	public boolean itemHaveOne(){
		boolean b = false;
		for(int i = 0; i < 6; i++){
			if(items[i] != -1){
				b = true;
				break;
			}
		}
		return b;
	}

	//空き枠に雛ちゃんを追加する 空きがなければ何もしない
	public void setHinachan(HinaData hinachan, GameData gd){
		// Takes the lowest free slot and returns without change if all 50 are used. The copied
		// unit's cnum then marks it as seen in hinaCollect.
		int place = -1;
		for(int i = 0; i < 50; i++){
			if(hd[i].cnum == -1){
				place = i;
				break;
			}
		}
		if(place == -1) return;
		hd[place].trans(hinachan);
		hd[place].inGetArray(this);
		
		hinaCollect[hd[place].cnum] = true;
	}

	public int getHavingHina(GameData gd){
		int cnt = 0;
		for(int i = 0; i < 50; i++){
			if(hd[i].cnum != -1){
				cnt++;
			}
		}
		return cnt;
	}

	public boolean isFullHina(GameData gd){
		return 50 == getHavingHina(gd);
	}

	//最後に加入した雛ちゃんが指定のcnumなら除外する
	public void detNewHinachan(int cnum, GameData gd){
		// maxOrder starts at 0, so slot 0 is the default pick. An occupied slot replaces the pick
		// only with a strictly larger getArray; on ties the lower index wins. The slot is reset
		// only if its cnum matches the argument.
		int maxOrder = 0;
		for(int i = 0; i < 50; i++){
			if(hd[i].cnum != -1){
				if(hd[i].getArray > hd[maxOrder].getArray){
					maxOrder = i;
				}
			}
		}
		if(hd[maxOrder].cnum == cnum){
			hd[maxOrder].reset();
		}
	}

	//チームメンバーに入っているか チームメンバーならばそのすうじを返す 入ってないなら-1
	public int checkInTeamLink(int hno){
		// hno is an hd slot index; the result is its team position 0–3.
		for(int i = 0; i < 4; i++){
			if(TeamLink[i] == hno) return i;
		}
		return -1;
	}
	
	public int getAllHealMaterial(GameData gd){
		int all = 0;
		for(int i = 0; i < 50; i++){
			if(hd[i].cnum != -1){
				all += hd[i].checkHealMaterial();
			}
		}
		return all;
	}
	
	public void allHeal(GameData gd){
		for(int i = 0; i < 50; i++){
			if(hd[i].cnum != -1){
				hd[i].hp = hd[i].hpmax;
			}
		}
	}
	
	/**
	 * Only units whose HP ratio is at or below zero are raised to 1 HP; others are untouched.
	 */
	public void forceRevive(GameData gd){
		for(int i = 0; i < 50; i++){
			if(hd[i].cnum != -1){
				if(hd[i].checkHPratio() <= 0){
					hd[i].hp = 1;
				}
			}
		}
	}
}
