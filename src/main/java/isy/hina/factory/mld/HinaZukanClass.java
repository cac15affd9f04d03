/*
 * Shows a catalogue panel for a character number: set takes the entry from gd.hbsd and attaches a
 * sheet, portrait, name, type, base stats, info text and skill buttons; myTouchEvent opens or
 * closes a skill popup and handles the close button; det detaches it all. Unlike HinaDetailClass,
 * each skill label is a child of its button, so it moves and detaches with the button. Number 191
 * uses its own layout: five fixed skills, name and type higher up, and buttons from y = 374, while
 * other numbers show two skills. set must precede touch handling because the handlers read hbd.
 */
package isy.hina.factory.mld;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class HinaZukanClass{

	private enum PHASE {
		NOT,MAIN,SKILLD
	}

	private final String fn = "detail";

	private PlayerData pd;
	private GameData gd;
	private KeyListenScene sc;
	private MultiSceneActivity ma;
	public MySoundPool msp;

	private TemporarySpriteClass tsc;

	/**
	 * Entry chosen in set from gd.hbsd; null after det.
	 */
	private HinaBaseData hbd;

	private PHASE phase;

	private Sprite sheet;
	private Sprite hina;

	private Text text_name;
	private Text text_type;
	private Text text_status;
	private BTsprite[] bt_skill = new BTsprite[5];
	private Text[] text_skill = new Text[5];

	private Sprite frame_sDetail;
	private Text text_sDetail;
	private int ssnum;
	private Sprite frame_tDetail;
	private Text text_tDetail;

	public BTsprite bt_batsu;

	/**
	 * Shows the entry's info text below the stats, at y = 560.
	 */
	public Text text_info;

	public HinaZukanClass(PlayerData _pd,GameData _gd,KeyListenScene _sc,MySoundPool _msp){
		pd = _pd;
		gd = _gd;
		sc = _sc;
		ma = sc.getBaseActivity();
		msp = _msp;

		tsc = new TemporarySpriteClass(ma);

		phase = PHASE.NOT;

		sheet = SPC.getsp(fn,"frame_hinaDetail",ma);
		sheet.setPosition(240f - sheet.getWidth()/2f,5f);

		text_name = sc.getTEXT_L(gd.font_26,20);
		// Positions are set in set, right-aligned, because they depend on text width and on the
		// number shown.
		text_type = sc.getTEXT_L(gd.font_22,20);

		text_status = sc.getTEXT_L(gd.font_22,200);
		text_status.setPosition(20f,420f);

		for(int i=0;i<bt_skill.length;i++){
			bt_skill[i] = SPC.getbtsp(fn,"bt_dskill",ma);
			bt_skill[i].setPosition(210f, i*37+484);
			text_skill[i] = sc.getTEXT_C(gd.font_22,20);
			// As a child, the label is placed with button-relative coordinates and leaves the
			// scene when det detaches the button.
			bt_skill[i].attachChild(text_skill[i]);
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

		text_info = sc.getTEXT_L(gd.font_22,160);
		text_info.setPosition(20f,560f);

	}

	/**
	 * Releases the portrait to tsc and detaches everything set attached, with the skill labels
	 * going along with their buttons. Phase returns to NOT, so presses are ignored until the next
	 * set.
	 */
	public void det(){
		hbd = null;
		phase = PHASE.NOT;

		sc.detachChild(sheet);

		tsc.release(sc,hina);

		sc.detachChild(text_name);

		sc.detachChild(text_type);
		sc.detachChild(text_status);

		//skill
		for(int i=0;i<bt_skill.length;i++){
			sc.detachChild(bt_skill[i]);
		}

		sc.detachChild(frame_sDetail);
		sc.detachChild(text_sDetail);
		sc.detachChild(frame_tDetail);
		sc.detachChild(text_tDetail);

		bt_batsu.scReset();
		sc.detachChild(bt_batsu);

		sc.detachChild(text_info);

		ssnum = -1;

	}

	/**
	 * Same press and release pattern as HinaDetailClass but with no lock or trait button. Returns
	 * true only when the close button was released, after det.
	 */
	public boolean myTouchEvent(TouchEvent event){

		float x = event.getX();
		float y = event.getY();

		POS pos = new POS(x,y);

		if(event.getAction() == TouchEvent.ACTION_DOWN){
			if(phase == PHASE.MAIN){

				bt_batsu.checkTouch(pos,sc);

				for(int i=0;i<bt_skill.length;i++){
					// For 191 all five slots can be pressed; otherwise slots 0 and 1 can be
					// pressed only if not -1, and slots 2 to 4 are hidden, which checkTouch
					// ignores.
					if(hbd.cnum == 191 || i >= 2)bt_skill[i].checkTouch(pos,sc);
					else if(hbd.getSkill(i) != -1)bt_skill[i].checkTouch(pos,sc);
				}
			}
		//up or cancel
		}else if(event.getAction() == TouchEvent.ACTION_UP || event.getAction() == TouchEvent.ACTION_CANCEL){

			// Returning here keeps the skill loop from reading hbd, which det has just set to
			// null.
			if(bt_batsu.checkRelease(pos,sc.lastbt)){
				msp.play(2);
				det();
				return true;
			}

			//skill
			for(int i=0;i<bt_skill.length;i++){
				if(bt_skill[i].checkRelease(pos,sc.lastbt)){
					msp.play(1);
					if(ssnum == i){
						//OFF
						frame_sDetail.setVisible(false);
						text_sDetail.setVisible(false);
						ssnum = -1;
					}else{
						//ON
						frame_sDetail.setVisible(true);
						text_sDetail.setVisible(true);
						// For 191, slot i shows skill i+348, so slots 0 to 4 read 348 to 352;
						// other numbers read hbd.getSkill(i).
						if(hbd.cnum == 191){
							String str = "["+gd.sd[i+348].getName()+"]";

							if(gd.sd[i+348].isUnique())
								str += " U";
							if(gd.sd[i+348].isLeader())
								str += " L";
							if(gd.sd[i+348].isPhysical())
								str += " P";
							if(gd.sd[i+348].isMagic())
								str += " M";
							if(gd.sd[i+348].isRepeated())
								str += " R";
							if(gd.sd[i+348].isSelfNone())
								str += " S";
							str += "\n"+gd.sd[i+348].getInfo();
							text_sDetail.setText(str);
							// Recentred after setText because the width follows the new text.
							text_sDetail.setPosition(240f - text_sDetail.getWidth()/2f,346f);
						}else{
							String str = "["+gd.sd[hbd.getSkill(i)].getName()+"]";

							if(gd.sd[hbd.getSkill(i)].isUnique())
								str += " U";
							if(gd.sd[hbd.getSkill(i)].isLeader())
								str += " L";
							if(gd.sd[hbd.getSkill(i)].isPhysical())
								str += " P";
							if(gd.sd[hbd.getSkill(i)].isMagic())
								str += " M";
							if(gd.sd[hbd.getSkill(i)].isRepeated())
								str += " R";
							if(gd.sd[hbd.getSkill(i)].isSelfNone())
								str += " S";
							str += "\n"+gd.sd[hbd.getSkill(i)].getInfo();
							text_sDetail.setText(str);
							text_sDetail.setPosition(240f - text_sDetail.getWidth()/2f,346f);
						}

						ssnum = i;
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Every call resets each button's visibility and position, because a previous 191 display
	 * moved all five and a previous ordinary display hid slots 2 to 4.
	 */
	public void set(int _cnum){
		hbd = gd.hbsd[_cnum];
		phase = PHASE.MAIN;
		sc.attachChild(sheet);

		hina = tsc.getSprite(512, "hina/hina_"+hbd.cnum+".png");

		hina.setPosition(240f-hina.getWidth()/2f,10f);
		sc.attachChild(hina);

		text_name.setText(gd.hbsd[hbd.cnum].getName());
		// Right-aligns the name at x = 466, so a 120-wide name starts at x = 346.
		text_name.setPosition(466f - text_name.getWidth(),420f);
		sc.attachChild(text_name);

		String type = gd.getTypeName(hbd.cnum);

		if(gd.hbsd[hbd.cnum].getElement()){
			type += "：物理";
		}else{
			type += "：魔法";
		}
		text_type.setText(type);
		text_type.setPosition(460f - text_type.getWidth(),450f);
		sc.attachChild(text_type);

		String str =
		"HP：" + hbd.getBase(0) +
		"\n攻撃力：" + hbd.getBase(1) +
		"\n防御力：" + hbd.getBase(2) +
		"\n精神力：" + hbd.getBase(3) +
		"\n素早さ：" + hbd.getBase(4) +
		"\n基礎CPM：" + hbd.getBaseCpm();
		text_status.setText(str);
		sc.attachChild(text_status);

		for(int i=0;i<bt_skill.length;i++){
			sc.attachChild(bt_skill[i]);
		}

		//number 191 shows five fixed skills starting at skill 348
		if(hbd.cnum == 191){
			text_name.setPosition(466f - text_name.getWidth(),310f);
			text_type.setPosition(460f - text_type.getWidth(),340f);

			for(int i=0;i<bt_skill.length;i++){
				text_skill[i].setText(gd.sd[i+348].getName());
				// Coordinates are relative to the button because the label is its child.
				text_skill[i].setPosition(bt_skill[i].getWidth()/2f - text_skill[i].getWidth()/2f, bt_skill[i].getHeight()/2f - text_skill[i].getHeight()/2f);

				bt_skill[i].setVisible(true);
				// Slots step 37 from y = 374, ending at 522 for slot 4.
				bt_skill[i].setPosition(210f, i*37+374);

			}
		}else{
			for(int i=0;i<bt_skill.length;i++){

				if(i < 2){
					text_skill[i].setText(hbd.getSkill(i) == -1 ? "-" : gd.sd[hbd.getSkill(i)].getName());
					text_skill[i].setPosition(bt_skill[i].getWidth()/2f - text_skill[i].getWidth()/2f, bt_skill[i].getHeight()/2f - text_skill[i].getHeight()/2f);
					bt_skill[i].setVisible(true);
					// Slots 0 and 1 go back to y = 484 and 521, where the constructor placed them.
					bt_skill[i].setPosition(210f, i*37+484);
				}else{
					// Slots 2 to 4 are hidden, so checkTouch never arms them and no release
					// reads hbd.getSkill for them.
					bt_skill[i].setVisible(false);

					// Hidden slots still get "-", so no earlier 191 skill name is left in their
					// labels.
					text_skill[i].setText("-");
				}
			}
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

		// Indexed by _cnum, the same entry that hbd holds.
		text_info.setText(gd.hbsd[_cnum].getInfo());
		sc.attachChild(text_info);
	}

}
