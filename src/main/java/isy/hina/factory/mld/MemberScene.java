/*
 * Runs the base's member menu, which offers three main buttons: team setup, the member list and
 * healing every member. The `phase` field decides which input `onSceneTouchEvent` handles. A press
 * (`ACTION_DOWN`) arms buttons with `checkTouch`, and the release (`ACTION_UP`/`CANCEL`) acts
 * through `checkRelease` against `lastbt`. `setTeamPhase`/`detTeamPhase` and
 * `setMainsel`/`detMainsel` attach and detach whole groups of entities, so each set call must be
 * matched by its det call before another view takes the screen. `waitTimer` opens input after 0.6
 * s, and the team-name dialog runs on the UI thread and writes its result back on the update
 * thread.
 */
package isy.hina.factory.mld;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.text.NumberFormat;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.call.Callback;

public class MemberScene extends KeyListenScene implements IOnSceneTouchListener {
	// ===========================================================
	// Fields
	// ===========================================================
	final private String fn = "member";
	/**
	 * Team slot (0–3) being edited by `hmc`, set when a slot's teamset button is released.
	 */
	private int tnum;
	/**
	 * `WAIT` makes `onSceneTouchEvent` ignore all touches, and `PREONTUTO` is turned into
	 * `ONTUTORIAL` by `waitTimer`.
	 */
	private enum PHASE{
		WAIT,
		MAINSEL,
		TEAM,
		MEMBER_TEAM,
		TEAMNAME,
		DETAIL_TEAM,
		MEMBER_MAIN,
		INFO_HEAL, ONTUTORIAL, PREONTUTO
	}
	private PHASE phase;
	private TutorialClass tc;
	private HinaDetailClass hdc;
	private HinaMemberClass hmc;
	private TiledTextureRegion ttr_main;
	private BTsprite bt_team,bt_member,bt_heal,bt_back;
	private Sprite frame_teamname;
	private Text text_teamName;
	/**
	 * Per-slot arrays for the four team slots, laid out two by two in `init`.
	 */
	private Sprite[] frame_team=new Sprite[4],face=new Sprite[4],frame_face=new Sprite[4];
	private Text[] text_status=new Text[4],text_name=new Text[4];
	/**
	 * HP bar: green is the full 80 px, and red is drawn leftward from the bar's right end with a
	 * negative width covering the lost HP.
	 */
	private Rectangle[] rect_g=new Rectangle[4],rect_r=new Rectangle[4];
	private BTsprite[] bt_detail=new BTsprite[4];
	private BTanisp[] bt_teamset=new BTanisp[4];
	private Rectangle black;
	private Text text_info;
	private BTsprite bt_yes,bt_no;
	private NumberFormat nfNum=NumberFormat.getNumberInstance();
	private MenuUIclass mui;
	private MySoundPool msp;
	//======================================================
	//Constructor
	public MemberScene(MultiSceneActivity activity) {
		super(activity);
		init();
	}
	
