package isy.hina.factory.mld;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener{
	public BattleFieldClass[] field;
	private HinaBattleData[] allhbd;
	private Random ra;
	public PHASE phase;
	private ArrayList<IEntity> delsp;
	private int turns;
	private boolean firstTurn;
	private MySoundPool msp;
	private Sprite readycir, ready;
	private Text text_turn;
	private Text text_notice;
	private TutorialClass tc;
	private BTsprite bt_auto;
	private BTsprite bt_continue;
	private BTsprite bt_no;
	private BTsprite bt_yes;
	private BTsprite bt_back;
	private Rectangle black;
	public static enum PHASE{
		WAIT, MAIN, READY, READYWAIT, TURNSTART, SEARCHBS, BEGINNINGSKILL, ORDER, ACTWAIT, ACTING, TURNEND, TURNWAIT, TURNWAITEND, YOUWIN, WONWAIT, YOULOSE, LOSTWAIT, MOVE, TETTAI, ONTUTORIAL, PREONTUTO;
	}
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent touch) {
		float x = touch.getX();
		float y = touch.getY();
		POS pos = new POS(x,y);
		// Tutorial touches move through stages 0 to 2, and each stage resumes the battle in a
		// different phase. The early return happens only when the tutorial consumes the touch.
		// Otherwise the event falls through to the normal handling below.
		if(phase == PHASE.ONTUTORIAL){
			if(tc.myTouchEvent(touch)){
				if(pd.tuto_battle == 0){
					pd.tuto_battle = 1;
					phase = PHASE.READY;
					return false;
				}else if(pd.tuto_battle == 1){
					pd.tuto_battle = 2;
					phase = PHASE.TURNWAIT;
					return false;
				}else if(pd.tuto_battle == 2){
					pd.tuto_battle = 3;
					phase = PHASE.WONWAIT;
					return false;
				}
			}
		}
		if(touch.getAction() == TouchEvent.ACTION_DOWN){
			// The auto button is live only outside the tutorial and from stage 2 on. A touch that
			// hits it does nothing else, so one tap cannot both press auto and advance a phase.
			if(phase != PHASE.ONTUTORIAL && pd.tuto_battle >= 2 && bt_auto.checkTouch(pos, this)){
				// オートボタンが押された場合は他の処理をしない
			}else if(phase == PHASE.READY){
				// The phase is switched away from READY straight away so that further taps during
				// the animation do not register the modifiers again.
				phase = PHASE.READYWAIT;
				readycir.registerEntityModifier(new ParallelEntityModifier(new LoopEntityModifier(new RotationModifier(2,ready.getRotation(),ready.getRotation()+360)),new ScaleModifier(0.3f,1f,3f),new AlphaModifier(0.3f,1f,0f,new IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						delsp.add(pItem);

					}

				})));
				ready.registerEntityModifier(new ParallelEntityModifier(new ScaleModifier(0.2f,1f,5f),new AlphaModifier(0.2f,1f,0f,new IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// The turn starts only when the shrinking "ready" animation ends. All 8
						// status entries are refreshed before setOrder runs, so the order is built
						// from the updated statuses. Poison is checked last.
						phase = PHASE.TURNSTART;
						for(int i = 0 ; i < 8 ; i++){
							setStatusComp(allhbd[i]);
						}
						setOrder();
						checkPoison();
						// Finished sprites are queued in delsp instead of being detached here,
						// inside their own modifier callback.
						delsp.add(pItem);

					}

				})));
			}else if(phase == PHASE.TURNWAIT){
				bt_continue.checkTouch(pos, this);
				bt_back.checkTouch(pos, this);
			}else if(phase == PHASE.LOSTWAIT){
				fadeoutMusic(0.60f);
				// The phase becomes MOVE at once so that further taps during the fade start no
				// second transition.
				phase = PHASE.MOVE;
				// This full-screen 480x800 rectangle fades in over everything and hides the switch
				// to the next scene.
				Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
				rect.setColor(0,0,0);
				rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.60f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						shutMusic();
						getBaseActivity().getResourceUtil().resetAllTexture();
						KeyListenScene nextScene;
						// The next scene is chosen before the quest-type flags are cleared,
						// because the choice depends on them.
						if(pd.isEventQuest)nextScene = new EventQuestScene(getBaseActivity());
						else if(pd.isPseudoBattle)nextScene = new MatchScene(getBaseActivity());
						else nextScene = new QuestScene(getBaseActivity());
						// A loss clears the item flags. The retreat path below does not.
						pd.resetItemFlag();
						pd.onBattle = false;
						pd.isEventQuest = false;
						pd.isPseudoBattle = false;
						SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
						// The scene stack is emptied so that the new scene is the only entry.
						getBaseActivity().getSceneArray().clear();
						getBaseActivity().appendScene(nextScene);
						getBaseActivity().getEngine().setScene(nextScene);
					}

				})));
				this.attachChild(rect);
			}else if(phase == PHASE.WONWAIT){
				// Progress is saved as soon as the win is confirmed, before the fade starts.
				if(pd.tuto_quest == 0)pd.tuto_quest = 1;
				// The point is granted only for a quest among the last 8 below progress. For
				// example, with progress 20, quest numbers 13 and up qualify.
				if(pd.inQuestNum > pd.progress-8)pd.nitoriPoint++;
				pd.onBattle = false;
				SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
				fadeoutMusic(0.6f);
				boolean finalFlag = false;
				if(!pd.isEventQuest){
					// inQuestFloor is 0-based. With a battle count of 3, winning on floor 2 makes
					// this the final battle.
					if(pd.inQuestFloor+1 == gd.qd[pd.inQuestNum].getBattleCount()){
						finalFlag = true;
					}
				}else{
					if(pd.inQuestFloor+1 == gd.eqd[pd.inQuestNum].getBattleCount()){
						finalFlag = true;
					}
				}
				// The branches are checked in priority order: pseudo battle, then the unbeaten
				// event quests 30 and 31, then the final floor, then the random result. The first
				// match picks the next scene.
				if(pd.isPseudoBattle){
					pd.isPseudoBattle = false;
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(1,1,1);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new MatchScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(pd.inQuestNum == 30 && !pd.eventNitoriBeat){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new EventNitoriBeatScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(pd.inQuestNum==31 && !pd.eventLastBeat){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,0,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new EventLastBeatScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(finalFlag){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,1,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new ChanceScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else if(ra.nextInt(10) >= 7 && !pd.onItemFlag[2]){
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(1,1,1);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new ResultScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}else{
					phase = PHASE.MOVE;
					Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
					rect.setColor(0,1,0);
					rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							shutMusic();
							getBaseActivity().getResourceUtil().resetAllTexture();
							KeyListenScene nextScene;
							nextScene = new ChanceScene(getBaseActivity());
							getBaseActivity().getSceneArray().clear();
							getBaseActivity().appendScene(nextScene);
							getBaseActivity().getEngine().setScene(nextScene);
						}

					})));
					this.attachChild(rect);
				}
			}else if(phase == PHASE.TETTAI){
				bt_yes.checkTouch(pos, this);
				bt_no.checkTouch(pos, this);
			}
		}else if(touch.getAction() == TouchEvent.ACTION_UP || touch.getAction() == TouchEvent.ACTION_CANCEL){
			// The auto release is checked before any phase logic, so auto can be toggled in any
			// phase. A grey tint marks it off and a full-white tint marks it on.
			if(bt_auto.checkRelease(pos, lastbt)){
				if(pd.onAuto){
					pd.onAuto = false;
					bt_auto.setColor(0.5f,0.5f,0.5f);
				}else{
					pd.onAuto = true;
					bt_auto.setColor(1,1,1);
				}
			}else{
				if(phase == PHASE.TURNWAIT){
					if(bt_continue.checkRelease(pos, lastbt)){
						msp.play(1);
						phase = PHASE.TURNWAITEND;
						bt_continue.clearEntityModifiers();
						// The continue button leaves to the left and the back button to the right.
						// Both start from the horizontal centre of the 480-wide screen.
						bt_continue.registerEntityModifier(new MoveXModifier(0.3f,240-(bt_continue.getWidth()/2),0-bt_continue.getWidth()));
						bt_back.registerEntityModifier(new MoveXModifier(0.3f,240-(bt_back.getWidth()/2),480));
						// The 0.5 s timer outlasts the 0.3 s slide-out, so the buttons are off
						// screen before they are queued for removal and the next turn begins.
						registerUpdateHandler(new TimerHandler(0.5f,new ITimerCallback(){

							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								phase = PHASE.TURNSTART;
								bt_continue.scReset();
								delsp.add(bt_continue);
								delsp.add(bt_back);
								field[0].update();
								field[1].update();
								drawField();
								// One turn is added, plus a second one when checkTimeLeap holds.
								// From turn 25 on, checkChronoShift can reset the count to 1 and
								// clear firstTurn.
								turns++;
								if(checkTimeLeap())turns++;
								if(turns >= 25 && checkChronoShift()){
									turns = 1;
									firstTurn = false;
								}
								text_turn.setText(ZENKAKU.convert(""+turns));
								text_turn.setX(240f-(text_turn.getWidth()/2f));
								text_turn.registerEntityModifier(new ScaleModifier(0.2f,1.3f,1f));
								for(int i = 0 ; i < 8 ; i++){
									setStatusComp(allhbd[i]);
								}
								setOrder();
								checkPoison();
							}

						}));
					}else if(pd.tuto_battle >= 3 && bt_back.checkRelease(pos, lastbt)){
						msp.play(2);
						phase = PHASE.TETTAI;
						attachChild(black);
						attachChild(text_notice);
						attachChild(bt_yes);
						attachChild(bt_no);
					}
				}else if(phase == PHASE.TETTAI){
					if(bt_yes.checkRelease(pos, lastbt)){
						msp.play(1);
						// HP is set to the defeat state before leaving, so a retreat counts as a
						// loss.
						setTeamMemberNowHP_Defeat();
						fadeoutMusic(0.60f);
						phase = PHASE.MOVE;
						Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
						rect.setColor(0,0,0);
						rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.60f,0f,1f),new DelayModifier(0.1f,new IEntityModifierListener(){

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier,
									IEntity pItem) {

							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier,
									IEntity pItem) {
								shutMusic();
								getBaseActivity().getResourceUtil().resetAllTexture();
								KeyListenScene nextScene;
								if(pd.isEventQuest)nextScene = new EventQuestScene(getBaseActivity());
								else if(pd.isPseudoBattle)nextScene = new MatchScene(getBaseActivity());
								else nextScene = new QuestScene(getBaseActivity());
								pd.onBattle = false;
								pd.isEventQuest = false;
								pd.isPseudoBattle = false;
								SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
								getBaseActivity().getSceneArray().clear();
								getBaseActivity().appendScene(nextScene);
								getBaseActivity().getEngine().setScene(nextScene);
							}

						})));
						this.attachChild(rect);
					}else if(bt_no.checkRelease(pos, lastbt)){
						msp.play(2);
						phase = PHASE.TURNWAIT;
						detachChild(black);
						detachChild(text_notice);
						// The no button is reset before it is detached so it shows its normal look
						// the next time the dialog opens.
						bt_no.scReset();
						detachChild(bt_yes);
						detachChild(bt_no);
					}
				}
				// lastbt is cleared on every non-auto release, so a later release cannot match a
				// button pressed earlier.
				lastbt = null;
			}
		}
		return false;
	}

	@Override
	public void prepareSoundAndMusic(){
		try{
			// The pool size of 14 matches the 14 file names loaded below.
			msp = new MySoundPool(14,pd);
			String[] into = {"pi.wav","cancel.wav","hit_phy.wav","hit_mgc.wav","win.ogg","lose.ogg","heal.wav","poison.wav",
					"raisedead.wav","statusup.wav","veil.wav","aura.ogg","aura2.ogg","jiga.ogg"};

			msp.load(getBaseActivity(), into);
			// Quests 30 and 31 have their own music. Every other quest uses the default track.
			if(pd.inQuestNum == 30){
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),getBaseActivity(),"hf_nitori.ogg");
			}else if(pd.inQuestNum == 31){
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),getBaseActivity(),"lastgene.ogg");
			}else{
				bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),getBaseActivity(),"lad.ogg");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void restartMusic(){
		if(bgm != null){
			bgm.play();
		}
	}
}
