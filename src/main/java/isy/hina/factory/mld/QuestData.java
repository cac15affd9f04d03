/*
 * Holds the fixed data of one quest: name, battle count, reward, extra reward and info text. The
 * constructor sets these values once and the getters only read them; QuestScene reads names from
 * it.
 */
package isy.hina.factory.mld;

public class QuestData{
	//クエスト構成クラス

	private String name;		//クエスト名
	private int battleCount;	//戦闘回数
	private int reward;			//報酬素材
	private int extra;			//追加報酬
	private String info;		     //クエスト情報

	public QuestData(String nameData, int battleCountData, int rewardData, int extraData, String infoData){
		name = nameData;
		battleCount = battleCountData;
		reward = rewardData;
		extra = extraData;
		info = infoData;
		
		// Each literal "@n" becomes a real newline, so multi-line info can be stored on one line.
		info = info.replaceAll("@n", "\n");		     //改行対応
		
	}

	//getter
	public String getname(){
		return name;
	}

	public int getBattleCount(){
		return battleCount;
	}

	public int getReward(){
		return reward;
	}
	
	public int getExtra(){
		return extra;
	}
	
	public String getinfo(){
		return info;
	}

}
