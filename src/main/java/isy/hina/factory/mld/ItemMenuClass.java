/*
 * Draws a six-slot item menu as an overlay on a host scene and handles its touches. set() attaches
 * the dimmed cover, slot buttons, item images and controls, myTouchEvent routes presses and
 * releases, and det() detaches them again. Slot data lives in PlayerData: items[i] is an index
 * into gd.id or -1 for an empty slot, and useitems[i] marks the slot for use. Choosing a slot
 * shows its description and the use/discard buttons. Toggling use or confirming a discard saves
 * the items at once through SPUtil. The discard confirmation is a second layer, and while phase is
 * SUTE only its yes/no buttons take presses.
 */
package isy.hina.factory.mld;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

public class ItemMenuClass {
	String fn="itemmenu";

	/**
	 * NONE until set() is first called, MAIN while the slot grid is active, SUTE while the discard
	 * confirmation is shown.
	 */
	private enum PHASE{
		NONE,MAIN,SUTE
	}

	//クラス
	private KeyListenScene sc;
	private PlayerData pd;
	private GameData gd;
	private MultiSceneActivity ma;
	private MySoundPool msp;

	//いろいろ
	private PHASE phase;
	/**
	 * Full 480x800 cover at 0.9 alpha that dims the scene behind the menu.
	 */
	private Rectangle black;
	private BTsprite bt_item[];
	private Sprite sp_items[];
	private TemporarySpriteClass tsc[];
	private Text text;
	private BTsprite bt_back;
	private BTanisp bt_itemuse;
	private BTsprite bt_itemsute;
	//itemメニューで消さないT
	private Rectangle bl2;
	private Text text_sute;
	private BTsprite bt_yes;
	private BTsprite bt_no;
	//////////////////////////

	private int chooseNum;

	private Text notice;

	public ItemMenuClass(KeyListenScene sc,MySoundPool msp){
		this.sc = sc;
		this.pd = sc.pd;
		gd = sc.gd;
		ma = sc.getBaseActivity();
		this.msp = msp;

		phase = PHASE.NONE;

		black = new Rectangle(0, 0, 480, 800, ma.getVertexBufferObjectManager());
		black.setColor(0f, 0f, 0f);
		black.setAlpha(0.9f);

		//アイテム背景
		bt_item = new BTsprite[6];
		// Three columns 150 apart from x=30 and two rows 130 apart from y=90; for example i=4
		// gives column 1, row 1, so (180, 220).
		for (int i = 0; i < 6; i++) {
			bt_item[i] = SPC.getbtsp(fn, "sqbt", ma);
			bt_item[i].setPosition((i % 3) * 150 + 30, (i / 3)* 130 + 90);
		}
		//アイテム画像 消えたり出たりする
		tsc = new TemporarySpriteClass[6];
		sp_items = new Sprite[6];

		//アイテムの説明文
		text = this.sc.getTEXT_C(gd.font_22, 120);
		text.setText("");

		//バック
		bt_back = SPC.getCommonbtsp("bt_back", ma);
		bt_back.setPosition(10, 10);

		//アイテムを使うボタン
		bt_itemuse = SPC.getbtanisp(fn, "bt_itemuse", 1, 2, ma);
		// Use and discard buttons are centred at x=120 and x=360, the quarter points of the
		// 480-wide layout.
		bt_itemuse.setPosition(120 - bt_itemuse.getWidth() / 2, 470);

		//アイテムを捨てる
		bt_itemsute = SPC.getbtsp(fn, "bt_itemsute", ma);
		bt_itemsute.setPosition(360 - bt_itemsute.getWidth() / 2, 470);

		chooseNum = -1;


		notice = this.sc.getTEXT_C(gd.font_22,50);
		notice.setText("アイテムはクエスト出発時消費されます\n"
				+"1クエストの間ずっと効果があります");
		notice.setPosition(240 - notice.getWidth() / 2, 560);

		bl2 = new Rectangle(0, 0, 480, 800, ma.getVertexBufferObjectManager());
		bl2.setColor(0f, 0f, 0f);
		bl2.setAlpha(0.9f);

		text_sute = this.sc.getTEXT_C(gd.font_24,100);
		text_sute.setText("アイテムを捨てますか？");
		text_sute.setPosition(240 -text_sute.getWidth()/2,200);
		text_sute.setColor(1f, 1f, 1f);

		bt_yes = SPC.getCommonbtsp("bt_yes", ma);
		bt_yes.setPosition(20, 440);

		bt_no = SPC.getCommonbtsp("bt_no", ma);
		bt_no.setPosition(460-bt_no.getWidth(), 440);

	}

