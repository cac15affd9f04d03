package isy.hina.factory.mld;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
	//フィールド
	private final String fn="battle";
	public int ssOrder,progOrder;
	private int[] actOrder=new int[8];
	public enum PHASE{WAIT,MAIN,READY,READYWAIT,TURNSTART,SEARCHBS,BEGINNINGSKILL,ORDER,ACTWAIT,ACTING,TURNEND,TURNWAIT,TURNWAITEND,YOUWIN,WONWAIT,YOULOSE,LOSTWAIT,MOVE,TETTAI,ONTUTORIAL,PREONTUTO}
	public PHASE phase;
	public BattleFieldClass[] field=new BattleFieldClass[2];
	public AnimatedSprite[] field_hero=new AnimatedSprite[2],field_enemy=new AnimatedSprite[2];
    private HinaData[] hd_hero=new HinaData[4],hd_enemy=new HinaData[4];
    private HinaBattleData[] hbd_hero=new HinaBattleData[4],hbd_enemy=new HinaBattleData[4];
    private HinaBattleData[] allhbd=new HinaBattleData[8];
    private Sprite ready,readycir;
    private int tmpEteamNum;
    private boolean firstTurn;
    private Sprite sp_turn;
    private Text text_notice;
    private Text text_turn;
    private Random ra=new Random();
    private BTsprite bt_auto,bt_back,bt_continue;
    private BTsprite bt_no,bt_yes;
    private TextureRegion tr_nitomark,tr_defeat,tr_yakumark,tr_victory,tr_Mhit,tr_Phit,bat_crit;
    private TextureRegion bat_statusup;
    private TiledTextureRegion ttr_snp;
    private ArrayList<IEntity> delsp;
    private Rectangle black;
    public TimerHandler waitTimer;
    private int turns;
    private boolean isHot,isSea,isShoki;
    private MySoundPool msp;
    private TutorialClass tc;

    public BattleScene(MultiSceneActivity inputActivity) {
		super(inputActivity);
		waitTimer=new TimerHandler(0.6f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if(phase==PHASE.WAIT){
					phase=PHASE.READY;
				}
				if(phase==PHASE.PREONTUTO){
					phase=PHASE.ONTUTORIAL;
				}
				// frame interval in seconds: 1/60 at battle speed 5, otherwise 1/15
				float msperframe=1/15f;
				if(pd.battleSpd==5){
					msperframe=1/60f;
				}

				// Repeating ticker that drives acting and skill search; it is registered each time
				// waitTimer fires, so every firing adds another ticker.
				registerUpdateHandler(new TimerHandler(msperframe,true, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						if(phase==PHASE.ACTWAIT){
							setActing();
						}else if(phase==PHASE.SEARCHBS){
							search_beginnigSkill();
						}
						// Entities queued for removal are detached on the tick, then the queue is
						// emptied so each is detached once.
						for(Iterator itr = delsp.iterator();itr.hasNext();){
							IEntity sp = (IEntity) itr.next();
							sp.detachSelf();
						}
						delsp.clear();
					}
				}));
			}
	    });
		init();
	}

    public void HotDamage(){
		boolean isExist=false;
		for(int i=0;i<8;i++){
			if(allhbd[i].isExist()){
				// Units holding skill 117 or 331 take no heat damage and do not count toward
				// isExist.
				if(allhbd[i].checkSkills(117)||allhbd[i].checkSkills(331)){
					continue;
				}
				// Per-turn damage is 1% of max HP times the turn count, truncated; e.g. HP max 500
				// on turn 7 gives 35.
				int damage=(int) (allhbd[i].getHPMAX()*(turns*0.01f));
				// The damage number is shown before the doubling below, so a doubled hit displays
				// only half of what is subtracted.
				setBattleText(new POS(allhbd[i].myBIC.dpx, allhbd[i].myBIC.dpy), damage, new Color(0.5f,0.5f,0.5f), 1,allhbd[i]);
				if(isKorekara(allhbd[i])){
					damage*=2;
				}
				allhbd[i].setHP(-damage);
				allhbd[i].myBIC.vibrate();
				isExist=true;
			}
		}
		// If a side is wiped out, the phase is left unchanged and no status refresh or reorder
		// happens.
		if(checkZenmetsu())return;
		if(isExist){
			for(int i=0;i<8;i++){
				setStatusComp(allhbd[i]);
			}
			setOrder();
			// Delay before searching beginning skills only when someone took damage, so the hit
			// can be seen at the chosen battle speed.
			registerUpdateHandler(new TimerHandler(gd.getBattleSpd(pd.battleSpd), new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					phase=PHASE.SEARCHBS;
				}
			}));
		}else{
			phase=PHASE.SEARCHBS;
		}
	}

	/**
	 * Returns true only for a leader with such an ally; non-leaders always get false.
	 */
	public boolean OuNoTate(HinaBattleData hbd){
		boolean is=true;
		if(hbd.isHero()&&hbd.isLeader()){
			for(int n=1;n < 4;n++){
				// Indexes 1 to 3 are the non-leader slots; the leader's shield holds while any
				// existing ally there is of type UNKNOWN.
				if(hbd_hero[n].isExist()&&gd.hbsd[hbd_hero[n].getCnum()].type==HINATYPE.UNKNOWN){
					return is;
				}
			}
		}else if(!hbd.isHero() && hbd.isLeader()){
			for(int n=1;n < 4;n++){
				if(hbd_enemy[n].isExist()&&gd.hbsd[hbd_enemy[n].getCnum()].type==HINATYPE.UNKNOWN){
					return is;
				}
			}
		}
		LOGd("notOu");
		return false;
	}
}
