/*
 * Holds a pair of float coordinates; QuestScene wraps each touch point in one for its button
 * checks.
 */
package isy.hina.factory.mld;

//座標クラス
public class POS{
	float x, y;

	POS(float x, float y){
		this.x = x;
		this.y = y;
	}
}
