/*
 * Fixed description of a skill: a name, an info text and nine category flags taken by position
 * from the array given to the constructor; all fields are private and have no setters.
 */
package isy.hina.factory.mld;

public class SkillData { 
    private boolean badst;	 // 状態異常
    private boolean beginnig;
    private String info;
    private boolean leader;
    private boolean magic;	 // 魔法
    private String name;
    private boolean physical;	 // 物理
    private boolean repeated; // 連続
    private boolean selfNone;	 // 対象:自分以外
    private boolean support;	 // 補助
    private boolean unique; 	// キャラ固有

    private int kind;

    private int rank;
    
    public SkillData(String n, boolean sf[], String i) {
        name = n;
        unique = sf[0];
        leader = sf[1];
        physical = sf[2];
        magic = sf[3];
        repeated = sf[4];
        selfNone = sf[5];
        beginnig = sf[6];
        support = sf[7];
        badst = sf[8];
        info = i;
        info = info.replaceAll("@n","\n");

        // kind and rank start at -1.
        kind = -1;
        rank = -1;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public boolean isBadst() {
        return badst;
    }

    public boolean isBeginning() {
        return beginnig;
    }

    public boolean isLeader() {
        return leader;
    }
    
    public boolean isMagic() {
    	return magic;
    }

    public boolean isPhysical() {
        return physical;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public boolean isSelfNone() {
        return selfNone;
    }

    public boolean isSupport() {
        return support;
    }

    public boolean isUnique() {
        return unique;
    }
}
