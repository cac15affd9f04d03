/*
 * Tracks one skill during a battle: its skill number, a used flag and a use counter that
 * plusUcount adds to; reset clears the flag and the counter but keeps the number.
 */
package isy.hina.factory.mld;

public class SkillBattleData {

    private int snum;
    private boolean used;
    private int ucount;
    
    public SkillBattleData(int num) {
        snum = num;
        used = false;
        ucount = 0;
    }

    public int getUcount() {
        return ucount;
    }

    public int getsnum() {
        return snum;
    }

    public boolean isUsed() {
        return used;
    }

    public void plusUcount(int n) {
        ucount += n;
    }

    public void reset() {
        used = false;
        ucount = 0;
    }

    public void setNum(int n) {
        snum = n;
    }

    public void setUsed(boolean b) {
        used = b;
    }
}
