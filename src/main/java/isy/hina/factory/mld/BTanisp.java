/*
 * Animated sprite used as a button, with hit tests done by Col.hitcheck on its bounds.
 * checkOneTouch only plays the press pulse, while checkTouch also records the button as the
 * scene's lastbt. checkRelease succeeds only when the point is inside and the given sprite is this
 * button, so a press on one button and a release on another never counts.
 */
package isy.hina.factory.mld;

import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BTanisp extends AnimatedSprite {

	public BTanisp(float pX,float pY,ITiledTextureRegion pTiledTextureRegion,VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX,pY,pTiledTextureRegion,pVertexBufferObjectManager);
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
		if (Col.hitcheck(pospos, this)) {
			touch();
			mas.lastbt = this;
			return true;
		} else {
			return false;
		}
	}
	public void scReset(){
		clearEntityModifiers();
		setScale(1.0f);
	}
	public void touch(){
		// Clearing first restarts the pulse at 0.8 instead of stacking scale modifiers.
		clearEntityModifiers();
		registerEntityModifier(new ScaleModifier(0.2f, 0.8f, 1.0f));
	}
}
