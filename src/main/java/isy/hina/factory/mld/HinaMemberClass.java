/*
 * Shows the player's stored hina records (pd.hd, 50 slots) as a paged list, five rows per page
 * over ten pages, and lets the player pick one for a team link, a fusion slot or gd.sopeLink, or
 * heal or destroy it. The int field tnum, set by set or set_sope, decides which per-row action
 * button appears, and one of the three touch handlers is driven per mode. A PHASE value gates
 * which buttons are armed on touch-down and switches between the list, the detail view
 * (HinaDetailClass), a yes/no dialog and a sort overlay. hinamem is a display-order permutation of
 * record indices: the sort methods rearrange it and setPage renders a five-entry window of it.
 * set/set_sope attach the entities and det detaches them.
 */
package isy.hina.factory.mld;

import java.text.Collator;
import java.text.NumberFormat;
import java.util.Locale;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

import android.view.MotionEvent;

/**
 * One instance is built once with all sprites preloaded and is reused for every mode; only
 * attachment to the scene and the phase change between uses.
 */
public class HinaMemberClass {

	private HinaData hd;
	/**
	 * Mode selector. Values >= 0 index pd.TeamLink, -1 selects the heal/destroy branches of
	 * myTouchEvent, -100 and -101 make set show the team-out button, set_sope stores -500, and det
	 * puts it back to 0.
	 */
	private int tnum;
	/**
	 * Group key passed to the SPC loaders for this screen's own assets.
	 */
	private final String fn = "hmc";
	// メンバー枠
	private BTanisp bt_member[] = new BTanisp[5];
	// 名前文字
	private Text text_name[] = new Text[5];
	// HPバー
	private Rectangle rect_g[] = new Rectangle[5];
	/**
	 * Red bar drawn with negative width from the green bar's right end, so it grows leftward and
	 * covers the missing share of HP.
	 */
	private Rectangle rect_r[] = new Rectangle[5];
	// 詳細ボタン
	private BTsprite bt_detail[] = new BTsprite[5];
	/**
	 * Per-row action button: setPage shows tile 0 in team-link mode, tile 1 for heal, and tile 2
	 * for the other selection modes.
	 */
	private BTanisp bt_inrech[] = new BTanisp[5];
	// 消滅ボタン
	private BTsprite bt_dest[] = new BTsprite[5];
	// テームリンクアイコン
	private AnimatedSprite tlicon[] = new AnimatedSprite[5];
	// ソートボタン
	private BTsprite bt_sorts[] = new BTsprite[12];

	// 数字フォーマット
	private NumberFormat nfNum = NumberFormat.getNumberInstance();
	// 比較
	private Collator collator = Collator.getInstance(Locale.JAPANESE);
	private MenuUIclass mui;
	private MySoundPool msp;

	/**
	 * Current screen state. Touch-down only arms the buttons that belong to this phase, so a
	 * release can fire only what was armed in that phase.
	 */
	private PHASE phase;

	private PlayerData pd;
	private GameData gd;
	private KeyListenScene sc;
	private MultiSceneActivity ma;
	/**
	 * Receives every touch before this class handles it; when it returns true while the phase is
	 * DETAIL, the list comes back.
	 */
	private HinaDetailClass myHdc;

	// 表示ひな配列
	private int hinamem[] = new int[50];
	/**
	 * hinamem[page*5 + i] gives the pd.hd index shown in row i; page stays within 0..9 because the
	 * cursor handlers wrap it, which keeps that index inside the 50-entry array.
	 */
	private int page;
	//左カーソル
	private BTsprite cur_l;
	//右カーソル
	private BTsprite cur_r;
	//文字で表示するページ数
	private Text text_page;
	//バックボタン
	private BTsprite bt_back;
	//チームアウトボタン
	private BTsprite bt_teamout;

	//選択ひな
	private int shnum;
	/**
	 * Counts "yes" presses in the destroy dialog; the record is removed only on the third one.
	 */
	private int yescount;

	// 黒背景
	private Rectangle black;
	// 通知文章
	private Text text_notice;
	// はいボタン
	private BTsprite bt_yes;
	// いいえボタン
	private BTsprite bt_no;
	//ソートボタン
	private BTsprite bt_sort;
	//ソート種別
	private TiledTextureRegion ttr_sorts;
	private BTsprite bt_sortback;
	//昇順／降順ボタン
	private BTanisp bt_shoukou;

