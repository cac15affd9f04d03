/*
 * Holds five values that set overwrites together. reset, also run by the constructor, puts them
 * back to zeros, an empty string and cnum -1.
 */
package isy.hina.factory.mld;

public class ChistoryClass {

	public int material, cnum, lv, skillnum;
	public String word;

	public ChistoryClass() {
		reset();
	}
	public void reset() {
		material = 0;
		word = "";
		cnum = -1;
		lv = 0;
		skillnum = 0;
	}
	public void set(int material, String word, int cnum, int lv, int skillnum) {
		this.material = material;
		this.word = word;
		this.cnum = cnum;
		this.lv = lv;
		this.skillnum = skillnum;
	}
}
