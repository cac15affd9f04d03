/*
 * Holds one unit type's fixed data: a name, a type code mapped to HINATYPE, an element flag, a
 * base cpm value, two skill ids, and three five-value stat sets called base, plus and comp. Stat
 * lookups take a tid where 0 to 4 select HP, ATK, AR, MR and SPD, the same order in which
 * readHinaCSV passes them.
 */
package isy.hina.factory.mld;

public class HinaBaseData {
	private String name;
	public int cnum;
	public HINATYPE type;
	private boolean element;
	private int[] haveskill = new int[2];    		//スキル所持
	private int basecpm;
	                                                
	private int baseHP;
	private int baseATK;
	private int baseAR;
	private int baseMR;
	private int baseSPD;
                                                    
    private int plusHP;
    private int plusATK;
    private int plusAR;
    private int plusMR;
    private int plusSPD;
    
    private int compHP;
    private int compATK;
    private int compAR;
    private int compMR;
    private int compSPD;
    
    private String info;
    
	/**
	 * Type codes 0 to 3 map to HINA, MONSTER, MACHINE and GHOST; any other code becomes UNKNOWN.
	 * Each array element is copied into a field, so the caller may reuse its arrays. The stat
	 * arrays need at least 5 entries and haveskills at least 2.
	 */
	public HinaBaseData(int cnum, String name, int type, boolean element, int basecpm, int[] haveskills, int[] baseStatus, int[] plusStatus, int[] compStatus, String info){
		this.cnum = cnum;
		this.name = name;
		
		if(type == 0){
			this.type = HINATYPE.HINA;
		}else if(type == 1){
			this.type = HINATYPE.MONSTER;
		}else if(type == 2){
			this.type = HINATYPE.MACHINE;
		}else if(type == 3){
			this.type = HINATYPE.GHOST;
		}else{
			this.type = HINATYPE.UNKNOWN;
		}
		
		this.element = element;
		this.basecpm = basecpm;
		
		this.baseHP = baseStatus[0];
		this.baseATK = baseStatus[1];
		this.baseAR = baseStatus[2];
		this.baseMR = baseStatus[3];
		this.baseSPD = baseStatus[4];
		
		this.plusHP = plusStatus[0];
		this.plusATK = plusStatus[1];
		this.plusAR = plusStatus[2];
		this.plusMR = plusStatus[3];
		this.plusSPD = plusStatus[4];
		
		this.compHP = compStatus[0];
		this.compATK = compStatus[1];
		this.compAR = compStatus[2];
		this.compMR = compStatus[3];
		this.compSPD = compStatus[4];
		
		this.haveskill[0] = haveskills[0];
		this.haveskill[1] = haveskills[1];
		this.info = info;
		
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getSkill(int num){
		// num must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		return haveskill[num];
	}
	
	public boolean getElement(){
		return element;
	}
	
	public String getInfo(){
		return info;
	}
	
	public int getBaseCpm(){
		return basecpm;
	}
	
	public int getPlus(int tid, int level){
		int result = 0;
		// lvstat is level/4. From 4 upward it is scaled by 0.55, truncated, with a floor of 3.
		// Level 12 gives 3; level 16 gives 4, then 2.2, raised to 3; level 40 gives 10, then 5.
		int lvstat = level / 4;
		
		if(lvstat >= 4){
			lvstat = (int)(lvstat * 0.55f);
			if(lvstat <= 3){
				lvstat = 3;
			}
		}
		
		// A stat whose plus value is 0 stays 0 at every level. A tid outside 0 to 4 uses plusHP
		// without that zero check.
		if(tid == 0){
			if(plusHP != 0){
				result = plusHP + lvstat;
			}
		}else if(tid == 1){
			if(plusATK != 0){
				result = plusATK + lvstat;
			}
		}else if(tid == 2){
			if(plusAR != 0){
				result = plusAR + lvstat;
			}
		}else if(tid == 3){
			if(plusMR != 0){
				result = plusMR + lvstat;
			}
		}else if(tid == 4){
			if(plusSPD != 0){
				result = plusSPD + lvstat;
			}
		}else{
			result = plusHP + lvstat;
		}
		return result;
	}
	
	public int getBase(int tid){
		int result = 0;
		
		if(tid == 0){
			result = baseHP;
		}else if(tid == 1){
			result = baseATK;
		}else if(tid == 2){
			result = baseAR;
		}else if(tid == 3){
			result = baseMR;
		}else if(tid == 4){
			result = baseSPD;
		}else{
			// A tid outside 0 to 4 returns the SPD value, as getComp also does.
			result = baseSPD;
		}
		
		return result;
	}
	
	public int getComp(int tid){
		int result = 0;
		
		if(tid == 0){
			result = compHP;
		}else if(tid == 1){
			result = compATK;
		}else if(tid == 2){
			result = compAR;
		}else if(tid == 3){
			result = compMR;
		}else if(tid == 4){
			result = compSPD;
		}else{
			result = compSPD;
		}
		
		return result;
	}
	
}