	/**
	 * Builds every sprite up front; nothing is attached until set or set_sope. The closing
	 * sort_manager call needs text_page and the row entities to exist because it ends in setPage,
	 * so it must stay last.
	 */
	public HinaMemberClass(PlayerData pd, GameData gd, KeyListenScene sc, MenuUIclass mui, MySoundPool msp) {
		super();
		this.mui = mui;
		this.pd = pd;
		this.gd = gd;
		this.sc = sc;
		this.ma = this.sc.getBaseActivity();

		myHdc = new HinaDetailClass(this.pd, this.gd, this.sc, msp, true);
		this.msp = msp;

		// Idle until set or set_sope switches to MAIN.
		phase = PHASE.NOT;

		// 表示順の初期化
		for (int i = 0; i < 50; i++) {
			// Identity order, so before any sort row n of the list shows record n.
			hinamem[i] = i;
		}

		page = 0;

		for (int i = 0; i < 5; i++) {
			// Frames are centred on the 480-wide screen and stacked 74 apart from y=260; row 2,
			// for example, sits at y=408.
			bt_member[i] = SPC.getbtanisp(fn, "frame_member", 1, 3, ma);
			bt_member[i].setPosition(240f - bt_member[i].getWidth() / 2f, 260 + i * 74);

			text_name[i] = sc.getTEXT_L(gd.font_24, 40);
			text_name[i].setPosition(bt_member[i].getX() + 6, bt_member[i].getY() + 6);

			// Green base bar, 100 wide, standing for full HP.
			rect_g[i] = new Rectangle(bt_member[i].getX() + 10, bt_member[i].getY() + 45, 100, 15,
					ma.getVertexBufferObjectManager());
			rect_g[i].setColor(0, 1, 0);
			// Starts at x+110 with width -100, so it spans x+10..x+110 until setPage sets the real
			// width.
			rect_r[i] = new Rectangle(bt_member[i].getX() + 110, bt_member[i].getY() + 45, -100, 15,
					ma.getVertexBufferObjectManager());
			rect_r[i].setColor(1, 0, 0);

			bt_detail[i] = SPC.getbtsp("member", "bt_detail", ma);
			bt_detail[i].setPosition(bt_member[i].getX() + 120, bt_member[i].getY() + 35);

			bt_inrech[i] = SPC.getbtanisp(fn, "bt_inrech", 1, 3, ma);
			bt_inrech[i].setPosition(bt_member[i].getX() + 225, bt_member[i].getY() + 35);

			bt_dest[i] = SPC.getbtsp(fn, "bt_dest", ma);
			bt_dest[i].setPosition(bt_member[i].getX() + 330, bt_member[i].getY() + 35);

			// 2x2 tiled icon; setPage picks its tile from pd.checkInTeamLink and shows it only
			// when the record is linked.
			tlicon[i] = SPC.getanisp(fn, "teamlinkIcon", 2, 2, ma);
			tlicon[i].setX(0);
			tlicon[i].setY(bt_member[i].getY());
			tlicon[i].setVisible(false);
		}
		cur_l = SPC.getCommonbtsp("cur_lm", ma);
		cur_l.setPosition(100, 208);
		cur_r = SPC.getCommonbtsp("cur_rm", ma);
		// Mirrors the left cursor: the right edge is as far from 480 as the left cursor is from 0.
		cur_r.setPosition(480 - cur_l.getX() - cur_r.getWidth(), 208);

		text_page = sc.getTEXT_C(gd.font_26, 10);

		bt_back = SPC.getCommonbtsp("bt_back", ma);
		bt_back.setPosition(5, 150);

		bt_teamout = SPC.getbtsp(fn, "bt_teamout", ma);
		bt_teamout.setPosition(165, 150);

		//選択ひな
		shnum = 0;
		yescount = 0;
		// 黒背景
		black = new Rectangle(0, 0, 480, 800, ma.getVertexBufferObjectManager());
		black.setColor(0, 0, 0);
		black.setAlpha(0.9f);
		//通知文章
		text_notice = sc.getTEXT_C(gd.font_24, 300);
		text_notice.setColor(1, 1, 1);
		// はいボタン
	 	bt_yes = SPC.getCommonbtsp("bt_yes", ma);
		bt_yes.setPosition(20, 540);

		// いいえボタン
		bt_no = SPC.getCommonbtsp("bt_no", ma);
		// Placed 20 px from the right edge, mirroring bt_yes at x=20.
		bt_no.setPosition(480 - 20 - bt_no.getWidth(), 540);

		//ソートボタン
		bt_sort = SPC.getbtsp(fn, "bt_sort", ma);
		bt_sort.setPosition(480-10-bt_sort.getWidth(), 150);

		// The animated sprite exists only to obtain a 3x4 tiled region; each of its 12 tiles
		// becomes one sort button, and button i maps to case i of sort_manager.
		ttr_sorts = (TiledTextureRegion) SPC.getanisp(fn, "bt_sorts", 3, 4, ma).getTiledTextureRegion();
		for(int i = 0; i < 12; i++){
			bt_sorts[i] = SPC.getbtsp((TextureRegion) ttr_sorts.getTextureRegion(i), ma);
			// Three columns 157 apart and rows 80 apart; button 7, for example, lands at x=164,
			// y=400.
			bt_sorts[i].setPosition(7 + i%3*157, 240 + i/3*80);
		}
		//戻るボタン
		bt_sortback= SPC.getbtsp("hmc", "bt_sortback", ma);
		bt_sortback.setPosition(480-10-bt_sortback.getWidth(), 150);
		//昇順・降順
		bt_shoukou = SPC.getbtanisp("hmc", "bt_shoukou", 1, 2, ma);
		bt_shoukou.setPosition(210, 150);
		// Tile 0 marks pd.sortUp true and tile 1 false, the same mapping the toggle handlers use.
		if(pd.sortUp)	bt_shoukou.setCurrentTileIndex(0);
		else	bt_shoukou.setCurrentTileIndex(1);
		//初期化
		sort_manager(pd.sortNum);
	}

	/**
	 * Returns true while the detail view or the sort overlay is open.
	 */
	public boolean cantMove() {
		if (phase == PHASE.DETAIL || phase == PHASE.SORTS)	return true;
		return false;
	}

	/**
	 * Undoes set/set_sope. It calls scReset before detaching the buttons that might still hold a
	 * pressed state, and leaves tnum at 0 and phase at NOT.
	 */
	public void det() {

		tnum = 0;
		phase = PHASE.NOT;

		for (int i = 0; i < 5; i++) {
			sc.detachChild(bt_member[i]);
			sc.detachChild(rect_g[i]);
			sc.detachChild(rect_r[i]);
			sc.detachChild(text_name[i]);
			sc.detachChild(bt_detail[i]);
			bt_inrech[i].scReset();
			sc.detachChild(bt_inrech[i]);
			bt_dest[i].scReset();
			sc.detachChild(bt_dest[i]);
			sc.detachChild(tlicon[i]);
		}
		sc.detachChild(cur_l);
		sc.detachChild(cur_r);
		sc.detachChild(text_page);
		bt_back.scReset();
		sc.detachChild(bt_back);
		bt_teamout.scReset();
		sc.detachChild(bt_teamout);
		sc.detachChild(bt_sort);
	}

