/*
 * Shows a list of event quests and lets the player pick one, view its details, choose items and
 * start it. A 0.6-second timer moves the phase from WAIT to MAIN, and touches are ignored until
 * then. Touch-down presses the buttons the current phase allows, and touch-up checks each button's
 * release against lastbt to run its action. A quest bar opens qsc's sheet in DETAIL, cancel
 * returns to MAIN, the item button hands touches to imc, and go either fades to VsScene or, with
 * no team leader, shows a warning. Back fades to black and switches to EtcScene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.text.NumberFormat;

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

public class EventQuestScene extends KeyListenScene implements IOnSceneTouchListener {
	// ===========================================================
	// Fields
	// ===========================================================
	private final String resourcePrefix = "quest";


	// 内部フェイズ
	private enum PHASE {
		WAIT,//開始ウェイト
		MAIN,//メイン
		DETAIL,//詳細
		MOVE,//移動フェイズ
		/**
		 * Set while the no-leader notice is shown; only its yes button is pressed then.
		 */
		WARNING,
		/**
		 * Set while imc's item menu handles the touches.
		 */
		ITEM
	}

	private PHASE phase;
	
	/**
	 * Number of quest bars per page; indices are page * eventmax + i.
	 */
	private final int eventmax = 4;
	/**
	 * Selects which group of eventmax quests the bars show.
	 */
	private int page = 0;

	// ベースシート
	private BTsprite bt_back, bt_yes;
	// 内容の小さいシート
	private BTsprite [] bt_quest = new BTsprite[eventmax];
	private Text [] text_qno = new Text[eventmax];
	private Text [] text_qname = new Text[eventmax];
	private NumberFormat nfNum = NumberFormat.getNumberInstance();

	private QuestSheetClass qsc;
	
	private ItemMenuClass imc;

	// SE
	private MySoundPool msp;

	private Text text_notice;
	private Rectangle black;
	
	/**
	 * Quest index whose detail sheet was last opened.
	 */
	private int qnum;
	// ===========================================================
	// Constructors
	// ===========================================================
	public EventQuestScene(MultiSceneActivity baseUI) {
		super(baseUI);
		init();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
					getBaseActivity().finish();//終了 
				break;
			}
		}
		return false;
	}

	@Override
	public void init() {
		getBaseActivity().ADmanager(0);
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback", getBaseActivity())));
		
		phase = PHASE.WAIT;
		imc = new ItemMenuClass(this,msp);
		
		bt_back = SPC.getCommonbtsp("bt_back", getBaseActivity());
		bt_back.setPosition(10, 10);
		attachChild(bt_back);
		
		for(int i = 0;i < eventmax;i++){
			bt_quest[i] = SPC.getbtsp(resourcePrefix, "questbar",
					getBaseActivity());
			// Bars are centred horizontally and stacked 100 pixels apart, at y 180, 280, 380 and
			// 480.
			bt_quest[i].setPosition(240 - bt_quest[i].getWidth() / 2, 180 + i*100);
			attachChild(bt_quest[i]);
			text_qno[i] = getTEXT_L(gd.font_24, 20);
			text_qno[i].setPosition(bt_quest[i].getX()+20, bt_quest[i].getY()+7);
			text_qno[i].setColor(0, 0, 0);
			attachChild(text_qno[i]);
			text_qname[i] = getTEXT_L(gd.font_26, 20);
			text_qname[i].setColor(0, 0, 0);
			attachChild(text_qname[i]);
			for (int j = 0; j < gd.questMAX; j++) {
				text_qname[i].setText(gd.qd[j].getname());
			}
		}
		// Fills the bar texts for the current page, which is 0 here.
		setArea();
		qsc = new QuestSheetClass(this, resourcePrefix);

		// The dimming overlay, notice and yes button are built once here and attached only when go
		// is pressed without a leader.
		black = new Rectangle(0, 0, 480, 800,
				getBaseActivity().getVertexBufferObjectManager());
		black.setColor(0f, 0f, 0f);
		black.setAlpha(0.9f);
		text_notice = getTEXT_C(gd.font_24, 100);
		text_notice.setText("チームにリーダーがいません。\nリーダーを設定してから\n再度選択してください。");
		text_notice.setPosition(240 - text_notice.getWidth() / 2, 300);
		text_notice.setColor(1f, 1f, 1f);
		bt_yes = SPC.getCommonbtsp("bt_yes", getBaseActivity());
		bt_yes.setPosition(240 - bt_yes.getWidth() / 2, 460);
		
		//面子の<zオーダーを決定 後のものが上にくる
		this.sortChildren();
		this.setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
		// Music starts at once, while touches wait for the timer.
		playBGM(true);
	}

	// タイムハンドラ　開始ウェイト
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			// Only a scene still in WAIT is moved on, so the timer never overrides a later phase.
			if (phase == PHASE.WAIT) {
				phase = PHASE.MAIN;
			}
		}
	});

	//タッチイベント
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// canTouch is checked before anything else; when it is false the touch is dropped.
		if (!canTouch) {
			return false;
		}
		if(phase == PHASE.WAIT){
			return false;
		}
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		POS pos = new POS(x, y);
		//アイテムウィンドで終了するなら詳細に戻す
		if (phase == PHASE.ITEM && imc.myTouchEvent(pSceneTouchEvent)) {
			phase = PHASE.DETAIL;
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if(phase == PHASE.MAIN){
				bt_back.checkTouch(pos, this);
				for (int i = 0; i < eventmax; i++) {
					if (bt_quest[i].checkTouch(pos, this)) {
						// The quest index is page times eventmax plus the bar: bar 2 on page 1
						// gives 1 * 4 + 2 = 6.
						pd.inQuestNum = page * eventmax + i;
					}
				}
			} else if(phase == PHASE.DETAIL){
				bt_back.checkTouch(pos, this);
				qsc.bt_go.checkTouch(pos, this);
				qsc.bt_cancel.checkTouch(pos, this);
				// The item button only responds when pd.itemHaveOne() is true, here and on
				// release.
				if (pd.itemHaveOne()) {
					qsc.bt_item.checkTouch(pos, this);
				}
			} else if(phase == PHASE.WARNING){
				bt_yes.checkTouch(pos, this);
			}

		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
				// Release checks run in every phase; each compares the release with lastbt, which
				// is cleared after every release.
				if (bt_back.checkRelease(pos, lastbt)) {
					msp.play(2);
					// Music fades over 0.3 seconds, matching the black fade below.
					fadeoutMusic(0.3f);
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0, 0, 480, 800,
							getBaseActivity()
									.getVertexBufferObjectManager());
					rect.setColor(0f, 0f, 0f);
					rect.registerEntityModifier(new SequenceEntityModifier(
							new AlphaModifier(0.3f, 0f, 1.0f),
							new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									shutMusic();
									getBaseActivity().getResourceUtil().resetAllTexture();
									EtcScene nextScene;
										nextScene = new EtcScene(getBaseActivity());
									getBaseActivity().getSceneArray().clear();
									getBaseActivity().appendScene(nextScene);// シーンを追加
									getBaseActivity().getEngine().setScene(nextScene);
								}

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier, IEntity pItem) {
								}
							})));
					attachChild(rect);
				}
				if (qsc.bt_go.checkRelease(pos, lastbt)) {
					msp.play(1);
					//党首がいないと出られない
					if(pd.TeamLink[0] != -1){
						// Each of the six slots marked in useitems is emptied and unmarked; a real
						// item also gets its onItemFlag set again, while a -1 slot skips that step
						// so onItemFlag is never indexed with -1.
						for(int j=0;j < 6;j ++){
							if(pd.useitems[j]){
								if(pd.items[j] == -1){//ダミーアイテムは破棄でフラグはおろす
									pd.items[j] = -1;
									pd.useitems[j] = false;
								} else{//アイテムは所持フラグを戻す
									pd.onItemFlag[pd.items[j]] = true;
									pd.items[j] = -1;
									pd.useitems[j] = false;
								}
							}
						}
						// The quest is entered from floor 0 and marked as an event quest.
						pd.inQuestFloor = 0;
						pd.isEventQuest = true;
						fadeoutMusic(1f);
						getBaseActivity().GFad_stop();
						phase = PHASE.MOVE;
						Rectangle rect = new Rectangle(0, 0, 480, 800,
								getBaseActivity()
										.getVertexBufferObjectManager());
						rect.setColor(1f, 1f, 1f);
						rect.registerEntityModifier(new SequenceEntityModifier(
								new AlphaModifier(1.0f, 0f, 1.0f),
								new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier, IEntity pItem) {
										// All data is saved only when the fade ends, after the
										// item slots above were emptied and before the scene
										// switch.
										SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										VsScene nextScene;
										nextScene = new VsScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();
										getBaseActivity().appendScene(nextScene);// シーンを追加
										getBaseActivity().getEngine().setScene(nextScene);
									}

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier, IEntity pItem) {
									}
								})));
						attachChild(rect);
					} else{
						// The warning stays until yes is released, which detaches these three and
						// returns to DETAIL.
						phase = PHASE.WARNING;
						attachChild(black);
						attachChild(text_notice);
						attachChild(bt_yes);
					}
				} else if (qsc.bt_cancel.checkRelease(pos, lastbt)) {
					msp.play(2);
					// Calls qsc.det() and returns to the quest list.
					qsc.det();
					phase = PHASE.MAIN;
				} else if (pd.itemHaveOne() && qsc.bt_item.checkRelease(pos, lastbt)) {
					msp.play(1);
					phase = PHASE.ITEM;
					imc.set();
				}

				for (int i = 0; i < eventmax; i++) {
					if (bt_quest[i].checkRelease(pos, lastbt)) {
						msp.play(1);
						// Same index rule as on touch-down; qsc.set gets this index to fill the
						// detail sheet.
						qnum = page * eventmax + i;
						qsc.set(qnum, true);
						phase = PHASE.DETAIL;
					}
				}
				if (bt_yes.checkRelease(pos, lastbt)) {
					msp.play(1);
					phase = PHASE.DETAIL;
					detachChild(black);
					detachChild(text_notice);
					bt_yes.scReset();
					detachChild(bt_yes);
				}
			lastbt = null;
			return false;
		}
		return false;
	}

	// 事前作成音源 複数可
	@Override
	public void prepareSoundAndMusic() {
		try {
			msp = new MySoundPool(4, pd);
			String[] soundlist = { "pi.wav", "cancel.wav", "cur.wav","menu.wav"};
			msp.load(getBaseActivity(), soundlist);
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "nitoribase.ogg");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void restartMusic() {
		if (bgm != null) {
			bgm.play();
		}
	}
	
	//ページ分けしてクエストスプライトを表示するためのメソッド
	public void setArea(){
		for (int i = 0; i < eventmax; i++) {
			bt_quest[i].setVisible(true);
			// Numbers shown start at 1: bar 0 on page 0 reads No.1, and bar 3 on page 1 reads
			// No.8.
			text_qno[i].setText("イベントNo."+(i+1+(page*eventmax)));
			text_qno[i].setVisible(true);
			// gd.eqd is indexed page * eventmax + i, so it needs at least (page + 1) * eventmax
			// entries for the page shown.
			text_qname[i].setText(gd.eqd[page*eventmax + i].getname());
			// The name is centred on the 480-pixel width only after setText, since the width
			// depends on the new text, and sits 39 pixels below the bar's top.
			text_qname[i].setPosition(240 - text_qname[i].getWidth() / 2, bt_quest[i].getY()+39);
			text_qname[i].setVisible(true);
		}
	}

	/**
	 * The sounds in msp are released only together with the music, when bgm was loaded.
	 */
	public void shutMusic() {
		if (bgm != null) {
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}

	/**
	 * Pauses rather than stops, so restartMusic can resume playback.
	 */
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}
	}
}
