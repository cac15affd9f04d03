/*
 * Lists NONE and twelve statuses; BattleIconClass shows ordinal minus one as a tile.
 */
package isy.hina.factory.mld;

public enum BADST {
	NONE,KURAYAMI,MIRYOU,IKARI,POISON,YAKU,
	KIZETSU,BLOOD,SILENCE,SLEEP,FREEZE,NOROI,KOUKIN;
	// 1  2    3    4    5    6
	// 7   8    9    10   11   12
	// 0  1    2    3   4   5
}
