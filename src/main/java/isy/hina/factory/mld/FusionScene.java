/*
 * Runs the fusion screen as a phase machine. A main menu leads to skill fusion, status fusion and
 * skill rearranging (SOPE), and each of these has selection, confirmation and result steps.
 * onSceneTouchEvent reads phase to decide which buttons respond on press and on release, while the
 * set.../det... pairs attach and detach the sprites that init builds once. Chosen units are held
 * as indexes in gd.fusionLink (slot 0 receives, slot 1 is consumed) and gd.sopeLink, with -1
 * meaning empty. A confirmed operation deducts pd.material, changes the entry in pd.hd and saves
 * through SPUtil before the result is shown.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

import java.text.NumberFormat;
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

public class FusionScene extends KeyListenScene implements IOnSceneTouchListener
{
	/**
	 * Asset group name passed as the first argument to the SPC lookups for this screen's own
	 * images, such as the menu buttons and panels.
	 */
	private final String fn = "fusion";
	//補正値キャップ
	private Text text_lvcap;
	//合成フェイズ
	private enum PHASE{
		/**
		 * Starting phase in which every touch is ignored until waitTimer moves it to MAIN.
		 */
		WAIT,
		MAIN,
		SKILLFUSION,
		SKILLMEM,
		SKILLDETAIL,
		SKILLCONF,
		SKILLRESULT,
		STATUSFUSION,
		STATUSMEM,
		STATUSDETAIL,
		STATUSCONF,
		STATUSFAIL,
		STATUSRESULT,
		SOPE,
		SOPE_MEMBER,
		SOPE_DETAIL,
		SOPE_OK,
		SOPE_RESULT,
		ONTUTORIAL,
		/**
		 * Set by init instead of WAIT when the tutorial is still pending, so waitTimer moves to
		 * ONTUTORIAL rather than MAIN.
		 */
		PREONTUTO,
		/**
		 * Held from a confirmed fusion until the flash timer fires. No touch branch matches it, so
		 * input is dropped while the animation plays.
		 */
		FUSIONING
	};
	//かけら合成位置
	private Sprite panel[]=new Sprite[2];
	/**
	 * setSkFRef and setStFRef replace these with freshly created sprites on every refresh, so they
	 * must be attached only after that refresh has run.
	 */
	private Sprite face[]=new Sprite[2];
	private Sprite frame[]=new Sprite[2];
	private BTsprite bt_detail[]=new BTsprite[2];
	/**
	 * Slot picker buttons. The refresh methods show tile 1 when the slot is filled and tile 0 when
	 * it is empty.
	 */
	private BTanisp bt_fsele[]=new BTanisp[2];
	private Text text_notice[]=new Text[2];
	private BTsprite bt_startFusion;
	/**
	 * Slot index, 0 or 1, being chosen in the member picker. It is passed to
	 * hmc.myTouchEventFusion while a picker phase is active.
	 */
	private int selnum;
	private Text text_conf;
	private BTsprite bt_yes,bt_no;
	/**
	 * Full-screen flash layer. It is attached at full alpha after a fusion and faded by an
	 * AlphaModifier, then set back to alpha 1 when dismissed so the next flash starts opaque.
	 */
	private Rectangle white;
	/**
	 * Full-screen overlay at 0.9 alpha, attached behind confirmation texts and results and
	 * detached when they close.
	 */
	private Rectangle black;
	//雛詳細
	private HinaDetailClass hdc;
	//雛合成結果
	private Sprite frame_hinaFusionDetail;
	private Text text_fresult;
	private BTsprite bt_ok;
	/**
	 * Large portrait shown with a fusion result. It is loaded into its own 512x512 atlas for each
	 * fusion, and the sprite and atlas are disposed when OK is pressed.
	 */
	private Sprite hina;
	private BitmapTextureAtlas hina_bta;
	private TextureRegion hina_tr;
	//雛選択クラス
	private HinaMemberClass hmc;
	//システムメニュークラス
	private MenuUIclass mui;
	//メインメニュー
	private TiledTextureRegion ttr_main;
	private BTsprite bt_fskill;
	private BTsprite bt_fstatus;
	private BTsprite bt_sope;
	//戻るボタン
	private BTsprite bt_back;
	//選択中のスキル
	private int selSkill;
	//継職
	private Sprite sp_sope_face;
	private Sprite sp_sope_frame;
	private Sprite panel_sope;
	private TiledTextureRegion ttr_sopes;
	/**
	 * Succession buttons by tile index: 0 opens the member picker, 1 restores the unit's saved
	 * skills, 2 clears the selected slot, and 3 opens the cost confirmation.
	 */
	private BTsprite bt_sopes[]=new BTsprite[4];
	//SE・音楽系
	private MySoundPool msp;
	//タイマー・乱数
	private Random ra=new Random();
	private NumberFormat nfNum=NumberFormat.getNumberInstance();
	/**
	 * One-shot 0.6 second delay registered in init. It ends WAIT or PREONTUTO and then allows the
	 * system menu to appear.
	 */
	public TimerHandler waitTimer=new TimerHandler(0.6f, new ITimerCallback()
	{
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler)
		{
			if(phase==PHASE.WAIT) {phase=PHASE.MAIN;}
			if(phase==PHASE.PREONTUTO)
			{
				phase=PHASE.ONTUTORIAL;
			}
			mui.setMainPhase();//システムメニュー出現許可
		}
	});
	/**
	 * Current screen state. Every touch branch and both fusion timers read or write it, and it
	 * alone decides which buttons respond.
	 */
	private PHASE phase;
	/** チュートリアル */
	private TutorialClass tc;
	
	/** コンストラクタ・オーバーライドメソッド */
	public FusionScene(final MultiSceneActivity pBaseActivity)
	{
		super(pBaseActivity);
		// Builds every sprite once. The set... methods later only attach existing objects, except
		// for the face icons, which are recreated on each refresh.
		init();
	}
	
	//メインメニューを消去
	public void detMain()
	{
		// setMain reattaches these three buttons. Each button gets scReset before being detached,
		// the same pattern every det... method follows.
		bt_fskill.scReset();detachChild(bt_fskill);
		bt_fstatus.scReset();detachChild(bt_fstatus);
		bt_sope.scReset();detachChild(bt_sope);
	}
	
	//スキルかけら合成を消去
	public void detSkillFusion()
	{
		// Only sprites are removed here and gd.fusionLink is kept, so setSkillFusion can rebuild
		// the same selection after the member picker closes.
		bt_back.scReset();detachChild(bt_back);
		
		for(int i=0;i<2;i++)
		{
			detachChild(panel[i]);
			detachChild(face[i]);
			detachChild(frame[i]);
			bt_detail[i].scReset();detachChild(bt_detail[i]);
			bt_fsele[i].scReset();detachChild(bt_fsele[i]);
			detachChild(text_notice[i]);
		}
		detachChild(bt_startFusion);
	}
	
	//継職画面を消去
	public void detSope()
	{
		bt_back.scReset();detachChild(bt_back);
		detachChild(panel_sope);
		for(int i=0;i<4;i++)
		{
			bt_sopes[i].scReset();detachChild(bt_sopes[i]);
		}
		detachChild(sp_sope_face);
		detachChild(sp_sope_frame);
		for(int i=0;i<5;i++)
		{
			bt_skills[i].scReset();
			// Undoes the yellow highlight that a selected skill button gets in the SOPE release
			// handler.
			bt_skills[i].setColor(1f,1f,1f);
			detachChild(bt_skills[i]);
			detachChild(text_skills[i]);
			sope_hinaskill[i]=-1;
		}
		selSkill=-1;
	}
	
	//ステータスかけら合成を消去
	public void detStatusFusion()
	{
		// Same as detSkillFusion, plus the level cap text that only the status screen attaches.
		bt_back.scReset();detachChild(bt_back);
		
		for(int i=0;i<2;i++)
		{
			detachChild(panel[i]);
			detachChild(face[i]);
			detachChild(frame[i]);
			bt_detail[i].scReset();detachChild(bt_detail[i]);
			bt_fsele[i].scReset();detachChild(bt_fsele[i]);
			detachChild(text_notice[i]);
		}
		detachChild(bt_startFusion);
		detachChild(text_lvcap);
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent pKeyEvent)
	{
		// Only ACTION_DOWN is handled; key-up events return false at once.
		if(pKeyEvent.getAction()==KeyEvent.ACTION_DOWN) {}
		else return false;
		if(pKeyEvent.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			// Back closes the activity. decentEnd is set and the transition state is saved before
			// finish() so the saved state reflects a normal exit.
			pd.decentEnd=true;
			SPUtil.getInstance(getBaseActivity())
			.save_transition(pd);
			getBaseActivity().finish();
		}
		return false;
	}
	
	/** 初期化 */
	@Override
	public void init()
	{
		//背景を設定
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback",getBaseActivity())));
		// Touches are ignored in WAIT until waitTimer fires.
		phase=PHASE.WAIT;
		pd.forceRevive(gd);//力の入らないパーティを復活
		mui=new MenuUIclass(gd,pd,this,3,msp);
		//メインメニュー生成・配置
		ttr_main=(TiledTextureRegion)SPC
				.getanisp(fn,"bt_fusion",1,3,getBaseActivity())
				.getTiledTextureRegion();
		//スキルかけら合成ボタン生成・配置
		bt_fskill=SPC.getbtsp((TextureRegion)ttr_main.getTextureRegion(0),getBaseActivity());
		bt_fskill.setPosition(240-(bt_fskill.getWidth()/2),180);
		attachChild(bt_fskill);
		//ステータスかけら合成ボタン生成・配置
		bt_fstatus=SPC.getbtsp((TextureRegion)ttr_main.getTextureRegion(1),getBaseActivity());
		bt_fstatus.setPosition(240-(bt_fstatus.getWidth()/2),280);
		attachChild(bt_fstatus);
		//継職ボタン生成・配置
		bt_sope=SPC.getbtsp((TextureRegion)ttr_main.getTextureRegion(2),getBaseActivity());
		bt_sope.setPosition(240-(bt_sope.getWidth()/2),380);
		attachChild(bt_sope);
		
		//戻るボタン生成・配置
		bt_back=SPC.getCommonbtsp("bt_back",getBaseActivity());
		bt_back.setPosition(5,150);
		//パネル生成・配置（左）
		panel[0]=SPC.getsp(fn,"panel_base",getBaseActivity());
		panel[0].setPosition(0,220);
		//パネル生成・配置（右）
		panel[1]=SPC.getsp(fn,"panel_fusion",getBaseActivity());
		panel[1].setPosition(480-panel[1].getWidth(),220);
		
		//雛アイコン生成・配置
		for(int i=0;i<2;i++)
		{
			face[i]=SPC.getsp("hinaicon","icon_empty",getBaseActivity());
			adjustCenter_X(panel[i],face[i]);
			face[i].setY(panel[i].getY()+4);
			//フレーム生成・配置
			frame[i]=SPC.getsp("battleicon","frame_hero",getBaseActivity());
			frame[i].setPosition(face[i]);
			//詳細ボタン生成・配置
			bt_detail[i]=SPC.getbtsp("member","bt_detail",getBaseActivity());
			bt_detail[i].setPosition(panel[i].getX()+4,panel[i].getY()+126);
			//選択ボタン
			bt_fsele[i]=SPC.getbtanisp(fn,"bt_fsele",1,2,getBaseActivity());
			bt_fsele[i].setPosition(
				panel[i].getX()+panel[i].getWidth()-4-bt_fsele[i].getWidth(),
				panel[i].getY()+126);
			//雛アイコン下テキスト生成・配置
			text_notice[i]=getTEXT_C(gd.font_22,200);
			text_notice[i].setVisible(false);
			
			// Both slots start empty. -1 is the empty marker that the touch handler and the
			// refresh methods test.
			gd.fusionLink[i]=-1;//初期化
		}
		
		gd.sopeLink=-1;
		//合成開始ボタン生成・配置・表示制御
		bt_startFusion=SPC.getbtsp(fn,"bt_startFusion",getBaseActivity());
		bt_startFusion.setPosition(240-(bt_startFusion.getWidth()/2),224);
		//雛選択クラスを生成
		selnum=0;
		hdc=new HinaDetailClass(pd,gd,this,msp,false);
		hmc=new HinaMemberClass(pd,gd,this,mui,msp);
		//補正値キャップテキスト生成・配置
		text_lvcap=getTEXT_C(gd.font_24,30);text_lvcap.setPosition(280,150);
		// The cap text is computed once here and is attached only by setStatusFusion.
		text_lvcap.setText("補正値キャップ\n"+gd.getLevelCap(pd));
		//黒背景生成
		black=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());black.setColor(0,0,0);black.setAlpha(0.9f);
		//選択可否テキスト生成
		text_conf=getTEXT_C(gd.font_24,200);text_conf.setColor(1,1,1);
		//ボタン
		bt_yes=SPC.getCommonbtsp("bt_yes",getBaseActivity());bt_yes.setPosition(20,540);
		bt_no=SPC.getCommonbtsp("bt_no",getBaseActivity());bt_no.setPosition(460-bt_no.getWidth(),540);
		//フラッシュ用矩形生成
		white=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());white.setColor(0,1,0);
		//フレーム生成・配置
		frame_hinaFusionDetail=SPC.getsp(fn,"frame_hinaFusionDetail",getBaseActivity());
		frame_hinaFusionDetail.setPosition(240-
				(frame_hinaFusionDetail.getWidth()/2),10);
		//テキスト
		text_fresult=getTEXT_L(gd.font_24,200);text_fresult.setColor(1,1,1);
		//ok
		bt_ok=SPC.getCommonbtsp("bt_ok",getBaseActivity());
		bt_ok.setPosition(460-bt_ok.getWidth(),540);
		//選択したスキル
		selSkill=-1;
		
		//継職パネル
		panel_sope=SPC.getsp(fn,"panel_sope",getBaseActivity());
		panel_sope.setPosition(0,220);
		//継職選択ボタン
		ttr_sopes=(TiledTextureRegion)SPC.getanisp(fn,"bt_sopes",1,4,getBaseActivity()).getTiledTextureRegion();
		for(int i=0;i<4;i++)
		{
			bt_sopes[i]=SPC.getbtsp((TextureRegion)ttr_sopes.getTextureRegion(i),getBaseActivity());
			bt_sopes[i].setPosition(470-bt_sopes[i].getWidth(),220+i*70);
		}
		//顔
		sp_sope_face=SPC.getsp("hinaicon","icon_empty",getBaseActivity());
		adjustCenter_X(panel_sope,sp_sope_face);sp_sope_face.setY(panel_sope.getY()+10);
		sp_sope_frame=SPC.getsp("battleicon",
				"frame_hero",getBaseActivity());sp_sope_frame.setPosition(sp_sope_face);
		//スキル
		for(int i=0;i<5;i++)
		{
			bt_skills[i]=SPC.getbtsp("detail","bt_dskill",getBaseActivity());
			adjustCenter_X(panel_sope,bt_skills[i]);bt_skills[i].setY(panel_sope.getY()+220+i*35);
			text_skills[i]=getTEXT_C(gd.font_22,20);
			text_skills[i].setText("-");
			adjustCenter_X(bt_skills[i],text_skills[i]);adjustCenter_Y(bt_skills[i],text_skills[i]);
			// No pending succession skills at start; -1 shows as "-" in setSopeSkills.
			sope_hinaskill[i]=-1;
		}
		
		sortChildren();
    	setOnSceneTouchListener(this);
    	// Starts the 0.6 second delay that leaves WAIT or PREONTUTO.
    	registerUpdateHandler(waitTimer);
    	//音楽
    	playBGM(true);
    	//表示を合成に設定
    	pd.lastBase=3;
		//遷移状態を保存
		SPUtil.getInstance(getBaseActivity()).save_transition(pd);
		
		// On a first visit (tuto_fusion 0) the scene starts in PREONTUTO with the tutorial
		// prepared. onSceneTouchEvent sets tuto_fusion to 1 and saves once tc reports the tutorial
		// is finished.
		if(pd.tuto_fusion==0)
		{
			phase=PHASE.PREONTUTO;
			tc=new TutorialClass(
				getBaseActivity(),this,gd, pd, 0.7f, msp);
			tc.set("tuto_fusion_0");
			getBaseActivity().ADmanager(-1);
		}
		else
		{
			getBaseActivity().ADmanager(1);
		}
	}
	
	//矩形による選択メニュー
	@Override
	public boolean onSceneTouchEvent(final Scene pScene,final TouchEvent pSceneTouchEvent)
	{
		// canTouch blocks all touches; WAIT does the same until the timer fires.
		if(!canTouch) return false;
		if(phase==PHASE.WAIT) return false;
		float tx=pSceneTouchEvent.getX(),ty=pSceneTouchEvent.getY();
		POS pos=new POS(tx,ty);

		//チュートリアル
		if(phase==PHASE.ONTUTORIAL&&tc.myTouchEvent(pSceneTouchEvent))
		{
			// tc.myTouchEvent returned true, so the tutorial ends and the main menu becomes
			// usable.
			phase=PHASE.MAIN;
			if(pd.tuto_fusion==0)
			{
				pd.tuto_fusion=1;
				SPUtil.getInstance(getBaseActivity())
				.save_all(pd,gd);
			}
		}
		else
		{
			//雛詳細確認をしていなければシステムメニュー実行
			if(!(phase==PHASE.SKILLDETAIL||phase==PHASE.STATUSDETAIL||
				phase==PHASE.SKILLCONF||phase==PHASE.STATUSCONF||
				phase==PHASE.SKILLRESULT||phase==PHASE.STATUSRESULT||
				hmc.cantMove()||phase==PHASE.SOPE_RESULT||phase==PHASE.ONTUTORIAL))
				mui.myTouchEvent(pSceneTouchEvent);
			//スキル継承雛選択
			if(phase==PHASE.SKILLMEM)
			{
				// The system menu, handled just above, only gets touches outside the detail,
				// confirmation, result and tutorial phases and while hmc.cantMove() is false, so
				// it cannot open over a dialog.
				if(hmc.myTouchEventFusion(pSceneTouchEvent,selnum))
				{
					// A true result from the picker returns to the skill screen, which rebuilds
					// its icons and texts from the current gd.fusionLink.
					setSkillFusion();
				}
			}
			//ステータス合成雛選択
			if(phase==PHASE.STATUSMEM)
			{
				if(hmc.myTouchEventFusion(pSceneTouchEvent,selnum))
				{
					setStatusFusion();
				}
			}
			//継職
			if(phase==PHASE.SOPE_MEMBER)
			{
				if(hmc.myTouchEventSOPE(pSceneTouchEvent))
				{
					// Rebuilds the succession screen for whatever gd.sopeLink now holds, including
					// -1.
					setSope();
				}
			}
			//雛詳細確認
			// hdc reports that its detail view was closed. The phase returns to whichever screen
			// opened it. After succession it also rebuilds the SOPE screen.
			if(hdc.myTouchEvent(pSceneTouchEvent))
			{
				if(phase==PHASE.SKILLDETAIL)
				{
					phase=PHASE.SKILLFUSION;
				}
				else if(phase==PHASE.STATUSDETAIL)
				{
					phase=PHASE.STATUSFUSION;
				}
				else if(phase==PHASE.SOPE_RESULT)
				{
					// The overlay stayed attached while hdc showed the updated unit after
					// succession, so it is removed only now.
					detachChild(black);
					phase=PHASE.SOPE;
					setSope();
				}
			}
	    	// A press only registers buttons through checkTouch. The actions run on ACTION_UP or
	    	// ACTION_CANCEL, where checkRelease compares against lastbt.
	    	if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN)
			{
				if(phase==PHASE.MAIN)
				{
					bt_fskill.checkTouch(pos,this);
					bt_fstatus.checkTouch(pos,this);
					bt_sope.checkTouch(pos,this);
				}
				else if(phase==PHASE.SKILLFUSION)
				{
					for(int i=0;i<2;i++)
					{
						bt_fsele[i].checkTouch(pos,this);
						// Detail buttons respond only for filled slots, since they read pd.hd at
						// the linked index.
						if(gd.fusionLink[i]!=-1)
						bt_detail[i].checkTouch(pos,this);
					}
					bt_back.checkTouch(pos,this);
					int count=0;
					for(int i=0;i<2;i++)
					{
						if(gd.fusionLink[i]!=-1) count++;
					}
					// Start responds only when both slots are filled, which matches the visibility
					// setSkFRef gives it.
					if(count==2)bt_startFusion.checkTouch(pos,this);
					return false;
				}
				else if(phase==PHASE.SKILLCONF)
				{
					// Yes is armed only when material covers the cost; otherwise it stays grey and
					// only No works.
					if(pd.material>=pd.hd[gd.fusionLink[0]].checkSkillFusionMaterial())
					bt_yes.checkTouch(pos,this);
					bt_no.checkTouch(pos,this);
				}
				else if(phase==PHASE.SKILLRESULT)
				{
					bt_ok.checkTouch(pos,this);
				}
				else if(phase==PHASE.STATUSFUSION)
				{
					for(int i=0;i<2;i++)
					{
						bt_fsele[i].checkTouch(pos,this);
						if(gd.fusionLink[i]!=-1)
						bt_detail[i].checkTouch(pos,this);
					}
					bt_back.checkTouch(pos,this);
					int count=0;
					for(int i=0;i<2;i++)
					{
						if(gd.fusionLink[i]!=-1) count++;
					}
					if(count==2)bt_startFusion.checkTouch(pos,this);
					return false;
				}
				else if(phase==PHASE.STATUSFAIL)
				{
					bt_yes.checkTouch(pos,this);
				}
				else if(phase==PHASE.STATUSCONF)
				{
					if(pd.material>=pd.hd[gd.fusionLink[0]].checkStatusFusionMaterial())
					bt_yes.checkTouch(pos,this);
					bt_no.checkTouch(pos,this);
				}
				else if(phase==PHASE.STATUSRESULT)
				{
					bt_ok.checkTouch(pos,this);
				}
				else if(phase==PHASE.SOPE)
				{
					bt_back.checkTouch(pos,this);
					bt_sopes[0].checkTouch(pos,this);
					// With no unit chosen, only Back and the member picker button respond.
					if(gd.sopeLink!=-1)
					{
						for(int i=0;i<5;i++)
						{
							bt_skills[i].checkTouch(pos,this);
						}
						bt_sopes[1].checkTouch(pos,this);
						bt_sopes[2].checkTouch(pos,this);
						bt_sopes[3].checkTouch(pos,this);
						return false;
					}
				}
				else if(phase==PHASE.SOPE_OK)
				{
					// Succession costs lv*500+5000 material; for example a level 4 unit costs
					// 2000+5000 = 7000.
					if(pd.material>=pd.hd[gd.sopeLink].lv*500+5000)
					bt_yes.checkTouch(pos,this);
					bt_no.checkTouch(pos,this);
				}
			}
	    	else if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP||pSceneTouchEvent.getAction()==TouchEvent.ACTION_CANCEL)
			{
	    		if(phase==PHASE.MAIN)
	    		{
	    			// else-if order means one release triggers at most one of the three menu
	    			// buttons.
	    			if(bt_fskill.checkRelease(pos, lastbt))
	    			{
	    				msp.play(1);
	    				detMain();
	    				setSkillFusion();
	    			}
	    			else if(bt_fstatus.checkRelease(pos, lastbt))
	    			{
	    				msp.play(1);
	    				detMain();
	    				setStatusFusion();
	    			}
	    			else if(bt_sope.checkRelease(pos, lastbt))
	    			{
	    				msp.play(1);
	    				detMain();
	    				setSope();
	    			}
	    		}
	    		else if(phase==PHASE.SKILLFUSION)
	    		{
	    			for(int i=0;i<2;i++)
	    			{
	    				if(bt_fsele[i].checkRelease(pos, lastbt))
	    				{
	    					msp.play(1);
	    					phase=PHASE.SKILLMEM;
	    					selnum=i;
	    					// Picker mode is -200 for an empty slot or -100 for a filled one,
	    					// minus the slot index. An empty slot 0 gives -200, and a filled slot
	    					// 1 gives -101.
	    					int num=-100;if(gd.fusionLink[selnum]==-1) num=-200;
	    					hmc.set(num-i);
	    					detSkillFusion();
	    				}
	    				else if(gd.fusionLink[i]!=-1&&bt_detail[i].checkRelease(pos,lastbt))
	    				{
	    					msp.play(1);
	    					phase=PHASE.SKILLDETAIL;
	    	    			// The DETAIL phase records which screen to return to when hdc reports
	    	    			// that its view has closed.
	    	    			hdc.set(pd.hd[gd.fusionLink[i]]);
	    				}
	    			}
	    			if(bt_back.checkRelease(pos, lastbt))
	    			{
	    				msp.play(2);
	    				detSkillFusion();
	    				setMain();
	    			}
	    			if(bt_startFusion.checkRelease(pos, lastbt))
	    			{
	    				msp.play(1);
	    				phase=PHASE.SKILLCONF;
	    				attachChild(black);
	    				// The cost is formatted with the default locale's NumberFormat, so large
	    				// values get grouping separators.
	    				String s="合成を開始し、\nスキルを継承します。\n\n合成する雛ちゃんは\n素材として消滅します。\n\n合成にかかるマテリアルは\n"+nfNum.format(pd.hd[gd.fusionLink[0]].checkSkillFusionMaterial())+"\nです。\n\n";
	    				if(pd.material>=pd.hd[gd.fusionLink[0]].checkSkillFusionMaterial())
	    				{
	    					bt_yes.setColor(1,1,1);
	    					s+="よろしいですか？";
	    				}
	    				else
	    				{
	    					bt_yes.setColor(0.3f,0.3f,0.3f);
	    					s+="手持ちのマテリアルが足りません。";
	    				}
	    				text_conf.setText(s);
	    				text_conf.setPosition(240-text_conf.getWidth()/2,50);
	    				attachChild(text_conf);
	    				attachChild(bt_yes);
	    				attachChild(bt_no);
	    			}
	    		}
	    		else if(phase==PHASE.SKILLCONF)
	    		{
	    			if(bt_yes.checkRelease(pos, lastbt))
	    			{
	    				// FUSIONING blocks all input until the flash timer sets SKILLRESULT.
	    				phase=PHASE.FUSIONING;
	    				// Material is deducted first. Yes was only armed when the amount was
	    				// enough, so this cannot go below zero here.
	    				pd.material-=pd.hd[gd.fusionLink[0]].checkSkillFusionMaterial();
	    				detSkillFusion();
	    				detachChild(text_conf);bt_yes.scReset();detachChild(bt_yes);detachChild(bt_no);
	    				//スキル継承処理 
	    				//顔表示
	    				attachChild(frame_hinaFusionDetail);//フレーム
	    				hina_bta=new BitmapTextureAtlas(getBaseActivity().getTextureManager(),512,512,TextureOptions.BILINEAR);
	    				// The portrait path is built from the receiving unit's cnum.
	    				hina_tr=BitmapTextureAtlasTextureRegionFactory.createFromAsset(hina_bta,getBaseActivity(), "hina/hina_"+pd.hd[gd.fusionLink[0]].cnum+".png",0,0);hina_bta.load();
	    				hina=new Sprite(0,0,hina_tr,getBaseActivity().getVertexBufferObjectManager());
	    				hina.setPosition(240-hina.getWidth()/2,30);attachChild(hina);
	    				// This must run before the consumed unit is reset below, because it reads
	    				// that unit's skills.
	    				skillKeisyo();//スキル継承
	    				HinaData hm=pd.hd[gd.fusionLink[0]];
	    				String s=gd.hbsd[hm.cnum].getName()+"\n[所持スキル]";
	    				for(int i=0;i<5;i++)
	    				{
	    					if(hm.skill[i]!=-1)
	    					{
	    						s+="\n"+gd.sd[hm.skill[i]].getName();
	    					}
	    				}
	    				text_fresult.setText(s);
	    				text_fresult.setPosition(20,430);
	    				attachChild(text_fresult);
	    				//合成素材の雛を消滅
	    				pd.hd[gd.fusionLink[1]].reset();
	    				for(int i=0;i<4;i++)
	    				{
	    					if(pd.TeamLink[i]==gd.fusionLink[1])
	    					{
	    						pd.TeamLink[i]=-1;break;
	    					}
	    				}
	    				// Slot 1 is emptied while slot 0 keeps the receiver, so after OK the skill
	    				// screen shows the receiver still selected.
	    				gd.fusionLink[1]=-1;
	    				pd.nitoriPoint++;
	    				attachChild(bt_ok);
	    				mui.updateMaterial();
	    				hmc.sort_manager(pd.sortNum);
	    				// Everything is saved before the flash, so the result persists even if the
	    				// scene closes during the animation.
	    				SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
	    				//フラッシュ
	    				attachChild(white);
						// After 0.4 seconds the flash fades from alpha 1 to 0 over 0.3 seconds,
						// and the result phase is entered. Only then does OK start to respond.
						registerUpdateHandler(new TimerHandler(0.4f, new ITimerCallback()
						{
	      					@Override
	      					public void onTimePassed(final TimerHandler pTimerHandler)
	      					{
	      						white.registerEntityModifier(new AlphaModifier(0.3f,1.0f,0.0f));
	      						msp.play(5);
	      						phase=PHASE.SKILLRESULT;
	      						getBaseActivity().intAd_call();
	      					}
	      				}));
	    			}
	    			else if(bt_no.checkRelease(pos, lastbt))
	    			{
	    				msp.play(2);
	    				phase=PHASE.SKILLFUSION;
	    				detachChild(black);detachChild(text_conf);detachChild(bt_yes);bt_no.scReset();detachChild(bt_no);
	    			}
	    		}
	    		else if(phase==PHASE.SKILLRESULT)
	    		{					
					if(bt_ok.checkRelease(pos,lastbt))
					{
						msp.play(1);
						//雛マスに戻る
						setSkillFusion();
						// Restores full alpha for the next flash before detaching; the modifier
						// left it at 0.
						white.setAlpha(1);
						detachChild(white);
						//諸々廃棄
						detachChild(black);detachChild(text_fresult);bt_ok.scReset();detachChild(bt_ok);detachChild(frame_hinaFusionDetail);detachChild(hina);
						// The portrait and its atlas are freed, since each fusion loads a new one.
						hina.dispose();hina=null;
						hina_bta.unload();hina_bta.clearTextureAtlasSources();hina_bta=null;hina_tr=null;
					}
	    		}
	    		else if(phase==PHASE.STATUSFUSION)
	    		{
	    			for(int i=0;i<2;i++)
	    			{
	    				if(bt_fsele[i].checkRelease(pos, lastbt))
	    				{
	    					msp.play(1);
	    					phase=PHASE.STATUSMEM;
	    					selnum=i;
	    					int num=-100;if(gd.fusionLink[selnum]==-1) num=-200;
	    					hmc.set(num-i);
	    					detStatusFusion();
	    				}
	    				else if(gd.fusionLink[i]!=-1&&bt_detail[i].checkRelease(pos,lastbt))
	    				{
	    					msp.play(1);
	    					phase=PHASE.STATUSDETAIL;
	    	    			hdc.set(pd.hd[gd.fusionLink[i]]);
	    				}
	    			}
	    			if(bt_back.checkRelease(pos, lastbt))
	    			{
	    				msp.play(2);
	    				detStatusFusion();
	    				setMain();
	    			}
	    			if(bt_startFusion.checkRelease(pos, lastbt))
	    			{
	    				msp.play(1);
	    				// Status fusion needs the receiver's lv below gd.getLevelCap(pd);
	    				// otherwise STATUSFAIL shows a notice whose only button is Yes.
	    				if(pd.hd[gd.fusionLink[0]].lv<gd.getLevelCap(pd))
	    				{
	    					phase=PHASE.STATUSCONF;
	    					attachChild(black);
	    					String s="合成を開始し、\nステータスを強化します。\n\n合成する雛ちゃんは\n素材として消滅します。\n\n合成にかかるマテリアルは\n"+nfNum.format(pd.hd[gd.fusionLink[0]].checkStatusFusionMaterial())+"\nです。\n\n";
	    					if(pd.material>=pd.hd[gd.fusionLink[0]].checkStatusFusionMaterial())
	    					{
	    						bt_yes.setColor(1,1,1);
	    						s+="よろしいですか？";
	    					}
	    					else
	    					{
	    						bt_yes.setColor(0.3f,0.3f,0.3f);
	    						s+="手持ちのマテリアルが足りません。";
	    					}
	    					text_conf.setText(s);
		    				text_conf.setPosition(240-text_conf.getWidth()/2,50);
		    				attachChild(text_conf);
		    				attachChild(bt_yes);
		    				attachChild(bt_no);
	    				}
	    				else
	    				{
	    					phase=PHASE.STATUSFAIL;
	    					attachChild(black);
	    					text_conf.setText("補正値キャップに\n達しています。\n\nにとりの技術が向上するまで\nこれ以上補正値を上げる\n合成を行うことはできません。");
		    				text_conf.setPosition(240-text_conf.getWidth()/2,50);
		    				attachChild(text_conf);
		    				bt_yes.setColor(1,1,1);
	    					attachChild(bt_yes);
	    				}
	    			}
	    		}
	    		else if(phase==PHASE.STATUSFAIL)
	    		{
	    			if(bt_yes.checkRelease(pos, lastbt))
	    			{
	    				msp.play(1);
	    				phase=PHASE.STATUSFUSION;
	    				detachChild(black);detachChild(text_conf);bt_yes.scReset();detachChild(bt_yes);
	    			}
	    		}
	    		else if(phase==PHASE.STATUSCONF)
	    		{
	    			if(bt_yes.checkRelease(pos, lastbt))
	    			{
	    				phase=PHASE.FUSIONING;
	    				pd.material-=pd.hd[gd.fusionLink[0]].checkStatusFusionMaterial();
	    				detStatusFusion();
	    				detachChild(text_conf);bt_yes.scReset();detachChild(bt_yes);detachChild(bt_no);
	    				//顔表示
	    				attachChild(frame_hinaFusionDetail);//フレーム
	    				hina_bta=new BitmapTextureAtlas(getBaseActivity().getTextureManager(),512,512,TextureOptions.BILINEAR);
	    				hina_tr=BitmapTextureAtlasTextureRegionFactory.createFromAsset(hina_bta,getBaseActivity(), "hina/hina_"+pd.hd[gd.fusionLink[0]].cnum+".png",0,0);hina_bta.load();
	    				hina=new Sprite(0,0,hina_tr,getBaseActivity().getVertexBufferObjectManager());
	    				hina.setPosition(240-hina.getWidth()/2,30);attachChild(hina);
	    				//ステータス補正値上昇
	    				//例）攻撃力が上昇していたり、すでに雛自体への補正があった場合、それを加算する
	    				int[] status_plus={0,0,0,0,0};
	    				// Indexes follow the result text below: 0 HP, 1 attack, 2 defense, 3
	    				// spirit, 4 speed. Each gain starts from the consumed unit's getPlus at
	    				// its own level.
	    				for(int i=0;i<5;i++)
	    				{
	    					status_plus[i]=gd.hbsd[pd.hd[gd.fusionLink[1]].cnum]
	    							.getPlus(i,pd.hd[gd.fusionLink[1]].lv);
	    					// Receiver bonuses apply only when the base gain is positive, so a
	    					// stat the material does not raise stays at 0.
	    					if(status_plus[i]>0)
	    					{
	    						// For example, getPlus 4 and getComp 1 give 5. Under tokusei 13
	    						// that becomes 8 for attack but 2 for HP.
	    						status_plus[i]+=gd.hbsd[pd.hd[gd.fusionLink[0]].cnum].getComp(i);
	    						if(i==2&&pd.hd[gd.fusionLink[0]].tokusei==8)status_plus[i]+=1;
		    					if(i==1&&pd.hd[gd.fusionLink[0]].tokusei==9)status_plus[i]+=1;
		    					if(i==4&&pd.hd[gd.fusionLink[0]].tokusei==10)status_plus[i]+=1;
		    					if(i==3&&pd.hd[gd.fusionLink[0]].tokusei==11)status_plus[i]+=1;
		    					
		    					if(i==0&&pd.hd[gd.fusionLink[0]].tokusei==17)status_plus[i]+=3;
		    					
	    						// tokusei 19 adds 1 to every stat that has a positive base gain.
	    						if(pd.hd[gd.fusionLink[0]].tokusei==19)status_plus[i]+=1;
	    						
	    						if(pd.hd[gd.fusionLink[0]].tokusei==13)
	    						{
	    							if(i==0)status_plus[i]-=3;
	    							else if(i==1)status_plus[i]+=3;
	    							else if(i==2)status_plus[i]-=3;
	    							else if(i==3)status_plus[i]-=3;
	    							else if(i==4)status_plus[i]-=3;
	    						}
	    						// tokusei 20 trades 8 HP for 2 in each other stat, again only
	    						// where a base gain exists.
	    						if(pd.hd[gd.fusionLink[0]].tokusei==20)
	    						{
	    							if(i==0)status_plus[i]-=8;
	    							else if(i==1)status_plus[i]+=2;
	    							else if(i==2)status_plus[i]+=2;
	    							else if(i==3)status_plus[i]+=2;
	    							else if(i==4)status_plus[i]+=2;
	    						}
	    					}
	    					// Negative totals are clamped to 0. For example, an HP gain of 5 under
	    					// tokusei 20 becomes 0 instead of -3.
	    					if(status_plus[i]<=0) status_plus[i]=0;
	    				}
	    				
	    				HinaData hm=pd.hd[gd.fusionLink[0]];
	    				// Each status fusion raises lv by one, which is compared with the level
	    				// cap on the next attempt.
	    				hm.lv+=1;//レベルアップ
	    				//補正値とステータスを上昇
	    				if(hm.hpmax<2000)hm.hpmax+=status_plus[0];
	    				if(hm.atk<1500)hm.atk+=status_plus[1];
	    				if(hm.ar<1500)hm.ar+=status_plus[2];
	    				if(hm.mr<1500)hm.mr+=status_plus[3];
	    				if(hm.spd<1500)hm.spd+=status_plus[4];
	    				
	    				// Only hpmax grows; current hp is printed as it is.
	    				String s=gd.hbsd[hm.cnum].getName()+"\n☆"+hm.lv+"\nHP："+hm.hp+"/"+hm.hpmax+"(+"+status_plus[0]+")";
	    				s+="\n攻撃力："+hm.atk+"(+"+status_plus[1]+")";
	    				s+="\n防御力："+hm.ar+"(+"+status_plus[2]+")";
	    				s+="\n精神力："+hm.mr+"(+"+status_plus[3]+")";
	    				s+="\n素早さ："+hm.spd+"(+"+status_plus[4]+")";
	    				text_fresult.setText(s);
	    				text_fresult.setPosition(20,430);
	    				attachChild(text_fresult);
	    				//合成素材の雛を消滅
	    				pd.hd[gd.fusionLink[1]].reset();
	    				for(int i=0;i<4;i++)
	    				{
	    					if(pd.TeamLink[i]==gd.fusionLink[1])
	    					{
	    						pd.TeamLink[i]=-1;break;
	    					}
	    				}
	    				gd.fusionLink[1]=-1;
	    				
	    				attachChild(bt_ok);
	    				mui.updateMaterial();
	    				hmc.sort_manager(pd.sortNum);
	    				pd.nitoriPoint++;
	    				SPUtil.getInstance(getBaseActivity()).save_all(pd,gd);
	    				//フラッシュ
	    				attachChild(white);
						// Same flash timing as skill fusion, ending in STATUSRESULT.
						registerUpdateHandler(new TimerHandler(0.4f, new ITimerCallback()
						{
	      					@Override
	      					public void onTimePassed(final TimerHandler pTimerHandler)
	      					{
	      						white.registerEntityModifier(new AlphaModifier(0.3f,1.0f,0.0f));
	      						msp.play(5);
	      						phase=PHASE.STATUSRESULT;
	      						getBaseActivity().intAd_call();
	      					}
	      				}));
	    			}
	    			else if(bt_no.checkRelease(pos, lastbt))
	    			{
	    				msp.play(2);
	    				phase=PHASE.STATUSFUSION;
	    				detachChild(black);detachChild(text_conf);detachChild(bt_yes);bt_no.scReset();detachChild(bt_no);
	    			}
	    		}
	    		else if(phase==PHASE.STATUSRESULT)
	    		{
	    			if(bt_ok.checkRelease(pos,lastbt))
					{
						msp.play(1);
						// Returns to the status screen with the receiver still in slot 0 and its
						// new stats shown.
						setStatusFusion();
						white.setAlpha(1);
						detachChild(white);
						//諸々廃棄
						detachChild(black);detachChild(text_fresult);bt_ok.scReset();detachChild(bt_ok);detachChild(frame_hinaFusionDetail);detachChild(hina);
						hina.dispose();hina=null;
						hina_bta.unload();hina_bta.clearTextureAtlasSources();hina_bta=null;hina_tr=null;
					}
	    		}
	    		else if(phase==PHASE.SOPE)
	    		{
	    			if(bt_back.checkRelease(pos, lastbt))
	    			{
	    				msp.play(2);
	    				detSope();
	    				setMain();
	    			}
	    			// Opens the picker with the current link; detSope also discards the pending
	    			// arrangement.
	    			if(bt_sopes[0].checkRelease(pos,lastbt))
	    			{
	    				msp.play(1);phase=PHASE.SOPE_MEMBER;hmc.set_sope(gd.sopeLink);detSope();
	    			}
	    			if(bt_sopes[1].checkRelease(pos,lastbt))
	    			{
	    				msp.play(2);
	    				// Discards the edits by copying the saved skills back into the pending
	    				// array.
	    				for(int i=0;i<5;i++)sope_hinaskill[i]=pd.hd[gd.sopeLink].skill[i];
	    				setSopeSkills();selSkill=-1;
	    			}
	    			if(bt_sopes[2].checkRelease(pos,lastbt))
	    			{
	    				msp.play(1);
	    				// Clears only the selected slot in the pending arrangement; nothing is
	    				// written to the unit until confirmation.
	    				if(selSkill!=-1){sope_hinaskill[selSkill]=-1;setSopeSkills();selSkill=-1;}
	    			}
	    			if(bt_sopes[3].checkRelease(pos,lastbt))
	    			{
	    				msp.play(1);
	    				phase=PHASE.SOPE_OK;
	    				attachChild(black);
	    				// The same lv*500+5000 cost is shown here and deducted on Yes.
	    				String s="これで確定しますか？\n\nかかるマテリアルは\n"+nfNum.format(pd.hd[gd.sopeLink].lv*500+5000)+"\nです。";
	    				if(pd.material>=pd.hd[gd.sopeLink].lv*500+5000)
	    				{
	    					bt_yes.setColor(1,1,1);
	    				}
	    				else
	    				{
	    					bt_yes.setColor(0.3f,0.3f,0.3f);
	    					s+="\n\n所持マテリアルが足りません。";
	    				}
	    				text_conf.setText(s);
	    				text_conf.setPosition(240-text_conf.getWidth()/2,160);
	    				attachChild(text_conf);
	    				attachChild(bt_yes);
	    				attachChild(bt_no);
	    			}
	    			// The first tap selects and highlights a slot, and a second tap on it
	    			// deselects it. A tap on another slot swaps the two pending skills. For
	    			// example, with slot 1 selected, a tap on slot 3 swaps them, and setSopeSkills
	    			// clears the highlight.
	    			for(int i=0;i<5;i++)
	    			{
	    				if(bt_skills[i].checkRelease(pos, lastbt))
		    			{
	    					msp.play(1);
	    					if(selSkill==-1)
	    					{
	    						selSkill=i;bt_skills[i].setColor(1,1,0);
	    					}
	    					else if(i==selSkill)
	    					{
	    						selSkill=-1;bt_skills[i].setColor(1,1,1);
	    					}
	    					else
	    					{
	    						int temp=sope_hinaskill[selSkill];
	    						sope_hinaskill[selSkill]=sope_hinaskill[i];
	    						sope_hinaskill[i]=temp;
	    						setSopeSkills();
	    						selSkill=-1;
	    					}
	    				}
                    }
	    		}
	    		else if(phase==PHASE.SOPE_OK)
	    		{
	    			// On confirmation the cost is deducted, the pending arrangement is written to
	    			// the unit and saved, and then hdc shows the updated unit. The overlay stays
	    			// attached until hdc closes.
	    			if(bt_yes.checkRelease(pos,lastbt))
	    			{
	    				msp.play(1);
	    				phase=PHASE.SOPE_RESULT;
	    				bt_yes.scReset();detachChild(text_conf);detachChild(bt_yes);detachChild(bt_no);
	    				pd.material-=pd.hd[gd.sopeLink].lv*500+5000;mui.updateMaterial();
	    				for(int i=0;i<5;i++)
	    				{
	    					pd.hd[gd.sopeLink].skill[i]=sope_hinaskill[i];
	    				}
	    				SPUtil.getInstance(getBaseActivity())
	    				.save_all(pd, gd);
	    				hdc.set(pd.hd[gd.sopeLink]);//計算して詳細更新
	    				// Cleared after hdc.set has used it, so the screen rebuilt after the
	    				// detail view closes starts with no unit chosen.
	    				gd.sopeLink=-1;
	    				detSope();
	    			}
	    			else if(bt_no.checkRelease(pos,lastbt))
	    			{
	    				msp.play(2);
	    				phase=PHASE.SOPE;
	    				bt_no.scReset();detachChild(black);detachChild(text_conf);detachChild(bt_yes);detachChild(bt_no);
	    			}
	    		}
				// Reset after every up or cancel event, so the next release starts with no
				// recorded button.
				lastbt=null;
	    	}
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic()
	{
		try
		{
			// Any failure while loading is only printed, which can leave bgm null; the music
			// methods check for that.
			msp=new MySoundPool(5,pd);
			String[] sfx_list={"pi.wav","cancel.wav","cur.wav","menu.wav","fusion.wav"};
			msp.load(getBaseActivity(),sfx_list);
			bgm=MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),
  					getBaseActivity(), "nitoribase.ogg");
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void restartMusic() {
		if(bgm!=null)
		{
			bgm.play();
		}
	}
	
	//メインメニュー
	public void setMain()
	{
		// Returning to the menu clears both fusion links and sopeLink, so each sub-screen is
		// entered with empty slots.
		phase=PHASE.MAIN;
		attachChild(bt_fskill);attachChild(bt_fstatus);attachChild(bt_sope);
		//リンク解除
		for(int i=0;i<2;i++)
		{
			gd.fusionLink[i]=-1;
		}
		gd.sopeLink=-1;
	}
	
	//かけら合成画面を再現
	public void setSkFRef()
	{
		for(int i=0;i<2;i++)
		{
			if(gd.fusionLink[i]!=-1)
			{
				face[i]=SPC.getsp("hinaicon","hinaicon_"+pd.hd[gd.fusionLink[i]].cnum,getBaseActivity());
				adjustCenter_X(panel[i],face[i]);
				face[i].setY(panel[i].getY()+4);
				bt_detail[i].setVisible(true);
				bt_fsele[i].setCurrentTileIndex(1);//選択メニュー状態を変更
				if(i==0)
				{
					//左下部詳細
					String s="[所持スキル]";
					// The left text lists every skill the receiver already holds.
					for(int j=0;j<5;j++){if(pd.hd[gd.fusionLink[i]].skill[j]!=-1){s+="\n"+gd.sd[pd.hd[gd.fusionLink[i]].skill[j]].getName();}}
					text_notice[i].setText(s);
				}
				else
				{
					//右下部詳細
					String s="[継承可能スキル]";
					// The right text lists only the skills skillKeisyo can pass on: set and not
					// unique.
					for(int j=0;j<5;j++){if(!(pd.hd[gd.fusionLink[i]].skill[j]==-1||gd.sd[pd.hd[gd.fusionLink[i]].skill[j]].isUnique())){s+="\n"+gd.sd[pd.hd[gd.fusionLink[i]].skill[j]].getName();}}
					text_notice[i].setText(s);
				}
				adjustCenter_X(panel[i],text_notice[i]);
				text_notice[i].setY(panel[i].getY()+180);
				text_notice[i].setVisible(true);
			}
			else
			{
				face[i]=SPC.getsp("hinaicon","icon_empty",getBaseActivity());
				adjustCenter_X(panel[i],face[i]);
				face[i].setY(panel[i].getY()+4);
				bt_detail[i].setVisible(false);
				bt_fsele[i].setCurrentTileIndex(0);//選択メニュー状態を変更
				//雛アイコン下テキスト生成・配置・表示制御
				text_notice[i].setText("");
				text_notice[i].setVisible(false);
			}
		}
		//合成開始ボタン生成・配置・表示制御
		int count=0;
		for(int i=0;i<2;i++)
		{
			if(gd.fusionLink[i]!=-1) count++;
		}
		// Start is shown only when both slots are filled.
		if(count==2) bt_startFusion.setVisible(true);
		else bt_startFusion.setVisible(false);
	}
	
	//スキルかけら合成を復元
	public void setSkillFusion()
	{
		// The refresh must run before attaching, so that the newly created face sprites are the
		// ones added to the scene.
		phase=PHASE.SKILLFUSION;
		setSkFRef();
		attachChild(bt_back);
		for(int i=0;i<2;i++)
		{
			attachChild(panel[i]);
			attachChild(face[i]);
			attachChild(frame[i]);
			attachChild(bt_detail[i]);
			attachChild(bt_fsele[i]);
			attachChild(text_notice[i]);
		}
		attachChild(bt_startFusion);
	}
	
	//継職画面を復元
	public void setSope()
	{
		phase=PHASE.SOPE;
		setSopeRef();
		attachChild(bt_back);
		attachChild(panel_sope);
		for(int i=0;i<4;i++)
		{
			attachChild(bt_sopes[i]);
		}
		attachChild(sp_sope_face);
		attachChild(sp_sope_frame);
		for(int i=0;i<5;i++)
		{
			attachChild(bt_skills[i]);
			attachChild(text_skills[i]);
		}
	}
	
	//継職画面を再現
	private int[] sope_hinaskill=new int[5];
	private BTsprite bt_skills[]=new BTsprite[5];
	private Text text_skills[]=new Text[5];
	/**
	 * Loads the pending arrangement from the linked unit's saved skills, or all -1 when no unit is
	 * linked. It also replaces the face sprite, which setSope attaches afterwards.
	 */
	public void setSopeRef()
	{
		for(int i=0;i<5;i++)sope_hinaskill[i]=-1;//はじめはすべて外して解除
		if(gd.sopeLink!=-1)
		{
			sp_sope_face=SPC.getsp("hinaicon","hinaicon_"+pd.hd[gd.sopeLink].cnum,getBaseActivity());
			for(int i=0;i<5;i++)sope_hinaskill[i]=pd.hd[gd.sopeLink].skill[i];
		}
		else
		{
			sp_sope_face=SPC.getsp("hinaicon","icon_empty",getBaseActivity());
			for(int i=0;i<5;i++)sope_hinaskill[i]=-1;
		}
		setSopeSkills();
		adjustCenter_X(panel_sope,sp_sope_face);sp_sope_face.setY(panel_sope.getY()+10);
	}
	
	//スキル再設定
	public void setSopeSkills()
	{
		for(int i=0;i<5;i++)
		{
			bt_skills[i].setColor(1,1,1);
			if(sope_hinaskill[i]!=-1) text_skills[i].setText(gd.sd[sope_hinaskill[i]].getName());
			else text_skills[i].setText("-");
			adjustCenter_X(bt_skills[i],text_skills[i]);adjustCenter_Y(bt_skills[i],text_skills[i]);
		}
	}
	
	//ステータスかけら合成画面を再現
	public void setStFRef()
	{
		for(int i=0;i<2;i++)
		{
			if(gd.fusionLink[i]!=-1)
			{
				face[i]=SPC.getsp("hinaicon","hinaicon_"+pd.hd[gd.fusionLink[i]].cnum,getBaseActivity());
				adjustCenter_X(panel[i],face[i]);
				face[i].setY(panel[i].getY()+4);
				bt_detail[i].setVisible(true);
				bt_fsele[i].setCurrentTileIndex(1);//選択メニュー状態を変更
				//下部詳細を更新
				if(i==0)
				{
					//左下部詳細
					String s="現在のステータス";
					s+="\nHP:"+pd.hd[gd.fusionLink[i]].hpmax;
					s+="\n攻撃力:"+pd.hd[gd.fusionLink[i]].atk;
					s+="\n防御力:"+pd.hd[gd.fusionLink[i]].ar;
					s+="\n精神力:"+pd.hd[gd.fusionLink[i]].mr;
					s+="\n素早さ:"+pd.hd[gd.fusionLink[i]].spd;
					text_notice[i].setText(s);
				}
				else
				{
					//右下部詳細
					String s="上昇ステータス予測";
					HinaData hm=pd.hd[gd.fusionLink[i]];
					// The preview shows only the consumed unit's getPlus. The real gain also adds
					// the receiver's getComp and tokusei changes, then clamps at 0.
					if(gd.hbsd[hm.cnum].getPlus(0,hm.lv)!=0)s+="\nHP+"+gd.hbsd[pd.hd[gd.fusionLink[i]].cnum].getPlus(0,hm.lv);
					if(gd.hbsd[hm.cnum].getPlus(1,hm.lv)!=0)s+="\n攻撃力+"+gd.hbsd[pd.hd[gd.fusionLink[i]].cnum].getPlus(1,hm.lv);
					if(gd.hbsd[hm.cnum].getPlus(2,hm.lv)!=0)s+="\n防御力+"+gd.hbsd[pd.hd[gd.fusionLink[i]].cnum].getPlus(2,hm.lv);
					if(gd.hbsd[hm.cnum].getPlus(3,hm.lv)!=0)s+="\n精神力+"+gd.hbsd[pd.hd[gd.fusionLink[i]].cnum].getPlus(3,hm.lv);
					if(gd.hbsd[hm.cnum].getPlus(4,hm.lv)!=0)s+="\n素早さ+"+gd.hbsd[pd.hd[gd.fusionLink[i]].cnum].getPlus(4,hm.lv);
					text_notice[i].setText(s);
				}
				adjustCenter_X(panel[i],text_notice[i]);
				text_notice[i].setY(panel[i].getY()+180);
				text_notice[i].setVisible(true);
			}
			else
			{
				face[i]=SPC.getsp("hinaicon","icon_empty",getBaseActivity());
				adjustCenter_X(panel[i],face[i]);
				face[i].setY(panel[i].getY()+4);
				bt_detail[i].setVisible(false);
				bt_fsele[i].setCurrentTileIndex(0);//選択メニュー状態を変更
				//雛アイコン下テキスト生成・配置・表示制御
				text_notice[i].setText("");
				text_notice[i].setVisible(false);
			}
		}
		//合成開始ボタン生成・配置・表示制御
		int count=0;
		for(int i=0;i<2;i++)
		{
			if(gd.fusionLink[i]!=-1) count++;
		}
		if(count==2) bt_startFusion.setVisible(true);
		else bt_startFusion.setVisible(false);
	}
	
	//ステータスかけら合成を復元
	public void setStatusFusion()
	{
		phase=PHASE.STATUSFUSION;
		setStFRef();
		attachChild(bt_back);
		for(int i=0;i<2;i++)
		{
			attachChild(panel[i]);
			attachChild(face[i]);
			attachChild(frame[i]);
			attachChild(bt_detail[i]);
			attachChild(bt_fsele[i]);
			attachChild(text_notice[i]);
		}
		attachChild(bt_startFusion);
		attachChild(text_lvcap);
	}

	@Override
	public void shutMusic() {
		// The sound pool is released only when bgm exists.
		if(bgm!=null)
		{
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}
	
	/**
	 * Copies each of the consumed unit's non-unique skills into the receiver. A skill it already
	 * has is skipped, a free slot is used first, and otherwise a random non-unique slot is
	 * overwritten.
	 */
	public void skillKeisyo()//スキル継承発動！
	{
		HinaData hm=pd.hd[gd.fusionLink[0]];
		HinaData hm2=pd.hd[gd.fusionLink[1]];
		for(int i=0;i<5;i++)
		{
			boolean out=false;
			// Empty (-1) and unique skills are never passed on.
			if(!(hm2.skill[i]==-1||gd.sd[hm2.skill[i]].isUnique()))
			{
				for(int j=0;j<5;j++)
				{
					//重複確認
					if(hm.skill[j]==hm2.skill[i])
					{
						// The receiver already has this skill, so nothing changes for it.
						out=true;
						break;
					}
				}
				//空きがあるか確認
				if(!out)
				for(int j=0;j<5;j++)
				{
					// The first free slot, in index order, takes the skill.
					if(hm.skill[j]==-1)
					{
						hm.skill[j]=hm2.skill[i];
						out=true;
						break;
					}
				}
				//空きがなければ上書きする
				if(!out)
				{
					//ユニークスキル以外の場所からランダムで選択
					int num=0;
					// Reached only when all five slots are set. s_num holds each slot index whose
					// skill is not unique, or -1 for unique ones, and num counts the usable slots.
					int[] s_num={0,0,0,0,0};
					for(int j=0;j<5;j++)
					{
						if(!gd.sd[hm.skill[j]].isUnique())
						{
							s_num[j]=j;
							num++;
						}
						else
						{
							s_num[j]=-1;
						}
					}
					// Moves the usable indexes to the front in order. For example, {0,-1,2,-1,4}
					// becomes {0,2,4,-1,-1}, so the first num entries are all valid.
					for(int j=0;j<5;j++)
					{
						for(int k=j+1;k<5;k++)
						{
							if(s_num[j]==-1&&s_num[k]!=-1)
							{
								int temp;
								temp=s_num[k];
								s_num[k]=s_num[j];
								s_num[j]=temp;
							}
						}
					}
					// Picks one of the first num entries at random and overwrites that slot.
					hm.skill[s_num[ra.nextInt(num)]]=hm2.skill[i];
				}
			}
		}
	}

	@Override
	public void stopMusic() {
		// Pauses rather than stops, so restartMusic can resume playback.
		if(bgm!=null)
		{
			bgm.pause();
		}
	}
}