	/**
	 * Handles team-link mode (tnum >= 0) and heal/destroy mode (tnum == -1). Touch-down arms
	 * buttons with checkTouch according to the phase, and release or cancel runs the action of the
	 * button that checkRelease matches against sc.lastbt. Returns true only when the screen has
	 * detached itself, and false otherwise.
	 */
	public boolean myTouchEvent(TouchEvent pSceneTouchEvent) {

		float ptx = pSceneTouchEvent.getX();
		float pty = pSceneTouchEvent.getY();
		POS pos = new POS(ptx, pty);

		// The detail view gets the event first; if it closes, the rows are redrawn with setPage.
		if (myHdc.myTouchEvent(pSceneTouchEvent) && phase == PHASE.DETAIL) {
			phase = PHASE.MAIN;
			setPage();
		}

		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {

			if (phase == PHASE.MAIN) {

				for (int i = 0; i < 5; i++) {
					// Empty records (cnum == -1) arm no row buttons, matching the hidden buttons
					// in setPage.
					int thisNum = hinamem[page * 5 + i];
					if (pd.hd[thisNum].cnum != -1) {
						bt_detail[i].checkTouch(pos, sc);
						// In link mode the action button is always armed. In heal mode it is armed
						// only when HP is not full, which matches the dimming in setPage.
						if(tnum != -1)
							bt_inrech[i].checkTouch(pos, sc);
						else if(pd.hd[thisNum].checkHPratio() != 1f)
							bt_inrech[i].checkTouch(pos, sc);
						// Destroy is allowed only in heal/destroy mode, only for unlocked records,
						// and only while getHavingHina reports at least two, so this check
						// prevents destroying the player's last hina.
						if(tnum == -1 && pd.getHavingHina(gd) >= 2){
							if(!pd.hd[thisNum].locked)
								bt_dest[i].checkTouch(pos, sc);
						}
					}
				}
				cur_l.checkTouch(pos, sc);
				cur_r.checkTouch(pos, sc);
				bt_back.checkTouch(pos, sc);
				// Team-out is armed only when the edited team slot already holds a link.
				if(tnum != -1){
					if(pd.TeamLink[tnum] != -1)
						bt_teamout.checkTouch(pos, sc);
				}
				bt_sort.checkTouch(pos, sc);

			} else if (phase == PHASE.DEST) {
				bt_yes.checkTouch(pos, sc);
				bt_no.checkTouch(pos, sc);
			} else if (phase == PHASE.HEAL) {
				bt_yes.checkTouch(pos, sc);
				bt_no.checkTouch(pos, sc);
			}else if(phase == PHASE.SORTS){
				bt_sortback.checkTouch(pos, sc);
				for(int i = 0; i < 12; i++){
					bt_sorts[i].checkTouch(pos, sc);
				}
				bt_shoukou.checkTouch(pos, sc);
			}
		} else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP || pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL) {

			//ソートボタン
			if (bt_sort.checkRelease(pos, sc.lastbt)) {
				msp.play(1);
				phase = PHASE.SORTS;

				sc.attachChild(black);
				sc.attachChild(bt_sortback);
				for(int i = 0; i < 12; i++){
					sc.attachChild(bt_sorts[i]);
				}
				sc.attachChild(bt_shoukou);
			}
			//ソートバックボタン
			if(bt_sortback.checkRelease(pos, sc.lastbt)){
				msp.play(2);
				sc.detachChild(black);
				bt_sortback.scReset();
				sc.detachChild(bt_sortback);
				for(int i = 0; i < 12; i++){
					sc.detachChild(bt_sorts[i]);
				}
				sc.detachChild(bt_shoukou);
				phase = PHASE.MAIN;
			}
			//昇順・降順
			if(bt_shoukou.checkRelease(pos, sc.lastbt)){
				msp.play(1);
				if(pd.sortUp){
					pd.sortUp = false;
					bt_shoukou.setCurrentTileIndex(1);
				}else{
					pd.sortUp = true;
					bt_shoukou.setCurrentTileIndex(0);
				}
			}
			// Index i is the sort kind. sort_manager reorders the list, stores the kind in
			// pd.sortNum and closes the overlay, and only that number is saved here.
			for(int i = 0; i < 12; i++){
				if (bt_sorts[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					sort_manager(i);
					SPUtil.getInstance(ma).save_sortNum(pd);
					break;
				}
			}

			for (int i = 0; i < 5; i++) {
				int thisNum = hinamem[page * 5 + i];

				// 詳細ボタン
				if (bt_detail[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					phase = PHASE.DETAIL;
					myHdc.set(pd.hd[thisNum]);
				} else if (bt_inrech[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					if (tnum != -1) {
						// リンクが貼ってある
						setTeamLink(hinamem[page * 5 + i]);
						det();
						SPUtil.getInstance(ma).save_all(pd, gd);
						return true;
					} else {
						// Heal dialog. The prompt asks for a full heal when material covers
						// checkHealMaterial, and otherwise offers a partial heal with the material
						// on hand.
						phase = PHASE.HEAL;

						//後の成否に使う選択ひなの保存
						sc.attachChild(black);
						// shnum is the display position (page*5 + i), not a pd.hd index; the yes
						// handler resolves it through hinamem.
						shnum =  page*5 + i;
						HinaData hd = pd.hd[hinamem[shnum]];
						String notice = "";
						notice = notice + "この雛ちゃんを修復し、\nHPを回復します。\n"
								+ "最大まで回復させるには";
						// nfNum formats the cost with the locale's digit grouping.
						notice = notice + "\n" + nfNum.format(hd.checkHealMaterial()) + "\nマテリアルが必要です。\n\n";
						if(pd.material >= hd.checkHealMaterial()){
							notice = notice + gd.hbsd[hd.cnum].getName();
							notice = notice + " ☆" + hd.lv;
							notice = notice + "\nを修復しますか？";
						}else{
							notice = notice + gd.hbsd[hd.cnum].getName();
							notice = notice + " ☆" + hd.lv;
							notice = notice + "\nを";
							notice = notice + "最大まで回復させるには\nマテリアルが足りないようです。\n手持ちのマテリアルで\n可能な限り回復しますか？";
						}
						text_notice.setText(notice);
						text_notice.setPosition(240f - text_notice.getWidth() / 2f, 130f);
	          			sc.attachChild(text_notice);
	          			sc.attachChild(bt_yes);
	          			sc.attachChild(bt_no);
					}
				} else if (bt_dest[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					// Destroy dialog; the prompt tells the player to press "yes" three times,
					// which the yescount logic below enforces.
					phase = PHASE.DEST;
					//後の成否に使う選択ひなの保存
					sc.attachChild(black);
					shnum =  page*5 + i;
					HinaData hd = pd.hd[hinamem[shnum]];
					String notice = "";
					notice = notice + "クローンを破棄し、\nマテリアルに変換します。\n\n";
					notice = notice + nfNum.format(hd.checkDestMaterial()) + "\n";
					notice = notice + "マテリアル獲得できますが\n";
					notice = notice + gd.hbsd[hd.cnum].getName();
					notice = notice + " ☆" + hd.lv;
					notice = notice + "\nは完全に消滅してしまいます。\n\n";
					notice = notice + gd.hbsd[hd.cnum].getName();
					notice = notice + " ☆" + hd.lv;
					notice = notice + "\nを";
					notice = notice + "破棄しますか？\n\n破棄するのであれば、\n「はい」ボタンを「3回」\n押してください。";
					text_notice.setText(notice);
					text_notice.setPosition(240f - text_notice.getWidth() / 2f, 130f);
          			sc.attachChild(text_notice);
          			sc.attachChild(bt_yes);
          			sc.attachChild(bt_no);
				} else if (bt_back.checkRelease(pos, sc.lastbt)) {
					msp.play(2);
					det();
					return true;
				} else if (bt_teamout.checkRelease(pos, sc.lastbt)) {
					msp.play(2);
					// Clears only the slot being edited; other slots keep their links.
					pd.TeamLink[tnum] = -1;
					det();
					SPUtil.getInstance(ma).save_all(pd, gd);
					return true;
				}
			}
			// Page numbers wrap around: going left from page 0 gives 9, and going right from 9
			// gives 0.
			if (cur_l.checkRelease(pos, sc.lastbt)) {
				msp.play(3);
				page--;
				if (page < 0)	page = 9;
				setPage();
			} else if (cur_r.checkRelease(pos, sc.lastbt)) {
				msp.play(3);
				page++;
				if (page >= 10)	page = 0;
				setPage();
			}

			if (bt_yes.checkRelease(pos, sc.lastbt)){
				//破棄or修復実行
				if(phase == PHASE.DEST){
					// The first two presses only play a sound; the third one performs the destroy.
					yescount ++;
					if(yescount >= 3){
						msp.play(6);
						// The record's destroy value is credited before reset() clears it, because
						// checkDestMaterial reads the record. After that, the first team slot
						// pointing at this record is cleared.
						HinaData hd = pd.hd[hinamem[shnum]];
						pd.material += hd.checkDestMaterial();
						hd.reset();
						for(int i = 0; i < 4; i++){
							if(pd.TeamLink[i] == hinamem[shnum]){
								pd.TeamLink[i] = -1;
								break;
							}
						}
						shnum = 0;
						yescount = 0;
						bt_yes.scReset();
						sc.detachChild(bt_yes);
						sc.detachChild(bt_no);
						sc.detachChild(black);
						sc.detachChild(text_notice);
						phase = PHASE.MAIN;

						setPage();
						mui.updateMaterial();
						// Re-sorting is needed because the reset record is now empty and
						// sort_packing moves it behind the occupied ones.
						sort_manager(pd.sortNum);
						SPUtil.getInstance(ma).save_all(pd, gd);
					}else{
						msp.play(1);
					}
				}else if(phase == PHASE.HEAL){
					msp.play(5);
					//修復実行
					HinaData hd = pd.hd[hinamem[shnum]];
					// Partial heal: buys one HP at a time at checkHealOneMaterial until material
					// runs out or HP is full. With a per-point cost of 3 and 10 material, it buys
					// 3 HP and leaves 1.
					if(pd.material < hd.checkHealMaterial()){
						// マテ不足

						while (pd.material >= hd.checkHealOneMaterial()) {
							pd.material -= hd.checkHealOneMaterial();
							hd.hp++;
							if (hd.hp > hd.hpmax)
								hd.hp = hd.hpmax;
							if(hd.checkHPratio() == 1f)	break;
						}
					}else{
						// Full heal: pays the whole quoted cost once and sets HP to the maximum.
						pd.material -= hd.checkHealMaterial();
						mui.updateMaterial();
						hd.hp = hd.hpmax;
					}
					shnum = 0;
					yescount = 0;
					bt_yes.scReset();
					sc.detachChild(bt_yes);
					sc.detachChild(bt_no);
					sc.detachChild(black);
					sc.detachChild(text_notice);
					phase = PHASE.MAIN;

					setPage();
					mui.updateMaterial();
					SPUtil.getInstance(ma).save_all(pd, gd);
				}
			}else if (bt_no.checkRelease(pos, sc.lastbt)) {
				msp.play(2);
				//破棄なし
				shnum = 0;
				yescount = 0;
				sc.detachChild(bt_yes);
				bt_no.scReset();
				sc.detachChild(bt_no);
				sc.detachChild(black);
				sc.detachChild(text_notice);
				phase = PHASE.MAIN;
			}
		}
		return false;
	}

	//融合用のひな選択
	public boolean myTouchEventFusion(TouchEvent pSceneTouchEvent, int num) {

		// Fusion-slot selection: num indexes gd.fusionLink, and picking a row writes that record
		// into the slot and returns true after det. The flow otherwise mirrors myTouchEvent
		// without heal or destroy.
		float ptx = pSceneTouchEvent.getX();
		float pty = pSceneTouchEvent.getY();
		POS pos = new POS(ptx, pty);

		if (myHdc.myTouchEvent(pSceneTouchEvent) && phase == PHASE.DETAIL) {
			phase = PHASE.MAIN;
			setPage();
		}

		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {

			if (phase == PHASE.MAIN) {

				for (int i = 0; i < 5; i++) {
					int thisNum = hinamem[page * 5 + i];
					if (pd.hd[thisNum].cnum != -1) {
						bt_detail[i].checkTouch(pos, sc);
						// Locked records can be picked only for slot 0.
						if(!pd.hd[thisNum].locked)
							bt_inrech[i].checkTouch(pos, sc);
						else if(num == 0)
							bt_inrech[i].checkTouch(pos, sc);
					}
				}
				cur_l.checkTouch(pos, sc);
				cur_r.checkTouch(pos, sc);
				bt_back.checkTouch(pos, sc);
				// Team-out here clears the fusion slot, so it is armed only when that slot is
				// filled.
				if(gd.fusionLink[num] != -1)	bt_teamout.checkTouch(pos, sc);
				bt_sort.checkTouch(pos, sc);
			}else if(phase == PHASE.SORTS){
				bt_sortback.checkTouch(pos, sc);
				for(int i = 0; i < 12; i++){
					bt_sorts[i].checkTouch(pos, sc);
				}
				bt_shoukou.checkTouch(pos, sc);
			}
		} else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP || pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL) {

			//ソートボタン
			if (bt_sort.checkRelease(pos, sc.lastbt)) {
				msp.play(1);
				phase = PHASE.SORTS;

				sc.attachChild(black);
				sc.attachChild(bt_sortback);
				for(int i = 0; i < 12; i++){
					sc.attachChild(bt_sorts[i]);
				}
				sc.attachChild(bt_shoukou);
			}
			//ソートバックボタン
			if(bt_sortback.checkRelease(pos, sc.lastbt)){
				msp.play(2);
				sc.detachChild(black);
				bt_sortback.scReset();
				sc.detachChild(bt_sortback);
				for(int i = 0; i < 12; i++){
					sc.detachChild(bt_sorts[i]);
				}
				sc.detachChild(bt_shoukou);
				phase = PHASE.MAIN;
			}
			//昇順・降順
			if(bt_shoukou.checkRelease(pos, sc.lastbt)){
				msp.play(1);
				if(pd.sortUp){
					pd.sortUp = false;
					bt_shoukou.setCurrentTileIndex(1);
				}else{
					pd.sortUp = true;
					bt_shoukou.setCurrentTileIndex(0);
				}
			}
			for(int i = 0; i < 12; i++){
				if (bt_sorts[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					sort_manager(i);
					SPUtil.getInstance(ma).save_sortNum(pd);
					break;
				}
			}

			for (int i = 0; i < 5; i++) {
				int thisNum = hinamem[page * 5 + i];

				// 詳細ボタン
				if (bt_detail[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					phase = PHASE.DETAIL;
					myHdc.set(pd.hd[thisNum]);
				} else if (bt_inrech[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					//他がすでにセットしてたら外す
					for(int k = 0; k < 2; k++){
						if(gd.fusionLink[k] == thisNum){
							gd.fusionLink[k] = -1;
						}
					}
					gd.fusionLink[num] = thisNum;
					det();
					return true;
				} else if (bt_back.checkRelease(pos, sc.lastbt)) {
					msp.play(2);
					det();
					return true;
				} else if (bt_teamout.checkRelease(pos, sc.lastbt)) {
					msp.play(2);
					gd.fusionLink[num] = -1;
					det();
					return true;
				}
			}
			if (cur_l.checkRelease(pos, sc.lastbt)) {
				msp.play(3);
				page--;
				if (page < 0)	page = 9;
				setPage();
			} else if (cur_r.checkRelease(pos, sc.lastbt)) {
				msp.play(3);
				page++;
				if (page >= 10)	page = 0;
				setPage();
			}
		}
		return false;
	}

	/**
	 * Single-slot selection that writes gd.sopeLink, with the same sort, detail and paging flow as
	 * the other handlers. When the detail view closes it only returns to MAIN, without redrawing
	 * the rows.
	 */
	public boolean myTouchEventSOPE(TouchEvent pSceneTouchEvent){
		float ptx = pSceneTouchEvent.getX();
		float pty = pSceneTouchEvent.getY();
		POS pos = new POS(ptx, pty);

		if (myHdc.myTouchEvent(pSceneTouchEvent) && phase == PHASE.DETAIL) {
			phase = PHASE.MAIN;
		}

		if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {

			if (phase == PHASE.MAIN) {

				for (int i = 0; i < 5; i++) {
					int thisNum = hinamem[page * 5 + i];
					if (pd.hd[thisNum].cnum != -1) {
						bt_detail[i].checkTouch(pos, sc);
						// Every non-empty row is selectable; lock state is not checked in this
						// mode.
						bt_inrech[i].checkTouch(pos, sc);

					}
				}
				cur_l.checkTouch(pos, sc);
				cur_r.checkTouch(pos, sc);
				bt_back.checkTouch(pos, sc);
				if(gd.sopeLink != -1)	bt_teamout.checkTouch(pos, sc);
				bt_sort.checkTouch(pos, sc);
			}else if(phase == PHASE.SORTS){
				bt_sortback.checkTouch(pos, sc);
				for(int i = 0; i < 12; i++){
					bt_sorts[i].checkTouch(pos, sc);
				}
				bt_shoukou.checkTouch(pos, sc);
			}
		} else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP || pSceneTouchEvent.getAction() == MotionEvent.ACTION_CANCEL) {

			//ソートボタン
			if (bt_sort.checkRelease(pos, sc.lastbt)) {
				msp.play(1);
				phase = PHASE.SORTS;

				sc.attachChild(black);
				sc.attachChild(bt_sortback);
				for(int i = 0; i < 12; i++){
					sc.attachChild(bt_sorts[i]);
				}
				sc.attachChild(bt_shoukou);
			}
			//ソートバックボタン
			if(bt_sortback.checkRelease(pos, sc.lastbt)){
				msp.play(2);
				sc.detachChild(black);
				bt_sortback.scReset();
				sc.detachChild(bt_sortback);
				for(int i = 0; i < 12; i++){
					sc.detachChild(bt_sorts[i]);
				}
				sc.detachChild(bt_shoukou);
				phase = PHASE.MAIN;
			}
			//昇順・降順
			if(bt_shoukou.checkRelease(pos, sc.lastbt)){
				msp.play(1);
				if(pd.sortUp){
					pd.sortUp = false;
					bt_shoukou.setCurrentTileIndex(1);
				}else{
					pd.sortUp = true;
					bt_shoukou.setCurrentTileIndex(0);
				}
			}
			for(int i = 0; i < 12; i++){
				if (bt_sorts[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					sort_manager(i);
					SPUtil.getInstance(ma).save_sortNum(pd);
					break;
				}
			}

			for (int i = 0; i < 5; i++) {
				int thisNum = hinamem[page * 5 + i];

				// 詳細ボタン
				if (bt_detail[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					phase = PHASE.DETAIL;
					myHdc.set(pd.hd[thisNum]);
				} else if (bt_inrech[i].checkRelease(pos, sc.lastbt)) {
					msp.play(1);
					// Stores the chosen record's pd.hd index, not its display position.
					gd.sopeLink = thisNum;
					det();
					return true;
				} else if (bt_back.checkRelease(pos, sc.lastbt)) {
					msp.play(2);
					det();
					return true;
				} else if (bt_teamout.checkRelease(pos, sc.lastbt)) {
					msp.play(2);
					gd.sopeLink = -1;
					det();
					return true;
				}
			}
			if (cur_l.checkRelease(pos, sc.lastbt)) {
				msp.play(3);
				page--;
				if (page < 0)	page = 9;
				setPage();
			} else if (cur_r.checkRelease(pos, sc.lastbt)) {
				msp.play(3);
				page++;
				if (page >= 10)	page = 0;
				setPage();
			}
		}
		return false;
	}

	/**
	 * Enters team-link or heal/destroy mode: attaches the list, draws the current page and sets
	 * the team-out button's visibility. Call it before routing touches, and pair it with det.
	 */
	public void set(int tnum) {
		this.tnum = tnum;
		phase = PHASE.MAIN;
		for (int i = 0; i < 5; i++) {
			sc.attachChild(bt_member[i]);
			sc.attachChild(rect_g[i]);
			sc.attachChild(rect_r[i]);
			sc.attachChild(text_name[i]);
			sc.attachChild(bt_detail[i]);
			sc.attachChild(bt_inrech[i]);
			sc.attachChild(bt_dest[i]);
			sc.attachChild(tlicon[i]);
		}
		sc.attachChild(cur_l);
		sc.attachChild(cur_r);
		sc.attachChild(text_page);
		setPage();
		sc.attachChild(bt_back);
		// Team-out shows when the edited team slot is filled, or always for tnum -100 and -101.
		if(this.tnum >= 0 && pd.TeamLink[this.tnum] != -1)	bt_teamout.setVisible(true);
		else if(this.tnum == -100 || this.tnum == -101)	bt_teamout.setVisible(true);
		else	bt_teamout.setVisible(false);
		sc.attachChild(bt_teamout);
		sc.attachChild(bt_sort);
	}

	/**
	 * Redraws the five rows of the current page from hinamem: names, HP bars, frame tiles, action
	 * buttons and link icons. Empty records get the blank frame and no buttons.
	 */
	public void setPage() {
		// 文字設定とバー設定
		text_page.setText((page + 1) + "/" + 10);
		text_page.setPosition(240f - text_page.getWidth() / 2f, 220f);
		for (int i = 0; i < 5; i++) {
			String thisName = "";
			int thisNum = hinamem[page * 5 + i];
			if (pd.hd[thisNum].cnum != -1) {
				thisName = gd.hbsd[pd.hd[thisNum].cnum].getName();
				thisName = thisName + " ☆" + pd.hd[thisNum].lv;
				rect_g[i].setVisible(true);
				rect_r[i].setVisible(true);
				// The red width is -100 times the missing HP share; at an HP ratio of 0.75 it is
				// -25 and covers the last quarter of the green bar.
				rect_r[i].setWidth(-100 * (1 - pd.hd[thisNum].checkHPratio()));
				bt_detail[i].setVisible(true);
				// The element flag picks frame tile 0 or 1; tile 2 is reserved for empty records.
				if (gd.hbsd[pd.hd[thisNum].cnum].getElement()) {
					bt_member[i].setCurrentTileIndex(0);
				} else {
					bt_member[i].setCurrentTileIndex(1);
				}

				if(tnum >= 0){		//通常のチームリンク
					bt_inrech[i].setCurrentTileIndex(0);	//つなぎ枠
					bt_inrech[i].setVisible(true);
					bt_inrech[i].setColor(1,1,1);
					bt_dest[i].setVisible(false);
				}else if(tnum <= -100){	//融合要素
					bt_inrech[i].setCurrentTileIndex(2);
					bt_inrech[i].setVisible(true);
					if(!pd.hd[thisNum].locked)	bt_inrech[i].setColor(1, 1, 1);
					else if(tnum % 100 == 0)	bt_inrech[i].setColor(1, 1, 1);
					else	bt_inrech[i].setColor(0.3f, 0.3f, 0.3f);
					bt_dest[i].setVisible(false);
				}else if(tnum <= -500){
					bt_inrech[i].setCurrentTileIndex(2);
					bt_inrech[i].setVisible(true);
					bt_inrech[i].setColor(1, 1, 1);
					bt_dest[i].setVisible(false);
				}else {	//回復・破棄
					bt_inrech[i].setCurrentTileIndex(1);	//回復枠
					bt_inrech[i].setVisible(true);
					// A dimmed heal button marks full HP, the same condition under which
					// myTouchEvent does not arm it.
					if(pd.hd[thisNum].checkHPratio() != 1f)
						bt_inrech[i].setColor(1, 1, 1);
					else	bt_inrech[i].setColor(0.3f, 0.3f, 0.3f);

					bt_dest[i].setVisible(true);
					// Uses the same conditions that arm destroy in myTouchEvent: at least two
					// records held and this one unlocked.
					if(pd.getHavingHina(gd) >= 2 && !pd.hd[thisNum].locked)
						bt_dest[i].setColor(1, 1, 1);
					else	bt_dest[i].setColor(0.3f, 0.3f, 0.3f);
				}

				// checkInTeamLink returns -1 when the record is not linked; any other value is
				// used directly as the icon tile.
				if(pd.checkInTeamLink(thisNum) != -1){
					tlicon[i].setVisible(true);
					tlicon[i].setCurrentTileIndex(pd.checkInTeamLink(thisNum));
				}else	tlicon[i].setVisible(false);
			} else {
				bt_member[i].setCurrentTileIndex(2);
				rect_g[i].setVisible(false);
				rect_r[i].setVisible(false);
				bt_detail[i].setVisible(false);
				bt_inrech[i].setVisible(false);
				bt_dest[i].setVisible(false);
				tlicon[i].setVisible(false);
			}
			text_name[i].setText(thisName);
			// Locked records show their name in yellow.
			if(!pd.hd[thisNum].locked)
				text_name[i].setColor(1, 1, 1);
			else	text_name[i].setColor(1, 1, 0);
		}
	}

	/**
	 * Puts record num into team slot tnum. If another slot already held num, the two slots swap
	 * contents. For example, with TeamLink {3,7,-1,-1}, tnum 0 and num 7, slot 0 becomes 7 and
	 * slot 1 becomes 3. If num was already in slot tnum, the swap writes the same value back.
	 */
	public void setTeamLink(int num) {
		int hit = 0;
		int hitteam = -1;
		for (int i = 0; i < 4; i++) {
			if (pd.TeamLink[i] == num) {
				hit = 1;
				hitteam = i;
			}
		}
		if (hit == 0) {
			// なかったので普通に貼る
			pd.TeamLink[tnum] = num;
		} else {
			int num2 = pd.TeamLink[tnum];
			pd.TeamLink[tnum] = num;
			pd.TeamLink[hitteam] = num2;
		}


	}

	/**
	 * Enters gd.sopeLink selection mode with tnum -500; num is the current link, and team-out is
	 * shown only when it is not -1.
	 */
	public void set_sope(int num){
		tnum = -500;
		phase = PHASE.MAIN;
		for (int i = 0; i < 5; i++) {
			sc.attachChild(bt_member[i]);
			sc.attachChild(rect_g[i]);
			sc.attachChild(rect_r[i]);
			sc.attachChild(text_name[i]);
			sc.attachChild(bt_detail[i]);
			sc.attachChild(bt_inrech[i]);
			sc.attachChild(bt_dest[i]);
			sc.attachChild(tlicon[i]);
		}
		sc.attachChild(cur_l);
		sc.attachChild(cur_r);
		sc.attachChild(text_page);
		setPage();
		sc.attachChild(bt_back);
		if(num != -1)	bt_teamout.setVisible(true);
		else	bt_teamout.setVisible(false);
		sc.attachChild(bt_teamout);
		sc.attachChild(bt_sort);
	}

	/**
	 * Orders by name with the Japanese collator after packing empties to the end. Each pair i<j of
	 * occupied entries is swapped when out of order, so position i ends holding the extreme of the
	 * rest. With sortUp true the result is ascending, for example A before B.
	 */
	public void sort_aiueo(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(collator.compare(gd.hbsd[pd.hd[hinamem[i]].cnum].getName(), gd.hbsd[pd.hd[hinamem[j]].cnum].getName()) > 0){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(collator.compare(gd.hbsd[pd.hd[hinamem[i]].cnum].getName(), gd.hbsd[pd.hd[hinamem[j]].cnum].getName()) < 0){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Numeric sorts swap when the earlier value is smaller under sortUp, so sortUp puts the
	 * largest first. For example, ar values 5, 9, 2 become 9, 5, 2, and become 2, 5, 9 with sortUp
	 * false.
	 */
	public void sort_ar(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].ar < pd.hd[hinamem[j]].ar){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].ar > pd.hd[hinamem[j]].ar){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Same exchange pattern as sort_ar, keyed on atk.
	 */
	public void sort_atk(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].atk < pd.hd[hinamem[j]].atk){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].atk > pd.hd[hinamem[j]].atk){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Same exchange pattern, keyed on cpm.
	 */
	public void sort_cpm(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].cpm < pd.hd[hinamem[j]].cpm){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].cpm > pd.hd[hinamem[j]].cpm){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Same exchange pattern, keyed on the record's getArray field.
	 */
	public void sort_got(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].getArray < pd.hd[hinamem[j]].getArray){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].getArray > pd.hd[hinamem[j]].getArray){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Same exchange pattern, keyed on getHaveSkill().
	 */
	public void sort_haveskill(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].getHaveSkill() < pd.hd[hinamem[j]].getHaveSkill()){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].getHaveSkill() > pd.hd[hinamem[j]].getHaveSkill()){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Same exchange pattern, keyed on hpmax.
	 */
	public void sort_hpmax(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].hpmax < pd.hd[hinamem[j]].hpmax){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].hpmax > pd.hd[hinamem[j]].hpmax){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Keyed on the current HP share; with sortUp true the most damaged records go last.
	 */
	public void sort_hpratio(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].checkHPratio() < pd.hd[hinamem[j]].checkHPratio()){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].checkHPratio() > pd.hd[hinamem[j]].checkHPratio()){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Same exchange pattern, keyed on lv.
	 */
	public void sort_lv(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].lv < pd.hd[hinamem[j]].lv){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].lv > pd.hd[hinamem[j]].lv){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Maps a sort-button index to its sort. Each sort method redraws the page itself; afterwards
	 * the kind is remembered in pd.sortNum and the overlay is taken down. The constructor and the
	 * destroy path also call it when the overlay is not shown.
	 */
	public void sort_manager(int num){
		switch(num){
		case 0:	sort_got();	break;
		case 1:	sort_hpmax();	break;
		case 2:	sort_atk();	break;
		case 3: sort_ar();	break;
		case 4: sort_mr();	break;
		case 5: sort_spd();	break;
		case 6: sort_cpm();	break;
		case 7: sort_hpratio();	break;
		case 8: sort_lv();	break;
		case 9: sort_haveskill();	break;
		case 10: sort_type();	break;
		// Case 11 falls through to default, which only breaks.
		case 11: sort_aiueo();
		default:
			break;
		}
		pd.sortNum = num;
		sc.detachChild(black);
		sc.detachChild(bt_sortback);
		for(int i = 0; i < 12; i++){
			bt_sorts[num].scReset();
			sc.detachChild(bt_sorts[i]);
		}
		sc.detachChild(bt_shoukou);
		phase = PHASE.MAIN;
	}

	/**
	 * Same exchange pattern, keyed on mr.
	 */
	public void sort_mr(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].mr < pd.hd[hinamem[j]].mr){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].mr > pd.hd[hinamem[j]].mr){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Moves every occupied record ahead of every empty one, for example [E, A, E, B] becomes [A,
	 * B, E, E]. The value sorts rely on this and compare only occupied pairs.
	 */
	public void sort_packing(){
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum == -1 && pd.hd[hinamem[j]].cnum != -1){
					int tmpNum = hinamem[i];
					hinamem[i] = hinamem[j];
					hinamem[j] = tmpNum;
				}
			}
		}
	}

	/**
	 * Same exchange pattern, keyed on spd.
	 */
	public void sort_spd(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(pd.hd[hinamem[i]].spd < pd.hd[hinamem[j]].spd){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(pd.hd[hinamem[i]].spd > pd.hd[hinamem[j]].spd){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * Keyed on the type enum's ordinal; unlike the numeric sorts, sortUp here gives ascending
	 * order, lowest ordinal first.
	 */
	public void sort_type(){
		sort_packing();
		for(int i = 0; i < 50; i++){
			for(int j = i+1; j < 50; j++){
				if(pd.hd[hinamem[i]].cnum != -1 && pd.hd[hinamem[j]].cnum != -1){
					if(pd.sortUp){
						if(gd.hbsd[pd.hd[hinamem[i]].cnum].type.ordinal() > gd.hbsd[pd.hd[hinamem[j]].cnum].type.ordinal()){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}else{
						if(gd.hbsd[pd.hd[hinamem[i]].cnum].type.ordinal() < gd.hbsd[pd.hd[hinamem[j]].cnum].type.ordinal()){
							int tmpNum = hinamem[i];
							hinamem[i] = hinamem[j];
							hinamem[j] = tmpNum;
						}
					}
				}
			}
		}
		setPage();
	}

	/**
	 * NOT means detached, MAIN the list, DETAIL the detail view, DEST and HEAL the yes/no dialogs,
	 * and SORTS the sort overlay.
	 */
	private enum PHASE {
		NOT, MAIN, DETAIL, DEST, HEAL, SORTS
	}
}
