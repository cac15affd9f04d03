/*
 * Builds a quest-detail panel (a sheet sprite, three black text lines and go, cancel and item
 * buttons) once in the constructor, then shows or hides it on the owning scene. set() fills the
 * texts from either the normal or the event quest table, centres each text on x=240, and attaches
 * everything. det() detaches all of it again. The constructor must run before set(), and set() and
 * det() are meant to alternate on the same scene.
 */
package isy.hina.factory.mld;

import java.text.NumberFormat;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class QuestSheetClass {
	/**
	 * Groups the reward with the default locale's separators, e.g. 12000 becomes "12,000" in an
	 * English locale.
	 */
	private NumberFormat nfNum=NumberFormat.getNumberInstance();
	private KeyListenScene sc;
	private GameData gd;
	private PlayerData pd;
	private MultiSceneActivity ma;
	private Sprite questsheet;
	private Text text_sqname;
	private Text text_sqbcre;
	private Text text_sqinfo;
	
	public BTsprite bt_go;
	public BTsprite bt_cancel;
	public BTsprite bt_item;
	public QuestSheetClass(KeyListenScene scene,String texturePath){
		sc=scene;
		gd=sc.gd;
		pd=sc.pd;
		this.ma=sc.getBaseActivity();
		questsheet=SPC.getsp(texturePath, "questsheet", ma);
		questsheet.setPosition(240-(questsheet.getWidth()/2), 160);
		
		text_sqname = sc.getTEXT_C(gd.font_30, 20);
		text_sqbcre = sc.getTEXT_C(gd.font_24, 50);
		text_sqinfo = sc.getTEXT_C(gd.font_26, 150);
		text_sqname.setColor(0, 0, 0);
		text_sqbcre.setColor(0, 0, 0);
		text_sqinfo.setColor(0, 0, 0);
		
		bt_go=SPC.getCommonbtsp("bt_go", ma);
		bt_go.setPosition(30, 500);
		
		bt_cancel=SPC.getCommonbtsp("bt_cancel", ma);
		// Mirrors bt_go across the 480-wide layout: with bt_go at x=30 and a cancel width w,
		// cancel lands at 450-w, so its right edge is also 30 from the edge.
		bt_cancel.setPosition(480-bt_go.getX()-bt_cancel.getWidth(), 500);
		
		bt_item=SPC.getCommonbtsp("bt_item", ma);
		bt_item.setPosition(240-bt_item.getWidth()/2, 435);
	}
	
	/**
	 * bt_item is detached even when set() never attached it.
	 */
	public void det() {
		sc.detachChild(questsheet);
		sc.detachChild(bt_go);
		sc.detachChild(bt_cancel);
		bt_cancel.scReset();
		sc.detachChild(text_sqname);
		sc.detachChild(text_sqbcre);
		sc.detachChild(text_sqinfo);
		sc.detachChild(bt_item);
	}
	
	public void set(int id,boolean event){
		sc.attachChild(questsheet);
		sc.attachChild(bt_go);
		sc.attachChild(bt_cancel);
		// The event flag picks the table: false reads gd.qd[id], true reads gd.eqd[id].
		if(!event)text_sqname.setText(gd.qd[id].getname());
		else text_sqname.setText(gd.eqd[id].getname());
		// Positioning must follow setText, because the centring uses the width of the new text.
		text_sqname.setPosition(240-text_sqname.getWidth()/2, 170);
		sc.attachChild(text_sqname);
		String sptxt="";
		int spr=0;
		if(!event){
			sptxt="バトル数："+gd.qd[id].getBattleCount()+"\n報酬マテリアル:"+nfNum.format(gd.qd[id].getReward());
			spr=gd.qd[id].getExtra();
		}else{
			sptxt="バトル数："+gd.eqd[id].getBattleCount()+"\n報酬マテリアル:"+nfNum.format(gd.eqd[id].getReward());
			spr=gd.eqd[id].getExtra();
		}	
		// Values 1 to 3 append one remark line. Value 0, or any other value, adds nothing.
		switch(spr){
		case 0:
			break;
		case 1:
			sptxt+="\n備考：酷暑地帯";
			break;
		case 2:
			sptxt+="\n備考：水中";
			break;
		case 3:
			sptxt+="\n備考：瘴気";
		}
		text_sqbcre.setText(sptxt);
		text_sqbcre.setPosition(240-text_sqbcre.getWidth()/2, 210);
		sc.attachChild(text_sqbcre);
		if(!event)text_sqinfo.setText(gd.qd[id].getinfo());
		else text_sqinfo.setText(gd.eqd[id].getinfo());
		text_sqinfo.setPosition(240-text_sqinfo.getWidth()/2, 300);
		sc.attachChild(text_sqinfo);
		// The item button is shown only when the player data reports holding an item.
		if(pd.itemHaveOne()){
			sc.attachChild(bt_item);
		}
	}
}
