/*
 * Static overlap tests on sprite bounds. hitcheck uses strict comparisons, so a point on an edge
 * misses. hinaCenter_hitcheck shrinks sprite a by 40 px on each side before the overlap test.
 * hinaUnder_hitcheck narrows a by 60 px horizontally and tests only a 1 px strip 14 to 15 px above
 * its bottom.
 */
package isy.hina.factory.mld;

import org.andengine.entity.sprite.Sprite;

public class Col {
	static boolean hinaCenter_hitcheck(Sprite a,Sprite b){
		if (a.getX()+a.getWidth()-40 > b.getX() && a.getX()+40 < b.getX()+b.getWidth() &&
			a.getY()+a.getHeight()-40 > b.getY() && a.getY()+40 < b.getY()+b.getHeight()) {
			return true;
		}
		return false;
	}
	static boolean hinaUnder_hitcheck(Sprite a,Sprite b){
		if (a.getX()+a.getWidth()-60 > b.getX() && a.getX()+60 < b.getX()+b.getWidth() &&
			a.getY()+a.getHeight()-15 > b.getY() && a.getY()+a.getHeight()-14 < b.getY()+b.getHeight()) {
			return true;
		}
		return false;
	}
	static boolean hitcheck(POS pos,Sprite b){
		if (pos.x > b.getX() && pos.x < b.getX()+b.getWidth() && pos.y > b.getY() && pos.y < b.getY()+b.getHeight()) {
			return true;
		}
		return false;
	}
}
