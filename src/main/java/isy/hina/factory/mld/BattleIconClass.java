/*
 * Builds and drives one combatant's icon in a battle scene. The constructor attaches a portrait, a
 * side-specific frame, an HP bar with a black border, a status tile and overlay sprites to the
 * scene, and the set* methods sync each of these from the shared HinaBattleData. Frame and
 * portrait are kept in ie and animated together. Most move methods and vibrate first reset both to
 * the home point dpx,dpy. Attack animations call BattleScene.callDmg once, so damage lands partway
 * through the motion.
 */
package isy.hina.factory.mld;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class BattleIconClass {
	private String fn;
	private Sprite frame,icon,actcir,sp_veil,sp_hnfield,sp_denji,sp_dorei,back;
	private Rectangle hpbar,hpbar_fr;
	private AnimatedSprite badsticon;
	private POS pos;
	private HinaBattleData hbtd;
	private IEntity[] ie;
	private int vibnum;	private final int fixvibnum = 10;
	/**
	 * Number of ie entities whose first attack stage has finished; allclear zeroes it.
	 */
	private int iecount;
	/**
	 * Home position, also read by an attacker's move_attack as its destination.
	 */
	public int dpx,dpy;
	public boolean onAnime;

	public BattleIconClass(MultiSceneActivity mas,KeyListenScene kls,HinaBattleData h,POS ppos) {
		fn = "battleicon";
		ie = new IEntity[2];
		hbtd = h;
		// With cnum -1 no sprites are created or attached.
		if (hbtd.getCnum()==-1) {
			return;
		}
		vibnum = fixvibnum;
		iecount = 0;
		pos = ppos;
		dpx = (int) pos.x;
		dpy = (int) pos.y;
		actcir = SPC.getsp(fn,"actcir",mas);
		// Centres the rotating circle on the point 60 px right of and below the icon origin.
		actcir.setPosition(dpx+60-actcir.getWidth()/2f, dpy+60-actcir.getHeight()/2f);
		actcir.setVisible(false);
		// Attach order sets draw order: the circle goes behind the portrait, and the bar border
		// goes before the bar so the fill is drawn on top.
		kls.attachChild(actcir);
		//hina
		icon = SPC.getsp("hinaicon","hinaicon_"+hbtd.getCnum(), mas);
		icon.setPosition(pos.x, pos.y);
		kls.attachChild(icon);
		if (hbtd.isHero()) {
			if (hbtd.isLeader()) {
				frame = SPC.getsp(fn,"frame_hero_leader", mas);
			} else {
				frame = SPC.getsp(fn,"frame_hero", mas);
			}
			hpbar = new Rectangle(0, 0, 120, 16, mas.getVertexBufferObjectManager());
			hpbar.setPosition(pos.x, pos.y+126);
			hpbar_fr = new Rectangle(0, 0, 122, 18, mas.getVertexBufferObjectManager());
			hpbar_fr.setPosition(pos.x-1,pos.y+125);
			hpbar_fr.setColor(0,0,0);
		} else {
			if (hbtd.isLeader()) {
				frame = SPC.getsp(fn,"frame_enemy_leader", mas);
			} else {
				frame = SPC.getsp(fn,"frame_enemy", mas);
			}
			// Enemy bars get a negative width anchored at x=480, so they grow leftward from there.
			hpbar = new Rectangle(0, 0, -120, 16, mas.getVertexBufferObjectManager());
			hpbar.setPosition(480, pos.y+126);
			hpbar_fr = new Rectangle(0, 0, -122, 18, mas.getVertexBufferObjectManager());
			hpbar_fr.setPosition(481,pos.y+125);
			hpbar_fr.setColor(0,0,0);
		}
		frame.setPosition(pos.x, pos.y);
		kls.attachChild(frame);
		badsticon = SPC.getanisp(fn,"badstatus",4,3, mas);
		badsticon.setPosition(icon.getX()+70, icon.getY()-30);
		badsticon.setVisible(false);
		kls.attachChild(badsticon);
		kls.attachChild(hpbar_fr);
		hpbar.setColor(0,1f,0);
		kls.attachChild(hpbar);
		// Runs after hpbar and icon exist, because setHP writes to both.
		setHP();
		sp_veil = SPC.getsp(fn,"veil", mas);
		sp_veil.setPosition(icon.getX()+icon.getWidth()/2f-sp_veil.getWidth()/2f, icon.getY()+icon.getHeight()/2f-sp_veil.getHeight()/2f);
		sp_veil.setVisible(false);
		kls.attachChild(sp_veil);
		sp_hnfield = SPC.getsp(fn,"hnfield", mas);
		sp_hnfield.setPosition(icon.getX()+icon.getWidth()/2f-sp_hnfield.getWidth()/2f, icon.getY()+icon.getHeight()/2f-sp_hnfield.getHeight()/2f);
		sp_hnfield.setVisible(false);
		kls.attachChild(sp_hnfield);
		sp_denji = SPC.getsp(fn,"denji", mas);
		sp_denji.setPosition(icon.getX()+icon.getWidth()/2f-sp_denji.getWidth()/2f, icon.getY()+icon.getHeight()/2f-sp_denji.getHeight()/2f);
		sp_denji.setVisible(false);
		kls.attachChild(sp_denji);
		sp_dorei = SPC.getsp(fn,"dorei", mas);
		sp_dorei.setPosition(icon.getX(), icon.getY()+100);
		sp_dorei.setVisible(false);
		kls.attachChild(sp_dorei);
		ie[0] = frame;
		ie[1] = icon;
		onAnime = false;
	}
	/**
	 * Stops both entities' motion, puts them back at dpx,dpy at scale 1, and resets iecount so the
	 * next attack can fire callDmg again.
	 */
	public void allclear() {
		for (int i=0;i<ie.length;i++) {
			ie[i].clearEntityModifiers();
			ie[i].setPosition(dpx,dpy);
			ie[i].setScale(1);
		}
		iecount = 0;
	}
	public void detActcir() {
		actcir.setVisible(false);
		actcir.clearEntityModifiers();
	}
	public void move_ByHealed() {
		// A bob is started only when the frame is idle, so repeated heals do not stack offsets.
		if (!(ie[0].getEntityModifierCount()==0)) {
			return;
		} else {
			for (int i=0;i<ie.length;i++) {
				ie[i].clearEntityModifiers();
				ie[i].registerEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.15f, 0, -10), new MoveByModifier(0.15f, 0, 10)));
			}
		}
	}
	public void move_Heal() {
		allclear();
		for (int i=0;i<ie.length;i++) {
			ie[i].registerEntityModifier(new SequenceEntityModifier(
					new ScaleModifier(0.1f,1,1.2f,new IEntityModifier.IEntityModifierListener() {
				public void onModifierFinished(IModifier<IEntity> pMod,IEntity pit) {}
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
			}), new ScaleModifier(0.1f,1.2f,1f)));
		}
	}
	/**
	 * Dashes to the target's home in 0.1 s and returns in 0.3 s. Both ie entities finish the first
	 * stage, and iecount lets only the first one call callDmg.
	 */
	public void move_attack(BattleIconClass bic,BattleScene bs) {
		allclear();
		for (int i=0;i<ie.length;i++) {
			ie[i].registerEntityModifier(new SequenceEntityModifier(
					new MoveModifier(0.1f,dpx,bic.dpx,dpy,bic.dpy,new IEntityModifier.IEntityModifierListener() {
				public void onModifierFinished(IModifier<IEntity> pMod,IEntity pit) {
					if (iecount == 0) {
						bs.callDmg();
					}
					iecount++;
				}
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
			}), new MoveModifier(0.3f,bic.dpx,dpx,bic.dpy,dpy)));
		}
	}
	/**
	 * No movement; after 0.2 s the first finishing entity triggers callDmg.
	 */
	public void move_attackAll(BattleScene bs) {
		allclear();
		for (int i=0;i<ie.length;i++) {
			ie[i].registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.2f,new IEntityModifier.IEntityModifierListener() {
				public void onModifierFinished(IModifier<IEntity> pMod,IEntity pit) {
					if (iecount == 0) {
						bs.callDmg();
					}
					iecount++;
				}
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
			})));
		}
	}
	public void move_magic(BattleScene bs) {
		allclear();
		// The delay is registered on the scene, not the icon, so it runs even with the icon's
		// modifiers cleared.
		bs.registerEntityModifier(new DelayModifier(0.20f, new IEntityModifier.IEntityModifierListener() {
			public void onModifierFinished(IModifier<IEntity> pMod, IEntity pit) {
				bs.callDmg();
			}
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
		}));
	}
	public void setActcir() {
		actcir.setVisible(true);
		if (hbtd.isHero()) {
			actcir.registerEntityModifier(new LoopEntityModifier(new RotationModifier(4f,0,360)));
		} else {
			// Enemy circles spin over the same 360 degrees, starting half a turn offset.
			actcir.registerEntityModifier(new LoopEntityModifier(new RotationModifier(4f,180,540)));
		}
	}
	public void setBadst() {
		if (hbtd.badStatus == BADST.NONE) {
			badsticon.setVisible(false);
		} else {
			badsticon.setVisible(true);
			// KURAYAMI, ordinal 1, shows tile 0 and KOUKIN, ordinal 12, shows tile 11, which fits
			// the 4x3 sheet.
			badsticon.setCurrentTileIndex(hbtd.badStatus.ordinal()-1);
		}
	}
	public void setDenji() {
		if (hbtd.denji > 0) {
			sp_denji.setVisible(true);
			// Opacity scales with denji over 5, so denji 3 gives 0.6.
			sp_denji.setAlpha(hbtd.denji/5f);
		} else {
			sp_denji.setVisible(false);
		}
	}
	public void setDorei() {
		sp_dorei.setVisible(true);
	}
	public void setHNfield() {
		if (hbtd.hnfield > 0) {
			sp_hnfield.setVisible(true);
			// Full opacity at a third of max HP: HPMAX 300 and hnfield 50 give 50/100 = 0.5.
			sp_hnfield.setAlpha((float)hbtd.hnfield/(hbtd.getHPMAX()/3));
		} else {
			sp_hnfield.setVisible(false);
		}
	}
	public void setHP() {
		if (hbtd.isHero()) {
			// Bar length follows the HP ratio, e.g. ratio 0.5 gives 60 px, drawn leftward for
			// enemies.
			hpbar.setWidth(120*hbtd.checkHPratio());
		} else {
			hpbar.setWidth(-120*hbtd.checkHPratio());
		}
		if (hbtd.checkHPratio() > .5f) {
			// Colour runs from green at ratio 1, through yellow (1,1,0) at 0.5, to red at 0; ratio
			// 0.75 gives (0.5,1,0).
			hpbar.setColor(1-(hbtd.checkHPratio()-0.5f)*2,1,0);
		} else {
			hpbar.setColor(1,hbtd.checkHPratio()*2,0);
		}
		if (hbtd.checkHPratio() <= 0) {
			// The portrait is greyed once HP ratio is zero or below.
			icon.setColor(0.2f,0.2f,0.2f);
		} else {
			icon.setColor(1, 1, 1);
		}
	}
	public void setVeil() {
		if (hbtd.onVeil) {
			sp_veil.setVisible(true);
			sp_veil.registerEntityModifier(new LoopEntityModifier(new RotationModifier(4f,0,360)));
		} else {
			sp_veil.setVisible(false);
			sp_veil.clearEntityModifiers();
		}
	}
	public void testMove() {
		for (int i=0;i<ie.length;i++) {
			ie[i].clearEntityModifiers();
			// Scales up to 1.5 without allclear, so the icon stays enlarged until another reset.
			ie[i].registerEntityModifier(new ScaleModifier(.3f, 1.0f, 1.5f,new IEntityModifier.IEntityModifierListener() {
				public void onModifierFinished(IModifier<IEntity> pMod, IEntity pit) {}
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
			}));
		}
	}
	public void vibrate() {
		allclear();
		for (int i=0;i<ie.length;i++) {
			// Each triple of offsets sums to zero and the amplitude shrinks from 10 to 2, so after
			// 14 steps of 0.02 s (0.28 s) the icon ends where it started.
			ie[i].registerEntityModifier(new SequenceEntityModifier(
					new MoveByModifier(0.02f,-10,0), new MoveByModifier(0.02f,20,0), new MoveByModifier(0.02f,-10,0),
					new MoveByModifier(0.02f,-8,0), new MoveByModifier(0.02f,16,0), new MoveByModifier(0.02f,-8,0),
					new MoveByModifier(0.02f,-6,0), new MoveByModifier(0.02f,12,0), new MoveByModifier(0.02f,-6,0),
					new MoveByModifier(0.02f,-4,0), new MoveByModifier(0.02f,8,0), new MoveByModifier(0.02f,-4,0),
					new MoveByModifier(0.02f,-2,0), new MoveByModifier(0.02f,2,0,new IEntityModifier.IEntityModifierListener() {
						public void onModifierFinished(IModifier<IEntity> pMod,IEntity pit) {
						}
						public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {}
					})
					));
		}
	}
}
