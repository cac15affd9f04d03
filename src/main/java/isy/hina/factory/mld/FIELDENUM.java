/*
 * Six field attribute constants, with NONE declared first at ordinal 0.
 */
package isy.hina.factory.mld;

//フィールドの地形属性を表す
public enum FIELDENUM {
	NONE,
	KUMO,
	FIRE,
	ELECTRO,
	DREAM,
	MADOU;
}
