/*
 * Runs the pseudo-match screen, which turns the player's team into a pass string to share and
 * reads an opponent's pass back into a team to fight. A phase value drives touch handling. It
 * stays in WAIT until waitTimer fires. MAIN shows the encode and decode buttons, CODE shows the
 * pass, READY follows a good decode, and MOVE starts a scene change and blocks every touch.
 * createPass writes teamString from pd, and decodePass fills ehd. The battle button copies ehd
 * into gd, saves, and replaces this scene. Each phase swap attaches and detaches its own set of
 * entities, and the leaving step undoes what the entering step attached.
 */
package isy.hina.factory.mld;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;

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
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

public class MatchScene extends KeyListenScene implements IOnSceneTouchListener{

	/**
	 * Resource group handed to SPC for this screen's own images, as opposed to the getCommon
	 * calls.
	 */
	private final String fn = "match";
	
	//フェイズ
	private enum PHASE{
		WAIT,MAIN,MOVE,CODE,READY		
	}
	/**
	 * Only MAIN, CODE and READY react to touches; in WAIT and MOVE onSceneTouchEvent does nothing
	 * but return false.
	 */
	private PHASE phase;
	
	private MySoundPool msp;
	
	//テキスト
	private Text text_info,text_warning,text_pass,text_mode;
	
	//ボタン
	private BTsprite bt_back,bt_code,bt_decode,bt_tweet,bt_clip,bt_battle,cur_l,cur_r;
	/**
	 * One image split into two tiles: tile 0 becomes bt_code and tile 1 becomes bt_decode.
	 */
	private TiledTextureRegion ttr_code;
	
	//矩形
	private Rectangle rect_pass;
	
	//スプライト
	private Sprite sp_et,frame[],sp_giji;
	
	//一時SP
	private TemporarySpriteClass tsc[];
	
	private Random random;
	
	/**
	 * Opponent team filled by decodePass, four slots where cnum -1 marks an empty one; the battle
	 * button copies it into gd.ehd.
	 */
	private HinaData ehd[];
	
	/**
	 * Pass built by createPass; the copy and share buttons both send exactly this string.
	 */
	private String teamString;
	/**
	 * 0 is the flat mode and 1 the uncorrected mode. Only init sets it to 0, so READY shows the
	 * last chosen mode when entered again.
	 */
	private int mode;
	
