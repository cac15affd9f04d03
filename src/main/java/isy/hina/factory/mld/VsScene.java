/*
 * Shows the versus intro that runs before a quest battle, then hands off to BattleScene. init
 * reads the current quest's detail CSV to pick this floor's enemies, copies them into gd.ehd,
 * builds the banner boxes and battle label, saves the battle state and registers waitTimer. When
 * waitTimer fires, staggered one-shot timers slide the enemy sprites in one by one, fading from
 * black to full colour, chosen by gd.enemyNum. The ground slide then sets phase to OK. The first
 * tap after that fades in a rectangle and replaces every scene with a new BattleScene. The phase
 * field moves WAIT, MAIN, OK, MOVE, and only OK reacts to touch.
 */
package isy.hina.factory.mld;

import android.content.res.AssetManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.StringTokenizer;

import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

/**
 * Key handling comes from KeyListenScene, and this class also listens for touches on the whole
 * scene.
 */
public class VsScene extends KeyListenScene implements IOnSceneTouchListener {
    /**
     * Folder prefix that SPC.getsp uses to look up this scene's sprites, the ground and the white
     * boxes.
     */
    private final String resourcePrefix = "vs";
    /**
     * WAIT lasts until waitTimer fires and MAIN while enemies enter. OK means a tap may start the
     * transition, and MOVE locks out further taps once it has started.
     */
    private enum PHASE{
        WAIT,MAIN,OK,MOVE;
    }
    private PHASE phase;
    /**
     * Three white boxes tinted in init, two of which rotate when the intro starts.
     */
    private Sprite[] box = new Sprite[3];
    /**
     * Created in the constructor and registered at the end of init, so it fires 1.2 s after the
     * scene is built.
     */
    public TimerHandler waitTimer;
    public TimerHandler testtimer;
    /**
     * init replaces this four-slot array with one sized to gd.enemyNum, so every index used below
     * must stay under that count.
     */
    private Sprite[] hinas = new Sprite[4];
    private Sprite groundSprite;
    private Text text_battle;
    /**
     * Row indices into questHinas for each enemy, filled by readQuestDetailCSV; there is room for
     * four.
     */
    int[] selectedIndices = new int[4];
    /**
     * Enemy templates parsed from the rows after the "list" marker; sized at least 4, so unused
     * slots stay null.
     */
    private HinaData[] questHinas;
    /**
     * Number of rows after "list", counted in the first CSV pass; it starts at 0 and only
     * increases.
     */
    private int questHinaCount;

    private Random random = new Random();


