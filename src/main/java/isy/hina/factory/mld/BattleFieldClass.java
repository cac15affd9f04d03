/*
 * Tracks one active field with a countdown of update calls. set replaces the field only with a
 * higher-ordinal one, so setting the same field again does not refresh its count. FIRE and DREAM
 * last 5 updates and MADOU 10; other fields are never counted down here.
 */
package isy.hina.factory.mld;

public class BattleFieldClass {

	public FIELDENUM field = FIELDENUM.NONE;
	public int count = 0;

	public void set(FIELDENUM f) {
		if (field.ordinal() < f.ordinal()) {
			field = f;
			if (f == FIELDENUM.FIRE) {
				count = 5;
			}
			if (f == FIELDENUM.DREAM) {
				count = 5;
			}
			if (f == FIELDENUM.MADOU) {
				count = 10;
			}
		}
	}
	public void update() {
		if (field == FIELDENUM.FIRE) {
			count--;
			if (count == 0) {
				field = FIELDENUM.NONE;
			}
		} else if (field == FIELDENUM.DREAM) {
			count--;
			if (count == 0) {
				field = FIELDENUM.NONE;
			}
		} else if (field == FIELDENUM.MADOU) {
			count--;
			if (count == 0) {
				field = FIELDENUM.NONE;
			}
		} 
	}
}
