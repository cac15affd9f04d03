/*
 * Still-sprite button with the same press and release protocol as BTanisp. checkTouch plays a 0.2
 * s pulse from 0.8 to 1.0 scale and stores itself in the scene's lastbt. checkRelease later
 * accepts only a point inside the same button. Only checkTouch tests visibility; checkOneTouch and
 * checkRelease respond even while hidden.
 */
package isy.hina.factory.mld;

import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BTsprite extends Sprite {
	public BTsprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}
	public boolean checkOneTouch(POS pospos){
		if (Col.hitcheck(pospos, this)) {
			touch();
			return true;
		} else {
			return false;
		}
	}
	public boolean checkRelease(POS pospos,Sprite bts){
		if (Col.hitcheck(pospos, this)&&bts==this) {
			return true;
		} else {
			return false;
		}
	}
	public boolean checkTouch(POS pospos,KeyListenScene mas){
		// 非表示のボタンは反応させない
		if (Col.hitcheck(pospos, this)&&isVisible()) {
			touch();
			mas.lastbt = this;
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Stops any running pulse and snaps back to full size.
	 */
	public void scReset(){
		clearEntityModifiers();
		setScale(1.0f);
	}
	public void touch(){
		clearEntityModifiers();
		registerEntityModifier(new ScaleModifier(0.2f, 0.8f, 1.0f));
	}
}
