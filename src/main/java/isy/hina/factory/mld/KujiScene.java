/*
 * Runs the lottery screen, where the player spends points on one of three draws of rising cost and
 * gets either an inventory item or an amount of material. A PHASE value gates every touch. A
 * one-shot timer moves WAIT (or PREONTUTO) on after 0.6 s. MAIN handles the draw, back and item
 * buttons, and READY shows a confirm or refusal modal. KUJING runs the draw animation, and RESULT
 * shows the prize until OK is pressed. usePoint gives the cost and getItem the prize, both indexed
 * by the draw button's position, and the outcome is saved before the animation starts.
 */
package isy.hina.factory.mld;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class KujiScene extends KeyListenScene implements IOnSceneTouchListener {

	// フラグ
	private enum PHASE {
		/**
		 * MOVE is set while the exit fade runs, and KUJING while the draw animates; neither
		 * matches a touch branch, so input is ignored in both.
		 */
		WAIT, MAIN, DETAIL, MOVE, ONTUTORIAL, PREONTUTO,READY, KUJING, RESULT,ITEM,
	}

	private final String fn = "kuji";

	// ぼたん
	private BTsprite[] bt_kujis = new BTsprite[3];
	private BTsprite bt_back,bt_item;
	private BTsprite bt_yes, bt_no;
	private BTsprite bt_ok, bt_tweet;

	// てきすと組
	private Text text_info,text_point,text_iteminfo, text_itemname;
	/**
	 * black dims the screen behind the modal and the result; rect is the square spun behind the
	 * draw and kept at scale 0 between draws.
	 */
	private Rectangle black, rect;
	
	private Sprite hatena,sp_item,sp_itemget;
	
	private Random ra = new Random();
	/**
	 * kujinum keeps the confirmed draw so the charge and the share text use the same kind; itemnum
	 * holds the last prize, where values below 3000 are item ids and larger ones are material
	 * amounts.
	 */
	private int kujinum, itemnum;
	/**
	 * Set when the modal only shows a refusal message, so its yes button just closes it instead of
	 * drawing.
	 */
	private boolean cantkuji;
	//チュートリアル用
	private TutorialClass tc;
	// 効果音
	private MySoundPool msp;

	// flag
	private PHASE phase;
	//SNSフラグ
	private boolean tweeted;
	private TemporarySpriteClass tsc;
	private ItemMenuClass imc;

	public KujiScene(MultiSceneActivity _act) {
		super(_act);
		init();
	}

	@Override
	// onKeyDown実装
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Marks the exit as deliberate and saves that before finishing the activity; the
				// event is reported unhandled in every case.
				pd.decentEnd = true;
				SPUtil.getInstance(getBaseActivity()).save_transition(pd);
				getBaseActivity().finish();
				return false;
			}
		}
		return false;
	}

	/**
	 * Draws a prize for draw kind _kuji from one random roll. Kind 0 picks uniformly among 5000
	 * material and items 0 to 4. Kind 1 gives 10000 material at 20%, item 5 at 20%, items 6 and 7
	 * at 15% each, and items 8 to 10 at 10% each. Kind 2 gives 100000 material at 20%, item 11 at
	 * 20%, and items 12 to 15 at 15% each. Any other kind returns 0. For example, a roll of 47 for
	 * kind 1 falls in 40..54 and gives item 6.
	 */
	public int getItem(int _kuji){
		int _num =0;
		if(_kuji==0){
			int _p = ra.nextInt(6);
			_num = (_p==0?5000:_p==1?0:_p==2?1:_p==3?2:_p==4?3:4);
		}else if(_kuji==1){
			int _p = ra.nextInt(100);
			_num = (_p<20?10000:_p<40?5:_p<55?6:_p<70?7:_p<80?8:_p<90?9:10);
		}else if(_kuji==2){
			int _p = ra.nextInt(100);
			_num = (_p<20?100000:_p<40?11:_p<55?12:_p<70?13:_p<85?14:15);
		}
		return _num;
	}
	
	@Override
	public void init() {
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback",
				getBaseActivity())));
		phase = PHASE.WAIT;
		cantkuji = false;
		kujinum = 0;
		itemnum =0;
		imc = new ItemMenuClass(this,msp);
		
		bt_back = SPC.getCommonbtsp("bt_back", getBaseActivity());
		bt_back.setPosition(10, 10);
		attachChild(bt_back);

		text_point=getTEXT_C(gd.font_24, 20);
		text_point.setText("所持にとりポイント\n"+pd.nitoriPoint);
		text_point.setPosition(240-text_point.getWidth()/2,100);
		attachChild(text_point);
		
		// The three draw buttons are cut from one sheet of three tiles, with tile i becoming
		// button i, stacked 140 pixels apart from y 180.
		TiledTextureRegion ttr = (TiledTextureRegion)SPC.getanisp("kuji", "bt_kujis", 1, 3, getBaseActivity()).getTiledTextureRegion();
		for(int i =0;i<3;i++){
			bt_kujis[i]=SPC.getbtsp((TextureRegion)ttr.getTextureRegion(i), getBaseActivity());
			bt_kujis[i].setPosition(240-bt_kujis[i].getWidth()/2, 180+i*140);
			attachChild(bt_kujis[i]);
		}
		
		// The overlay and the modal and result widgets below are built once but attached only
		// while needed.
		black = new Rectangle(0, 0, 480, 800, getBaseActivity()
				.getVertexBufferObjectManager());
		black.setColor(0, 0, 0);
		black.setAlpha(0.9f);

		text_info = getTEXT_C(gd.font_24, 100);
		text_info.setColor(1, 1, 1);
		bt_yes = SPC.getCommonbtsp("bt_yes",
				getBaseActivity());
		bt_yes.setPosition(120 - bt_yes.getWidth() / 2, 460);
		bt_no = SPC.getCommonbtsp("bt_no",
				getBaseActivity());
		bt_no.setPosition(360 - bt_no.getWidth() / 2, 460);
		
		bt_item = SPC.getCommonbtsp("bt_item", getBaseActivity());
		bt_item.setPosition(470-bt_item.getWidth(), 10);
		attachChild(bt_item);
		
		tsc = new TemporarySpriteClass(getBaseActivity());
		rect = new Rectangle(0, 0, 400, 400, getBaseActivity()
				.getVertexBufferObjectManager());
		rect.setPosition(240-rect.getWidth()/2,400-rect.getHeight()/2);
		rect.setColor(0, 0, 1);
		// Starts invisible; the draw grows it from scale 0 to 2, and OK on the result sets it back
		// to 0.
		rect.setScale(0);
		hatena = SPC.getsp(fn, "hatena", getBaseActivity());
		hatena.setPosition(240-hatena.getWidth()/2,400-hatena.getHeight()/2);
		sp_itemget = SPC.getsp(fn, "sp_itemget", getBaseActivity());
		sp_itemget.setPosition(240-sp_itemget.getWidth()/2,5);
		text_itemname = getTEXT_C(gd.font_24, 20);
		text_itemname.setColor(1, 1, 1);
		text_iteminfo = getTEXT_C(gd.font_22, 100);
		text_iteminfo.setColor(1, 1, 1);
		bt_ok = SPC.getCommonbtsp("bt_ok", getBaseActivity());
		bt_ok.setPosition(120 - bt_ok.getWidth() / 2, 500);
		bt_tweet = SPC.getCommonbtsp("bt_tweet", getBaseActivity());
		bt_tweet.setPosition(360 - bt_tweet.getWidth() / 2, 500);
		
		tweeted = false;
		sortChildren();
		setOnSceneTouchListener(this);
		// Until this one-shot 0.6 s timer fires, phase stays WAIT or PREONTUTO and touches have no
		// effect.
		registerUpdateHandler(waitTimer);
		playBGM(true);
		// save
		pd.lastBase= 5;
		SPUtil.getInstance(getBaseActivity()).save_transition(pd);
		// On the first visit the tutorial is queued instead of the plain wait, and the ad manager
		// gets a different argument.
		if(pd.tuto_kuji==0){
			phase = PHASE.PREONTUTO;
			tc=new TutorialClass(getBaseActivity(), this, gd, pd, 0.7f,msp);
			tc.set("tuto_kuji_0");
			getBaseActivity().ADmanager(-1);
		}else{
			getBaseActivity().ADmanager(0);
		}
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene,
			final TouchEvent pSceneTouchEvent) {
		if (!canTouch) {
			return false;
		}
		if (phase == PHASE.WAIT) {
			return false;
		}
		float px = pSceneTouchEvent.getX();
		float py = pSceneTouchEvent.getY();
		POS touch_pos = new POS(px, py);

		// While the item menu is open it gets every touch, and a true result hands control back to
		// MAIN.
		if(phase==PHASE.ITEM){
			if(imc.myTouchEvent(pSceneTouchEvent)){
				phase =PHASE.MAIN;
			}
		}
		
		// モーダルが開いてるとき
		if (phase == PHASE.ONTUTORIAL && tc.myTouchEvent(pSceneTouchEvent)) {
			phase = PHASE.MAIN;
			if(pd.tuto_kuji==0){
				pd.tuto_kuji=1;
				SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
			}
		} else {
			// Press events only check the buttons for the current phase; actions run on release,
			// matched against lastbt.
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				if(phase==PHASE.MAIN){
					bt_back.checkTouch(touch_pos, this);
					for(int i = 0;i<3;i++){
						bt_kujis[i].checkTouch(touch_pos, this);
					}
					bt_item.checkTouch(touch_pos, this);
				}else if(phase==PHASE.READY){
					bt_yes.checkTouch(touch_pos,this);
					bt_no.checkTouch(touch_pos,this);
				}else if(phase==PHASE.RESULT){
					bt_ok.checkTouch(touch_pos,this);
					bt_tweet.checkTouch(touch_pos,this);
				}
			} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP||pSceneTouchEvent.getAction()==TouchEvent.ACTION_CANCEL) {
				if(phase==PHASE.MAIN){
					for(int i=0;i<3;i++){
						if(bt_kujis[i].checkRelease(touch_pos,lastbt)){
							msp.play(1);
							phase = PHASE.READY;
							attachChild(black);
							String _str;
							// Points are checked before inventory space. Only the confirmable case
							// records kujinum and shows no; a full inventory or too few points
							// shows a message with yes alone, which then acts as close.
							if(pd.nitoriPoint>=usePoint(i)){
								if(pd.itemCantHave()){
									cantkuji=true;
									_str="これ以上アイテムを持てません。";
									bt_no.setVisible(false);
								}else{
									_str = usePoint(i) + "ポイントを消費して\nくじを引きます。\n\nよろしいですか？";
									bt_no.setVisible(true);
									kujinum=i;
								}
							}else{
								cantkuji=true;
								_str = "ポイントが足りません。";
								bt_no.setVisible(false);
							}
							text_info.setText(_str);
							text_info.setPosition(240 - text_info.getWidth()/2, 200);
							attachChild(text_info);
							attachChild(bt_yes);
							attachChild(bt_no);
							// Returning here skips the back and item checks for this release.
							return false;
						}
					}
					if(bt_back.checkRelease(touch_pos,lastbt)){
						msp.play(2);
						fadeoutMusic(0.3f);
						phase = PHASE.MOVE;
						// A fresh full-screen fader local to this handler, separate from the rect
						// field used by the draw.
						final Rectangle rect = new Rectangle(0, 0, 480, 800, getBaseActivity()
								.getVertexBufferObjectManager());
						rect.setColor(0, 0, 0);
						// Fades to black over 0.3 s and waits 0.1 s. It then stops sound, saves,
						// frees textures and makes the next scene the only entry in the scene
						// list.
						rect.registerEntityModifier(
								new SequenceEntityModifier(
							new AlphaModifier(0.3f, 0.0f, 1.0f),
							new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									shutMusic();
									SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
									getBaseActivity().getResourceUtil().resetAllTexture();
									EtcScene _scene = new EtcScene(getBaseActivity());
									getBaseActivity().getSceneArray().clear();
									getBaseActivity().appendScene(_scene);
									getBaseActivity().getEngine().setScene(_scene);
								}
							})));
						attachChild(rect);
					}
					if(bt_item.checkRelease(touch_pos,lastbt)){
						phase =PHASE.ITEM;
						imc.set();
					}
					

				}else if(phase==PHASE.READY){
					if(bt_yes.checkRelease(touch_pos,lastbt)){
						msp.play(1);
						// cantkuji means the modal was only a message, so yes closes it the same
						// way no does.
						if(cantkuji){
							detachChild(black);
							bt_yes.scReset();
							bt_no.scReset();
							detachChild(bt_yes);
							detachChild(bt_no);
							detachChild(text_info);
							phase = PHASE.MAIN;
							cantkuji = false;
						}else{
							phase = PHASE.KUJING;
							// The prize is drawn, paid for and saved before any animation plays.
							// For example, kind 1 with 40 points held leaves 10 points.
							itemnum = getItem(kujinum);
							pd.nitoriPoint-=usePoint(kujinum);
							// Below 3000 is an item id added to the inventory; 3000 and above is
							// added to material as an amount.
							if(itemnum<3000){
								pd.itemPlus(itemnum);
							}else{
								pd.material+=itemnum;
							}
							SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
							// The square spins once and grows from 0 to 2 while the question mark
							// shrinks from 1 to 0, both over 1.6 s; the shrink's finish listener
							// builds the result.
							rect.registerEntityModifier(
									new ParallelEntityModifier(new RotationModifier(1.6f,0,360),
											new ScaleModifier(1.6f, 0, 2)
											)
									);
							attachChild(rect);
							
							hatena.registerEntityModifier(new ScaleModifier(1.6f,1,0,new IEntityModifier.IEntityModifierListener() {
								
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier,
										IEntity pItem) {}
								
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier,
										IEntity kuji) {
									// The listener receives the question-mark sprite as kuji and
									// detaches it, while the square stays attached at scale 2
									// behind the result.
									phase  = PHASE.RESULT;
									detachChild(kuji);
									rect.setRotation(0);
									String _texName="";
									if(itemnum<3000){
										_texName = "items/item_"+itemnum+".png";
										text_itemname.setText(gd.id[itemnum].name);
										text_iteminfo.setText(gd.id[itemnum].info);
									}else{
										_texName = "items/item_material.png";
										text_itemname.setText(itemnum+"マテリアル");
										text_iteminfo.setText("");
									}
									// The prize image is loaded for each result and handed back to
									// tsc when OK is pressed.
									sp_item = tsc.getSprite(256, _texName);
									sp_item.setPosition(240-sp_item.getWidth()/2,150);
									attachChild(sp_item);
									text_itemname.setPosition(240-text_itemname.getWidth()/2, 130);
									attachChild(text_itemname);
									text_iteminfo.setPosition(240-text_iteminfo.getWidth()/2, 400);
									attachChild(text_iteminfo);
									attachChild(sp_itemget);
									attachChild(bt_ok);
									attachChild(bt_tweet);
									msp.play(4);
									detachChild(black);
									detachChild(text_info);
									detachChild(bt_yes);
									detachChild(bt_no);
									getBaseActivity().intAd_call();
								}
							}));
							attachChild(hatena);
						}

					}else if(bt_no.checkRelease(touch_pos,lastbt)){
						msp.play(2);
						detachChild(black);
						bt_yes.scReset();
						bt_no.scReset();
						detachChild(bt_yes);
						detachChild(bt_no);
						detachChild(text_info);
						phase = PHASE.MAIN;
						cantkuji = false;
					}
				}else if(phase==PHASE.RESULT){
					if(bt_ok.checkRelease(touch_pos,lastbt)){
						msp.play(1);
						phase  = PHASE.MAIN;
						// The point label is refreshed only here, so the charge and any share
						// bonus appear once the result is closed.
						text_point.setText("所持にとりポイント\n"+pd.nitoriPoint);
						text_point.setPosition(240-text_point.getWidth()/2,100);
						bt_ok.scReset();
						detachChild(bt_ok);
						detachChild(bt_tweet);
						detachChild(rect);
						// Restores the start states the next draw's animations expect: the square
						// at scale 0 and the question mark at scale 1.
						rect.setScale(0);
						detachChild(hatena);
						hatena.setScale(1);
						detachChild(text_itemname);
						detachChild(text_iteminfo);
						detachChild(sp_itemget);
						tsc.release(this, sp_item);
						tweeted = false;
					}else if(bt_tweet.checkRelease(touch_pos,lastbt)){
						msp.play(1);
						// The 2-point share bonus is granted at most once per result, because
						// tweeted is cleared only by OK; the send intent opens on every press.
						if(!tweeted){
							tweeted = true;
							pd.nitoriPoint+=2;
							SPUtil.getInstance(getBaseActivity()).save_nitoriPoint(pd);
						}
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						String _str="";
						if(itemnum<3000){
							_str=usePoint(kujinum)+"ポイントくじで"+"「"+gd.id[itemnum].name+"」を手に入れました。";
						}else{
							_str=usePoint(kujinum)+"ポイントくじで"+itemnum+"マテリアルを手に入れました。";
						}
						intent.putExtra(Intent.EXTRA_TEXT, _str+"\n-雛ちゃんファクトリー http://app.example/factory #雛ちゃんファクトリー\n");
						getBaseActivity().startActivity(intent);
					}
				}
				// Cleared after every up or cancel, so the next release needs a fresh press.
				lastbt = null;
			}
		}
		return false;
	}

	
	// ウェイト時間
	public TimerHandler waitTimer = new TimerHandler(0.6f,
			new ITimerCallback() {
				// A WAIT phase opens the main screen, and a PREONTUTO phase opens the tutorial.
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if (phase == PHASE.WAIT)
						phase = PHASE.MAIN;
					if (phase == PHASE.PREONTUTO)
						phase = PHASE.ONTUTORIAL;
				}
			});

	@Override
	public void prepareSoundAndMusic() {
		// A failure is only logged, and whatever was not yet created stays null; the music methods
		// check bgm before use.
		try {
            msp = new MySoundPool(4, pd);
            String[] fnString = {
                    "pi.wav",
                    "cancel.wav",
                    "cur.wav",
                    "itemget.ogg"
            };
            msp.load(getBaseActivity(), fnString);
            bgm = MusicFactory.createMusicFromAsset(
                    getBaseActivity().getMusicManager(), getBaseActivity(),
                    "cannon.ogg");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restartMusic() {
		if (bgm != null) {
			bgm.play();
		}
	}

	@Override
	public void shutMusic() {
		// msp is released only when bgm exists.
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

	/**
	 * Cost per draw kind: 10 for kind 0, 30 for kind 1, and 100 for any other index.
	 */
	public int usePoint(int kuji){
		return (kuji==0?10:kuji==1?30:100);		
	}
}
