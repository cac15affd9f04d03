/*
 * Builds a menu header on a given scene: a bar with the player's name and material count, a row of
 * five navigation buttons with a pulsing marker over the current one, and a scrolling help line
 * chosen by mynum. The owning scene forwards touches to myTouchEvent. It calls setMainPhase once
 * presses should count, and updateMaterial after pd.material changes. Releasing another button
 * fades the screen to black and swaps in the scene for that button as the only scene kept.
 */
package isy.hina.factory.mld;

import java.text.NumberFormat;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class MenuUIclass {
	private String fn="menuui";
	/**
	 * Indexed by menu position: button i is drawn at x=96*i, and releasing it opens the scene
	 * chosen for the same index in myTouchEvent, so the two orders must stay in step.
	 */
	private BTsprite bts[]=new BTsprite[5];
	private Sprite sp_bar;
	private Text text_name;
	private Text text_material;
	/**
	 * Formats with the default locale's digit grouping, so the text width changes with the count;
	 * both places that set text_material re-align it afterwards.
	 */
	private NumberFormat nfNum=NumberFormat.getNumberInstance();
	private MySoundPool msp;

	private GameData gd;
	private PlayerData pd;
	private KeyListenScene sc;
	private MultiSceneActivity ma;
	/**
	 * Index of the menu the host scene represents; it places the marker, picks the help text and
	 * names the one button that cannot be armed.
	 */
	private int mynum;

	private Sprite btq_sl;

	private enum PHASE{WAIT,MAIN,MOVE}
	/**
	 * Starts as WAIT, so touch-downs arm nothing until setMainPhase; MOVE is set once a scene
	 * change begins.
	 */
	private PHASE phase=PHASE.WAIT;

	private Rectangle infobar;
	private Text text_info;

	public MenuUIclass(GameData gd_,PlayerData pd_,KeyListenScene sc_
			,int mynum_,MySoundPool msp_){
		gd=gd_;
		pd=pd_;
		sc=sc_;
		mynum=mynum_;
		ma=sc.getBaseActivity();
		msp=msp_;

		sp_bar=SPC.getsp(fn, "ui_bar", ma);
		sc.attachChild(sp_bar);

		text_name=new Text(100, 500, gd.font_24, "", 60, new TextOptions(AutoWrap.NONE, 0, HorizontalAlign.CENTER), ma.getVertexBufferObjectManager());
		text_name.setText(pd.name);
		// Centres the text vertically on y=15 using its measured height, which is only known after
		// setText.
		text_name.setPosition(20, 15-text_name.getHeight()/2);
		text_name.setColor(0, 0, 0);
		sc.attachChild(text_name);

		text_material=new Text(100, 500, gd.font_24, "", 60, new TextOptions(AutoWrap.NONE, 0, HorizontalAlign.CENTER), ma.getVertexBufferObjectManager());
		text_material.setText(nfNum.format(pd.material));
		// Right-aligns the count on x=460: a text 80 px wide starts at 380.
		text_material.setPosition(460-text_material.getWidth(), 15-text_material.getHeight()/2);
		text_material.setColor(0, 0, 0);
		sc.attachChild(text_material);

		bts[0]=SPC.getbtsp(fn, "bt_uiSyutugeki", ma);
		bts[1]=SPC.getbtsp(fn, "bt_uiHina", ma);
		bts[2]=SPC.getbtsp(fn, "bt_uiCreate", ma);
		bts[3]=SPC.getbtsp(fn, "bt_uiGosei", ma);
		bts[4]=SPC.getbtsp(fn, "bt_uiOption", ma);
		// Five buttons at 96 px steps span 0 to 480 exactly.
		for(int i=0;i<5;i++){
			bts[i].setPosition(96*i, 30);
			sc.attachChild(bts[i]);
		}
		btq_sl=SPC.getsp(fn, "btq_sl", ma);
		btq_sl.setPosition(96*mynum, 30);
		sc.attachChild(btq_sl);

		// Each 0.8 s cycle grows the marker from 1 to 1.2 while fading it out, then the loop snaps
		// it back to full size and opacity.
		btq_sl.registerEntityModifier(new LoopEntityModifier(
			new ParallelEntityModifier
			(new ScaleModifier(0.8f, 1f, 1.2f),
			new AlphaModifier(0.8f, 1f, 0f))));

		infobar=new Rectangle(0, 110, 480, 30, ma.getVertexBufferObjectManager());
		infobar.setColor(0, 0, 0);
		infobar.setAlpha(0.7f);
		sc.attachChild(infobar);
		text_info=sc.getTEXT_L(gd.font_24, 100);
		text_info.setColor(1, 1, 1);
		String tmpString="";
		// Any mynum outside 0 to 4 leaves the help line empty.
		if(this.mynum==0)tmpString="雛ちゃんのクローンを退治しに行きます。行き先を選び、詳細を確認して出発です。";
		else if(this.mynum==1)
			tmpString="手持ちの雛ちゃんのクローンを確認します。チームを組んだり、傷付いたクローンを修復したりできます。";
		else if(this.mynum==2)
			tmpString="新しい雛ちゃんのクローンを文字列によって生成します。雛ちゃんマテリアルが必要です。";
		else if(this.mynum==3)
			tmpString="雛ちゃんのクローンを合成して、スキルを継承させたりステータスを強化できます。スキルの調整をすることもできます";
		else if(this.mynum==4)
			tmpString="ゲームシステム変更、ゲームプレイに活用できる諸々から暇つぶしアプリへのリンクまでいろいろ揃ってます。";
		text_info.setText(tmpString);
		// Starts just off the right edge, vertically centred in the 30 px bar.
		text_info.setPosition(480, infobar.getY()+infobar.getHeight()/2-text_info.getHeight()/2);
		sc.attachChild(text_info);
		// Scroll time grows with text length so the speed stays similar: a 46-character line takes
		// 20 s to move from x=480 to minus its width, then restarts.
		text_info.registerEntityModifier(new LoopEntityModifier(new MoveXModifier
			(text_info.getText().length()/2.3f, 480, -text_info.getWidth())));
	}
	public boolean myTouchEvent(TouchEvent event){
		float xx=event.getX();
		float yy=event.getY();
		POS tp=new POS(xx, yy);
		if(event.getAction()==TouchEvent.ACTION_DOWN){
			// Touch-downs only arm buttons in MAIN, and never the current menu's own button.
			if(this.phase==PHASE.MAIN)
				for(int i=0;i<5;i++){
					if(i!=this.mynum)bts[i].checkTouch(tp, sc);
				}
		}
		else if(event.getAction()==TouchEvent.ACTION_UP||event.getAction()==TouchEvent.ACTION_CANCEL){
			// Releases are checked against the host scene's lastbt; the first match starts the
			// transition and returns at once.
			for(int i=0;i<5;i++){
				if(bts[i].checkRelease(tp, sc.lastbt)){
					msp.play(4);
					// Disabling scene touch and switching to MOVE keep further presses from
					// starting a second transition.
					sc.canTouch=false;
					phase=PHASE.MOVE;
					sc.fadeoutMusic(0.2f);
					sc.getBaseActivity().Ad_stop();
					sc.getBaseActivity().GFad_stop();
					// Full-screen black cover fades in over 0.2 s and holds for 0.1 s before the
					// listener swaps scenes.
					Rectangle re=new Rectangle(0, 0, 480, 800,
							sc.getBaseActivity().getVertexBufferObjectManager());
					re.setColor(0, 0, 0);

					// Final copy of the loop index so the anonymous listener can read it.
					final int fi=i;
					re.registerEntityModifier(new SequenceEntityModifier
						(new AlphaModifier(0.2f, 0f, 1f),
						new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
	
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								sc.shutMusic();
								sc.getBaseActivity().getResourceUtil().resetAllTexture();
								KeyListenScene ks=null;
								if(fi==0)ks=new QuestScene(ma);
								else if(fi==1)ks=new MemberScene(ma);
								else if(fi==2)ks=new CreateScene(ma);
								else if(fi==3)ks=new FusionScene(ma);
								else if(fi==4)ks=new EtcScene(ma);
								// Clearing the scene list before appending leaves the new scene as
								// the only entry.
								sc.getBaseActivity().getSceneArray().clear();
								sc.getBaseActivity().appendScene(ks);
								sc.getBaseActivity().getEngine().setScene(ks);
							}})));

					sc.attachChild(re);

					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Must be called by the host before any button can be armed.
	 */
	public void setMainPhase(){
		this.phase=PHASE.MAIN;
	}
	/**
	 * Re-measures after the new count is set so the right edge stays at x=460.
	 */
	public void updateMaterial(){
		text_material.setText(nfNum.format(pd.material));
		text_material.setPosition(460-text_material.getWidth(), 15-text_material.getHeight()/2);
	}
}