	//======================================================
	//==========      Method #Original #Abstract      ===========
	@Override
	public void init() {
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback", getBaseActivity())));
		phase=PHASE.WAIT;
		gd.checkAreaonQuest(0);
		pd.forceRevive(gd);
		mui=new MenuUIclass(gd,pd,this,1,msp);
		// The sheet is one row of three tiles, and tiles 0, 1 and 2 become the team, member and
		// heal buttons.
		ttr_main=(TiledTextureRegion)SPC.getanisp(fn, "bt_memberset", 1, 3, getBaseActivity()).getTiledTextureRegion();
		
		bt_team=SPC.getbtsp((TextureRegion)ttr_main.getTextureRegion(0), getBaseActivity());
		// Main buttons are centred on the 480-wide screen at y 180, 300 and 420, while `bt_back`
		// is only attached by `setTeamPhase`.
		bt_team.setPosition(240-bt_team.getWidth()/2,180);
		attachChild(bt_team);
		
		bt_member=SPC.getbtsp((TextureRegion)ttr_main.getTextureRegion(1), getBaseActivity());
		bt_member.setPosition(240-bt_member.getWidth()/2,300);
		attachChild(bt_member);
		
		bt_heal=SPC.getbtsp((TextureRegion)ttr_main.getTextureRegion(2), getBaseActivity());
		bt_heal.setPosition(240-bt_heal.getWidth()/2,420);
		attachChild(bt_heal);
		
		bt_back=SPC.getCommonbtsp("bt_back", getBaseActivity());
		bt_back.setPosition(5,150);
		
		frame_teamname=SPC.getsp(fn, "frame_teamname", getBaseActivity());
		frame_teamname.setPosition(480-frame_teamname.getWidth(),154);
		text_teamName=getTEXT_L(gd.font_24, 20);
		text_teamName.setColor(0,0,0);
		
		// `i%2` picks the column (x 10 or flush right) and `i/2` picks the row (y 210 or 420), so
		// i=3 lands in the right column, lower row.
		for(int i=0;i<4;i++){
			frame_team[i]=SPC.getsp(fn, "frame_team", getBaseActivity());
			if((i%2)==0)frame_team[i].setX(10);
			else frame_team[i].setX(480-10-frame_team[i].getWidth());
			if((i/2)==0)frame_team[i].setY(210);
			else frame_team[i].setY(420);
			
			// Slot 0 gets the leader frame.
			if(i==0)frame_face[i]=SPC.getsp("battleicon", "frame_hero_leader", getBaseActivity());
			else frame_face[i]=SPC.getsp("battleicon", "frame_hero", getBaseActivity());
			frame_face[i].setPosition(frame_team[i].getX(),frame_team[i].getY());
			
			text_status[i]=getTEXT_L(gd.font_22, 100);
			text_status[i].setPosition(frame_team[i].getX()+40*3.1f,frame_team[i].getY()+28);
			text_status[i].setColor(0,0,0);
			
			text_name[i]=getTEXT_L(gd.font_22,20);
			text_name[i].setColor(0,0,0);
			
			rect_g[i]=new Rectangle(frame_team[i].getX()+130,frame_team[i].getY()+6,80,16,getBaseActivity().getVertexBufferObjectManager());
			rect_g[i].setColor(0,1,0);
			// Starts at the bar's right end (x+210) with width -80, so it covers the whole green
			// bar until `setTeamPhase` sets its real width.
			rect_r[i]=new Rectangle(frame_team[i].getX()+130+80,frame_team[i].getY()+6,-80,16,getBaseActivity().getVertexBufferObjectManager());
			rect_r[i].setColor(1,0,0);
			
			bt_detail[i]=SPC.getbtsp(fn, "bt_detail", getBaseActivity());
			bt_detail[i].setPosition(frame_team[i].getX()+5,frame_team[i].getY()+160);
			
			bt_teamset[i]=SPC.getbtanisp(fn, "bt_teamset", 1, 2, getBaseActivity());
			bt_teamset[i].setPosition(frame_team[i].getX()+frame_team[i].getWidth()-5-bt_teamset[i].getWidth(),frame_team[i].getY()+160);
		}
		
		// Full-screen 480×800 overlay at 0.9 alpha, attached only while the heal confirmation is
		// shown.
		black=new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
		black.setColor(0,0,0);
		black.setAlpha(0.9f);
		
		text_info=getTEXT_C(gd.font_24,200);
		text_info.setColor(1,1,1);
		bt_yes=SPC.getCommonbtsp("bt_yes", getBaseActivity());
		bt_yes.setPosition(20,540);
		bt_no=SPC.getCommonbtsp("bt_no", getBaseActivity());
		bt_no.setPosition(460-bt_no.getWidth(),540);
		
		hdc=new HinaDetailClass(pd,gd,this,msp,true);
		hmc=new HinaMemberClass(pd,gd,this,mui,msp);
		
		tnum=0;
		sortChildren();
		setOnSceneTouchListener(this);
		registerUpdateHandler(waitTimer);
		playBGM(true);
		
		// Records this base as the last one visited and saves it right away.
		pd.lastBase=1;
		SPUtil.getInstance(getBaseActivity()).save_transition(pd);
		
		// On a first visit the tutorial is prepared, and `waitTimer` later switches `PREONTUTO` to
		// `ONTUTORIAL`.
		if(pd.tuto_member==0){
			phase=PHASE.PREONTUTO;
			tc=new TutorialClass(getBaseActivity(), this, gd,pd,0.7f,msp);
			tc.set("tuto_member_0");
			getBaseActivity().ADmanager(-1);
		}else{
			getBaseActivity().ADmanager(0);
		}
	}
	