	/**
	 * Empty slots are grey, slots marked for use are bluish, others white; images show only for
	 * filled slots.
	 */
	private void setView(){

		for(int i = 0;i < 6;i++){
			if(pd.items[i] == -1){
				bt_item[i].setColor(0.3f,0.3f,0.3f);
			}else{
				if(pd.useitems[i]){
					bt_item[i].setColor(0.5f,0.5f,1f);
				}else{
					bt_item[i].setColor(1f,1f,1f);
				}
			}

			if(pd.items[i] != -1){
				sp_items[i].setVisible(true);

			}else{
				sp_items[i].setVisible(false);
			}
		}

		// Tile 1 of the use button shows the slot is marked for use, tile 0 that it is not.
		if(chooseNum != -1){
			bt_itemuse.setVisible(true);
			if(pd.useitems[chooseNum]){
				bt_itemuse.setCurrentTileIndex(1);
			}else{
				bt_itemuse.setCurrentTileIndex(0);
			}
			bt_itemsute.setVisible(true);
		}else{
			bt_itemuse.setVisible(false);
			bt_itemsute.setVisible(false);
		}

		// The description shows only when a filled slot is selected.
		if(chooseNum != -1){
			if(pd.items[chooseNum] != -1){
				text.setVisible(true);
			}else{
				text.setVisible(false);
			}
		}else{
			text.setVisible(false);
		}

	}

	/**
	 * Resets the back button and the selection before detaching, so the next set() starts with
	 * nothing chosen.
	 */
	public void det() {
		chooseNum = -1;
		bt_back.scReset();

		sc.detachChild(bt_back);
		for (int i = 0; i < 6; i++) {
			sc.detachChild(bt_item[i]);
			tsc[i].release(sc,sp_items[i]);
		}
		sc.detachChild(text);
		sc.detachChild(black);
		sc.detachChild(bt_itemuse);
		sc.detachChild(bt_itemsute);

		sc.detachChild(notice);
	}

