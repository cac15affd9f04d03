/*
 * Shows a detail panel for one HinaData: set fills prebuilt sprites and texts from gd and attaches
 * them to sc, myTouchEvent turns presses into lock toggling, skill and trait popups and closing,
 * and det detaches everything again. All elements are built once in the constructor and reused, so
 * set and det can alternate on one instance. set must run before touches are passed in, because
 * the handlers read hinaData. canLock gates the lock button's press check and its visibility.
 */
package isy.hina.factory.mld;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class HinaDetailClass{

	/**
	 * NOT and MAIN are the states assigned here: set enters MAIN, det and the constructor leave
	 * NOT, and presses are only checked in MAIN.
	 */
	private enum PHASE {
		NOT,MAIN,SKILLD,TOKUSEID
	}

	/**
	 * Passed as the first argument to every SPC call in this class.
	 */
	private final String fn = "detail";

	private PlayerData pd;
	private GameData gd;
	private KeyListenScene sc;
	private MultiSceneActivity ma;
	private MySoundPool msp;

	private TemporarySpriteClass tsc;

	public boolean canLock;

	private HinaData hinaData;

	private PHASE phase;

	private Sprite sheet;
	private Sprite hina;

	private Text text_name;
	private Text text_type;
	private BTanisp bt_lock;
	private Text text_status;
	private BTsprite bt_tokusei;
	private Text text_tokusei;
	/**
	 * Five skill slots indexed like hinaData.skill; a slot holding -1 is labelled "-" and is not
	 * checked on press.
	 */
	private BTsprite[] bt_skill = new BTsprite[5];
	private Text[] text_skill = new Text[5];

	private Sprite frame_sDetail;
	private Text text_sDetail;
	/**
	 * Slot whose skill popup is showing, or -1 when none; releasing that same slot again hides the
	 * popup.
	 */
	private int ssnum;
	private Sprite frame_tDetail;
	private Text text_tDetail;

	public BTsprite bt_batsu;

	public HinaDetailClass(PlayerData _pd,GameData _gd,KeyListenScene _sc,MySoundPool _msp,boolean canlock){
		pd = _pd;
		gd = _gd;
		sc = _sc;
		ma = sc.getBaseActivity();
		msp = _msp;
		canLock = canlock;

		tsc = new TemporarySpriteClass(ma);

		phase = PHASE.NOT;

		sheet = SPC.getsp(fn,"frame_hinaDetail",ma);
		// Centres the sheet on x = 240, so a 400-wide sheet starts at x = 40.
		sheet.setPosition(240f - sheet.getWidth()/2f,5f);

		text_name = sc.getTEXT_L(gd.font_26,30);
		text_name.setPosition(15f,14f);
		text_type = sc.getTEXT_L(gd.font_24,30);
		text_type.setPosition(15f,46f);
		bt_lock = SPC.getbtanisp(fn,"bt_lock",1,2,ma);
		bt_lock.setPosition(12f,74f);
		text_status = sc.getTEXT_L(gd.font_24,200);
		text_status.setPosition(20f,450f);
		bt_tokusei = SPC.getbtsp(fn,"bt_dtokusei",ma);
		bt_tokusei.setPosition(20f,598f);
		text_tokusei = sc.getTEXT_C(gd.font_22,20);
		for(int i=0;i<5;i++){
			bt_skill[i] = SPC.getbtsp(fn,"bt_dskill",ma);
			// Slots stack 37 apart from y = 450, so slot 4 sits at 598, level with the trait
			// button at x = 20.
			bt_skill[i].setPosition(210f, i*37+450);
			text_skill[i] = sc.getTEXT_C(gd.font_22,20);
		}

		frame_sDetail = SPC.getsp(fn,"frame_sDetail",ma);
		frame_sDetail.setPosition(240f - frame_sDetail.getWidth()/2f,340f);

		text_sDetail = sc.getTEXT_C(gd.font_22,150);
		text_sDetail.setColor(1,1,1);
		ssnum = -1;
		frame_tDetail = SPC.getsp(fn,"frame_tDetail",ma);
		frame_tDetail.setPosition(20f,450f);

		text_tDetail = sc.getTEXT_L(gd.font_22,100);
		text_tDetail.setColor(1,1,1);

		bt_batsu = SPC.getbtsp(fn,"bt_batsu",ma);

		bt_batsu.setPosition(394f, 4f);

	}

	/**
	 * Resets phase and ssnum, releases the portrait to tsc and detaches every element set
	 * attached. It also runs when the close button is released.
	 */
	public void det(){
		hinaData = null;
		phase = PHASE.NOT;

		sc.detachChild(sheet);

		tsc.release(sc,hina);

		sc.detachChild(text_name);

		sc.detachChild(text_type);

		sc.detachChild(bt_lock);
		sc.detachChild(text_status);

		sc.detachChild(bt_tokusei);
		sc.detachChild(text_tokusei);

		//skill
		for(int i=0;i<5;i++){
			sc.detachChild(bt_skill[i]);
			sc.detachChild(text_skill[i]);
		}

		sc.detachChild(frame_sDetail);
		sc.detachChild(text_sDetail);
		sc.detachChild(frame_tDetail);
		sc.detachChild(text_tDetail);

		bt_batsu.scReset();
		sc.detachChild(bt_batsu);


		ssnum = -1;

	}

	/**
	 * Presses only arm buttons while phase is MAIN; releases then act on the button that matches
	 * sc.lastbt. Returns true only when the close button was released, after det has cleared the
	 * panel, and false otherwise.
	 */
	public boolean myTouchEvent(TouchEvent event){

		float x = event.getX();
		float y = event.getY();

		POS pos = new POS(x,y);

		if(event.getAction() == TouchEvent.ACTION_DOWN){
			if(phase == PHASE.MAIN){
				bt_batsu.checkTouch(pos,sc);
				bt_tokusei.checkTouch(pos,sc);
				//skill
				for(int i=0;i<5;i++){
					if(hinaData.skill[i] != -1)bt_skill[i].checkTouch(pos,sc);
				}
				//lock
				if(canLock)bt_lock.checkTouch(pos,sc);

			}
		//up or cancel
		}else if(event.getAction() == TouchEvent.ACTION_UP || event.getAction() == TouchEvent.ACTION_CANCEL){
			// Flips the lock flag and mirrors it in the name colour (yellow when locked) and the
			// button tile (1 locked, 0 unlocked), then calls save_hina with pd and gd.
			if(bt_lock.checkRelease(pos,sc.lastbt)){
				msp.play(1);

				if(hinaData.locked){
					hinaData.locked = false;
					text_name.setColor(1,1,1);
					bt_lock.setCurrentTileIndex(0);
				}else{
					hinaData.locked = true;
					text_name.setColor(1,1,0);
					bt_lock.setCurrentTileIndex(1);
				}

				SPUtil.getInstance(ma).save_hina(pd,gd);

			}

			// Returns at once, so the skill and trait checks below don't read hinaData after det
			// has cleared it.
			if(bt_batsu.checkRelease(pos,sc.lastbt)){
				msp.play(2);
				det();
				return true;
			}

			//skill
			for(int i=0;i<5;i++){
				if(bt_skill[i].checkRelease(pos,sc.lastbt)){
					msp.play(1);
					// Releasing the slot already shown hides the popup; any other slot replaces
					// its text.
					if(ssnum == i){
						//OFF
						frame_sDetail.setVisible(false);
						text_sDetail.setVisible(false);
						ssnum = -1;
					}else{
						//ON
						frame_sDetail.setVisible(true);
						text_sDetail.setVisible(true);
						// The header is the bracketed name plus a letter for each flag that is
						// set, in the order U L P M R S. For example, a skill that is only unique
						// and physical gives "[name] U P", followed by a newline and the info
						// text.
						String str = "["+gd.sd[hinaData.skill[i]].getName()+"]";
						if(gd.sd[hinaData.skill[i]].isUnique())
							str += " U";
						if(gd.sd[hinaData.skill[i]].isLeader())
							str += " L";
						if(gd.sd[hinaData.skill[i]].isPhysical())
							str += " P";
						if(gd.sd[hinaData.skill[i]].isMagic())
							str += " M";
						if(gd.sd[hinaData.skill[i]].isRepeated())
							str += " R";
						if(gd.sd[hinaData.skill[i]].isSelfNone())
							str += " S";
						str += "\n"+gd.sd[hinaData.skill[i]].getInfo();
						text_sDetail.setText(str);
						// Recentred after setText because the width depends on the new text.
						text_sDetail.setPosition(240f - text_sDetail.getWidth()/2f,346f);
						ssnum = i;
						// Stops scanning once one slot has opened its popup.
						break;
					}
				}
			}

			//tokusei
			if(bt_tokusei.checkRelease(pos,sc.lastbt)){
				msp.play(1);
				// With a single trait, the toggle keys on the popup text's visibility instead of a
				// stored index.
				if(!text_tDetail.isVisible()){
					//ON
					frame_tDetail.setVisible(true);
					text_tDetail.setVisible(true);
					text_tDetail.setText(gd.td[hinaData.tokusei].getInfo());
					text_tDetail.setPosition(30f,460f);
				}else{
					frame_tDetail.setVisible(false);
					text_tDetail.setVisible(false);
				}
			}
		}
		return false;
	}

	/**
	 * Loads the portrait hina/hina_<cnum>.png through tsc with size argument 512. It hides both
	 * popups and attaches them after the buttons so they draw on top.
	 */
	public void set(HinaData _hina){
		hinaData = _hina;
		phase = PHASE.MAIN;
		sc.attachChild(sheet);

		hina = tsc.getSprite(512, "hina/hina_"+hinaData.cnum+".png");

		hina.setPosition(240f-hina.getWidth()/2f,90f);
		sc.attachChild(hina);

		// Name followed by ☆ and the level, e.g. "☆3" for lv 3.
		text_name.setText(gd.hbsd[hinaData.cnum].getName() +" ☆"+hinaData.lv);
		sc.attachChild(text_name);
		if(hinaData.locked)text_name.setColor(1,1,0);
		else text_name.setColor(1,1,1);

		String type = gd.getTypeName(hinaData.cnum);

		// getElement true appends the physical suffix, false the magic one.
		if(gd.hbsd[hinaData.cnum].getElement()){
			type += "：物理";
		}else{
			type += "：魔法";
		}
		text_type.setText(type);
		sc.attachChild(text_type);

		sc.attachChild(bt_lock);
		if(hinaData.locked)bt_lock.setCurrentTileIndex(1);
		else bt_lock.setCurrentTileIndex(0);
		// With locking off, the button is still attached but hidden.
		if(!canLock)bt_lock.setVisible(false);

		String str = "HP：" + hinaData.hp + "/" + hinaData.hpmax +
		"\n攻撃力：" + hinaData.atk +
		"\n防御力：" + hinaData.ar +
		"\n精神力：" + hinaData.mr +
		"\n素早さ：" + hinaData.spd +
		"\n基礎CPM：" + hinaData.cpm;
		text_status.setText(str);
		sc.attachChild(text_status);

		sc.attachChild(bt_tokusei);

		text_tokusei.setText(gd.td[hinaData.tokusei].getName());
		// Centres the trait name on its button using the button's absolute position, since the
		// text is attached to sc, not to the button.
		text_tokusei.setPosition(bt_tokusei.getX() + bt_tokusei.getWidth()/2f - text_tokusei.getWidth()/2f, bt_tokusei.getY() + bt_tokusei.getHeight()/2f - text_tokusei.getHeight()/2f);
		sc.attachChild(text_tokusei);

		for(int i=0;i<5;i++){
			sc.attachChild(bt_skill[i]);
			str = hinaData.skill[i] == -1 ? "-" : gd.sd[hinaData.skill[i]].getName();

			text_skill[i].setText(str);

			text_skill[i].setPosition(bt_skill[i].getX() + bt_skill[i].getWidth()/2f - text_skill[i].getWidth()/2f, bt_skill[i].getY() + bt_skill[i].getHeight()/2f - text_skill[i].getHeight()/2f);
			sc.attachChild(text_skill[i]);
		}

		frame_sDetail.setVisible(false);
		sc.attachChild(frame_sDetail);
		text_sDetail.setVisible(false);
		sc.attachChild(text_sDetail);

		frame_tDetail.setVisible(false);
		sc.attachChild(frame_tDetail);
		text_tDetail.setVisible(false);
		sc.attachChild(text_tDetail);

		sc.attachChild(bt_batsu);

	}

}