	/**
	 * Called after `phase` is set to `TEAMNAME`, which keeps the team buttons inert while the
	 * Android dialog, built on the UI thread, is open.
	 */
	public void TeamNameInput(){
		getBaseActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				new StringInputDialogBuilder(getBaseActivity(),
						R.string.user_regist_title_teamName,
						R.string.user_regist_detail_teamName,
						R.string.user_regist_error,
						R.drawable.ic_launcher,
						new Callback<String>(){
							@Override
							public void onCallback(String s){
								// Empty input falls back to the default name, and input of 10 or
								// more characters keeps only the first 10, so a 12-character name
								// is cut to 10.
								if(s.length() == 0)pd.teamName = "雛ちゃんズ";
								else{
									if(s.length() >= 10)s=s.substring(0,10);
									pd.teamName = s;
								}
								// The scene itself changes on the engine's update thread.
								getBaseActivity().runOnUpdateThread(new Runnable(){
									@Override
									public void run(){
										text_teamName.setText(pd.teamName);
										// Right-aligns the name so it ends at x=476.
										text_teamName.setPosition(476-text_teamName.getWidth(), 170);
										phase=PHASE.TEAM;
										SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
									}
								});
							}
						},
						new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog){
								getBaseActivity().runOnUpdateThread(new Runnable(){
									@Override
									public void run(){
										// Cancelling returns to the team view with the name
										// unchanged.
										phase=PHASE.TEAM;
									}
								});
							}
						}).create().show();
			}
		});
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene,TouchEvent pSceneTouchEvent) {
		// Every path returns false.
		if(canTouch==false || phase==PHASE.WAIT)return false;
		float px=pSceneTouchEvent.getX(),py=pSceneTouchEvent.getY();
		POS poss=new POS(px,py);
		
		// The tutorial ends when `tc` reports its touch as finishing, and the first-visit flag is
		// set and saved only once.
		if(phase==PHASE.ONTUTORIAL && tc.myTouchEvent(pSceneTouchEvent)){
			phase=PHASE.MAINSEL;
			if(pd.tuto_member==0){
				pd.tuto_member=1;
				SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
			}
		}else{
			// The menu UI receives touches except in the detail view, during the tutorial, or
			// while `hmc` says it can't move.
			if(phase!=PHASE.DETAIL_TEAM && hmc.cantMove()==false && phase!=PHASE.ONTUTORIAL)mui.myTouchEvent(pSceneTouchEvent);
			//行動
			if(phase==PHASE.DETAIL_TEAM){
				if(hdc.myTouchEvent(pSceneTouchEvent)){
					phase=PHASE.TEAM;
				}
			}
			
			// `hmc` returns true when closed, and team editing then rebuilds the team view,
			// because `detTeamPhase` ran on entry, while the member view restores the main
			// buttons.
			if(phase==PHASE.MEMBER_TEAM){
				if(hmc.myTouchEvent(pSceneTouchEvent)){
					setTeamPhase();
				}
			}else if(phase==PHASE.MEMBER_MAIN){
				if(hmc.myTouchEvent(pSceneTouchEvent)){
					setMainsel();
				}
			}
			
			if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
				if(phase==PHASE.MAINSEL){
					bt_team.checkTouch(poss, this);
					bt_member.checkTouch(poss, this);
					bt_heal.checkTouch(poss, this);
				}else if(phase==PHASE.TEAM){
					bt_back.checkTouch(poss, this);
					for(int i=0;i<4;i++){
						// The detail button is armed only for filled slots (`TeamLink` not -1).
						if(pd.TeamLink[i]!=-1)bt_detail[i].checkTouch(poss, this);
						bt_teamset[i].checkTouch(poss, this);
					}
					// Touching the team-name frame opens the name dialog.
					if(Col.hitcheck(poss, frame_teamname)){
						phase=PHASE.TEAMNAME;
						TeamNameInput();
					}
				}else if(phase==PHASE.INFO_HEAL){
					// Yes can only be armed when the held material covers the heal cost.
					if(pd.material>=pd.getAllHealMaterial(gd))bt_yes.checkTouch(poss, this);
					bt_no.checkTouch(poss, this);
				}
			}else if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP || pSceneTouchEvent.getAction()==TouchEvent.ACTION_CANCEL){
				if(phase==PHASE.MAINSEL){
					if(bt_heal.checkRelease(poss, this.lastbt)){
						msp.play(1);
						phase=PHASE.INFO_HEAL;
						attachChild(black);
						bt_yes.setColor(1,1,1);
						String s="";
						// A zero cost means no one needs healing, otherwise the formatted cost is
						// shown, and a shortfall adds a warning and greys out Yes.
						if(pd.getAllHealMaterial(gd)==0)s="手持ちの雛ちゃんは\n全員HPが最大です。\n修復の必要はありません。";
						else{
							s="所持している全ての雛ちゃんを\nHPを最大まで回復します。\n\n消費するマテリアルは\n"
									+nfNum.format(pd.getAllHealMaterial(gd)) + "\nです。";
							if(pd.material<pd.getAllHealMaterial(gd)){
								s+="\n\n手持ちのマテリアルが\n足りません。";
								bt_yes.setColor(0.3f,0.3f,0.3f);
							}
						}
						
						text_info.setText(s);
						text_info.setPosition(240-text_info.getWidth()/2,50);
						attachChild(text_info);
						attachChild(bt_yes);attachChild(bt_no);
					}
				}else if(phase==PHASE.TEAM){
					if(bt_back.checkRelease(poss, this.lastbt)){
						msp.play(2);
						setMainsel();
						detTeamPhase();
					}
					for(int i=0;i<4;i++){
						// The `break` makes at most one slot act per release.
						if(bt_detail[i].checkRelease(poss, this.lastbt)){
							msp.play(1);
							phase=PHASE.DETAIL_TEAM;
							hdc.set(pd.hd[pd.TeamLink[i]]);
							break;
						}else if(bt_teamset[i].checkRelease(poss, this.lastbt)){
							msp.play(1);
							phase=PHASE.MEMBER_TEAM;
							// Team entities are detached before `hmc` takes over, and `tnum`
							// remembers the slot for `hmc.set`.
							detTeamPhase();
							tnum=i;
							hmc.set(tnum);
							break;
						}
					}
				}else if(phase==PHASE.INFO_HEAL){
					if(bt_yes.checkRelease(poss, this.lastbt)){
						// With zero cost Yes only closes, otherwise material is deducted, the
						// material display refreshed, everyone healed and all data saved before
						// the overlay is removed.
						if(pd.getAllHealMaterial(gd)==0)msp.play(1);
						else{
							msp.play(5);
							pd.material-=pd.getAllHealMaterial(gd);
							mui.updateMaterial();
							pd.allHeal(gd);
							SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
						}
						detachChild(black);bt_yes.scReset();detachChild(bt_yes);detachChild(bt_no);detachChild(text_info);
						phase=PHASE.MAINSEL;
					}else if(bt_no.checkRelease(poss, this.lastbt)){
						msp.play(2);
						detachChild(black);bt_no.scReset();detachChild(bt_yes);detachChild(bt_no);detachChild(text_info);
						phase=PHASE.MAINSEL;
					}
				}
				// Checked in every phase, so these act on any release where `checkRelease` against
				// `lastbt` matches, which the `MAINSEL`-only press handling above arms.
				if(bt_team.checkRelease(poss, this.lastbt)){
					msp.play(1);
					detMainsel();
					setTeamPhase();
				}else if(bt_member.checkRelease(poss, this.lastbt)){
					msp.play(1);
					detMainsel();
					phase=PHASE.MEMBER_MAIN;
					// -1 opens the member list without a team slot.
					hmc.set(-1);
				}
				// Cleared on every release or cancel, so the next release can't fire a button
				// pressed earlier.
				lastbt=null;
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds all four slots from `pd.TeamLink` and attaches them, and each call creates a new
	 * face sprite per slot.
	 */
	public void setTeamPhase(){
		phase=PHASE.TEAM;
		attachChild(bt_back);
		attachChild(frame_teamname);
		text_teamName.setText(pd.teamName);
		text_teamName.setPosition(476-text_teamName.getWidth(), 170);
		attachChild(text_teamName);
		for(int i=0;i<4;i++){
			attachChild(frame_team[i]);
			if(pd.TeamLink[i]!=-1){
				// A filled slot shows its member's icon, stats, centred name and HP bar, and the
				// teamset button shows tile 1 (tile 0 when empty).
				face[i]=SPC.getsp("hinaicon", "hinaicon_"+pd.hd[pd.TeamLink[i]].cnum, getBaseActivity());
				face[i].setPosition(frame_team[i].getX(),frame_team[i].getY());
				HinaData d=pd.hd[pd.TeamLink[i]];
				text_status[i].setText("攻:"+d.atk+"\n防:"+d.ar+"\n精:"+d.mr+"\n速:"+d.spd);
				text_name[i].setText(gd.hbsd[d.cnum].getName());
				text_name[i].setPosition(frame_team[i].getX()+frame_team[i].getWidth()/2-text_name[i].getWidth()/2,frame_team[i].getY()+128);
				text_status[i].setVisible(true);text_name[i].setVisible(true);
				// Red width is -80 × the lost HP fraction, so hp 30 of 120 gives -60, covering the
				// right 60 px of the bar.
				rect_r[i].setWidth(-80*(1-(float)d.hp/d.hpmax));
				rect_g[i].setVisible(true);rect_r[i].setVisible(true);
				bt_detail[i].setVisible(true);
				bt_teamset[i].setCurrentTileIndex(1);
			}else{
				// An empty slot shows the empty icon and hides stats, name, HP bar and the detail
				// button.
				face[i]=SPC.getsp("hinaicon", "icon_empty", getBaseActivity());
				face[i].setPosition(frame_team[i].getX(),frame_team[i].getY());
				text_status[i].setVisible(false);text_name[i].setVisible(false);
				rect_g[i].setVisible(false);rect_r[i].setVisible(false);
				bt_detail[i].setVisible(false);
				bt_teamset[i].setCurrentTileIndex(0);
			}
			attachChild(face[i]);attachChild(frame_face[i]);attachChild(text_status[i]);attachChild(text_name[i]);
			attachChild(rect_g[i]);attachChild(rect_r[i]);attachChild(bt_detail[i]);attachChild(bt_teamset[i]);
		}
	}
	
	public void detTeamPhase(){
		// Button states are reset before detaching, so they don't stay pressed the next time the
		// view is attached.
		bt_back.scReset();detachChild(bt_back);
		detachChild(frame_teamname);detachChild(text_teamName);
		for(int i=0;i<4;i++){
			detachChild(frame_team[i]);detachChild(face[i]);detachChild(frame_face[i]);detachChild(text_status[i]);detachChild(text_name[i]);
			detachChild(rect_g[i]);detachChild(rect_r[i]);detachChild(bt_detail[i]);bt_teamset[i].scReset();detachChild(bt_teamset[i]);
		}
		
	}
	
	public void setMainsel(){
		phase=PHASE.MAINSEL;
		attachChild(bt_team);attachChild(bt_member);attachChild(bt_heal);
	}
	
	public void detMainsel(){
		detachChild(bt_team);detachChild(bt_member);detachChild(bt_heal);
		bt_team.scReset();bt_member.scReset();bt_heal.scReset();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back sets `decentEnd`, saves the transition state and finishes the activity, and every
		// path returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				pd.decentEnd = true;
				SPUtil.getInstance(getBaseActivity()).save_transition(pd);
				getBaseActivity().finish();
				return false;
			default:
				break;
			}
		}
		return false;
	}
	
	//======================================================
	//Method #Original
	public TimerHandler waitTimer=new TimerHandler(0.6f, new ITimerCallback(){
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			if(phase==PHASE.WAIT){
				phase=PHASE.MAINSEL;
			}
			if(phase==PHASE.PREONTUTO){
				phase=PHASE.ONTUTORIAL;
			}
			mui.setMainPhase();
		}	
	});
	
	@Override
	public void prepareSoundAndMusic() {
		try {
			// Six sounds are loaded in order, and `msp.play` indices select among them.
			msp=new MySoundPool(6,pd);
			String[] sa={"pi.wav","cancel.wav","cur.wav","menu.wav","repair.wav","dest.ogg",};
			msp.load(getBaseActivity(), sa);
			bgm=MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "nitoribase.ogg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restartMusic(){
		if(bgm!=null)bgm.play();
	}
	
	@Override
	public void shutMusic() {
		// The sound pool is released only when `bgm` exists.
		if(bgm!=null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}

	@Override
	public void stopMusic(){
		if(bgm!=null)bgm.pause();
	}
	
}
