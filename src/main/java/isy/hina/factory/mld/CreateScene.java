/*
 * Runs the screen where the player spends material and enters a word to produce one new hina
 * record, then shows the result with options to view details, keep it, or share it. Taps open
 * input dialogs on the Android UI thread, and their results are written back on the engine update
 * thread. Once `itsOK` passes, `createHina` builds a seed from the material amount and a checksum
 * of the word, picks a character index, applies tiered bonuses, stores and saves the record, and
 * `setResult` shows it. The shared `phase` field decides which touches are handled at any moment.
 * `detResult` followed by `resetScene` returns the screen to input mode.
 */
package isy.hina.factory.mld;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.call.Callback;

/**
 * Registers itself as the scene touch listener in `init`, so every touch on the scene goes through
 * `onSceneTouchEvent`.
 */
public class CreateScene extends KeyListenScene implements IOnSceneTouchListener {// シーン変数

	private Sprite frame_material, frame_word;
	private Sprite hina, sp_gethina;
	private BTsprite bt_material, bt_word, bt_pre, bt_history, bt_create;
	private BTsprite bt_detail, bt_get, bt_tweet;
	private Text text_useMaterial, text_word, text_name, text_notice;
	private Rectangle board;
	/**
	 * Material amount the player chose. Dialog input keeps it between 0 and the smaller of
	 * 1,000,000 and the player's current material.
	 */
	private int useMaterial;
	/**
	 * Word the player entered, with newlines removed and at most 10 characters. It feeds both the
	 * seed checksum and the share text.
	 */
	private String word;
	/**
	 * Makes sure the share bonus is paid once per shown result. `init` clears it, and so does the
	 * "get" button.
	 */
	private boolean tweeted;
	private Rectangle black, white;// フルの時の背景

	private MySoundPool msp;

	private BitmapTextureAtlas hina_bta;
	private TextureRegion hina_tr;
	private TiledTextureRegion tr_bts, tr_frame;

	/**
	 * Passed as the folder argument to the `SPC` loaders for this scene's frame and button
	 * graphics.
	 */
	private final String fn = "create";
	private HinaDetailClass hdc;
	private MenuUIclass mui;
	private HinaData getHD;
	private TutorialClass tc;

	/**
	 * Fires once, 0.6 s after `init` registers it, to end the start-up pause. Touches are ignored
	 * while the phase is `WAIT`.
	 */
	public TimerHandler waitTimer;

	private Random ra;

	private NumberFormat nfNum;// 数値表現

	/**
	 * `WAIT` and `CREATING` block all touch handling. `INPUT_MATERIAL` and `INPUT_WORD` last while
	 * a dialog is open. `FULL` lets only the menu UI react. `ONTUTORIAL` sends touches only to the
	 * tutorial.
	 */
	private enum PHASE {
		WAIT, MAIN, INPUT_MATERIAL, INPUT_WORD, FULL, CREATING, RESULT, RESULT_DETAIL, ONTUTORIAL, PREONTUTO, HISTORY
	}

	private PHASE phase;

