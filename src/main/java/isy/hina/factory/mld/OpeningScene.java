/*
 * Plays the game's opening: an intro dialogue over rotating grey squares, a choice of one of three
 * starter characters, a second dialogue that adds a support character, and then a hand-off to
 * QuestScene. Control runs through the phase field. waitTimer moves WAIT to TALK, touches step
 * through serihu1 and serihu2 with short INTERVAL pauses between lines, and SELECT and CHECK route
 * presses to buttons whose releases are acted on under ACTION_UP. scount indexes whichever
 * dialogue array is active and is reset to 0 between the two. The choices are written into pd and
 * saved before the scene switch.
 */
package isy.hina.factory.mld;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

//オープニングシーン
public class OpeningScene extends KeyListenScene implements
		IOnSceneTouchListener {

	/**
	 * No touch branch handles WAIT, INTERVAL or MOVE, so presses in those phases do nothing.
	 */
	private enum PHASE {
		WAIT, MAIN, TALK, INTERVAL, SELECT, CHECK, TALK2,MOVE
	};

	private PHASE phase;

	private final String resourceFolder = "opening";

	private Sprite nitori;
	private Sprite window;
	private Text text_window;
	/**
	 * The three candidates, shown one at a time by setSelHina using selnum as the index.
	 */
	private Sprite[] selhina = new Sprite[3];
	private Sprite suphina;
	private Random ra = new Random();
	private BTsprite cur_l, cur_r, bt_dec, bt_yes, bt_no;
	private Text text_name;

	/**
	 * Always kept in 0..2; the cursor handlers wrap it at both ends.
	 */
	private int selnum;

	private MySoundPool soundPool;

	private String[] serihu1 = new String[18];
	private String[] serihu2 = new String[7];

	/**
	 * Index of the current line in serihu1 during TALK and in serihu2 during TALK2.
	 */
	private int scount;
	
	/**
	 * Receives the text confirmed in the dialog opened by InputString.
	 */
	private String tmpName;

	// コンストラクタ
	public OpeningScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		init();
	}
	/**
	 * Builds the dialog inside runOnUiThread because Android dialogs must be created on the UI
	 * thread. The callback stores the entered value in tmpName, and cancelling leaves tmpName
	 * unchanged.
	 */
	public void InputString() {
		getBaseActivity().runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	final StringInputDialogBuilder builder = new StringInputDialogBuilder(
	        			getBaseActivity(), R.string.user_regist_title,
						R.string.user_regist_detail, R.string.user_regist_error, R.drawable.ic_launcher,
	        			new Callback<String>() {
	        				@Override
	        				public void onCallback(String pCallbackValue) {
	        					tmpName = pCallbackValue;
	        				};
	        			},
	        			new DialogInterface.OnCancelListener() {
	        				@Override
        					public void onCancel(DialogInterface pDialog) {

	        				};
	        			}
	        	);
	        	builder.create().show();
	        }
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes the whole activity. Returning false leaves the event unconsumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			getBaseActivity().finish();
		}
		return false;
	}

	@Override
	public void init() {

		// 背景
		setBackground(new Background(0.3f, 0.3f, 0.3f));

		// 回転するものを出す
		Rectangle[] rects = new Rectangle[6];
		// Six squares in rows at y 0, 120 … 600, each 350 to 529 px wide. Subtracting half the
		// size centres each square near a random x: with siz 400 and nextInt 100, x is -100 and
		// the square spans -100..300.
		for (int i = 0; i < rects.length; i++) {
			int siz = ra.nextInt(180) + 350;
			rects[i] = new Rectangle(ra.nextInt(480) - (siz) / 2, i * 120, siz,
					siz, this.getBaseActivity().getVertexBufferObjectManager());
			// Additive blending, so overlapping squares brighten each other.
			rects[i].setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);
			// Gives a grey of 0.3, 0.4 or 0.5.
			float co = 0.1f * (ra.nextInt(3) + 3);
			rects[i].setColor(co, co, co);
			rects[i].setRotation(ra.nextInt(360));
			// Each square turns a full circle every 7 to 10 seconds, in a random direction,
			// forever.
			int dire = ra.nextBoolean() ? 360 : -360;
			rects[i].registerEntityModifier(new LoopEntityModifier(
					new RotationByModifier(ra.nextInt(4) + 7, dire)));
			this.attachChild(rects[i]);
		}

		phase = PHASE.WAIT;

		nitori = SPC.getsp(resourceFolder, "nitori",
				getBaseActivity());
		// Left edge at the screen centre, bottom edge at y 830.
		nitori.setPosition(480 / 2, 830 - nitori.getHeight());
		attachChild(nitori);

		window = SPC.getCommonsp("window", getBaseActivity());
		window.setPosition(0, 760 - window.getHeight());
		attachChild(window);

		text_window = getTEXT_L(gd.font_26, 200);
		text_window.setPosition(window.getX() + 16, window.getY() + 18);
		text_window.setColor(0, 0, 0);
		attachChild(text_window);

		// 選択する雛ちゃんをセット
		selhina[0] = SPC.getsp("hina", "hina_0", getBaseActivity());
		selhina[1] = SPC.getsp("hina", "hina_26", getBaseActivity());
		selhina[2] = SPC.getsp("hina", "hina_17", getBaseActivity());
		// All three share one centred position and start hidden.
		for (int i = 0; i < 3; i++) {
			selhina[i].setPosition(480 / 2 - selhina[i].getWidth() / 2, 50);
			selhina[i].setVisible(false);
			attachChild(selhina[i]);
		}

		// サポート雛ちゃんもセット
		suphina = SPC.getsp("hina", "hina_29", getBaseActivity());
		suphina.setPosition(480 / 2 - suphina.getWidth() / 2, 50);

		// カーソル
		cur_l = SPC.getCommonbtsp("cur_l", getBaseActivity());
		cur_l.setPosition(4, 200);
		cur_l.setVisible(false);
		attachChild(cur_l);
		cur_r = SPC.getCommonbtsp("cur_r", getBaseActivity());
		// Mirrors cur_l, so 480 − 4 − width leaves the same 4 px margin on the right.
		cur_r.setPosition(480 - cur_l.getX() - cur_r.getWidth(), 200);
		cur_r.setVisible(false);
		attachChild(cur_r);

		// 決定ボタン
		bt_dec = SPC
				.getbtsp(resourceFolder, "bt_hinadec", getBaseActivity());
		// bt_dec, text_name, bt_yes and bt_no are only created here; the touch handler attaches
		// them when SELECT or CHECK begins.
		bt_dec.setPosition(480 / 2 - bt_dec.getWidth() / 2, 540);
		text_name = getTEXT_C(gd.font_26, 20);
		text_name.setColor(0, 0, 0);

		// はいいいえボタン
		bt_yes = SPC.getCommonbtsp("bt_yes", getBaseActivity());
		bt_yes.setPosition(20, 540);
		bt_no = SPC.getCommonbtsp("bt_no", getBaseActivity());
		bt_no.setPosition(460 - bt_no.getWidth(), 540);

		this.sortChildren();

		// セリフの読み込み
		serihu1[0] = "やぁやぁ！\n" + "よく来てくれたねー。";
		serihu1[1] = "えっと、連絡をくれた\n「" + pd.name + "」で\n" + "間違いないかな。";
		serihu1[2] = "いやぁ、事態は\n前に言った通りなんだけど…";
		serihu1[3] = "せっかく買った島が厄神様…\n" + "ああ、「雛ちゃん」の方が\n"
				+ "わかりやすいかな？";
		serihu1[4] = "せっかく買った島が雛ちゃんが\n夏休みを過ごしただけの場所として\n"
				+ "役目を終えるのはもったいないから…";
		serihu1[5] = "ここでクローン技術の研究と\n"
				+ "実験をしようと、雛ちゃんをベースに\n" + "色々やってたんだけど…";
		serihu1[6] = "それが大失敗してねー。逃げ出した\n"
				+ "大量の雛ちゃんのクローンが\n" + "島中にあふれ返っちゃったんだ。";
		serihu1[7] = "こんな時に肝心の雛ちゃん本人は\n"
				+ "どこかに行っちゃうし…";
		serihu1[8] = "まぁ、ちょっと一人じゃ\n" + "手に負えそうにもないし、";
		serihu1[9] = "誰かに捕獲や駆除を手伝って\n"
				+ "もらおうと思って\n" + "募集をかけたんだよ。";
		serihu1[10] = "助かるよー。\n" + "早速今日から現地入りして\n" + "もらえるかな。";
		serihu1[11] = "さて、捕獲駆除…\n" + "つまるところ退治に当たっての\n" + "話なんだけどもさ。";
		serihu1[12] = "クローン連中は凶暴だし、\n" + "生身だと手に負えないと思うんだ。";
		serihu1[13] = "そこで、クローンの研究も兼ねて\n" + "こっちも雛ちゃんのクローンを\n" + "連れて行ってくれないかな。";
		serihu1[14] = "君の代わりに戦わせて、\n" + "色々データもとってきて\n" + "ほしいんだよ。";
		serihu1[15] = "クローンの研究はまだ途中だから、\n" + "是非とも続けたいところなんだ。\n"
				+ "よろしく頼むよー。";
		serihu1[16] = "とりあえず、今手元に\n" + "残ってるクローンはこれだけなんだ。";
		serihu1[17] = "一体、好きなのを選んで\n" + "連れて行ってよ。";

		serihu2[0] = "うん、いい雛ちゃんを選んだね。\n" + "そいつを上手く使っておくれよ。";
		serihu2[1] = "んー、一体だけだと\n" + "ちょっと心もとないかもなぁ。";
		serihu2[2] = "よし、この雛ちゃんもあげよう。";
		serihu2[3] = "サポート雛ちゃんだよ。\n"
				+ "体力回復とかが得意だから、\n" + "チームを組ませてみるといい。";
		serihu2[4] = "…さて、とりあえずこれでいいかな。";
		serihu2[5] = "後は現地に出向いてから\n" + "色々教えることにしよう。";
		serihu2[6] = "それじゃ、島に向けて出発だ！";

		text_window.setVisible(false);
		for (int i = 0; i < serihu1.length; i++) {
			text_window.setText(serihu1[i]);
		}
		for (int i = 0; i < serihu2.length; i++) {
			text_window.setText(serihu2[i]);
		}
		// The window starts empty and is filled by waitTimer.
		text_window.setText("");
		text_window.setVisible(true);

		selnum = 0;
		scount = 0;

		setOnSceneTouchListener(this);

		// Fires once after 0.6 s to start the dialogue.
		registerUpdateHandler(waitTimer);

		playBGM(true);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		float tx = pSceneTouchEvent.getX();
		float ty = pSceneTouchEvent.getY();
		POS p = new POS(tx, ty);
		// Presses are dispatched by phase, while releases below are checked whatever the phase.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (phase == PHASE.TALK) {
				soundPool.play(1);
				scount++;
				// After the last line, serihu1[17], scount reaches 18. The scene then shows the
				// cursors, the decide button, the name label and the current candidate, and hides
				// nitori.
				if (scount >= serihu1.length) {
					phase = PHASE.SELECT;
					text_window.setText("");
					cur_l.setVisible(true);
					cur_r.setVisible(true);
					this.attachChild(bt_dec);
					this.attachChild(text_name);
					nitori.setVisible(false);
					setSelHina();
				} else {
					setSerihu();
					// INTERVAL lasts 0.3 s, so a quick second tap cannot skip a line before the
					// timer restores TALK.
					phase = PHASE.INTERVAL;
					this.registerUpdateHandler(new TimerHandler(0.3f,
							new ITimerCallback() {
								@Override
								public void onTimePassed(
										TimerHandler pTimerHandler) {
									phase = PHASE.TALK;
								}
							}));
				}
			} else if (phase == PHASE.TALK2) {
				soundPool.play(1);
				scount++;
				// scount reaches 7 after serihu2[6] has been shown.
				if (scount >= serihu2.length) {
					// Set before save_all runs in the fade listener, so the saved data includes
					// it.
					pd.prog_op = 2;
					fadeoutMusic(1f);
					phase = PHASE.MOVE;
					// A white full-screen rectangle fades from alpha 0 to 1 over 1 s. A 0.1 s
					// delay follows, and its finish listener does the teardown. Sounds are
					// released and data saved before textures are reset. The scene list is cleared
					// before QuestScene is appended, so QuestScene is the only entry. MOVE ignores
					// further taps during the fade.
					Rectangle screen = new Rectangle(0, 0, 480, 800, this.getBaseActivity().getVertexBufferObjectManager());
					screen.setColor(1, 1, 1);
					screen.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1, 0, 1), new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener(){

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							shutMusic();
							SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
							getBaseActivity().getResourceUtil().resetAllTexture();
							QuestScene scene = new QuestScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(scene);
							getBaseActivity().getEngine().setScene(scene);
						}}
					)));
					this.attachChild(screen);
				} else {
					setSerihu2();
					phase = PHASE.INTERVAL;
					this.registerUpdateHandler(new TimerHandler(0.3f,
							new ITimerCallback() {
								@Override
								public void onTimePassed(
										TimerHandler pTimerHandler) {
									phase = PHASE.TALK2;
								}
							}));
				}
			} else if (phase == PHASE.SELECT) {
				// Only the press is checked here; the matching release below performs the action.
				cur_l.checkTouch(p, this);
				cur_r.checkTouch(p, this);
				bt_dec.checkTouch(p, this);
			} else if (phase == PHASE.CHECK) {
				bt_yes.checkTouch(p, this);
				bt_no.checkTouch(p, this);
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				|| pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
			// Only the first matching release runs. lastbt is cleared afterwards so a later
			// release cannot act on an old press.
			if (cur_l.checkRelease(p, lastbt)) {
				soundPool.play(3);
				// Moving left from 0 wraps to 2, and moving right from 2 wraps back to 0.
				selnum--;
				if (selnum < 0)
					selnum = 2;
				setSelHina();
			} else if (cur_r.checkRelease(p, lastbt)) {
				soundPool.play(3);
				selnum++;
				if (selnum > 2)
					selnum = 0;
				setSelHina();
			} else if (bt_dec.checkRelease(p, lastbt)) {
				soundPool.play(1);
				text_window.setText("この雛ちゃんでいいかな？");
				cur_l.setVisible(false);
				cur_r.setVisible(false);
				phase = PHASE.CHECK;
				this.attachChild(bt_yes);
				bt_no.scReset();
				this.attachChild(bt_no);
				// Removing bt_dec keeps it from being pressed again while yes/no is shown.
				this.detachChild(bt_dec);
			} else if (bt_yes.checkRelease(p, lastbt)) {
				soundPool.play(1);
				phase = PHASE.TALK2;
				this.detachChild(bt_yes);
				this.detachChild(bt_no);
				this.detachChild(cur_l);
				this.detachChild(cur_r);
				this.detachChild(selhina[0]);
				this.detachChild(selhina[1]);
				this.detachChild(selhina[2]);
				this.detachChild(text_name);
				// Restarting at 0 makes setSerihu2 show serihu2[0].
				scount = 0;
				setSerihu2();
				// The hbsd index matches the sprite shown: selnum 0 gives hbsd[0] with skills 0
				// and 1, selnum 1 gives hbsd[26] with 45 and 46, and selnum 2 gives hbsd[17] with
				// 30 and 31.
				HinaData hinadata = new HinaData();
				if (selnum == 0) {
					hinadata.baseTrans(gd.hbsd[0]);
					hinadata.skill[0] = 0;
					hinadata.skill[1] = 1;
				} else if (selnum == 1) {
					hinadata.baseTrans(gd.hbsd[26]);
					hinadata.skill[0] = 45;
					hinadata.skill[1] = 46;
				} else {
					hinadata.baseTrans(gd.hbsd[17]);
					hinadata.skill[0] = 30;
					hinadata.skill[1] = 31;
				}
				pd.setHinachan(hinadata,gd);
				// The chosen character fills TeamLink[0]; setSerihu2 later fills TeamLink[1] with
				// the support character.
				pd.TeamLink[0] = 0;
				nitori.setVisible(true);
			} else if (bt_no.checkRelease(p, lastbt)) {
				// Returns to SELECT with the same selnum, restores the cursors and decide button,
				// and shows the description again.
				soundPool.play(2);
				cur_l.setVisible(true);
				cur_r.setVisible(true);
				phase = PHASE.SELECT;
				this.detachChild(bt_yes);
				this.detachChild(bt_no);
				bt_dec.scReset();
				this.attachChild(bt_dec);
				setSelHina();

			}
			lastbt = null;
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			// This class plays sound 1 for advancing and confirming, 2 for bt_no and 3 for cursor
			// moves.
			soundPool = new MySoundPool(3,pd);

			String[] st = { "pi.wav", "cancel.wav", "cur.wav" };

			soundPool.load(getBaseActivity(), st);

			bgm = MusicFactory.createMusicFromAsset(
					getBaseActivity().getMusicManager(), getBaseActivity(),
					"opening.ogg");

		} catch (Exception e) {
			// Failures are only printed, so bgm can stay null; the music methods check for that.
			e.printStackTrace();
		}
	}

	@Override
	public void restartMusic() {
		if (bgm != null)
			bgm.play();
	}

	/**
	 * Hides every candidate, then shows only selhina[selnum]. The name is centred after setText
	 * because its width depends on the new text.
	 */
	public void setSelHina() {
		for (int i = 0; i < 3; i++) {
			selhina[i].setVisible(false);
		}
		selhina[selnum].setVisible(true);

		String description = "";
		String name = "";

		if (selnum == 0) {
			description = "雛ちゃんの純粋なクローンだよ。\n" + "厄を纏った攻撃や、\n" + "味方の不幸を防ぐのが得意だ。";
			name = "雛ちゃん";
		} else if (selnum == 1) {
			description = "大剣の扱いに秀でたクローンだ。\n" + "高い火力と、弱った相手を\n" + "追撃するのに長けてるよ。";
			name = "ブレード雛ちゃん";
		} else if (selnum == 2) {
			description = "うなぎの着ぐるみを来た雛ちゃんだ。\n" + "ぬるぬるしてるから攻撃は\n"
					+ "あたりにくいし毒まで持ってるよ。";
			name = "鍵山うな";
		}

		text_window.setText(description);

		text_name.setText(name);

		text_name.setPosition(480 / 2 - text_name.getWidth() / 2, 480);
	}

	/**
	 * Callers make sure scount is below 18 before calling.
	 */
	public void setSerihu() {
		text_window.setText(serihu1[scount]);
	}

	public void setSerihu2() {
		if (scount == 3) {
			nitori.setVisible(false);
			this.attachChild(suphina);
			HinaData hinadata = new HinaData();
			hinadata.baseTrans(gd.hbsd[29]);
			hinadata.skill[0] = 49;
			hinadata.skill[1] = 50;
			pd.setHinachan(hinadata,gd);
			pd.TeamLink[1] = 1;
		} else if (scount == 4) {
			this.detachChild(suphina);
			nitori.setVisible(true);
		}
		text_window.setText(serihu2[scount]);
	}

	@Override
	public void shutMusic() {
		if (bgm != null) {
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			// The sound pool is released only when bgm exists.
			soundPool.release();
		}
	}

	@Override
	public void stopMusic() {
		if (bgm != null) {
			bgm.pause();
		}
	}

	/**
	 * One-shot timer registered by init; it switches to TALK and shows serihu1[0], since scount is
	 * still 0.
	 */
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			// 移行
			phase = PHASE.TALK;
			setSerihu();
		}
	});

}
