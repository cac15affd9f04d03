package isy.hina.factory.mld;
import java.util.Random;
import org.andengine.entity.scene.IOnSceneTouchListener;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {
    private Random ra;          //ランダムクラス
    private HinaBattleData[] hbd_hero;
    private HinaBattleData[] hbd_enemy;

    //自身のtokuseiを参照して誰を狙うかを決める、これがないと使えない
    //つまり自身のBattledataが必要
    //検索式の変更：仲間と敵を切り替える

    public void  aimingTarget(HinaBattleData hbd){//他クラスに対する依存度が高い。
        // Holds candidate aim values. Entries are compacted so that the first arrcnt slots are the
        // living targets and the rest are -1.
        int[] arr = new int[4];
        int arrcnt = 0;
        //魅了・怒り状態なら相手側のbastPersonを狙う、倒れていれば状態を解除する
        if (hbd.badStatus==BADST.MIRYOU||hbd.badStatus==BADST.IKARI){
            // A charmed or angered unit aims at bastPerson on the opposing side. For heroes the
            // enemy slots are numbered 4 to 7, so bastPerson is offset by 4.
            if(hbd.isHero()){
                if (hbd_enemy[hbd.bastPerson].getCnum()!=-1&&hbd_enemy[hbd.bastPerson].checkHPratio()!=0){
                    hbd.aim=hbd.bastPerson+4;
                    return;
                }
                else hbd.detBadst();
            }else{
                if (hbd_hero[hbd.bastPerson].getCnum()!=-1&&hbd_hero[hbd.bastPerson].checkHPratio()!=0){
                    hbd.aim=hbd.bastPerson;
                    return;
                }
                else hbd.detBadst();
            }
        }
        //特定のスキルを持っている場合はaimを10にする
        if (hbd.checkSkills(39)){
            hbd.aim = 10;
        }
        else if(hbd.checkSkills(5)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(81)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(85)&&ra.nextInt(10)<3){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(127)){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(119)){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(203)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(136)){
            hbd.aim=10;
        }
        else if (hbd.checkSkills(249)&&hbd.checkHPratio()<=0.2f){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(299)){
            hbd.aim=10;
        }
        else if(hbd.checkSkills(342)){
            hbd.aim=10;
        }
        else {
        if(hbd.checkSkills(161)){
            //5回に1回aimを10にする
            if (hbd.toriainaCount>=5)hbd.toriainaCount=0;
            hbd.toriainaCount++;
            if (hbd.toriainaCount>=5){
                hbd.aim=10;
                return;
            }
        }
        // Heroes pick among enemies, whose aim values are 4 to 7. Enemies pick among heroes, whose
        // aim values are 0 to 3.
        if(hbd.isHero()) {
            if (hbd.getTokusei()==2){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i+4;
                    // Empty slots (cnum -1) and units at zero HP get a weight of 0 so they sort
                    // last.
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].getHPMAX();
                    //HPの高い順に並び変える
                }
                // This sorts by max HP in descending order, so tmp[0] holds the highest max HP.
                // Dead slots have a weight of 0 and can only come first when every slot is 0.
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                return ;
            }else if(hbd.getTokusei()==3){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].getHPMAX();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        // This sorts in ascending order but keeps zero weights at the end. A
                        // non-zero value never swaps with a later 0, and a leading 0 is always
                        // replaced by a later non-zero value. For example, weights 0, 50, 30, 0
                        // become 30, 50, 0, 0, so the lowest living max HP is picked.
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                LOGd("yaim:"+tmp[0].a);
                // Logs the chosen aim and the sorted weights.
                LOGd("valb:"+tmp[0].b+" "+tmp[1].b+" "+tmp[2].b+" "+tmp[3].b+" ");
                return ;
            }else if(hbd.getTokusei()==4){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    // The weight is the current HP ratio rather than max HP. Dead slots are still
                    // forced to 0.
                    tmp[i].b=hbd_enemy[i].checkHPratio();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        // This sorts by HP ratio in descending order, so the healthiest living
                        // enemy is chosen.
                        if(tmp[i].b<tmp[z].b){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                // a is stored in a float pair, so it is cast back to an int slot index.
                hbd.aim=(int)tmp[0].a;
                return;
            }else if(hbd.getTokusei()==5){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i+4;
                    if (hbd_enemy[i].getCnum()==-1||hbd_enemy[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_enemy[i].checkHPratio();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        // This uses the same zero-to-the-end ascending sort as the max HP case.
                        // For example, ratios 0.0, 0.8, 0.3 lead to the 0.3 unit.
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if (hbd.getTokusei()==6){
                //０に固定
                if (hbd_enemy[0].getCnum()!=-1&&hbd_enemy[0].checkHPratio()!=0){
                    hbd.aim=4;
                }else{

                    for (int i=0;i<4;++i){
                        if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0){
                            arr[i]=i+4;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            // This compacts the living entries to the front while keeping their
                            // order. For example, -1, 5, -1, 7 becomes 5, 7, -1, -1 with arrcnt 2,
                            // so nextInt(arrcnt) chooses only from entries 0 and 1.
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                }
                return ;
            }else if(hbd.getTokusei()==7){
                // Counts the living units on the opposing side.
                int mem=0;
                for (int i=0;i<4;++i){//メンバーの生存確認
                    if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0)mem++;
                }
                // With exactly one survivor, the code falls through to the random choice among the
                // living units at the end.
                if (mem==1){//生存者が1人なら通常の選択に回す
                }
                else{
                    //0番以外の生存者から選ぶ
                    for (int i=0;i<4;++i){
                        // Slot 0 is excluded, so only living units in slots 1 to 3 can be chosen.
                        if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0&&i!=0){
                            arr[i]=i+4;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                    return;
                }
            }else if (hbd.getTokusei()==15&&ra.nextInt(10)<8){
                for (int i = 0;i<4;++i) if(hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0&&hbd_enemy[i].checkSupportSkill()){
                    hbd.aim = i+4;
                    return;
                }
            }else if (hbd.getTokusei()==16){
                // The first living opponent that has a bad-status skill, in slot order, is chosen.
                // If none is found, the random choice below is used.
                for (int i = 0;i<4;++i) if(hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0&&hbd_enemy[i].checkBadstSkill()){
                    hbd.aim = i+4;
                    return;
                }
        }
            //生存者からランダムに選ぶ
            for (int i=0;i<4;++i){
                if (hbd_enemy[i].getCnum()!=-1&&hbd_enemy[i].checkHPratio()!=0){
                    arr[i]=i+4;
                    arrcnt++;
                }
                else arr[i]=-1;
            }
            for (int i=0;i<4;++i){
                for (int z=i+1;z<4;++z){
                    if(arr[i]==-1&&arr[z]!=-1){
                        arr[i]=arr[z];
                        arr[z]=-1;};
                }
            }
            hbd.aim=arr[ra.nextInt(arrcnt)];
        }
        else{
            if (hbd.getTokusei()==2){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i;
                    // These mirror the hero branches, but the aim values are hero slots 0 to 3
                    // with no offset.
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].getHPMAX();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                return ;
            }else if(hbd.getTokusei()==3){
                Val2[] tmp = new Val2[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].getHPMAX();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2 temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=tmp[0].a;
                return ;
            }else if(hbd.getTokusei()==4){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].checkHPratio();
                    //HPの高い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b<tmp[z].b){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if(hbd.getTokusei()==5){
                //ヘルスレシオ
                Val2F[] tmp = new Val2F[4];
                for (int i=0;i<4;++i){
                    tmp[i]=new Val2F();
                    tmp[i].a=i;
                    if (hbd_hero[i].getCnum()==-1||hbd_hero[i].checkHPratio()==0){
                        tmp[i].b = 0;
                        continue;
                    }
                    tmp[i].b=hbd_hero[i].checkHPratio();
                    //HPの低い順に並び変える
                }
                for (int i=0;i<4;++i){
                    for (int z=i+1;z<4;++z){
                        if(tmp[i].b>tmp[z].b&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }else if (tmp[i].b==0&&tmp[z].b!=0){
                            Val2F temp=tmp[i];
                            tmp[i]=tmp[z];
                            tmp[z]=temp;
                        }
                    }
                }
                hbd.aim=(int)tmp[0].a;
                return;
            }else if (hbd.getTokusei()==6){
                //０に固定
                if (hbd_hero[0].getCnum()!=-1&&hbd_hero[0].checkHPratio()!=0){
                    hbd.aim=0;
                }else{

                    for (int i=0;i<4;++i){
                        if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0){
                            arr[i]=i;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                }
                return ;
            }else if(hbd.getTokusei()==7){
                int mem=0;
                for (int i=0;i<4;++i){//メンバーの生存確認
                    if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0)mem++;
                }
                if (mem==1){//生存者が1人なら通常の選択に回す
                }
                else{
                    //0番以外の生存者から選ぶ
                    for (int i=0;i<4;++i){
                        if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0&&i!=0){
                            arr[i]=i;
                            arrcnt++;
                        }
                        else arr[i]=-1;
                    }
                    for (int i=0;i<4;++i){
                        for (int z=i+1;z<4;++z){
                            if(arr[i]==-1&&arr[z]!=-1){
                                arr[i]=arr[z];
                                arr[z]=-1;};
                        }
                    }
                    hbd.aim=arr[ra.nextInt(arrcnt)];
                    return;
                }
            }else if (hbd.getTokusei()==15){
                for (int i = 0;i<4;++i) if(hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0&&hbd_hero[i].checkSupportSkill()){
                    hbd.aim = i;
                    return;
                }
            }else if (hbd.getTokusei()==16){
                for (int i = 0;i<4;++i) if(hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0&&hbd_hero[i].checkBadstSkill()){
                    hbd.aim = i;
                    return;
                }
            }
            //生存者からランダムに選ぶ
            for (int i=0;i<4;++i){
                if (hbd_hero[i].getCnum()!=-1&&hbd_hero[i].checkHPratio()!=0){
                    arr[i]=i;
                    arrcnt++;
                }
                else arr[i]=-1;
            }
            for (int i=0;i<4;++i){
                for (int z=i+1;z<4;++z){
                    if(arr[i]==-1&&arr[z]!=-1){
                        arr[i]=arr[z];
                        arr[z]=-1;};
                }
            }
            hbd.aim=arr[ra.nextInt(arrcnt)];
        }
        }
    }
}
