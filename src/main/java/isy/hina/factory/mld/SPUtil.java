/*
 * Reads and writes PlayerData fields in one private SharedPreferences file, with one load/save
 * pair per group of fields. Each load method copies stored values into the given PlayerData and
 * uses a fixed default for any missing key. Each save method puts the same keys into a shared
 * editor and commits at once. load_all and save_all run every pair in one fixed order. All access
 * goes through the singleton from getInstance, whose static preferences and editor are created
 * once from the first Context given. A load and its save must agree on key strings and value
 * types, or saved values are not found again.
 */
package isy.hina.factory.mld;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static SPUtil instance;
    /**
     * Preferences handle and its single editor, shared by every method; puts made through the
     * editor stay pending until the next commit.
     */
    private static android.content.SharedPreferences settings;
    private static SharedPreferences.Editor editor;

    int dummy=0;


    /**
     * Called only from getInstance; opens the private preferences file and creates the one editor
     * that every save method reuses.
     */
    private SPUtil(Context context) {

        settings = context.getSharedPreferences("shared_preference_1.0", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context argument is
     * used only on the first call and ignored afterwards.
     */
    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }


    /**
     * Missing keys fall back to 0 for the counters and tutorial values and to false for the event
     * flags, so a fresh or reset file yields zeros and false.
     */
    public void load_progress(PlayerData pdata){
        pdata.progress = settings.getInt("progress", 0);
        pdata.prog_op = settings.getInt("prog_op", 0);

        pdata.tuto_quest = settings.getInt("tuto_quest",0);
        pdata.tuto_member = settings.getInt("tuto_member",0);
        pdata.tuto_create = settings.getInt("tuto_create",0);
        pdata.tuto_fusion = settings.getInt("tuto_fusion",0);
        pdata.tuto_etc= settings.getInt("tuto_etc",0);
        pdata.tuto_battle= settings.getInt("tuto_battle",0);
        pdata.tuto_kuji= settings.getInt("tuto_kuji",0);

        pdata.eventNitoriVs = settings.getBoolean("eventNitoriVs",false);
        pdata.eventNitoriBeat = settings.getBoolean("eventNitoriBeat",false);
        pdata.eventLastVs = settings.getBoolean("eventLastVs",false);
        pdata.eventLastBeat = settings.getBoolean("eventLastBeat",false);

    }

    /**
     * Writes the same keys that load_progress reads; commit writes synchronously, so the values
     * are stored when this returns.
     */
    public void save_progress(PlayerData pdata){
        editor.putInt("progress",pdata.progress);
        editor.putInt("prog_op",pdata.prog_op);

        editor.putInt("tuto_quest",pdata.tuto_quest);
        editor.putInt("tuto_member",pdata.tuto_member);
        editor.putInt("tuto_create",pdata.tuto_create);
        editor.putInt("tuto_fusion",pdata.tuto_fusion);
        editor.putInt("tuto_etc",pdata.tuto_etc);
        editor.putInt("tuto_battle",pdata.tuto_battle);
        editor.putInt("tuto_kuji",pdata.tuto_kuji);

        editor.putBoolean("eventNitoriVs",pdata.eventNitoriVs);
        editor.putBoolean("eventNitoriBeat",pdata.eventNitoriBeat);
        editor.putBoolean("eventLastVs",pdata.eventLastVs);
        editor.putBoolean("eventLastBeat",pdata.eventLastBeat);

        editor.commit();
    }

    public void load_name(PlayerData pdata){
        pdata.name = settings.getString("name", "I");
    }

    public void save_name(PlayerData pdata){
        editor.putString("name", pdata.name);
        editor.commit();
    }

    public void load_sortNum(PlayerData pdata){

        pdata.sortNum = settings.getInt("sortNum", 0);
        pdata.sortUp = settings.getBoolean("sortUp", true);
    }

    public void save_sortNum(PlayerData pdata){
        editor.putInt("sortNum",pdata.sortNum);
        editor.putBoolean("sortUp",pdata.sortUp);
        editor.commit();
    }

    /**
     * Reads four slots under keys TeamLink0 to TeamLink3, and an unset slot reads as -1, so
     * TeamLink must hold at least four entries.
     */
    public void load_teamlink(PlayerData pdata){
        for(int i=0;i<4;i++){
            String sk = "TeamLink"+i;
            pdata.TeamLink[i] = settings.getInt(sk,-1);
        }
    }

    public void save_teamlink(PlayerData pdata){
        for(int i=0;i<4;i++) {
            String sk = "TeamLink" + i;
            editor.putInt(sk,pdata.TeamLink[i]);
        }

        editor.commit();
    }

    public void load_teamName(PlayerData pdata){
        pdata.teamName = settings.getString("teamName", "雛ちゃんズ");
    }

    public void save_teamName(PlayerData pdata){
        editor.putString("teamName",pdata.teamName);
        editor.commit();
    }

    public void load_material(PlayerData pdata){
        pdata.material = settings.getInt("material", 3000);
    }

    public void save_material(PlayerData pdata){
        editor.putInt("material",pdata.material);
        editor.commit();
    }

    public void load_nitoriPoint(PlayerData pdata){
        pdata.nitoriPoint = settings.getInt("nitoriPoint", 0);
    }

    public void save_nitoriPoint(PlayerData pdata){
        editor.putInt("nitoriPoint",pdata.nitoriPoint);
        editor.commit();
    }


    /**
     * Reads 50 slots, each under keys built as "hina" + index + field: slot 3's atk is "hina3atk"
     * and its skill 2 is "hina3skill2". Every hd entry up to index 49 must already exist. Defaults
     * are -1 for cnum, each skill and getArray; 10 for hp, hpmax and cpm; false for locked; and 0
     * for the rest.
     */
    public void load_hina(PlayerData pdata,GameData gdata) {
        for(int i=0;i< 50;i++) {
            String sk;
            sk = "hina"+i+"cnum";
            pdata.hd[i].cnum = settings.getInt(sk, -1);

            sk = "hina"+i+"hp";
            pdata.hd[i].hp = settings.getInt(sk, 10);
            sk = "hina"+i+"hpmax";
            pdata.hd[i].hpmax = settings.getInt(sk, 10);
            sk = "hina"+i+"atk";
            pdata.hd[i].atk = settings.getInt(sk, 0);
            sk = "hina"+i+"ar";
            pdata.hd[i].ar = settings.getInt(sk, 0);
            sk = "hina"+i+"mr";
            pdata.hd[i].mr = settings.getInt(sk, 0);
            sk = "hina"+i+"spd";
            pdata.hd[i].spd = settings.getInt(sk, 0);
            sk = "hina"+i+"lv";
            pdata.hd[i].lv = settings.getInt(sk, 0);
            sk = "hina"+i+"cpm";
            pdata.hd[i].cpm = settings.getInt(sk, 10);
            sk = "hina"+i+"tokusei";
            pdata.hd[i].tokusei = settings.getInt(sk, 0);

            for(int j=0;j<5;j++){
                sk = "hina"+i+"skill"+j;
                pdata.hd[i].skill[j] = settings.getInt(sk, -1);
            }

            sk = "hina"+i+"getArray";
            pdata.hd[i].getArray = settings.getInt(sk, -1);
            sk = "hina"+i+"locked";
            pdata.hd[i].locked = settings.getBoolean(sk,false);

        }
    }

    /**
     * Mirror of load_hina with the same 50 slots and key scheme; all values are staged on the
     * editor and written in one commit at the end.
     */
    public void save_hina(PlayerData pdata,GameData gdata) {


        for(int i=0;i< 50;i++) {
            String sk;
            sk = "hina"+i+"cnum";
            editor.putInt(sk, pdata.hd[i].cnum);

            sk = "hina"+i+"hp";
            editor.putInt(sk, pdata.hd[i].hp);
            sk = "hina"+i+"hpmax";
            editor.putInt(sk, pdata.hd[i].hpmax);
            sk = "hina"+i+"atk";
            editor.putInt(sk, pdata.hd[i].atk);
            sk = "hina"+i+"ar";
            editor.putInt(sk, pdata.hd[i].ar);
            sk = "hina"+i+"mr";
            editor.putInt(sk, pdata.hd[i].mr);
            sk = "hina"+i+"spd";
            editor.putInt(sk, pdata.hd[i].spd);
            sk = "hina"+i+"lv";
            editor.putInt(sk, pdata.hd[i].lv);
            sk = "hina"+i+"cpm";
            editor.putInt(sk, pdata.hd[i].cpm);
            sk = "hina"+i+"tokusei";
            editor.putInt(sk, pdata.hd[i].tokusei);


            for(int j=0;j<5;j++){
                sk = "hina"+i+"skill"+j;
                editor.putInt(sk, pdata.hd[i].skill[j]);
            }

            sk = "hina"+i+"getArray";
            editor.putInt(sk, pdata.hd[i].getArray);
            sk = "hina"+i+"locked";
            editor.putBoolean(sk, pdata.hd[i].locked);

        }

        editor.commit();
    }

    /**
     * The number of hinaCollect keys follows gdata.DataHinaMax, so if that count grows, the new
     * indices read as false until saved; hinaCollect must be at least that long.
     */
    public void load_hinaEtc(PlayerData pdata, GameData gdata){
        pdata.gothina = settings.getInt("gothina",0);


        for(int i=0;i< gdata.DataHinaMax;i++) {
            String sk;
            sk = "hinaCollect"+i;
            pdata.hinaCollect[i] = settings.getBoolean(sk, false);

        }
    }
    public void save_hinaEtc(PlayerData pdata, GameData gdata){
        editor.putInt("gothina",pdata.gothina);


        for(int i=0;i< gdata.DataHinaMax;i++) {
            String sk;
            sk = "hinaCollect"+i;
            editor.putBoolean(sk,pdata.hinaCollect[i]);
        }

        editor.commit();
    }


    public void load_intadc(PlayerData pdata){
        pdata.intadc = settings.getInt("intadc",0);
    }
    public void save_intadc(PlayerData pdata){
        editor.putInt("intadc",pdata.intadc);
        editor.commit();
    }

    /**
     * Six item slots (keys items_0 to items_5, default -1), each with a useitems flag, then
     * sixteen onItemFlag_ flags; all flags default to false.
     */
    public void load_items(PlayerData pdata){
        for(int i=0;i<6;i++) {
            String stag = "items_"+i;
            pdata.items[i] = settings.getInt(stag,-1);
            String useag = "useitems"+i;
            pdata.useitems[i] = settings.getBoolean(useag,false);
        }

        for(int i=0;i<16;i++) {
            String stag = "onItemFlag_"+i;
            pdata.onItemFlag[i] = settings.getBoolean(stag, false);
        }
    }
    public void save_items(PlayerData pdata){
        for(int i=0;i<6;i++) {
            String stag = "items_"+i;
            editor.putInt(stag,pdata.items[i]);
            String useag = "useitems"+i;
            editor.putBoolean(useag,pdata.useitems[i]);
        }

        for(int i=0;i<16;i++) {
            String stag = "onItemFlag_"+i;
            editor.putBoolean(stag,pdata.onItemFlag[i]);
        }

        editor.commit();
    }

    /**
     * Ten history entries. The material key has an underscore before the field name and the others
     * do not: entry 4 uses "chc_4_material" but "chc_4word". The load and save loops must keep
     * these exact strings.
     */
    public void load_history(PlayerData pdata){
        for (int i = 0; i < 10; i++) {
            String sk;
            sk = "chc_"+i+"_material";
            pdata.chc[i].material = settings.getInt(sk, 0);
            sk = "chc_"+i+"word";
            pdata.chc[i].word = settings.getString(sk, "");
            sk = "chc_"+i+"cnum";
            pdata.chc[i].cnum = settings.getInt(sk, -1);
            sk = "chc_"+i+"lv";
            pdata.chc[i].lv = settings.getInt(sk, 0);
            sk = "chc_"+i+"skillnum";
            pdata.chc[i].skillnum = settings.getInt(sk, 0);
        }
    }
    public void save_history(PlayerData pdata){
        for (int i = 0; i < 10; i++) {
            String sk;
            sk = "chc_"+i+"_material";
            editor.putInt(sk, pdata.chc[i].material);
            sk = "chc_"+i+"word";
            editor.putString(sk, pdata.chc[i].word);
            sk = "chc_"+i+"cnum";
            editor.putInt(sk, pdata.chc[i].cnum);
            sk = "chc_"+i+"lv";
            editor.putInt(sk, pdata.chc[i].lv);
            sk = "chc_"+i+"skillnum";
            editor.putInt(sk, pdata.chc[i].skillnum);
        }

        editor.commit();
    }

    /**
     * Volumes are stored as floats with 1f as the default; reading a key with a getter of a
     * different type than it was put with throws ClassCastException.
     */
    public void load_option(PlayerData pdata){
        pdata.allowImgTweet = settings.getBoolean("allowImgTweet", true);
        pdata.vol_bgm = settings.getFloat("vol_bgm", 1f);
        pdata.vol_se = settings.getFloat("vol_se", 1f);
    }

    public void save_option(PlayerData pdata){
        editor.putBoolean("allowImgTweet",pdata.allowImgTweet);
        editor.putFloat("vol_bgm", pdata.vol_bgm);
        editor.putFloat("vol_se", pdata.vol_se);
        editor.commit();
    }




    /**
     * battleSpd defaults to 1 and onSkillName to true; the other fields default to 0 or false.
     */
    public void load_battle(PlayerData pdata){
        pdata.inQuestNum = settings.getInt("inQuestNum",0);
        pdata.inQuestFloor = settings.getInt("inQuestFloor",0);
        pdata.isPseudoBattle = settings.getBoolean("isPseudoBattle",false);
        pdata.isEventQuest = settings.getBoolean("isEventQuest",false);

        pdata.onBattle = settings.getBoolean("onBattle",false);
        pdata.onResult = settings.getBoolean("onResult",false);
        pdata.onAuto = settings.getBoolean("onAuto",false);
        pdata.battleSpd = settings.getInt("battleSpd",1);
        pdata.onSkillName = settings.getBoolean("onSkillName",true);
    }

    public void save_battle(PlayerData pdata){
        editor.putInt("inQuestNum",pdata.inQuestNum);
        editor.putInt("inQuestFloor",pdata.inQuestFloor);
        editor.putBoolean("isPseudoBattle",pdata.isPseudoBattle);
        editor.putBoolean("isEventQuest",pdata.isEventQuest);

        editor.putBoolean("onBattle",pdata.onBattle);
        editor.putBoolean("onResult",pdata.onResult);
        editor.putBoolean("onAuto",pdata.onAuto);
        editor.putInt("battleSpd",pdata.battleSpd);
        editor.putBoolean("onSkillName",pdata.onSkillName);

        editor.commit();
     }


    /**
     * decentEnd defaults to true when absent, unlike most flags in this class.
     */
    public void load_transition(PlayerData pdata){
        pdata.decentEnd = settings.getBoolean("decentEnd", true);
        pdata.lastBase = settings.getInt("lastBase",0);
    }

    public void save_transition(PlayerData pdata){
        editor.putBoolean("decentEnd", pdata.decentEnd);
        editor.putInt("lastBase",pdata.lastBase);
        editor.commit();
    }



    public void load(){

    }

    /**
     * Stores the dummy field under key "hs" and commits.
     */
    public void save(){
        editor.putInt("hs",dummy);
        editor.commit();
    }

    /**
     * Each call reads its own keys into its own fields, so the order of the calls does not change
     * the result.
     */
    public void load_all(PlayerData pdata,GameData gdata){
        load_name(pdata);
        load_progress(pdata);
        load_teamlink(pdata);
        load_hina(pdata,gdata);
        load_teamName(pdata);
        load_material(pdata);
        load_nitoriPoint(pdata);
        load_sortNum(pdata);
        load_battle(pdata);

        load_hinaEtc(pdata,gdata);
        load_transition(pdata);
        load_option(pdata);
        load_history(pdata);
        load_items(pdata);
        load_intadc(pdata);
    }
    /**
     * Each save call commits on its own, so this performs fifteen separate synchronous writes
     * rather than one.
     */
    public void save_all(PlayerData pdata,GameData gdata){
        save_name(pdata);
        save_progress(pdata);
        save_teamlink(pdata);
        save_hina(pdata,gdata);
        save_teamName(pdata);
        save_material(pdata);
        save_nitoriPoint(pdata);
        save_sortNum(pdata);
        save_battle(pdata);

        save_hinaEtc(pdata,gdata);
        save_transition(pdata);
        save_option(pdata);
        save_history(pdata);
        save_items(pdata);
        save_intadc(pdata);
    }


    /**
     * Clears every key in the file and commits, so the next load_all gets only defaults, for
     * example material 3000 and name "I".
     */
    public void reset(){
        editor.clear();
        editor.commit();
    }


}
