package isy.hina.factory.mld;

import java.util.ArrayList;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

public class BattleScene extends KeyListenScene implements IOnSceneTouchListener {

	//■ 変数
	private TextureRegion bat_statusup;											//状態変化アイコン画像

	private ArrayList<IEntity> delsp;					//IEntityの消去スプライトリスト

	private MySoundPool msp;
	private HinaBattleData[] hbd_hero;

	//状態変化符号付与モジュール
	public void setStatusUpIcon(POS pos){						//指定の座標に、状態変化アイコン表示
		final Sprite sp=SPC.getsp(bat_statusup,getBaseActivity());
		// Centres the icon on pos.x+60 and places it 20 pixels below pos.y.
		sp.setPosition(pos.x+60-sp.getWidth()/2, pos.y+20);
		sp.registerEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.4f,0,-20)
									, new DelayModifier(0.1F,new IEntityModifier.IEntityModifierListener(){				//上方向に、20ピクセル動かす。
											@Override
											public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {	//モーション終了時に、消去リストへ追加
												// The icon is only queued here; removing it inside
												// the modifier callback would detach it mid-update.
												delsp.add(pItem);
											}
											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}})));

		attachChild(sp);


	}

	//味方の現在HPをプレイヤーデータへ反映
	public void setTeamMemberNowHP(){
		// Pseudo battles leave the player data untouched.
		if(!pd.isPseudoBattle){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()!=-1){
					//スキル158持ちはHP0でも最大HPの30%で戻す
					if(hbd_hero[i].checkSkills(158)&&hbd_hero[i].checkHPratio()<=0){
						hbd_hero[i].setHP_notHanei((int)(hbd_hero[i].getHPMAX()*0.3f));
					}
					// The battle slot i maps to the party entry through TeamLink, so slot order
					// and party order may differ.
					pd.hd[pd.TeamLink[i]].hp=hbd_hero[i].getHP();
					// Battle HP can exceed the saved maximum; the stored value is capped at hpmax.
					if(pd.hd[pd.TeamLink[i]].hp>pd.hd[pd.TeamLink[i]].hpmax){
						pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
					}
				}
			}
		}
	}

	//敗北時：味方の現在HPを反映（HP0は1にする）
	public void setTeamMemberNowHP_Defeat(){
		if(!pd.isPseudoBattle){
			for(int i=0;i<4;i++){
				if(hbd_hero[i].getCnum()!=-1){
					//スキル158持ちはHP0でも最大HPの30%で戻す
					if(hbd_hero[i].checkSkills(158)&&hbd_hero[i].checkHPratio()<=0){
						hbd_hero[i].setHP_notHanei((int)(hbd_hero[i].getHPMAX()*0.3f));
					}
					pd.hd[pd.TeamLink[i]].hp=hbd_hero[i].getHP();
					// On defeat nobody is saved at 0 HP: 0 becomes 1, applied after the skill 158
					// revival so a revived hero keeps its 30%.
					if(pd.hd[pd.TeamLink[i]].hp==0){
						pd.hd[pd.TeamLink[i]].hp=1;
					}
					if(pd.hd[pd.TeamLink[i]].hp>pd.hd[pd.TeamLink[i]].hpmax){
						pd.hd[pd.TeamLink[i]].hp=pd.hd[pd.TeamLink[i]].hpmax;
					}
				}
			}
		}
	}

	//固定ダメージ：受け手がスキル348持ちなら0
	public int setTrueDmg(HinaBattleData attacker, HinaBattleData defender, float damage){
		// A defender with skill 348 takes no fixed damage; otherwise the float is truncated toward
		// zero, e.g. 12.9 becomes 12.
		return (int)(defender.checkSkills(348)?0:damage);
	}

	public static enum PHASE{

		WAIT,

		MAIN,
		READY,
		READYWAIT,
		TURNSTART,
		SEARCHBS,
		BEGINNINGSKILL,
		ORDER,
		ACTWAIT,
		ACTING,
		TURNEND,
		TURNWAIT,
		TURNWAITEND,

		YOUWIN,
		WONWAIT,
		YOULOSE,
		LOSTWAIT,


		MOVE,

		TETTAI,				//撤退確認ダイアログ表示中
		ONTUTORIAL,			//チュートリアル表示中
		PREONTUTO,


	}

	@Override
	public void shutMusic(){
		if(bgm!=null){
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}
	@Override
	public void stopMusic(){
		if(bgm!=null){
			bgm.pause();
		}
	}
}
