package isy.hina.factory.mld;

/**
 * Matches the numeric type column in the hina data, 0 to 3 in this order.
 */
public enum HINATYPE {
	HINA,           //雛ちゃんタイプ
	MONSTER,        //モンスタータイプ
	MACHINE,        //マシンタイプ
	GHOST,          //ゴーストタイプ
	/**
	 * Any other number maps here.
	 */
	UNKNOWN         //不明
}