	/**
	 * init registers this, so touches stay ignored for 0.6 seconds before MAIN opens.
	 */
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			phase = PHASE.MAIN;
		}	
	});
	
	/**
	 * Icons for the four opponent slots, taken from tsc in setReadyPhase and handed back to it in
	 * detReadyPhase.
	 */
	private Sprite face[];
	
	public MatchScene(MultiSceneActivity activity) {
		super(activity);
		random = new Random();
		init();
	}
	
	/**
	 * Opens a text dialog for an opponent's pass; the phase stays MAIN until a good decode moves
	 * it to READY.
	 */
	public void InputPass(){
		getBaseActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Cancelling only closes the dialog; nothing in the scene changes.
				DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				};

				Callback<String> cb = new Callback<String>() {	
					@Override
					public void onCallback(String pCallbackValue) {
						// decodePass is called from the dialog callback, so the Toast is posted
						// back to the UI thread, and the scene changes on the update thread.
						if(decodePass(pCallbackValue)){
							getBaseActivity().runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									setReadyPhase();
								}
							});
						}else{
							getBaseActivity().runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(getBaseActivity(), "パスコードを読み込めませんでした。\n正しい値か確認してみて下さい", Toast.LENGTH_SHORT).show();		
								}						
							});
							LOGd("omg");
						}
					}			
				};
				
				// Title, detail and error texts come from string resources, and cb receives
				// whatever text the user confirms.
				StringInputDialogBuilder dialog = new StringInputDialogBuilder(getBaseActivity(),R.string.user_regist_title_pass,R.string.user_regist_detail_pass,R.string.user_regist_error,R.drawable.ic_launcher,cb,cl);
				dialog.create().show();
			}			
		});
	}

	/**
	 * Writes every field at a fixed width and then shortens the digits with letters. A member
	 * takes 40 digits: cnum 3, tokusei 2, hpmax, atk, ar, mr and spd 4 each, and five skills of 3
	 * each. An empty slot takes 3 digits.
	 */
	public void createPass(){
		String ms = "";
		teamString = "";
		for(int i=0;i<4;i++){
			// TeamLink holds indexes into pd.hd, with -1 for an empty slot, so all four slots are
			// always written.
			if(pd.TeamLink[i]!=-1){
				HinaData qh = pd.hd[pd.TeamLink[i]];
				// Zero padding keeps field borders fixed: cnum 7 becomes 007 and cnum 45 becomes
				// 045.
				if(qh.cnum<10){
					ms += "00"+qh.cnum;
				}else if(qh.cnum<100){
					ms += "0"+qh.cnum;
				}else{
					ms += qh.cnum;
				}
				if(qh.tokusei<10){
					ms += "0"+qh.tokusei;
				}else{
					ms += qh.tokusei;
				}
				if(qh.hpmax<10){
					ms += "000"+qh.hpmax;
				}else if(qh.hpmax<100){
					ms += "00"+qh.hpmax;
				}else if(qh.hpmax<1000){
					ms += "0"+qh.hpmax;
				}else{
					ms += qh.hpmax;
				}
				if(qh.atk<10){
					ms += "000"+qh.atk;
				}else if(qh.atk<100){
					ms += "00"+qh.atk;
				}else if(qh.atk<1000){
					ms += "0"+qh.atk;
				}else{
					ms += qh.atk;
				}
				if(qh.ar<10){
					ms += "000"+qh.ar;
				}else if(qh.ar<100){
					ms += "00"+qh.ar;
				}else if(qh.ar<1000){
					ms += "0"+qh.ar;
				}else{
					ms += qh.ar;
				}
				if(qh.mr<10){
					ms += "000"+qh.mr;
				}else if(qh.mr<100){
					ms += "00"+qh.mr;
				}else if(qh.mr<1000){
					ms += "0"+qh.mr;
				}else{
					ms += qh.mr;
				}
				if(qh.spd<10){
					ms += "000"+qh.spd;
				}else if(qh.spd<100){
					ms += "00"+qh.spd;
				}else if(qh.spd<1000){
					ms += "0"+qh.spd;
				}else{
					ms += qh.spd;
				}
				
				// A skill of -1 is written as 999, the same three digits an empty slot uses.
				for(int x=0;x<5;x++){
					if(qh.skill[x]!=-1){
						if(qh.skill[x]<10){
							ms += "00"+qh.skill[x];
						}else if(qh.skill[x]<100){
							ms += "0"+qh.skill[x];
						}else{
							ms += qh.skill[x];
						}
					}else{
						ms += "999";//スキルなし
					}				
				}
			}else{
				ms += "999";//空の子
			}
		}
		
		// The scan goes left to right and tries the longest match first. 000, 00 and 0 become T, S
		// and A. 999, 90 and 9 become K, i and J. Any other digit followed by 0 becomes a to h,
		// and otherwise B to I. Each letter stands for one fixed digit group, so decodePass can
		// expand letter by letter. Example: 00503 gives S for 00, e for 50, then D for 3, making
		// SeD.
		char dm[] = ms.toCharArray();
		for(int i=0;i<dm.length;i++){
			if(dm[i]=='0'){
				if(i+1<dm.length && dm[i+1]=='0'){
					if(i+2<dm.length && dm[i+2]=='0'){
						teamString += "T";//000
						i+=2;
					}else{
						teamString += "S";//00
						i+=1;
					}
				}else{
					teamString += "A";//0
				}
				
			}else if( dm[i]=='9'){
				// Three nines, as written for an empty slot or a missing skill, shrink to a single
				// letter.
				if(i+2<dm.length && dm[i+1]=='9' && dm[i+2]=='9'){
					teamString += "K";//999
					i+=2;
				}else if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "i";//90
					i+=1;
				}else{
					teamString += "J";//9
				}
			}else if( dm[i]=='1'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "a";
					i+=1;
				}else{
					teamString += "B";//1
				}
			}else if( dm[i]=='2'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "b";
					i+=1;
				}else{
					teamString += "C";//2
				}
			}else if( dm[i]=='3'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "c";
					i+=1;
				}else{
					teamString += "D";//3
				}
			}else if( dm[i]=='4'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "d";
					i+=1;
				}else{
					teamString += "E";//4
				}
			}else if( dm[i]=='5'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "e";
					i+=1;
				}else{
					teamString += "F";//5
				}
			}else if( dm[i]=='6'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "f";
					i+=1;
				}else{
					teamString += "G";//6
				}
			}else if( dm[i]=='7'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "g";
					i+=1;
				}else{
					teamString += "H";//7
				}
			}else if( dm[i]=='8'){
				if(i+1<dm.length && dm[i+1]=='0'){
					teamString += "h";
					i+=1;
				}else{
					teamString += "I";//8
				}
			}
		}
	}
	
	/**
	 * Turns a pass string back into the four entries of ehd. It returns false on null or empty
	 * input, on any multi-byte character, on a letter outside the code alphabet, on a field cut
	 * short, on leftover digits, or when a cnum or skill is past the end of its table. ehd may
	 * already have been partly overwritten when it returns false.
	 */
	public boolean decodePass(String code){
		if(code==null ||  (code.equals("")) || code.isEmpty()){
			LOGd("none!");
			return false;
		}else if( code.getBytes().length != code.length() ){	
			LOGd("zenkaku!");
			return false;
		}else{	
			String pass = "";
			char asIndex[] = code.toCharArray();	
			LOGd("asIndex:"+asIndex.length);
			// Expansion inverts createPass one letter at a time, so SeD becomes S to 00, e to 50,
			// D to 3, giving 00503.
			for(int i=0;i<asIndex.length;i++){
				if(asIndex[i]=='A'){
					pass += "0";
				}else if(asIndex[i]=='B'){
					pass += "1";
				}else if(asIndex[i]=='C'){
					pass += "2";
				}else if(asIndex[i]=='D'){
					pass += "3";
				}else if(asIndex[i]=='E'){
					pass += "4";
				}else if(asIndex[i]=='F'){
					pass += "5";
				}else if(asIndex[i]=='G'){
					pass += "6";
				}else if(asIndex[i]=='H'){
					pass += "7";
				}else if(asIndex[i]=='I'){
					pass += "8";
				}else if(asIndex[i]=='J'){
					pass += "9";
				}else if(asIndex[i]=='S'){
					pass += "00";//00
				}else if(asIndex[i]=='T'){
					pass += "000";//000
				}else if(asIndex[i]=='K'){
					pass += "999";//999
				}else if(asIndex[i]=='a'){
					pass += "10";
				}else if(asIndex[i]=='b'){
					pass += "20";
				}else if(asIndex[i]=='c'){
					pass += "30";
				}else if(asIndex[i]=='d'){
					pass += "40";
				}else if(asIndex[i]=='e'){
					pass += "50";
				}else if(asIndex[i]=='f'){
					pass += "60";
				}else if(asIndex[i]=='g'){
					pass += "70";
				}else if(asIndex[i]=='h'){
					pass += "80";
				}else if(asIndex[i]=='i'){
					pass += "90";
				}else{
					LOGd("badString!");
					return false;
				}
			}
			LOGd("pass:"+pass);
			char ps[] = pass.toCharArray();
			LOGd("psIndex:"+ps.length);
			// Read position in the digit string; each field below moves it forward by that field's
			// width.
			int pp=0;
			// Slots left empty by this pass must not keep a team read earlier.
			for(int k=0;k<4;k++){
				ehd[k].reset();
			}
			if(0>ps.length){//0かどうかはみられない
				LOGd("wtf!");
				return false;
			}else{
				// Running out of digits at the start of a slot ends this loop. A pass with fewer
				// than four slots is therefore accepted, and the slots after it stay as reset.
				for(int i=0;i<4;i++){
					if(pp<ps.length){
						LOGd("pp"+pp+" "+ps.length);
						// Any first digit other than 9 starts a member, and both non-9 branches
						// read the same three-digit cnum; a leading 9 is taken as an empty slot.
						if(ps[pp]=='0'){
							if(!(pp+1<ps.length && pp+2<ps.length)){
								LOGd(i+"_cnumerror!");
								return false;
							}
							ehd[i].cnum = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]));
							pp+=3;
						}else if(ps[pp]=='9'){//空の子999なので内容はいらない
							// Skips the three digits of an empty slot without looking at them; the
							// pass may end here only if this was the fourth slot.
							pp+=3;
							if(pp>=ps.length){
								if(i!=3){//次の子は存在しない
									LOGd(i+"_cnumerror!");
									return false;
								}else{
									break;//4匹目の子だった これ以上必要ない
								}
							}else{
								continue;
							}
							
						}else{
							if(!(pp+1<ps.length && pp+2<ps.length)){
								LOGd(i+"_cnumerror!");
								return false;
							}
							ehd[i].cnum = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]));
							pp+=3;
						}
						
						// Every field first checks that digits remain and then that its full width
						// fits, so a pass cut off mid-member returns false instead of reading past
						// the array.
						if(pp>=ps.length){
							LOGd(i+"_cnumerror2!");
							return false;
						}
						if(!(pp+1<ps.length)){
							LOGd(i+"_tokuseierror!");
							return false;
						}
						ehd[i].tokusei = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]));
						pp+=2;
						
						if(pp>=ps.length){
							LOGd(i+"_tokuseierror2!");
							return false;
						}
						if(!(pp+1<ps.length && pp+2<ps.length && pp+3<ps.length)){
							LOGd(i+"_hpmaxerror!");
							return false;
						}
						// Four-digit stats read back with padding dropped, so 0250 gives hpmax
						// 250.
						ehd[i].hpmax = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]) + String.valueOf(ps[pp+3]));
						pp+=4;
						
						if(pp>=ps.length){
							LOGd(i+"_hpmaxerror!2");
							return false;
						}
						if(!(pp+1<ps.length && pp+2<ps.length && pp+3<ps.length)){
							LOGd(i+"_atkerror!");
							return false;
						}
						ehd[i].atk = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]) + String.valueOf(ps[pp+3]));
						pp+=4;
						
						if(pp>=ps.length){
							LOGd(i+"_atkerror2!");
							return false;
						}
						if(!(pp+1<ps.length && pp+2<ps.length && pp+3<ps.length)){
							LOGd(i+"_arerror!");
							return false;
						}
						ehd[i].ar = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]) + String.valueOf(ps[pp+3]));
						pp+=4;

						if(pp>=ps.length){
							LOGd(i+"_arerror2!");
							return false;
						}
						if(!(pp+1<ps.length && pp+2<ps.length && pp+3<ps.length)){
							LOGd(i+"_mrerror!");
							return false;
						}
						ehd[i].mr = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]) + String.valueOf(ps[pp+3]));
						pp+=4;
						
						if(pp>=ps.length){
							LOGd(i+"_mrerror2!");
							return false;
						}
						if(!(pp+1<ps.length && pp+2<ps.length && pp+3<ps.length)){
							LOGd(i+"_spderror!");
							return false;
						}
						ehd[i].spd = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]) + String.valueOf(ps[pp+3]));
						pp+=4;
						
						if(pp>=ps.length){
							LOGd(i+"_spderror!2");
							return false;
						}
						// A skill whose first digit is 9 is stored as -1 whatever its other two
						// digits; the digits may run out only after a member's fifth skill.
						for(int x=0;x<5;x++){
							if(ps[pp]=='9'){
								ehd[i].skill[x] = -1;
							}else{
								if(!(pp+1<ps.length && pp+2<ps.length)){
									LOGd(i+"_skillerror!");
									return false;
								}
								ehd[i].skill[x] = Integer.valueOf(String.valueOf(ps[pp]) + String.valueOf(ps[pp+1]) + String.valueOf(ps[pp+2]));
							}
							pp+=3;
							if(pp>=ps.length){
								if(x!=4){
									LOGd(i+"_skillerror2!");
									return false;
								}
							}
						}
						
						LOGd("NO:"+ehd[i].cnum+" TO;"+ehd[i].tokusei+" ATK:"+ehd[i].atk+" AR:"+ehd[i].ar+" MR"+ehd[i].mr+" SPD:"+ehd[i].spd+" SK:"+ehd[i].skill[0]+" "+ehd[i].skill[1]+" "+ehd[i].skill[2]+" "+ehd[i].skill[3]+" "+ehd[i].skill[4]);
						
					}else{
						LOGd("noexist");
						break;//存在しないので終了
					}				
				}
				// Digits left after four slots mean the pass holds more than any team writes.
				if(pp<ps.length){
					LOGd("amarimono!");
					return false;//いらない文字列
				}else{
					//成功
					for(int k=0;k<4;k++){
						if(ehd[k].cnum!=-1){
							LOGd("NO:"+ehd[k].cnum+" TO;"+ehd[k].tokusei+" ATK:"+ehd[k].atk+" AR:"+ehd[k].ar+" MR"+ehd[k].mr+" SPD:"+ehd[k].spd+" SK:"+ehd[k].skill[0]+" "+ehd[k].skill[1]+" "+ehd[k].skill[2]+" "+ehd[k].skill[3]+" "+ehd[k].skill[4]);
						}else{
							LOGd("NO:-1");
						}
					}
					// Limits are checked only after the whole parse; a cnum or skill of -1 is
					// below both limits and passes.
					for(int k=0;k<4;k++){
						if(ehd[k].cnum>=gd.DataHinaMax){		
							LOGd("cnumover!");
							return false;
						}
					}
					for(int k=0;k<4;k++){
						for(int j=0;j<5;j++){
							if(ehd[k].skill[j]>=gd.skillMAX){		
								LOGd("skillover!");
								return false;
							}
						}
					}
					return true;
					
				}
			}
		}
	}
	
	/**
	 * A press lets each button shown in the current phase note the touch. A release acts only on a
	 * button whose checkRelease matches lastbt.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent e) {
		float x = e.getX();
		float y = e.getY();
		POS pt = new POS(x,y);	
		if(e.getAction()==TouchEvent.ACTION_DOWN){
			if(phase==PHASE.MAIN){
				bt_back.checkTouch(pt, this);
				bt_code.checkTouch(pt, this);
				bt_decode.checkTouch(pt, this);
			}else if(phase==PHASE.CODE){
				bt_back.checkTouch(pt, this);
				bt_clip.checkTouch(pt, this);
				bt_tweet.checkTouch(pt, this);
			}else if(phase==PHASE.READY){
				bt_back.checkTouch(pt, this);
				cur_l.checkTouch(pt, this);
				cur_r.checkTouch(pt, this);
				bt_battle.checkTouch(pt, this);
			}
		}else if(e.getAction()==TouchEvent.ACTION_UP || e.getAction()==TouchEvent.ACTION_CANCEL){
			if(phase==PHASE.MAIN){
				if(bt_back.checkRelease(pt, lastbt)){
					msp.play(2);
					fadeoutMusic(0.3f);				
					// MOVE blocks every later touch while the fade runs, so the scene change
					// cannot be started twice.
					phase = PHASE.MOVE;
					final Rectangle rm = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
					rm.setColor(0, 0, 0);
					// A black cover fades in over 0.3 seconds, then waits 0.1 seconds; the scene
					// switch runs only when that sequence ends.
					rm.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier( 0.3f, 0.0f, 1.0f),new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){
								@Override
								public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {	
									// The scene list is cleared before the new scene is appended,
									// leaving EtcScene as its only entry.
									shutMusic();						
									//データセーブ
									SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
									getBaseActivity().getResourceUtil().resetAllTexture();
									EtcScene es = new EtcScene(getBaseActivity());
									getBaseActivity().getSceneArray().clear();		
									getBaseActivity().appendScene(es);								
									getBaseActivity().getEngine().setScene(es);		
								}
								@Override
								public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
									
								}
					}))); 
					attachChild(rm);
				}
				if(bt_code.checkRelease(pt, lastbt)){
					// A pass needs a leader in slot 0; without one a toast appears and the phase
					// stays MAIN.
					msp.play(1);					
					//パーティ存在チェック
					if(pd.TeamLink[0]==-1){
						getBaseActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getBaseActivity(), "自チームにリーダーがいません", Toast.LENGTH_SHORT).show();		
							}			
						});
					}else{
						phase = PHASE.CODE;
						bt_code.scReset();
						bt_decode.scReset();
						
						// Swaps MAIN's two buttons and notice for the copy and share buttons;
						// detCodePhase reverses exactly this set.
						detachChild(bt_code);
						detachChild(bt_decode);
						detachChild(text_info);
						attachChild(bt_clip);
						attachChild(bt_tweet);
						
						// teamString is rebuilt on every visit, so it reflects team changes made
						// since the last one.
						createPass();
						attachChild(rect_pass);
						attachChild(text_pass);
						text_pass.setText(teamString);
						attachChild(text_warning);
					}
				}else if(bt_decode.checkRelease(pt, lastbt)){
					msp.play(1);
					InputPass();
				}
			}else if(phase==PHASE.CODE){
				if(bt_back.checkRelease(pt, lastbt)){
					detCodePhase();
					msp.play(2);
				}
				if(bt_clip.checkRelease(pt, lastbt)){
					msp.play(1);
					// The activity offers one copy method for API level 11 and up and another for
					// older levels; both receive the same teamString.
					if(Build.VERSION.SDK_INT >= 11){
						//11以上 クリップボードにコピー
						LOGd("upper");
						getBaseActivity().copyToClipboard(teamString);
					}else{
						//11未満
						LOGd("under");
						getBaseActivity().copyToClipboardUnder11(teamString);
					}
					getBaseActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(getBaseActivity(), "クリップボードにコピーしました。", Toast.LENGTH_SHORT).show();		
						}			
					});
				}
				if(bt_tweet.checkRelease(pt, lastbt)){
					msp.play(1);
					// Hands the pass as plain text to whichever app the user picks for
					// ACTION_SEND, with a hashtag on its own line.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					String body ="対戦パス:"+teamString;
					intent.putExtra(Intent.EXTRA_TEXT, body+"\n #雛ちゃんファクトリー");
					getBaseActivity().startActivity(intent);
				}
			}else if(phase==PHASE.READY){
				if(bt_back.checkRelease(pt, lastbt)){
					msp.play(2);
					detReadyPhase();
				}
				if(cur_l.checkRelease(pt, lastbt) || cur_r.checkRelease(pt, lastbt)){
					msp.play(3);
					// With only two modes, either arrow simply flips between 0 and 1.
					if(mode==0){
						mode = 1;
					}else{
						mode = 0;
					}
					String str = "";
					if(mode==0){
						str += "フラットモード\n\n"+
								"高いステータスが均され\nおおよそ対等に勝負できます\n"+
								"スキルやチームの組み合わせが\n勝敗を分けるモードです";
					}else if(mode==1){
						str += "ガチモード\n\n"+
								"一切の補正がかからない\n"+
								"育てた雛ちゃんたちがそのまま戦う\n"+
								"真剣勝負のモードです";
					}
					text_mode.setText(str);
					// Recentred after every text change because the width depends on the text; 240
					// is half the 480-wide covers used for the fades.
					text_mode.setPosition(240 - text_mode.getWidth()/2, 320);
				}
				if(bt_battle.checkRelease(pt, lastbt)){
					// Same leader check as the pass button; without a leader the phase stays
					// READY.
					msp.play(1);
					//パーティ存在チェック
					if(pd.TeamLink[0]==-1){
						getBaseActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getBaseActivity(), "自チームにリーダーがいません", Toast.LENGTH_SHORT).show();		
							}			
						});
					}else{
						
						// MOVE is set at once so repeated taps cannot start a second transition.
						phase = PHASE.MOVE;
						
						// Stored in gd, which save_all writes out below along with pd.
						gd.vsMode= mode;
						
						// Filled slots are counted before packing; packing only moves members, so
						// the count still holds afterwards.
						int enemy = 0;
						for(int i=0;i<4;i++){
							gd.ehd[i].reset();
						}
						
						//チームコピー
						for(int i=0;i<4;i++){						
							if(ehd[i].cnum!=-1){
								enemy++;
							}
							gd.ehd[i].trans(ehd[i]);						
						}
						for(int i=0;i<4;i++){
							LOGd("num1:"+gd.ehd[i].cnum);
						}
						//スロズラシ
						// Each pass moves a member one slot forward; three passes pack any team.
						for(int n=0;n<3;n++)
						for(int i=0;i<3;i++){
							// Example with slots empty, empty, empty, X: pass 1 moves X to slot 2,
							// pass 2 to slot 1, pass 3 to slot 0.
							if(gd.ehd[i].cnum==-1){
								if(gd.ehd[i+1].cnum!=-1){
									gd.ehd[i].trans(gd.ehd[i+1]);
									gd.ehd[i+1].reset();
								}
							}
						}
						
						for(int i=0;i<4;i++){
							LOGd("num2:"+gd.ehd[i].cnum);
						}
						
						gd.enemyNum = enemy;
						LOGd("en:"+gd.enemyNum);
						
						// Set before save_all so the saved state marks this as a pseudo battle
						// that is not an event quest.
						pd.isPseudoBattle = true;		
						pd.isEventQuest = false;
						
						
						final Rectangle rm = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
						rm.setColor(1, 1, 1);
						// A white cover fades in over 1 second. After a 0.1 second delay the data
						// is saved and VirtualVsScene becomes the only scene in the list.
						rm.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier( 1f, 0.0f, 1.0f),
								new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){
									@Override
									public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {		
										//データセーブ
										SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
										shutMusic();
										getBaseActivity().getResourceUtil().resetAllTexture();
										VirtualVsScene vvs = new VirtualVsScene(getBaseActivity());
										getBaseActivity().getSceneArray().clear();		
										getBaseActivity().appendScene(vvs);						
										getBaseActivity().getEngine().setScene(vvs);				
									}
									@Override
									public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
										
									}
							}))); 
							attachChild(rm);
					
					}
				}
			}
			// Cleared on every release in any phase, so a later release cannot match a button
			// pressed before.
			lastbt = null;
		}
		return false;
	}
	
	/**
	 * Moves from MAIN to READY after a good decode; it attaches entities, which is why InputPass
	 * runs it on the update thread.
	 */
	public void setReadyPhase(){
		phase = PHASE.READY;
		
		bt_code.scReset();
		bt_decode.scReset();
		
		detachChild(bt_code);
		detachChild(bt_decode);
		detachChild(text_info);
		
		attachChild(sp_et);
		
		// Each slot gets the opponent's icon or the empty icon at its frame's position, and the
		// frame is attached after the face so it draws on top.
		for(int i=0;i<4;i++){
			if(ehd[i].cnum!=-1){
				// The icon file name comes straight from the decoded cnum, which decodePass has
				// already kept below gd.DataHinaMax.
				face[i] = tsc[i].getSprite(128, "hinaicon/hinaicon_"+ehd[i].cnum+".png");
			}else{
				face[i] = tsc[i].getSprite(128, "hinaicon/icon_empty.png");
			}				
			face[i].setPosition(frame[i]);
			attachChild(face[i]);
			attachChild(frame[i]);			
		}
		
		//デバッグ
		for(int i=0;i<4;i++){
			// Debug output: each decoded skill indexes gd.sd to log its name.
			if(ehd[i].cnum!=-1){
				for(int j=0;j<5;j++){
					if(ehd[i].skill[j]!=-1){
						LOGd("hina"+i+":"+j+":"+gd.sd[ehd[i].skill[j]].getName());
					}
				}
			}
		}
		
		String str = "";
		// Same text as the arrow handler builds, so entering READY and toggling show matching
		// descriptions.
		if(mode==0){
			str += "フラットモード\n\n"+
					"高いステータスが均され\nおおよそ対等に勝負できます\n"+
					"スキルやチームの組み合わせが\n勝敗を分けるモードです";
		}else if(mode==1){
			str += "ガチモード\n\n"+
					"一切の補正がかからない\n"+
					"育てた雛ちゃんたちがそのまま戦う\n"+
					"真剣勝負のモードです";
		}
		text_mode.setText(str);
		text_mode.setPosition(240 - text_mode.getWidth()/2, 320);
		
		attachChild(text_mode);
		attachChild(cur_l);
		attachChild(cur_r);
		attachChild(bt_battle);	
		
	}
	
	/**
	 * Returns from CODE to MAIN, detaching the pass display and restoring MAIN's buttons and
	 * notice.
	 */
	public void detCodePhase(){
		phase = PHASE.MAIN;
		detachChild(bt_clip);
		detachChild(bt_tweet);
		detachChild(rect_pass);
		detachChild(text_pass);
		detachChild(text_warning);
		attachChild(bt_code);
		attachChild(bt_decode);
		attachChild(text_info);
	}
	
	/**
	 * Returns from READY to MAIN. Face sprites go back to the tsc that made them. ehd keeps the
	 * decoded team until the next decodePass resets it.
	 */
	public void detReadyPhase(){
		phase = PHASE.MAIN;
		attachChild(bt_code);
		attachChild(bt_decode);
		attachChild(text_info);
		
		detachChild(sp_et);
		for(int i=0;i<4;i++){
			tsc[i].release(this,face[i]);
			detachChild(frame[i]);
		}
		
		detachChild(text_mode);
		detachChild(cur_l);
		detachChild(cur_r);
		detachChild(bt_battle);
	}

	@Override
	public void init() {
		getBaseActivity().ADmanager(-1);
		getBaseActivity().GoogleIntad_call();
		
		setBackground(new SpriteBackground(SPC.getCommonsp("mainback",getBaseActivity())));
		
		// Touches stay ignored until waitTimer moves the phase to MAIN.
		phase = PHASE.WAIT;
		
		// bt_back is attached here once and never detached, so it works in MAIN, CODE and READY.
		bt_back = SPC.getCommonbtsp( "bt_back", getBaseActivity());
		bt_back.setPosition(10, 10);
		attachChild(bt_back);
		
		teamString = "";
		
		// The four HinaData objects are made once and reused by every decode.
		ehd = new HinaData[4];
		for(int i=0;i<4;i++){
			ehd[i] = new HinaData();
		}
		
		tsc = new TemporarySpriteClass[4];
		for(int i=0;i<4;i++){
			tsc[i] = new TemporarySpriteClass(getBaseActivity());
		}
		
		//フレーム
		face = new Sprite[4];
		frame = new Sprite[4];
		// Four frames at x 0, 120, 240 and 360 span the 480 width, with the leader frame in slot
		// 0.
		for(int i=0;i<4;i++){
			if(i==0){
				frame[i] = SPC.getsp( "battleicon","frame_hero_leader",getBaseActivity());
			}else{
				frame[i] = SPC.getsp( "battleicon","frame_hero",getBaseActivity());
			}
			frame[i].setPosition(120*i+0, 160);
		}
		
		//敵チーム
		sp_et = SPC.getsp( fn, "sp_enemyteam", getBaseActivity());
		sp_et.setPosition(240-sp_et.getWidth()/2,100);	

		
		ttr_code = (TiledTextureRegion)SPC.getanisp( fn, "bt_matches",1,2, getBaseActivity()).getTiledTextureRegion();
		bt_code = SPC.getbtsp( (TextureRegion)ttr_code.getTextureRegion(0), getBaseActivity());
		bt_code.setPosition(240-bt_code.getWidth()/2, 150);	
		attachChild(bt_code);
		
		bt_decode = SPC.getbtsp( (TextureRegion)ttr_code.getTextureRegion(1), getBaseActivity());
		bt_decode.setPosition(240-bt_decode.getWidth()/2,250);	
		attachChild(bt_decode);
		
		// Created now but attached only when CODE begins, like bt_tweet, rect_pass, text_pass and
		// text_warning.
		bt_clip = SPC.getbtsp( fn, "bt_clip", getBaseActivity());
		bt_clip.setPosition(120-bt_clip.getWidth()/2,300);	

		bt_tweet = SPC.getCommonbtsp( "bt_tweet", getBaseActivity());
		bt_tweet.setPosition(360-bt_tweet.getWidth()/2,300);	
		

		// Black box behind the pass, with text_pass placed 10 pixels inside its top-left corner.
		rect_pass = new Rectangle(0,0,440,140,getBaseActivity().getVertexBufferObjectManager());
		rect_pass.setPosition(240-rect_pass.getWidth()/2, 100);
		rect_pass.setColor(0, 0, 0);
		
		text_pass = getTEXT_L(gd.font_22, 200,390);
		text_pass.setColor(1, 1, 1);
		text_pass.setPosition(rect_pass.getX()+10, rect_pass.getY()+10);
		
		mode = 0;
		// Left empty here; setReadyPhase and the arrow handler fill and centre it.
		text_mode = getTEXT_C(gd.font_22, 200);
		
		cur_l = SPC.getCommonbtsp( "cur_lm", getBaseActivity());
		cur_l.setPosition(10,340);	
		cur_r = SPC.getCommonbtsp( "cur_rm", getBaseActivity());
		cur_r.setPosition( 470-cur_r.getWidth(),340);
		
		bt_battle = SPC.getbtsp(fn, "bt_battle", getBaseActivity());
		bt_battle.setPosition(240-bt_battle.getWidth()/2,500);	
		
		sp_giji = SPC.getsp( fn, "sp_giji", getBaseActivity());
		sp_giji.setPosition(260,4);	
		attachChild(sp_giji);
		
		text_info = getTEXT_C(gd.font_22, 100);
		text_info.setText("擬似対戦のβ版です。\n"+
							"現状は、ただ対戦が\n"+
							"出来るだけとなっております。\n"+
							"ご了承ください。\n"+
							"パスコードはいずれ\nもう少し短くなります。");	
		text_info.setPosition(240-text_info.getWidth()/2, 400);	
		attachChild(text_info);
		
		
		text_warning = getTEXT_C(gd.font_22, 150);
		text_warning.setText("クリップボードのエラー落ちを\n"+
							"修正しました。\n"+
							"それでもまだ発生する場合\n"+
							"順次対応いたしますので、\n"+
							"コピーの必要がある場合は\n"+
							"つぶやくで適当なアプリを開き\n"+
							"手動コピーをお願いします");	
		text_warning.setPosition(240-text_warning.getWidth()/2, 400);	
		
		
		
		// Orders the children once by z-index after all initial attachments.
		sortChildren();			

		setOnSceneTouchListener(this);		
		registerUpdateHandler(waitTimer);		
		playBGM(true);	
	}
	
	
	/**
	 * The hardware back key finishes the whole activity in any phase, while the on-screen back
	 * button returns to EtcScene.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				getBaseActivity().finish();
				break;
			}
		}
		return false;
	}


	/**
	 * The touch handler plays 1 for confirm, 2 for back and 3 for the arrows. If loading throws,
	 * the error is only printed and bgm may stay null.
	 */
	@Override
	public void prepareSoundAndMusic() {
		try{
			msp = new MySoundPool(3,pd);
			String sound[] = {"pi.wav","cancel.wav","cur.wav"};
			msp.load(getBaseActivity(), sound);
			bgm = MusicFactory.createMusicFromAsset(
					getBaseActivity().getMusicManager(), getBaseActivity(), "teach.ogg");
			
		}catch(Exception e ){
			e.printStackTrace();
		}
	}


	/**
	 * Each music method checks bgm first because loading may have failed.
	 */
	@Override
	public void restartMusic() {
		if(bgm!=null){
			bgm.play();
		}
	}


	@Override
	public void shutMusic() {
		// msp is released only inside this check, so it is left alone when bgm is null.
		if(bgm!=null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}


	@Override
	public void stopMusic() {
		if(bgm!=null){
			bgm.pause();
		}
	}


}
