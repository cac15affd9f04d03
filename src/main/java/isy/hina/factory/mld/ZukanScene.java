/*
 * Shows a paged catalogue of seven slots per page over the entries in gd.hbsd. Only collected
 * entries (pd.hinaCollect) show a name and take taps. The phase field gates touch handling: WAIT
 * until waitTimer fires 0.6 s after init, MAIN for buttons, DETAIL while hzc handles touches for
 * one entry, and MOVE once a back release starts the fade-out. setMain refills every slot's label
 * and tint from page, so each page change calls it. Releases are matched against lastbt, which is
 * cleared at the end of every up or cancel event.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

// 図鑑画面
public class ZukanScene extends KeyListenScene implements
		IOnSceneTouchListener {
	/**
	 * WAIT ignores button taps, MAIN accepts them, DETAIL routes touches to hzc, and MOVE is set
	 * during the exit fade.
	 */
	private enum PHASE {
		WAIT, MAIN, MOVE, DETAIL
	};

	private PHASE phase;
	private HinaZukanClass hzc;
	/**
	 * Zero-based page index, kept in 0..maxpage-1 by the wraparound in the cursor handlers.
	 */
	private int page;
	private int maxpage;
	private BTsprite bt_back;

	private BTsprite[] bt_zukan = new BTsprite[7];
	private Text[] text_name = new Text[7];
	private Text text_page;
	private BTsprite cur_l;
	private BTsprite cur_r;
	private MySoundPool msp;
	private final String fn = "zukan";

	public TimerHandler waitTimer;
	private Random ra = new Random();

	/**
	 * Builds waitTimer before init registers it. When the timer fires it opens MAIN input and also
	 * registers a repeating 1/60 s handler whose callback does nothing.
	 */
	public ZukanScene(MultiSceneActivity ba) {
		super(ba);
		// 待機後に操作可能にする
		waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				phase = PHASE.MAIN;
				registerUpdateHandler(new TimerHandler(1f / 60f, true,
						new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
							}
						}));
			}
		});
		init();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			getBaseActivity().finish();
		}

		return false;
	}

	@Override
	public void init() {
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback",
				getBaseActivity())));

		phase = PHASE.WAIT;
		hzc = new HinaZukanClass(pd, gd, this, msp);

		// Ceiling division by the page size. 15 entries give 14/7+1 = 3 pages, 14 give 13/7+1 = 2,
		// and 0 entries give 1, because Java truncates -1/7 to 0.
		maxpage = (gd.hbsd.length - 1) / 7 + 1;
		page = 0;

		bt_back = SPC.getCommonbtsp("bt_back", getBaseActivity());
		bt_back.setPosition(10, 10);
		attachChild(bt_back);

		cur_l = SPC.getCommonbtsp("cur_lm", getBaseActivity());
		cur_l.setPosition(30, 74);
		attachChild(cur_l);

		cur_r = SPC.getCommonbtsp("cur_rm", getBaseActivity());

		// Right-aligns the right cursor so its edge sits at x = 450.
		cur_r.setPosition(450 - cur_r.getWidth(), 74);
		attachChild(cur_r);

		for (int i = 0; i < bt_zukan.length; i++) {
			bt_zukan[i] = SPC.getbtsp("zukan", "bt_zukan",
					getBaseActivity());
			// Centres each slot on x = 240, spaced 66 apart from y = 140, so slot 6 sits at y =
			// 536.
			bt_zukan[i].setPosition(240 - bt_zukan[i].getWidth() / 2f, i * 66
					+ 140);
			attachChild(bt_zukan[i]);

			text_name[i] = getTEXT_L(gd.font_24, 30);
			// Reads gd.hbsd[i] directly, so this needs at least seven entries. setMain overwrites
			// the text right after the loop.
			text_name[i].setText("No1 " + gd.hbsd[i].getName());
			text_name[i].setPosition(
					30,
					bt_zukan[i].getY() + bt_zukan[i].getHeight() / 2f
							- text_name[i].getHeight() / 2f);
			attachChild(text_name[i]);
			text_name[i].setColor(0f, 0f, 0f);
		}
		text_page = getTEXT_C(gd.font_24, 10);
		attachChild(text_page);

		// Fills the slots for page 0, after the slots and page label exist.
		setMain();

		sortChildren();

		getBaseActivity().ADmanager(0);

		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);

		playBGM(true);
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {

		final float touchX = pSceneTouchEvent.getX();
		final float touchY = pSceneTouchEvent.getY();
		POS pos = new POS(touchX, touchY);
		// A touch that ends the detail view switches back to MAIN. The same event then continues
		// into the checks below.
		if (phase == PHASE.DETAIL) {
			if (hzc.myTouchEvent(pSceneTouchEvent)) {// 終了
				phase = PHASE.MAIN;
			}
		}

		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (phase == PHASE.MAIN) {
				bt_back.checkTouch(pos, this);
				cur_l.checkTouch(pos, this);
				cur_r.checkTouch(pos, this);
				for (int i = 0; i < bt_zukan.length; i++) {
					// Skips slots past the last entry and uncollected entries, so those slots
					// never take a press.
					if (page * 7 + i < gd.hbsd.length) {
						if (pd.hinaCollect[page * 7 + i]) {
							bt_zukan[i].checkTouch(pos, this);
						}
					}
				}
			}

		} else if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				|| (pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL)) {

			if (bt_back.checkRelease(pos, lastbt)) {
				msp.play(2);
				fadeoutMusic(0.3f);
				phase = PHASE.MOVE;
				// Full-screen black cover. It fades in over 0.3 s, waits 0.1 s more, and only then
				// tears the scene down.
				Rectangle rec = new Rectangle(0, 0, 480, 800,
						getBaseActivity().getVertexBufferObjectManager());
				rec.setColor(0, 0, 0);
				rec.registerEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.3f, 0, 1), new DelayModifier(0.1f,
								new IEntityModifier.IEntityModifierListener() {
									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										// Stops music, saves progress and frees textures before
										// the scene list is cleared and EtcScene becomes the only
										// scene.
										shutMusic();
										SPUtil.getInstance(getBaseActivity())
												.save_all(pd, gd);

										getBaseActivity()
												.getResourceUtil()
												.resetAllTexture();
										EtcScene etcScene = new EtcScene(
												getBaseActivity());
										getBaseActivity().getSceneArray()
												.clear();
										getBaseActivity().appendScene(etcScene);
										getBaseActivity().getEngine().setScene(
												etcScene);

									}

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}
								})));
				attachChild(rec);

			}
			if (cur_l.checkRelease(pos, lastbt)) {
				msp.play(3);
				page--;
				// Wraps backwards. With 3 pages, page 0 goes to 2.
				if (page < 0) {
					page = maxpage - 1;
				}
				setMain();

			} else if (cur_r.checkRelease(pos, lastbt)) {
				msp.play(3);
				page++;
				if (page >= maxpage) {
					page = 0;
				}
				setMain();
			}
			for (int i = 0; i < bt_zukan.length; i++) {
				if (bt_zukan[i].checkRelease(pos, lastbt)) {
					msp.play(1);
					phase = PHASE.DETAIL;
					// Converts slot to entry index. Page 2, slot 3 gives 2*7+3 = 17.
					hzc.set(page * 7 + i);

				}
			}
			// Clears the pressed button so a later release cannot match it.
			lastbt = null;

		}

		return false;

	}

	@Override
	public void prepareSoundAndMusic() {// 楽曲設定

		try {
			msp = new MySoundPool(3, pd);

			String[] list = { "pi.wav", "cancel.wav", "cur.wav" };

			msp.load(getBaseActivity(), list);

			bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "teach.ogg");

		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void restartMusic() {
		if (bgm != null) {
			bgm.play();
		}

	}

	public void setMain() {

		for (int i = 0; i < bt_zukan.length; i++) {
			// A slot past the end gets an empty label and a dark tint. A collected entry gets its
			// name and full brightness, and an uncollected one gets placeholders and a mid-grey
			// tint.
			if (page * 7 + i >= gd.hbsd.length) {
				text_name[i].setText("");

				bt_zukan[i].setColor(0.3f, 0.3f, 0.3f);

			} else {
				// The shown number is the zero-based entry index: page 1, slot 0 shows "No7 ".
				String str = "No" + (page * 7 + i) + " ";
				if (pd.hinaCollect[page * 7 + i]) {
					str += gd.hbsd[page * 7 + i].getName();
					bt_zukan[i].setColor(1f, 1f, 1f);

				} else {
					str += "？？？？？？？";
					bt_zukan[i].setColor(0.7f, 0.7f, 0.7f);

				}
				text_name[i].setText(str);
			}
		}
		// Page label is one-based, for example page 0 of 3 reads 1/3. It is re-centred on x = 240
		// because its width changes with the text.
		text_page.setText("ページ：" + (page + 1) + "/" + maxpage);
		text_page.setPosition(240 - text_page.getWidth() / 2f, 90);

	}

	@Override
	public void shutMusic() {
		// Releases every managed music track and the sound pool, but only when bgm was created.
		if (bgm != null) {
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();

		}

	}

	@Override
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}

	}

}