    /**
     * init runs last so that waitTimer already exists when init registers it.
     */
    public VsScene(MultiSceneActivity act) {
        super(act);
        // Each nested TimerHandler is registered at the moment this one fires, so their delays
        // count from that moment, not from scene creation.
        waitTimer = new TimerHandler(1.2f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                phase = PHASE.MAIN;
                // box[0] stays still while box[1] and box[2] turn to 15 and 30 degrees, fanning
                // the banner out.
                box[1].registerEntityModifier(new RotationModifier(0.6f, 0, 15));
                box[2].registerEntityModifier(new RotationModifier(0.6f, 0, 30));
                // The battle label fades out over 0.4 s as the enemies start to arrive.
                text_battle.registerEntityModifier(new AlphaModifier(0.4f, 1.0f, 0f));

                // Each enemy count has its own hand-placed layout; the ground timer is always the
                // last one and is the only step that sets phase to OK.
                if(gd.enemyNum == 1){
                    registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            // Starts off the right edge of the 480-wide screen and slides in over
                            // 0.1 s.
                            hinas[0].setPosition(580,200);
                            // The target 240 - width/2 centres the sprite, e.g. width 200 gives x
                            // = 140. ColorModifier takes from/to pairs per channel, so 0→1 on red,
                            // green and blue brings the black silhouette set in init to full
                            // colour.
                            hinas[0].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f,580,240-hinas[0].getWidth()/2),new ColorModifier(0.4f
                                    ,0f,1f,0f,1f,0f,1f)));
                            attachChild(hinas[0]);
                        }
                    }));
                    // Fires after the enemy timer so the ground slides in last.
                    registerUpdateHandler(new TimerHandler(0.8f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            // Placing y at 790 - height puts the ground's bottom edge at y = 790;
                            // x = 480 starts it just off the right edge before it slides to 0.
                            groundSprite.setPosition(480,790-groundSprite.getHeight());
                            groundSprite.registerEntityModifier(new MoveXModifier(0.1f,480,0));
                            attachChild(groundSprite);
                            // Taps are ignored until this point, so the hand-off cannot start
                            // during the entrance.
                            phase = PHASE.OK;
                        }
                    }));
                }else if(gd.enemyNum == 2){
                    // Two enemies: hinas[1] slides from the left at 0.5 s, hinas[0] from the right
                    // at 0.7 s, and the ground follows at 1.0 s.
                    registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            hinas[1].setPosition(-480,0);
                            hinas[1].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f,-480,-50),new ColorModifier(0.4f
                                    ,0f,1f,0f,1f,0f,1f)));
                            attachChild(hinas[1]);
                        }
                    }));
                    registerUpdateHandler(new TimerHandler(0.7f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            hinas[0].setPosition(580,250);
                            hinas[0].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f,580,150),new ColorModifier(0.4f
                                    ,0f,1f,0f,1f,0f,1f)));
                            attachChild(hinas[0]);
                        }
                    }));
                    registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            groundSprite.setPosition(480,790-groundSprite.getHeight());
                            groundSprite.registerEntityModifier(new MoveXModifier(0.1f,480,0));
                            attachChild(groundSprite);
                            phase = PHASE.OK;
                        }
                    }));

                }else if(gd.enemyNum == 3){
                    // Three enemies enter back to front, hinas[2], hinas[1], then hinas[0], at 0.2
                    // s steps, with the ground at 1.2 s.
                    registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            hinas[2].setPosition(-480,0);
                            hinas[2].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f,-480,-50),new ColorModifier(0.4f
                                    ,0f,1f,0f,1f,0f,1f)));
                            attachChild(hinas[2]);
                        }
                    }));
                    registerUpdateHandler(new TimerHandler(0.7f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            hinas[1].setPosition(580,0);
                            hinas[1].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f,580,160),new ColorModifier(0.4f
                                    ,0f,1f,0f,1f,0f,1f)));
                            attachChild(hinas[1]);
                        }
                    }));
                    registerUpdateHandler(new TimerHandler(0.9f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            hinas[0].setPosition(580,250);
                            hinas[0].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f,580,240-hinas[0].getWidth()/2),new ColorModifier(0.4f
                                    ,0f,1f,0f,1f,0f,1f)));
                            attachChild(hinas[0]);
                        }
                    }));
                    registerUpdateHandler(new TimerHandler(1.2f, new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            groundSprite.setPosition(480,790-groundSprite.getHeight());
                            groundSprite.registerEntityModifier(new MoveXModifier(0.1f,480,0));
                            attachChild(groundSprite);
                            phase = PHASE.OK;
                        }
                    }));
                }else if(gd.enemyNum == 4){
                    // Quest 30 uses its own four-enemy formation; every other four-enemy floor
                    // uses the layout in the else branch.
                    if(pd.inQuestNum==30) {
                        registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[3].setPosition(-41, -120);
                                hinas[3].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, -410, -10), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[3]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(0.7f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[2].setPosition(500, 20);
                                hinas[2].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, 500, 100), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[2]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(0.9f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[1].setPosition(-100, 220);
                                hinas[1].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, -100, -100), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[1]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[0].setPosition(480, 320);
                                hinas[0].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, 480, 240 - hinas[0].getWidth() / 2), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[0]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(1.4f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                groundSprite.setPosition(480, 790 - groundSprite.getHeight());
                                groundSprite.registerEntityModifier(new MoveXModifier(0.1f, 480, 0));
                                attachChild(groundSprite);
                                phase = PHASE.OK;
                            }
                        }));
                    }else {
                        // Four enemies alternate sides, from the right, left, right, then left, at
                        // 0.2 s steps, and the ground arrives at 1.4 s.
                        registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[3].setPosition(580, -30);
                                hinas[3].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, 580, 240 - hinas[3].getWidth() / 2), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[3]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(0.7f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[2].setPosition(-480, 140);
                                hinas[2].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, -480, 120 - hinas[2].getWidth() / 2), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[2]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(0.9f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[1].setPosition(580, 140);
                                hinas[1].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, 580, 360 - hinas[1].getWidth() / 2), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[1]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(1.1f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                hinas[0].setPosition(-480, 320);
                                hinas[0].registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(0.1f, -480, 240 - hinas[0].getWidth() / 2), new ColorModifier(0.4f
                                        , 0f, 1f, 0f, 1f, 0f, 1f)));
                                attachChild(hinas[0]);
                            }
                        }));
                        registerUpdateHandler(new TimerHandler(1.4f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(TimerHandler timerHandler) {
                                groundSprite.setPosition(480, 790 - groundSprite.getHeight());
                                groundSprite.registerEntityModifier(new MoveXModifier(0.1f, 480, 0));
                                attachChild(groundSprite);
                                phase = PHASE.OK;
                            }
                        }));
                    }
                }

            }
        });
        // This timer is never registered; it would repeat the ground entry and unlock after 4 s.
        testtimer = new TimerHandler(4f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                groundSprite.setPosition(480,790-groundSprite.getHeight());
                groundSprite.registerEntityModifier(new MoveXModifier(0.1f,480,0));
                attachChild(groundSprite);
                phase = PHASE.OK;
            }
        });

        // init also registers waitTimer, so the intro starts as soon as the scene is built.
        init();
    }
    /**
     * Back finishes the whole activity. Returning false leaves the event unconsumed in every case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    getBaseActivity().finish();
                    break;
            }
        }
        return false;
    }
    /**
     * The steps must run in order: the CSV read sets gd.enemyNum and selectedIndices, which the
     * enemy copy and the sprite creation below depend on.
     */
    @Override
    public void init(){
        // -1 hides both banner ads.
        getBaseActivity().ADmanager(-1);

        // WAIT blocks taps until waitTimer moves the scene on.
        phase=PHASE.WAIT;
        readQuestDetailCSV(getBaseActivity());
        for(int k=0;k<gd.enemyNum;k++){
        }
        // All four enemy slots are replaced with fresh HinaData, so slots beyond gd.enemyNum hold
        // no enemies from an earlier battle.
        for(int k=0;k<4;k++){
            gd.ehd[k] = new HinaData();
        }
        // Each chosen CSV row is copied into its enemy slot through trans; an index pointing at a
        // slot the CSV never filled would be null here.
        for(int k=0;k<gd.enemyNum;k++){
            gd.ehd[k].trans(questHinas[selectedIndices[k]]);
        }
        groundSprite = SPC.getsp(resourcePrefix,"grftnb",getBaseActivity());
        for(int i=0;i<3;i++){
            box[i] = SPC.getsp(resourcePrefix,"whitebox",getBaseActivity());
            attachChild(box[i]);
        }
        // Dark red, pale pink and red tints, applied to the same white texture.
        box[0].setColor(0.1f,0,0);
        box[1].setColor(1.0f,0.9f,0.9f);
        box[2].setColor(1,0,0);
        text_battle = getTEXT_C(gd.font_BattleS,20);
        text_battle.setColor(1,1,1);
        // The last floor shows as a boss: when getBattleCount() is 3, floor index 2 gives "BOSS
        // BATTLE" and floor index 0 gives "BATTLE 1". Event quests read gd.eqd and never show
        // "FINAL BATTLE".
        if(!pd.isEventQuest){
            if(gd.qd[pd.inQuestNum].getBattleCount()==(pd.inQuestFloor+1)){
                if(pd.inQuestNum==31){
                    text_battle.setText(ZENKAKU.convert("FINAL BATTLE"));
                }else {
                    text_battle.setText(ZENKAKU.convert("BOSS BATTLE"));
                }
            }
            else {
                text_battle.setText(ZENKAKU.convert("BATTLE " + (pd.inQuestFloor + 1)));
            }
        }else {
            if(gd.eqd[pd.inQuestNum].getBattleCount()==(pd.inQuestFloor+1)){
                text_battle.setText(ZENKAKU.convert("BOSS BATTLE"));
            }
            else {
                text_battle.setText(ZENKAKU.convert("BATTLE " + (pd.inQuestFloor + 1)));
            }
        }
        // Centres the label horizontally on the 480-wide screen.
        text_battle.setPosition(240-text_battle.getWidth()/2,100);
        attachChild(text_battle);

        // Sprites are created here but only attached when their entrance timer fires.
        hinas = new Sprite[gd.enemyNum];
        for(int ii=0;ii<gd.enemyNum;ii++){
            hinas[ii] = SPC.getsp("hina","hina_"+gd.ehd[ii].cnum,getBaseActivity());
            hinas[ii].setPosition(ii*100,200);
            // Starting black lets the entrance ColorModifier fade each enemy up to full colour.
            hinas[ii].setColor(0,0,0);
        }

        this.sortChildren();

        // The battle flag is saved before any animation runs.
        pd.onBattle = true;
        SPUtil.getInstance(getBaseActivity()).save_battle(pd);

        setOnSceneTouchListener(this);
        // Registered last, after every sprite the timer touches has been built.
        registerUpdateHandler(waitTimer);


        playBGM(false);
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // The position is wrapped in a POS but nothing below reads it.
        final float x= pSceneTouchEvent.getX();
        final float y= pSceneTouchEvent.getY();
        final POS pipos = new POS(x,y);

        if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
            // Setting MOVE right away makes further taps during the 0.5 s fade do nothing.
            if(phase==PHASE.OK){
                phase=PHASE.MOVE;
                // A full-screen 480x800 rectangle fades in over 0.4 s and holds for 0.1 s, and its
                // listener then switches scenes.
                Rectangle rect = new Rectangle(0,0,480,800,getBaseActivity().getVertexBufferObjectManager());
                rect.setColor(0.5f,1,0.9f);
                rect.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.4f,0f,1.0f),new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        // switch to the battle scene
                        shutMusic();
                        // Music is stopped and textures released before BattleScene is built, so
                        // it loads its own resources fresh.
                        getBaseActivity().getResourceUtil().resetAllTexture();
                        BattleScene mainscene = new BattleScene(getBaseActivity());
                        // Clearing the scene list first makes BattleScene the only scene kept.
                        getBaseActivity().getSceneArray().clear();
                        getBaseActivity().appendScene(mainscene);
                        getBaseActivity().getEngine().setScene(mainscene);
                    }
                })));
                attachChild(rect);
            }
        }else if((pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) || (pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL)) {
            // Any release or cancel clears the inherited lastbt. Returning false in every case
            // leaves touches unconsumed.
            lastbt = null;
        }

        return false;
    }



    @Override
    public void prepareSoundAndMusic(){
        // If loading vs.ogg fails, the error is only printed and bgm stays null, so the null
        // checks below turn the music methods into no-ops.
        try {
            bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(),
                    getBaseActivity(), "vs.ogg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the asset file twice. The first pass counts the rows after the "list" marker to size
     * questHinas. The second skips the title line, treats the rows before "list" as floor rows,
     * reads the row at pd.inQuestFloor, then parses every row after "list" as an enemy template.
     * IOException is only printed.
     */
    public void readQuestDetailCSV(MultiSceneActivity ba)
    {
        AssetManager am = ba.getResources().getAssets();
        InputStream is;
        BufferedReader br;
        try {
            if(!pd.isEventQuest) {
                is = am.open("qdetail/questdetail_"+pd.inQuestNum +".csv");
            }else{
               is = am.open("eqdetail/eventquestdetail_"+pd.inQuestNum +".csv");
            }
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String dt;



            // reader is the next free questHinas slot, title skips the header in the second pass,
            // lis marks the "list" marker in the first pass, and floor marks it in the second.
            int reader=0;
            boolean title=true;
            boolean lis=false,floor=false;
            // first pass: count the rows after the "list" marker
            while((dt = br.readLine())!=null){
                // In the first pass only the first token of rows before "list" is checked; the
                // title line is never skipped here, so it is counted among them.
                StringTokenizer data = new StringTokenizer(dt, ",");
                if(!lis) {
                    if("list".equals(data.nextToken())){
                        lis = true;
                    }
                }else{
                    questHinaCount++;
                }
            }
            // Keeps at least four slots so the code that indexes up to four enemies has room even
            // when the list is short.
            if(questHinaCount<4){
                questHinas = new HinaData[4];
            }else{
                questHinas = new HinaData[questHinaCount];
            }
            is.close();
            br.close();

            // The file is reopened because the first pass used up the stream.
            if(!pd.isEventQuest) {
                is = am.open("qdetail/questdetail_"+pd.inQuestNum +".csv");
            }else{
                is = am.open("eqdetail/eventquestdetail_"+pd.inQuestNum +".csv");
            }
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            // fl counts floor rows after the title, starting at 0, so it matches the zero-based
            // pd.inQuestFloor.
            int fl=0;
            while((dt = br.readLine())!=null){
                if(title){
                    title=false;
                    continue;
                }
                StringTokenizer data = new StringTokenizer(dt, ",");
                if(!floor){
                    // The target floor row is read as enemy count, random flag, then either a low
                    // and high index or one explicit index per enemy. Its first token is never
                    // tested against "list".
                    if(fl==pd.inQuestFloor){
                        gd.enemyNum = Integer.parseInt(data.nextToken());
                        boolean rs = ((Integer.parseInt(data.nextToken())==0 ? false :true));
                        if(rs){
                            int rse = Integer.parseInt(data.nextToken());
                            int rsi = Integer.parseInt(data.nextToken());
                            LOGd("se:"+rse+" "+rsi);
                            for(int i=0;i<gd.enemyNum;i++){
                                // nextInt(rsi - rse + 1) + rse picks from rse to rsi inclusive,
                                // e.g. 2 and 5 give nextInt(4) + 2, so 2 to 5. Each enemy draws on
                                // its own, so the same row can be picked more than once.
                                selectedIndices[i] = random.nextInt(rsi - rse + 1) + rse;
                                LOGd("sel:"+selectedIndices[i]);//random
                            }
                        }else{
                            for(int i=0;i<gd.enemyNum;i++){
                                selectedIndices[i] = Integer.parseInt(data.nextToken());
                                LOGd("seli:"+selectedIndices[i]);//array serial
                            }
                        }
                    }else {
                        //不要データ
                        if("list".equals(data.nextToken())){
                            // Rows after this marker are enemy templates, and each one fills the
                            // next questHinas slot.
                            floor=true;
                        }
                    }
                    fl++;
                }else{
                    // Columns in order: cnum, tokusei, hpmax, atk, ar, mr, spd, then a skill
                    // token; hp starts at hpmax.
                    questHinas[reader] = new HinaData();
                    questHinas[reader].cnum = Integer.parseInt(data.nextToken());
                    questHinas[reader].tokusei = Integer.parseInt(data.nextToken());
                    questHinas[reader].hpmax = Integer.parseInt(data.nextToken());
                    questHinas[reader].hp = questHinas[reader].hpmax;
                    questHinas[reader].atk = Integer.parseInt(data.nextToken());
                    questHinas[reader].ar = Integer.parseInt(data.nextToken());
                    questHinas[reader].mr = Integer.parseInt(data.nextToken());
                    questHinas[reader].spd = Integer.parseInt(data.nextToken());
                    // The skill token picks how the five skill slots fill. -100 gives the two
                    // gd.hbsd skills for this cnum, and -1000 leaves all five at -1. -8989 sets
                    // the fixed ids 348 to 352. Any other value gives the two gd.hbsd skills, this
                    // value, and two more columns.
                    int buf =Integer.parseInt(data.nextToken());
                    if(buf==-100){
                        for(int i=0;i<5;i++)questHinas[reader].skill[i] = -1;
                        questHinas[reader].skill[0] = gd.hbsd[questHinas[reader].cnum].getSkill(0);
                        questHinas[reader].skill[1] = gd.hbsd[questHinas[reader].cnum].getSkill(1);

                    }else if(buf==-1000){
                        for(int i=0;i<5;i++)questHinas[reader].skill[i] = -1;

                    }else if(buf==-8989){//特殊キャラ
                        questHinas[reader].skill[0] = 348;
                        questHinas[reader].skill[1] = 349;
                        questHinas[reader].skill[2] = 350;
                        questHinas[reader].skill[3] = 351;
                        questHinas[reader].skill[4] = 352;
                    }else {
                        questHinas[reader].skill[0] = gd.hbsd[questHinas[reader].cnum].getSkill(0);
                        questHinas[reader].skill[1] = gd.hbsd[questHinas[reader].cnum].getSkill(1);
                        questHinas[reader].skill[2] = buf;
                        // Only this branch reads two more tokens, so rows of the other kinds can
                        // end after the skill token.
                        for(int i=0;i<2;i++)questHinas[reader].skill[i+3] = Integer.parseInt(data.nextToken());
                    }
                    reader++;
                }
            }

            // Only the second reader is closed here; the first was closed along with its stream
            // after the count.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike stopMusic, this stops the track and releases everything held by the music manager, so
     * bgm cannot simply be resumed afterwards.
     */
    @Override
    public void shutMusic(){
        if (bgm !=null){
            bgm.stop();
            getBaseActivity().getMusicManager().releaseAll();
        }
    }
    /**
     * Pauses without releasing, so restartMusic can resume the track.
     */
    @Override
    public void stopMusic(){
        if (bgm !=null){
            bgm.pause();
        }
    }
    @Override
    public void restartMusic(){
        if (bgm !=null){
            bgm.play();
        }
    }

}