	public CreateScene(MultiSceneActivity base) {
		super(base);
		ra=new Random();
		nfNum = NumberFormat.getNumberInstance();

		// Allocated here because `init`, called at the end of the constructor, fills all 10 slots.
		text_history = new Text[10];

		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// After the pause, a normal start moves to `MAIN` and a pending tutorial moves to
				// `ONTUTORIAL`. If `checkFullHina` has already set `FULL`, the phase stays `FULL`.
				if (phase == PHASE.WAIT) {
					phase = PHASE.MAIN;
				}
				if (phase == PHASE.PREONTUTO) {
					phase = PHASE.ONTUTORIAL;
				}
				mui.setMainPhase();
			}
		});

		init();
	}

	/**
	 * When the player's storage is full, switches to `FULL` and covers the input area with the
	 * dark overlay and notice. While in `FULL`, the create controls get no touches.
	 */
	public void checkFullHina() {// 手持ちのヒナちゃんがいっぱいかチェック
		if (pd.isFullHina(gd)) {
			phase = PHASE.FULL;
			attachChild(black);
			attachChild(text_notice);
		}
	}

	public void createHina() {// ヒナちゃんを作る（合成時に叩く）
		int wordBase = wordCreate();
		getHD = new HinaData();
		// Seed base is material times the word checksum. For example, 5000 material with the word
		// "A" (checksum 5) gives 25000.
		long bslong = useMaterial * wordBase;
		if (bslong > Integer.MAX_VALUE) {
			bslong = Integer.MAX_VALUE - 1;
		}
		// If the product comes out negative, the base falls back to the word checksum times 47.
		if(bslong < 0){
			bslong = wordBase * 47;
		}
		int bs = (int) bslong;
		Random randnum = new Random();// かぶらないランダム
		// The seed is the base times a multiplier from 1 to 4 drawn from the scene's own `ra`. So
		// one material and word pair leads to one of four selection streams.
		randnum.setSeed((ra.nextInt(4)+1)*bs);

		int cnum_getHina = 0;// 取得ヒナの選出インデックス

		// Below 120,000 material the pick comes from the 25-entry common table. From 120,000 up it
		// comes from the 38-way high-rank table.
		if (useMaterial < 120000) {// ハイレアランク以外の処理
			cnum_getHina = getHinaCnum(bs, randnum);
		} else {// ハイレアランク以上で出る
			cnum_getHina = getHinaCnumHighRank(bs, randnum);
		}
		/* ヒナデータのセット */

		getHD.baseTrans(gd.hbsd[cnum_getHina]);
		// Tiers by material. 500 to 999 gives no status bonus and uses the fail-capable skill
		// learning (`itsOK` rules out less than 500). 1,000 to 9,999 gives material/100 × 0.07, so
		// 5000 gives 3. 10,000 to 99,999 gives material/10000 × 2 + 6, so 50,000 gives 16. 100,000
		// to 119,999 gives material/100000 × 3 + 36, so 110,000 gives 39.
		if (useMaterial < 1000) {// スキルのみ
			getHD.setTokusei(randnum);
			getHD.learnMySkillFail(gd.hbsd[getHD.cnum], randnum);
		} else if (useMaterial < 10000) {
			int statusbonus = (int) ((useMaterial / 100f) * 0.07f);// status上昇割合
			getHD.setStatusBonus(statusbonus, randnum);
			getHD.setTokusei(randnum);
			getHD.learnMySkill(gd.hbsd[getHD.cnum], randnum);
		} else if (useMaterial < 100000) {
			int statusbonus = (int) ((useMaterial / 10000f) * 2 + 6);// status上昇割合
			getHD.setStatusBonus(statusbonus, randnum);
			getHD.setTokusei(randnum);
			getHD.learnMySkillNoFail(gd.hbsd[getHD.cnum], randnum);
		} else if (useMaterial < 120000) {
			int statusbonus = (int) ((useMaterial / 100000f) * 3 + 36);// status上昇割合
			getHD.setStatusBonus(statusbonus, randnum);
			getHD.setTokusei(randnum);
			getHD.learnMySkillNoFail(gd.hbsd[getHD.cnum], randnum);
		} else {// 12万以上は素材量ボーナス
			// From 120,000 up, the bonus is random below (material − 120,000)/20,000. For example,
			// 200,000 gives `nextInt(4)`, which is 0 to 3. Under 140,000 the divisor rounds to 0,
			// is raised to 1, and the bonus is always 0. This draw uses `ra`, not the seeded
			// `randnum`.
			int bonusbonus = (useMaterial - 120000) / 20000;
			if (bonusbonus <= 0) {
				bonusbonus = 1;
			}
			int statusbonus = ra.nextInt(bonusbonus);
			getHD.setStatusBonus(statusbonus, randnum);
			getHD.setTokusei(randnum);
			getHD.learnMySkill(gd.hbsd[getHD.cnum], randnum);
		}
		// 特殊処理

		if (!haveKoishi()
				&& useMaterial == 514514
				&& "こいしちゃん".equals(word)) {// こいしちゃんは素材量514514＋言葉＝こいしちゃんでしか出ない
			// Overrides the normal pick only when material is exactly 514514, the word matches
			// exactly, and index 172 is not already held. In that case it uses index 172, sets
			// `tokusei` to 0, and applies `learnMySkillTwo`.
			getHD.baseTrans(gd.hbsd[172]);
			getHD.tokusei = 0;
			getHD.learnMySkillTwo(gd.hbsd[getHD.cnum]);
		}

		// データ追加系

		pd.addCreateHistory(useMaterial, word, getHD.cnum, getHD.lv,
				getHD.getHaveSkill());
		// The history entry is added before storing. Material is deducted and the menu display
		// refreshed only after the record is stored, and the full save then writes all of it
		// together.
		pd.setHinachan(getHD, gd);

		pd.material -= useMaterial;

		mui.updateMaterial();

		// Results of level 4 or higher add one point to `nitoriPoint` before the save.
		if (getHD.lv >= 4) {
			pd.nitoriPoint += 1;
		}

		// セーブ

		SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);

	}

	/**
	 * Undoes everything `setResult` attached. It also unloads and drops the per-result texture
	 * atlas, so each `setResult` must be paired with one call here before the next. The hina
	 * sprite is detached before it is disposed.
	 */
	public void detResult() {// 結果表示をはずす
		detachChild(board);
		detachChild(sp_gethina);
		detachChild(hina);
		hina.dispose();
		hina = null;
		hina_bta.unload();
		hina_bta.clearTextureAtlasSources();
		hina_bta = null;
		hina_tr = null;
		detachChild(text_name);
		detachChild(bt_detail);
		bt_get.scReset();
		detachChild(bt_get);
		detachChild(bt_tweet);
		detachChild(white);
		// Restores full opacity on the white cover so the next `setResult` can fade it out again
		// from 1.
		white.setAlpha(1f);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Back key marks the session as ended properly, saves transition data, and closes the
		// activity. It always returns false.
		if (ev.getAction() == KeyEvent.ACTION_DOWN) {
			switch (ev.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				pd.decentEnd = true;
				SPUtil.getInstance(getBaseActivity()).save_transition(pd);
				getBaseActivity().finish();
				break;
			}
		}
		return false;
	}

	/**
	 * Maps the seeded draw to one of 25 character indices. Residues 0 to 10 map to themselves, and
	 * 11 to 24 map to the listed indices. For example, a draw of 1013 gives 1013 % 25 = 13, so
	 * index 28.
	 */
	public int getHinaCnum(int bs, Random randnum) {// 本選出用、準備結果を検索
		int ret = 0;
		if(bs >= Integer.MAX_VALUE){
			bs = Integer.MAX_VALUE-1;
		}
		LOGd("ghcsn:" + bs);
		long lret;
		// `bs` is the exclusive upper bound of the draw, so the residue depends on both the seed
		// stream and the size of the material × word product.
		lret = randnum.nextInt(bs);
		lret %= 25;
		if (lret == 0) {
			ret = 0;
		} else if (lret == 1) {
			ret = 1;
		} else if (lret == 2) {
			ret = 2;
		} else if (lret == 3) {
			ret = 3;
		} else if (lret == 4) {
			ret = 4;
		} else if (lret == 5) {
			ret = 5;
		} else if (lret == 6) {
			ret = 6;
		} else if (lret == 7) {
			ret = 7;
		} else if (lret == 8) {
			ret = 8;
		} else if (lret == 9) {
			ret = 9;
		} else if (lret == 10) {
			ret = 10;
		} else if (lret == 11) {
			ret = 14;
		} else if (lret == 12) {
			ret = 18;
		} else if (lret == 13) {
			ret = 28;
		} else if (lret == 14) {
			ret = 27;
		} else if (lret == 15) {
			ret = 29;
		} else if (lret == 16) {
			ret = 40;
		} else if (lret == 17) {
			ret = 52;
		} else if (lret == 18) {
			ret = 53;
		} else if (lret == 19) {
			ret = 54;
		} else if (lret == 20) {
			ret = 55;
		} else if (lret == 21) {
			ret = 56;
		} else if (lret == 22) {
			ret = 57;
		} else if (lret == 23) {
			ret = 58;
		} else if (lret == 24) {
			ret = 59;
		}
		return ret;
	}

	/* ハイレアヒナランク以上のヒナ選出 */
	public int getHinaCnumHighRank(int bs, Random randnum) {
		// With 38 residues, values 0 to 29 cycle through ten indices by last digit, so each of
		// those is 3 times as likely as each of the eight indices 96 to 103. For example, 17 gives
		// index 47 and 34 gives index 100.
		long lret;
		int ret = 0;
		if(bs >= Integer.MAX_VALUE){
			bs = Integer.MAX_VALUE-1;
		}
		LOGd("ghcsnhr:" + bs);
		lret = randnum.nextInt(bs);
		lret %= 38;
		if (lret < 30) {// 38通りのハイレアランクランダム
			if (lret % 10 == 0) {
				ret = 7;
			} else if (lret % 10 == 1) {
				ret = 19;
			} else if (lret % 10 == 2) {
				ret = 26;
			} else if (lret % 10 == 3) {
				ret = 32;
			} else if (lret % 10 == 4) {
				ret = 34;
			} else if (lret % 10 == 5) {
				ret = 36;
			} else if (lret % 10 == 6) {
				ret = 41;
			} else if (lret % 10 == 7) {
				ret = 47;
			} else if (lret % 10 == 8) {
				ret = 49;
			} else {// 9の場合
				ret = 62;
			}
		} else {
			if (lret % 10 == 0) {
				ret = 96;
			} else if (lret % 10 == 1) {
				ret = 97;
			} else if (lret % 10 == 2) {
				ret = 98;
			} else if (lret % 10 == 3) {
				ret = 99;
			} else if (lret % 10 == 4) {
				ret = 100;
			} else if (lret % 10 == 5) {
				ret = 101;
			} else if (lret % 10 == 6) {
				ret = 102;
			} else {// 7の場合
				ret = 103;
			}
		}
		return ret;
	}

	/**
	 * Scans the first 50 stored slots for index 172, which gates the special case in `createHina`.
	 */
	public boolean haveKoishi() {// 持っているかのチェック
		for (int i = 0; i < 50; i++) {
			if (pd.hd[i].cnum == 172) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void init() {
		// Deletes every file in the activity's private file list before the scene is built.
		for (String file_name : getBaseActivity().fileList()) {// データの削除
			getBaseActivity().deleteFile(file_name); // データの削除
			LOGd("times");
		}
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback",
				getBaseActivity())));

		// Starts in `WAIT` so touches are ignored until `waitTimer` fires.
		phase = PHASE.WAIT;
		pd.forceRevive(gd);
		// `MenuUIclass` and `HinaDetailClass` receive whatever `msp` holds at this moment.
		// `prepareSoundAndMusic` is what assigns it.
		mui = new MenuUIclass(gd, pd, this, 2, msp);
		tweeted = false;

		useMaterial = 0;
		word = "";

		tr_frame = (TiledTextureRegion) SPC.getanisp(fn, "cr_useframes",
				1, 2, getBaseActivity()).getTiledTextureRegion();
		tr_bts = (TiledTextureRegion) SPC.getanisp(fn, "bt_cts", 1,
				4, getBaseActivity()).getTiledTextureRegion();

		frame_material = SPC.getsp(
				(TextureRegion) tr_frame.getTextureRegion(0), getBaseActivity());
		frame_material.setPosition(240f - frame_material.getWidth() / 2f,
				150f);
		attachChild(frame_material);

		frame_word = SPC.getsp((TextureRegion) tr_frame.getTextureRegion(1),
				getBaseActivity());
		frame_word.setPosition(240f - frame_word.getWidth() / 2f, 250f);
		attachChild(frame_word);

		text_useMaterial = getTEXT_L(gd.font_30, 20);
		text_useMaterial.setText(useMaterial + "");
		// The material count is right-aligned 40 px inside its frame. The word below is centred.
		// Every later text update repeats this positioning because the text width changes.
		text_useMaterial.setPosition(frame_material.getX()
				+ frame_material.getWidth() - 40 - text_useMaterial.getWidth(),
				frame_material.getY() + 43f);
		text_useMaterial.setColor(0f, 1f, 0.7f);
		attachChild(text_useMaterial);

		text_word = getTEXT_L(gd.font_30, 20);
		text_word.setText("");
		text_word.setPosition(
				frame_word.getX() + frame_word.getWidth() / 2f
						- text_word.getWidth() / 2f, frame_word.getY() + 43f);
		text_word.setColor(0f, 1f, 0.7f);
		attachChild(text_word);

		bt_material = SPC.getbtsp(
				(TextureRegion) tr_bts.getTextureRegion(0), getBaseActivity());
		bt_material.setPosition(30f, 350f);
		attachChild(bt_material);

		bt_word = SPC.getbtsp((TextureRegion) tr_bts.getTextureRegion(1),
				getBaseActivity());
		bt_word.setPosition(450f - bt_word.getWidth(), 350f);
		attachChild(bt_word);

		bt_pre = SPC.getbtsp((TextureRegion) tr_bts.getTextureRegion(2),
				getBaseActivity());
		bt_pre.setPosition(30f, 430f);
		attachChild(bt_pre);

		bt_history = SPC.getbtsp(
				(TextureRegion) tr_bts.getTextureRegion(3), getBaseActivity());
		bt_history.setPosition(450f - bt_pre.getWidth(), 430f);
		attachChild(bt_history);

		bt_create = SPC.getbtsp(fn, "bt_create",
				getBaseActivity());
		bt_create.setPosition(240f - bt_create.getWidth() / 2f, 510f);
		// Stays hidden until `setBtCreate` finds the inputs valid.
		bt_create.setVisible(false);
		attachChild(bt_create);

		// The full-storage overlay starts at y 140, so the top strip stays uncovered.
		black = new Rectangle(0f, 140f, 480f, 660f, getBaseActivity()
				.getVertexBufferObjectManager());
		black.setColor(0f, 0f, 0f);
		black.setAlpha(0.90f);

		// `black`, `text_notice`, the result sprites and buttons, and `board` are built once here
		// but attached only when their phase begins.
		text_notice = getTEXT_C(gd.font_24, 100);
		text_notice.setText("手持ちの雛ちゃんがいっぱいです。\n合成や破棄などで\n数を減らしてください。");
		text_notice.setPosition(240f-text_notice.getWidth()/2f, 240f);
		text_notice.setColor(1f, 1f, 1f);

		sp_gethina = SPC.getsp("chance", "bchinaget",
				getBaseActivity());
		sp_gethina.setPosition(240f - sp_gethina.getWidth() / 2f, 4f);
		bt_detail = SPC.getbtsp("chance", "bt_bcDetail",
				getBaseActivity());
		bt_detail.setPosition(120f - bt_detail.getWidth() / 2f, 500f);
		bt_get = SPC.getbtsp("chance", "bt_bcGet",
				getBaseActivity());
		bt_get.setPosition(360f - bt_get.getWidth() / 2f, 500f);
		bt_tweet = SPC.getCommonbtsp("bt_tweet",
				getBaseActivity());
		bt_tweet.setPosition(240f - bt_tweet.getWidth() / 2f, 580f);

		board = new Rectangle(0f, 0f, 480f, 800f, getBaseActivity()
				.getVertexBufferObjectManager());
		board.setColor(0.2f, 0.2f, 1f);
		board.setAlpha(0.90f);

		text_name = getTEXT_C(gd.font_24, 20);
		text_name.setColor(1f, 1f, 1f);
		text_name.setPosition(240f - text_name.getWidth() / 2f, 440f);

		sortChildren();

		setOnSceneTouchListener(this);

		registerUpdateHandler(waitTimer);

		hdc = new HinaDetailClass(pd, gd, this, msp, false);

		// Runs after the overlay and notice exist, because `checkFullHina` attaches them.
		checkFullHina();// フルチェック

		white = new Rectangle(0f, 0f, 480f, 800f, getBaseActivity()
				.getVertexBufferObjectManager());

		// A zero `pre_material` means nothing has been created in this scene yet, which the repeat
		// button checks.
		pre_material = 0;
		pre_word = "";

		for (int i = 0; i < 10; i++) {
			text_history[i] = getTEXT_L(gd.font_22, 50);
		}

		black_history = new Rectangle(0f, 0f, 480f, 800f, getBaseActivity()
				.getVertexBufferObjectManager());
		black_history.setColor(0f, 0f, 0f);
		black_history.setAlpha(0.90f);

		playBGM(true);

		// Records this scene as the last base and saves that right away.
		pd.lastBase = 2;
		SPUtil.getInstance(getBaseActivity()).save_transition(pd);

		// On the first visit the phase becomes `PREONTUTO`, so `waitTimer` moves it to
		// `ONTUTORIAL` instead of `MAIN`. The ad manager gets −1 during the tutorial and 1
		// otherwise.
		if (pd.tuto_create == 0) {
			phase = PHASE.PREONTUTO;
			tc = new TutorialClass(getBaseActivity(), this, gd, pd, 0.7f, msp);// 時間
			tc.set("tuto_create_0");
			getBaseActivity().ADmanager(-1);
		} else {
			getBaseActivity().ADmanager(1);
		}

	}

	/* マテリアル入力ダイアログの処理 */
	public void input_Material() {
		// Dialogs must be built on the Android UI thread. Until the callback or cancel hands
		// control back, the phase stays `INPUT_MATERIAL`, which blocks the main buttons.
		getBaseActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StringInputDialogBuilder sidb = new OriginalSIBD(
						getBaseActivity(), R.string.user_regist_title_useMaterial,
						R.string.user_regist_detail_useMaterial,
						R.string.user_regist_error, R.drawable.ic_launcher,
						new Callback<String>() {
							public void onCallback(String pCallbackValue) {
								// 値がセットされたら更新
								if (pCallbackValue.length() != 0) {
									try {
										useMaterial = Integer
												.parseInt(pCallbackValue);
									} catch (Exception e) {
										useMaterial = 0;
									}
								} else {
									useMaterial = 0;

								}
								if (useMaterial > Integer.MAX_VALUE) {
									useMaterial = Integer.MAX_VALUE - 1;
								}
								// Clamps in this order: at most 1,000,000, then at most the
								// player's material, then not below 0. For example, "2500000" with
								// 300,000 owned ends at 300,000.
								if (useMaterial >= 1000000) {
									useMaterial = 1000000;
								}
								if (useMaterial > pd.material) {
									useMaterial = pd.material;
								}
								if (useMaterial < 0) {
									useMaterial = 0;
								}
								// The scene itself changes on the engine's update thread.
								getBaseActivity().runOnUpdateThread(new Runnable() {
									public void run() {
										phase = PHASE.MAIN;
										text_useMaterial.setText(nfNum
												.format(useMaterial));
										text_useMaterial.setPosition(frame_material
												.getX()
												+ frame_material.getWidth()
												- 40
												- text_useMaterial.getWidth(),
												frame_material.getY() + 43f);
										setBtCreate();
									}
								});
							}
						},

						new DialogInterface.OnCancelListener() {
							// Cancelling keeps the previous amount but still has to return to
							// `MAIN`, or touches stay blocked.
							public void onCancel(DialogInterface pDialog) {
								// キャンセルしたときの処理
								getBaseActivity().runOnUpdateThread(new Runnable() {
									public void run() {
										phase = PHASE.MAIN;
										setBtCreate();
									}
								});
							}
						});
				sidb.create().show();
			}

		});

	}

	/* 言葉入力ダイアログの処理 */
	public void input_word() {

		// Same thread handoff as `input_Material`. The phase stays `INPUT_WORD` until the callback
		// or cancel resets it.
		getBaseActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				StringInputDialogBuilder sidb = new StringInputDialogBuilder(
						getBaseActivity(), R.string.user_regist_title_word,
						R.string.user_regist_detail_word,
						R.string.user_regist_error, R.drawable.ic_launcher,
						new Callback<String>() {
							public void onCallback(String pCallbackValue) {
								// 値がセットされたら更新
								if (pCallbackValue.length() != 0) {
									word = pCallbackValue;
								} else {
									word = "";
								}
								// Newlines are removed before truncating to 10 characters. That
								// cap matches the 10 characters `wordCreate` reads.
								word = word.replaceAll("\n", "");
								if (word.length() >= 10) {
									word = word.substring(0, 10);
								}
								getBaseActivity().runOnUpdateThread(new Runnable() {
									public void run() {
										phase = PHASE.MAIN;
										text_word.setText(word);
										text_word.setPosition(frame_word.getX()
												+ frame_word.getWidth() / 2f
												- text_word.getWidth() / 2f,
												frame_word.getY() + 43f);
										setBtCreate();
									}
								});
							}
						},

						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface pDialog) {
								// キャンセルしたときの処理
								getBaseActivity().runOnUpdateThread(new Runnable() {
									public void run() {
										phase = PHASE.MAIN;
										setBtCreate();
									}
								});
							}
						});
				sidb.create().show();

			}

		});

	}

	/**
	 * Creation needs a non-empty word, at least 500 material, and that much material still owned.
	 * Both the create button's visibility and its touch handling depend on this check.
	 */
	public boolean itsOK() {
		if (word.length() > 0 && useMaterial >= 500 && pd.material >= useMaterial) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (canTouch && phase != PHASE.WAIT) {

			float x = pSceneTouchEvent.getX();
			float y = pSceneTouchEvent.getY();

			POS pos = new POS(x, y);

			// During the tutorial only the tutorial receives touches. When it reports completion,
			// the phase becomes `MAIN` and `tuto_create` is saved as 1 so the tutorial is not
			// shown again.
			if (phase == PHASE.ONTUTORIAL && tc.myTouchEvent(pSceneTouchEvent)) {
				phase = PHASE.MAIN;
				if (pd.tuto_create == 0) {
					pd.tuto_create = 1;
					SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);// tuto_create=1で上書き
				}
			} else {// チュートリアル

				// The shared menu still works when storage is full, so the player can go elsewhere
				// to free space.
				if (phase == PHASE.MAIN || phase == PHASE.FULL) {
					mui.myTouchEvent(pSceneTouchEvent);
				}

				// The detail view owns touches until `hdc` reports it closed, then the result
				// buttons take over again.
				if (phase == PHASE.RESULT_DETAIL
						&& (hdc.myTouchEvent(pSceneTouchEvent))) {// 雛ちゃん詳細
					phase = PHASE.RESULT;
				}

				// On press, buttons only register the touch through `checkTouch`. Actions run on
				// release by matching `lastbt`. Tapping a frame opens its dialog right away on
				// press.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (phase == PHASE.MAIN) {// タッチダウン
						bt_material.checkTouch(pos,this);
						bt_word.checkTouch(pos,this);
						bt_pre.checkTouch(pos,this);
						bt_history.checkTouch(pos,this);
						// The create button is armed only when the inputs pass `itsOK`, even if it
						// is visible.
						if (itsOK()) {
							bt_create.checkTouch(pos,this);
						}
						if (Col.hitcheck(pos, frame_material)) {
							msp.play(1);
							phase = PHASE.INPUT_MATERIAL;
							input_Material();// 入力ダイアログ
						} else if (Col.hitcheck(pos, frame_word)) {
							msp.play(1);
							phase = PHASE.INPUT_WORD;
							input_word();// 入力ダイアログ
						}
					} else if (phase == PHASE.RESULT) {
						bt_detail.checkTouch(pos,this);
						bt_get.checkTouch(pos,this);
						bt_tweet.checkTouch(pos,this);
					}else if(phase == PHASE.HISTORY){
						// In the history view, any tap below y 140 closes the list.
						if(pos.y > 140f){
							phase = PHASE.MAIN;
							detachChild(black_history);
							for (int i = 0; i < 10; i++) {
								detachChild(text_history[i]);
							}
						}
					}

				} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
						|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {// リリース
					if (phase == PHASE.MAIN) {
						if (bt_material.checkRelease(pos, lastbt)) {
							msp.play(1);
							phase = PHASE.INPUT_MATERIAL;
							input_Material();// 入力ダイアログ
						} else if (bt_word.checkRelease(pos, lastbt)) {
							msp.play(1);
							phase = PHASE.INPUT_WORD;
							input_word();// 入力ダイアログ

						} else if (bt_create.checkRelease(pos, lastbt)) {
							// The inputs are kept for the repeat button before `createHina` runs.
							// `CREATING` blocks input until the timer in `setResult` switches to
							// `RESULT`.
							phase = PHASE.CREATING;
							pre_material = useMaterial;
							pre_word = word;
							createHina();// ヒナの生成
							setResult();

						} else if (bt_pre.checkRelease(pos, lastbt)) {
							// The repeat button only plays a sound if nothing has been created
							// yet. Otherwise it restores the last inputs and rechecks the create
							// button.
							if (pre_material == 0) {
								msp.play(2);
							} else {
								msp.play(1);
								useMaterial = pre_material;
								word = pre_word;
								text_useMaterial.setText(nfNum
										.format(useMaterial));
								text_useMaterial
										.setPosition(
												frame_material.getX()
														+ frame_material
																.getWidth()
														- 40
														- text_useMaterial
																.getWidth(),
												frame_material.getY() + 43f);
								text_word.setText(word);
								text_word.setPosition(frame_word.getX()
										+ frame_word.getWidth() / 2f
										- text_word.getWidth() / 2f,
										frame_word.getY() + 43f);
								setBtCreate();
							}
						}else if(bt_history.checkRelease(pos, lastbt)){
							msp.play(1);
							phase = PHASE.HISTORY;

							attachChild(black_history);
							for (int i = 0; i < 10; i++) {
								// History slots whose `cnum` is −1 are empty and shown as blank
								// lines. Rows are 60 px apart starting at y 30, so the tenth sits
								// at y 570.
								if(pd.chc[i].cnum != -1){
									text_history[i].setText(
											nfNum.format(pd.chc[i].material)+"M　["+pd.chc[i].word+
											"]\n"+
											gd.hbsd[pd.chc[i].cnum].getName()+" ☆"+pd.chc[i].lv+" スキル数:"
											+pd.chc[i].skillnum);
								}else{
									text_history[i].setText("");
								}
								text_history[i].setPosition(10f,30+60*i);
								attachChild(text_history[i]);
							}
						}
					} else if (phase == PHASE.RESULT) {
						if (bt_detail.checkRelease(pos, lastbt)) {
							msp.play(1);
							phase = PHASE.RESULT_DETAIL;
							// Gives the detail view the new record before switching its phase on.
							hdc.set(getHD);// 仮詳細セット
						} else if (bt_get.checkRelease(pos, lastbt)) {
							msp.play(1);
							// 表示片付け
							detResult();
							// シーンリセット
							resetScene();
							// After keeping the result, the scene resets for new input. The
							// private file list is then emptied and the share bonus re-armed for
							// the next result.
							for (String file_name : getBaseActivity()
									.fileList()) {// データの削除
								getBaseActivity().deleteFile(file_name); // データの削除
								LOGd("times");
							}
							tweeted = false;
						} else if (bt_tweet.checkRelease(pos, lastbt)) {// ★★★ツイートボタン★★★

							// Only the first share of each result adds 2 `nitoriPoint`, saved
							// straight away. Repeated shares just reopen the share sheet.
							if (!tweeted) {
								tweeted = true;
								pd.nitoriPoint += 2;// 加点処理
								SPUtil.getInstance(getBaseActivity())
										.save_nitoriPoint(pd);
							}

							msp.play(1);

							// With image sharing allowed, a 400×400 picture is made from the
							// background asset with the character image drawn over it at the
							// origin. It is saved under a timestamped name and attached to the
							// share intent.
							if (pd.allowImgTweet) {

								for (String file_name : getBaseActivity()
										.fileList()) {// データの削除
									getBaseActivity().deleteFile(file_name); // データの削除
									LOGd("times");
								}

								/**
								 * 背景画像を読み込む
								 */
								InputStream istr = null;
								AssetManager as = getBaseActivity()
										.getResources().getAssets();
								try {
									istr = as.open("gfx/common/twback.png");
								} catch (IOException e) {
									e.printStackTrace();
								}

								// まずbackを読み込み、透明属性をつける
								Bitmap backImage = BitmapFactory
										.decodeStream(istr);
								try { istr.close(); } catch (Exception e) {}
								// A mutable ARGB_8888 copy is kept so the decoded original can be
								// recycled straight away.
								Bitmap backstart = backImage.copy(
										Bitmap.Config.ARGB_8888, true);

								backImage.recycle();

								// 画像を重ねるキャンバスを作成
								Bitmap canvasImage = Bitmap.createBitmap(400,
										400, Bitmap.Config.ARGB_8888);
								// 画像にはキャンパスを設定
								Canvas mCanvas = new Canvas(canvasImage);

								// 重ね合わせる画像を作成
								InputStream is = null;
								AssetManager aim = getBaseActivity()
										.getResources().getAssets();
								try {
									is = aim.open("gfx/hina/hina_" + getHD.cnum
											+ ".png");
								} catch (IOException e) {
									e.printStackTrace();
								}
								// 画像の大きさに合わせた空のbitmapデータを用意

								Bitmap myHina = BitmapFactory.decodeStream(is);
								try { is.close(); } catch (Exception e) {}
								Bitmap nullstart = Bitmap.createBitmap(400,
										400, Bitmap.Config.ARGB_8888);
								Bitmap myHina_back = myHina.copy(
										Bitmap.Config.ARGB_8888, true);

								myHina.recycle();

								mCanvas.drawBitmap(backstart, 0, 0, null);
								mCanvas.drawBitmap(myHina_back, 0, 0, null);

								ImageView iv = new ImageView(getBaseActivity());
								iv.setImageBitmap(canvasImage);
								BitmapDrawable bd = (BitmapDrawable) iv
										.getDrawable();
								Bitmap myimgBudnle = Bitmap.createBitmap(400,
										400, Bitmap.Config.ARGB_8888);

								myimgBudnle = bd.getBitmap();

								// `kk` gives the hour as 1 to 24, so the name is `twhina_`
								// followed by a 14-digit timestamp and `.png`.
								Date date = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMddkkmmss");
								String nstr = "twhina_";
								nstr = nstr + sdf.format(date);
								nstr = nstr + ".png";
								LOGd(nstr);
								try {
									LocalDataManage.savePngLocalStorage(nstr,
											myimgBudnle, getBaseActivity());
								} catch (IOException e) {
									e.printStackTrace();
								}

								// Both branches build the same message: formatted material, word,
								// character name and level. This branch adds the image and read
								// permission for the receiving app.
								Intent ti = new Intent(Intent.ACTION_SEND);
								ti.setType("image/png");

								String str = nfNum.format(useMaterial);
								str += "マテリアルとワード「" + word + "」で「"
										+ gd.hbsd[getHD.cnum].getName() + " ☆"
										+ getHD.lv + "」を生成しました。";

								ti.putExtra(Intent.EXTRA_TEXT, str
										+ "\n-雛ちゃんファクトリー http://link.example/app #雛ちゃんファクトリー\n");

								// The saved image is lent to the receiving app through the
								// FileProvider.
								Uri uri = LocalDataManage.getShareUri(nstr, getBaseActivity());
								ti.putExtra(Intent.EXTRA_STREAM, uri);
								ti.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

								getBaseActivity().startActivity(ti);
							} else {// プレーンのままツイート
								// Text-only share used when image sharing is off.
								Intent ti = new Intent(Intent.ACTION_SEND);
								ti.setType("text/plain");

								String str = nfNum.format(useMaterial);
								str += "マテリアルとワード「" + word + "」で「"
										+ gd.hbsd[getHD.cnum].getName() + " ☆"
										+ getHD.lv + "」を生成しました。";

								ti.putExtra(Intent.EXTRA_TEXT, str
										+ "\n-雛ちゃんファクトリー http://link.example/app #雛ちゃんファクトリー\n");

								getBaseActivity().startActivity(ti);
							}
						}
					}
					// Cleared after every release or cancel in any phase, so a later press has to
					// register a button again.
					lastbt = null;
				}
			}// チュートリアル
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		try {

			// Four sound slots load from the listed files. Any exception is only printed, which
			// can leave `msp` or `bgm` unset. The music methods below check `bgm` for null.
			msp = new MySoundPool(4, pd);

			String[] sn = { "pi.wav", "cancel.wav", "create.wav", "menu.wav" };

			msp.load(getBaseActivity(), sn);

			bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "nitoribase.ogg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns to `MAIN` with empty inputs and a hidden create button. It then re-runs the
	 * full-storage check, because the new record may have filled the last slot.
	 */
	public void resetScene() {

		phase = PHASE.MAIN;

		useMaterial = 0;
		text_useMaterial.setText(nfNum.format(useMaterial));
		text_useMaterial
				.setPosition(frame_material.getX()
						+ frame_material.getWidth() - 40
						- text_useMaterial.getWidth(),
						frame_material.getY() + 43f);
		word = "";

		text_word.setText(word);
		text_word.setPosition(
				frame_word.getX() + frame_word.getWidth() / 2f
						- text_word.getWidth() / 2f,
				frame_word.getY() + 43f);
		bt_create.setVisible(false);
		checkFullHina();// フルチェック
	}

	@Override
	public void restartMusic() {
		// Resumes background music only if it was loaded.
		if (this.bgm != null) {
			this.bgm.play();
		}
	}

	/**
	 * Called after every input change so that the create button's visibility follows `itsOK`.
	 */
	public void setBtCreate() {
		if (itsOK()) {
			bt_create.setVisible(true);
		} else {
			bt_create.setVisible(false);
		}
	}

	/**
	 * Shows the new record on a blue board. The character texture is loaded into a fresh 512×512
	 * atlas that `detResult` later frees, and the image must fit within that atlas.
	 */
	public void setResult() {
		getBaseActivity().intAd_call();
		attachChild(board);
		attachChild(sp_gethina);

		hina_bta = new BitmapTextureAtlas(getBaseActivity()
				.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		hina_tr = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(hina_bta, getBaseActivity(), "hina/hina_"
						+ getHD.cnum + ".png", 0, 0);
		hina_bta.load();
		hina = new Sprite(0f, 0f, hina_tr, getBaseActivity()
				.getVertexBufferObjectManager());
		hina.setPosition(240f - hina.getWidth() / 2f, 90f);
		attachChild(hina);
		text_name.setText(gd.hbsd[getHD.cnum].getName());
		text_name.setPosition(240f - text_name.getWidth() / 2f, 440f + 20f);
		attachChild(text_name);
		attachChild(bt_detail);
		attachChild(bt_get);
		attachChild(bt_tweet);
		// The white cover is attached last so it sits above everything. It hides the result until
		// the timer fades it out.
		attachChild(white);
		// After 0.4 s, fades the cover from opaque to clear over 0.3 s, plays the result sound,
		// and enables the result buttons by entering `RESULT`.
		registerUpdateHandler(new TimerHandler(0.4f, new ITimerCallback() {

			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				white.registerEntityModifier(new AlphaModifier(0.3f, 1f, 0f));
				msp.play(3);
				phase = PHASE.RESULT;

			}
		}));
	}

	@Override
	public void shutMusic() {
		// The sound pool is released only when music was loaded, along with every track in the
		// music manager.
		if (this.bgm != null) {
			this.bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();

		}
	}

	@Override
	public void stopMusic() {
		// Pauses rather than stops, so `restartMusic` can resume playback.
		if (this.bgm != null) {
			this.bgm.pause();
		}
	}

	/**
	 * Word checksum: each of the first 10 characters is encoded as UTF-8, and the high and low
	 * 4-bit halves of every byte are added. For example, "A" (byte 0x41) gives 4 + 1 = 5, and "あ"
	 * (bytes E3 81 82) gives 14 + 3 + 8 + 1 + 8 + 2 = 36.
	 */
	public int wordCreate() {
		String str = word;
		int num = 0;
		int maxlen = 10;
		int strlen = str.length();
		for (int i = 0; i < maxlen; i++) {
			if (i >= strlen) {
				break;
			}
			byte[] b = null;
			try {
				String c = String.valueOf(str.charAt(i));
				b = c.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			for (int j = 0; j < b.length; j++) {
				// Each half is a single hex digit. Replacing its letters with decimal text and
				// parsing it gives its value from 0 to 15.
				String hexToDec = Integer.toHexString((b[j] & 0xf0) >> 4);
				hexToDec = hexToDec.replaceAll("a", "10");
				hexToDec = hexToDec.replaceAll("b", "11");
				hexToDec = hexToDec.replaceAll("c", "12");
				hexToDec = hexToDec.replaceAll("d", "13");
				hexToDec = hexToDec.replaceAll("e", "14");
				hexToDec = hexToDec.replaceAll("f", "15");
				num += Integer.valueOf(hexToDec);
				hexToDec = Integer.toHexString(b[j] & 0xf);
				hexToDec = hexToDec.replaceAll("a", "10");
				hexToDec = hexToDec.replaceAll("b", "11");
				hexToDec = hexToDec.replaceAll("c", "12");
				hexToDec = hexToDec.replaceAll("d", "13");
				hexToDec = hexToDec.replaceAll("e", "14");
				hexToDec = hexToDec.replaceAll("f", "15");
				num += Integer.valueOf(hexToDec);
			}
		}

		LOGd("base:" + num);
		return num;
	}

	// 詳細合成
	private int pre_material;
	/**
	 * The last created material and word, restored by the repeat button. The history overlay and
	 * its 10 text rows are built once in `init` and attached only during `HISTORY`.
	 */
	private String pre_word;
	private Rectangle black_history;
	private Text text_history[];
	
	
}