	/**
	 * Returns true only when the back button is released and the menu closes; every other path
	 * returns false.
	 */
	public boolean myTouchEvent(TouchEvent pSceneTouchEvent) {
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		POS pos = new POS(x, y);

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if(phase == PHASE.MAIN){
				for (int i = 0; i < 6; i++) {
					// Empty slots are skipped for presses and releases alike, so they can never be
					// selected.
					if(pd.items[i] != -1){
						bt_item[i].checkTouch(pos, sc);
					}
				}
				bt_back.checkTouch(pos, sc);

				// Use and discard take presses only once a slot is chosen, matching when setView
				// makes them visible.
				if(chooseNum != -1){
					bt_itemuse.checkTouch(pos, sc);
					bt_itemsute.checkTouch(pos, sc);
				}
			}else if(phase == PHASE.SUTE){
				bt_yes.checkTouch(pos, sc);
				bt_no.checkTouch(pos, sc);
			}

		} else if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) || (pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL)) {

			// A release counts only if it matches the button recorded in sc.lastbt. The chosen
			// item's name and info are then shown as "[name]" over the info, centred at x=240,
			// y=350.
			for (int i = 0; i < 6; i++) {
				if(pd.items[i] != -1){
					if(bt_item[i].checkRelease(pos, sc.lastbt)){
						msp.play(1);
						text.setText("["+gd.id[pd.items[i]].name+"]\n"+gd.id[pd.items[i]].info);
						text.setPosition(240-text.getWidth()/2, 350);
						chooseNum = i;
						setView();
					}
				}
			}
			if(bt_back.checkRelease(pos, sc.lastbt)){
				msp.play(2);
				det();
				return true;
			}

			// Flips the chosen slot's use flag, saves all items immediately, then refreshes
			// colours and the button tile.
			if(bt_itemuse.checkRelease(pos, sc.lastbt)){
				msp.play(1);
				if(pd.useitems[chooseNum]){
					pd.useitems[chooseNum] = false;
				}else{
					pd.useitems[chooseNum] = true;
				}
				SPUtil.getInstance(ma).save_items(pd);
				setView();
			}
			if(bt_itemsute.checkRelease(pos, sc.lastbt)){

				// Attaching the confirmation layer after the menu draws it on top; SUTE stops the
				// grid from taking presses underneath.
				phase = PHASE.SUTE;
				msp.play(1);
				sc.attachChild(bl2);
				sc.attachChild(text_sute);
				sc.attachChild(bt_yes);
				sc.attachChild(bt_no);
			}
			// Confirming empties the slot, clears its use flag and the selection, saves, then
			// hides the use/discard buttons and the text through setView.
			if(bt_yes.checkRelease(pos, sc.lastbt)){

				sc.detachChild(bl2);
				sc.detachChild(text_sute);
				sc.detachChild(bt_yes);
				sc.detachChild(bt_no);
				bt_yes.scReset();
				phase = PHASE.MAIN;
				msp.play(2);

				pd.items[chooseNum] = -1;
				pd.useitems[chooseNum] = false;
				chooseNum = -1;
				SPUtil.getInstance(ma).save_items(pd);
				setView();
			}else if(bt_no.checkRelease(pos, sc.lastbt)){
				sc.detachChild(bl2);
				sc.detachChild(text_sute);
				sc.detachChild(bt_yes);
				sc.detachChild(bt_no);
				bt_no.scReset();
				phase = PHASE.MAIN;
				msp.play(2);
			}

		}
		return false;
	}
	/**
	 * Attach order sets draw order: cover, slot buttons, item images over their buttons, text,
	 * back, use/discard, notice.
	 */
	public void set() {
		phase = PHASE.MAIN;
		sc.attachChild(black);
		for (int i = 0; i < 6; i++) {
			sc.attachChild(bt_item[i]);
			if(pd.items[i] != -1){
				if(!pd.useitems[i]){
					bt_item[i].setColor(1f, 1f, 1f);}
				else{
					bt_item[i].setColor(0.5f, 0.5f, 1f);
				}
			}else{
				bt_item[i].setColor(0.3f, 0.3f, 0.3f);
			}
		}

		for(int i = 0;i < 6;i++){
			// A new TemporarySpriteClass is made for each slot on every set(), and det() releases
			// it.
			tsc[i] = new TemporarySpriteClass(ma);
			if(pd.items[i] != -1){
				// The image path is built from the item index; for example item 3 loads
				// "items/item_3_m.png".
				sp_items[i] = tsc[i].getSprite(126,"items/item_" + pd.items[i] + "_m.png");
				sp_items[i].setPosition(bt_item[i]);
				sc.attachChild(sp_items[i]);

				sp_items[i].setVisible(true);
			}else{
				// Empty slots still get a hidden placeholder sprite, so every sp_items entry
				// exists for setView and det.
				sp_items[i] = tsc[i].getSprite(126,"items/item_0_m.png");
				sp_items[i].setPosition(bt_item[i]);
				sc.attachChild(sp_items[i]);

				sp_items[i].setVisible(false);
			}
		}
		text.setText("");

		sc.attachChild(text);
		sc.attachChild(bt_back);

		bt_itemuse.setVisible(false);
		bt_itemsute.setVisible(false);
		sc.attachChild(bt_itemuse);
		sc.attachChild(bt_itemsute);

		sc.attachChild(notice);

		setView();
	}
}
