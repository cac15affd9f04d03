/*
 * Shows an in-game help menu. Nine topic buttons sit on a two-column grid; four of them open a
 * sub-list of more buttons, and every other button covers the screen with a dark overlay holding a
 * block of help text. The phase field drives everything: onSceneTouchEvent reads it to pick which
 * buttons to test on press and on release. The set/det method pairs swap which button array is
 * attached, the setText methods attach the shared overlay, and detText removes it. Input stays off
 * until waitTimer moves the phase from WAIT to MAIN. The on-screen back button at the top level
 * fades to black, saves, and replaces the whole scene stack with an EtcScene.
 */
package isy.hina.factory.mld;

import android.view.KeyEvent;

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
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class TeachScene extends KeyListenScene implements IOnSceneTouchListener
{
	/**
	 * Top-level topic buttons, attached in init and whenever phase returns to MAIN. Each of the
	 * other button arrays holds the sub-list for one topic and is attached only while that topic's
	 * phase is active.
	 */
	private BTsprite[] bt_teach;
	/**
	 * The tiles of this region become the individual button textures. Like the other ttr_ fields,
	 * it is read only inside init.
	 */
	private TiledTextureRegion ttr_btt;
	
	private BTsprite[] bt_hinas;
	private TiledTextureRegion ttr_bth;
	
	private BTsprite[] bt_battle;
	private TiledTextureRegion ttr_btb;

	private BTsprite[] bt_hinateam;
	private TiledTextureRegion ttr_btht;
	
	private BTsprite[] bt_fusion;
	private TiledTextureRegion ttr_btf;
	
	/**
	 * Created in prepareSoundAndMusic. The touch handler plays id 1 on every forward choice and id
	 * 2 on every back press.
	 */
	private MySoundPool msp;
	
	/**
	 * Asset subfolder passed to every scene-specific sprite lookup, as opposed to the common
	 * sprites fetched by name alone.
	 */
	private final String folder = "teach";
	/**
	 * Header graphic with four tiles, one per sub-list topic: 0 hina, 1 battle, 2 hinateam, 3
	 * fusion. It is hidden on the top level.
	 */
	private AnimatedSprite teach_info;

	private BTsprite bt_back;
	
	/**
	 * WAIT and MOVE have no touch branches, so input is ignored in both. HINA, BATTLE, HINATEAM
	 * and FUSION are button lists. The _DETAIL states and QUEST, MATERIAL, CREATE, KUJI and ETC
	 * are text overlays that any press closes.
	 */
	private enum PHASE{
		WAIT,MAIN,MOVE,HINA,HINA_DETAIL,BATTLE,BATTLE_DETAIL,QUEST,MATERIAL,HINATEAM,HINATEAM_DETAIL,CREATE,FUSION,FUSION_DETAIL,ETC,KUJI
	};
	private PHASE phase;

	/**
	 * One overlay and one text entity are shared by every setText method. They are attached when a
	 * topic opens and detached by detText, so only one can be open at a time.
	 */
	private Rectangle black;
	private Text text;
	/**
	 * The arrays are sized before init runs because init fills and positions every slot up to each
	 * array's length. The lengths also set how many tiles each texture sheet must supply: 9, 6,
	 * 10, 6 and 5.
	 */
	public TeachScene(MultiSceneActivity ba) {
		super(ba);
		 bt_teach = new BTsprite[9];
		 bt_hinas = new BTsprite[6];
		 bt_battle = new BTsprite[10];
		 bt_hinateam = new BTsprite[6];
		 bt_fusion = new BTsprite[5];
		init();
	}
	private Random r = new Random();
	/**
	 * Builds every entity once. Only bt_back, teach_info and the nine topic buttons are attached
	 * here; the sub-list buttons and the overlay wait until their phase starts.
	 */
	@Override
	public void init() {
		getBaseActivity().ADmanager(-1);
		this.setBackground(new SpriteBackground(SPC.getCommonsp("mainback", getBaseActivity())));
		// Starting in WAIT keeps touches from doing anything until waitTimer fires.
		phase = PHASE.WAIT;
		
		bt_back = SPC.getCommonbtsp("bt_back", getBaseActivity());
		bt_back.setPosition(10, 10);
		this.attachChild(bt_back);
		
		teach_info = SPC.getanisp(folder, "teach_info", 2, 2, getBaseActivity());		
		// Right-aligns the header so its right edge sits at x=470 whatever its width.
		teach_info.setPosition(470-teach_info.getWidth(), 0);
		teach_info.setVisible(false);
		this.attachChild(teach_info);
		
		// The sheet is cut 2 by 5 into ten tiles. Only indexes 0 to 8 become buttons.
		ttr_btt = (TiledTextureRegion) SPC.getanisp(folder, "bt_teaches", 2, 5, getBaseActivity()).getTiledTextureRegion();
		
		for (int i = 0; i < bt_teach.length; i++)
		{
			bt_teach[i] = SPC.getbtsp((TextureRegion) ttr_btt.getTextureRegion(i), getBaseActivity());
			// Two buttons per row, 90 pixels apart from y=154: i=0 and 1 land at 154, i=4 and 5 at
			// 334, and i=8 sits alone on the fifth row at 514. Even indexes sit at x=20, and odd
			// ones are right-aligned so their right edge is at x=460.
			bt_teach[i].setY(i/2 * 90 + 154);
			
			if (i%2 == 0) bt_teach[i].setX(20);
			else bt_teach[i].setX(460-bt_teach[i].getWidth());
			
			// Only the top-level grid is attached now. Each sub-list is attached later by setHina,
			// setBattle, setHinateam or setFusion.
			this.attachChild(bt_teach[i]);
		}
		
		// A 2 by 3 cut gives six tiles, one for each bt_hinas slot.
		ttr_bth = (TiledTextureRegion) SPC.getanisp(folder, "bt_thinas", 2, 3, getBaseActivity()).getTiledTextureRegion();
		
		for (int i = 0; i < bt_hinas.length; i++)
		{
			bt_hinas[i] = SPC.getbtsp((TextureRegion) ttr_bth.getTextureRegion(i), getBaseActivity());
			bt_hinas[i].setY(i/2 * 90 + 154);
			
			if (i%2 == 0) bt_hinas[i].setX(20);
			else bt_hinas[i].setX(460-bt_hinas[i].getWidth());
		}
		
		// All ten tiles of the 2 by 5 sheet are used. Index 9 ends up on the right of the fifth
		// row, at y=514.
		ttr_btb = (TiledTextureRegion) SPC.getanisp(folder, "bt_tbattle", 2, 5, getBaseActivity()).getTiledTextureRegion();
		
		for (int i = 0; i < bt_battle.length; i++)
		{
			bt_battle[i] = SPC.getbtsp((TextureRegion) ttr_btb.getTextureRegion(i), getBaseActivity());
			bt_battle[i].setY(i/2 * 90 + 154);
			
			if (i%2 == 0) bt_battle[i].setX(20);
			else bt_battle[i].setX(460-bt_battle[i].getWidth());
			
		}
		
		
		ttr_btht = (TiledTextureRegion) SPC.getanisp(folder, "bt_hinateam", 2, 3, getBaseActivity()).getTiledTextureRegion();
		
		for (int i = 0; i < bt_hinateam.length; i++)
		{
			bt_hinateam[i] = SPC.getbtsp((TextureRegion) ttr_btht.getTextureRegion(i), getBaseActivity());
			bt_hinateam[i].setY(i/2 * 90 + 154);
			
			if (i%2 == 0) bt_hinateam[i].setX(20);
			else bt_hinateam[i].setX(460-bt_hinateam[i].getWidth());
		}
		
		
		// Six tiles are cut but only five buttons are made, so the last tile is unused and index 4
		// sits alone on the third row.
		ttr_btf = (TiledTextureRegion) SPC.getanisp(folder, "bt_tfusion", 2, 3, getBaseActivity()).getTiledTextureRegion();
		
		for (int i = 0; i < bt_fusion.length; i++)
		{
			bt_fusion[i] = SPC.getbtsp((TextureRegion) ttr_btf.getTextureRegion(i), getBaseActivity());
			bt_fusion[i].setY(i/2 * 90 + 154);
			
			if (i%2 == 0) bt_fusion[i].setX(20);
			else bt_fusion[i].setX(460-bt_fusion[i].getWidth());
		}
		
		// Full-screen 480 by 800 black at 0.9 alpha behind the help text. It is not attached until
		// a text topic opens.
		black = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
		black.setColor(0f, 0f, 0f);
		black.setAlpha(0.9f);
		text = getTEXT_L(gd.font_24,460);
		text.setPosition(20, 20);
		
		this.sortChildren();
		
		this.setOnSceneTouchListener(this);
		
		// Starts the 0.6 s delay that lets touches through.
		this.registerUpdateHandler(waitTimer);
		
		playBGM(true);
		
	}

	/**
	 * Restores the top level after a sub-list. Callers run the matching det method first, so the
	 * two button sets never sit attached together.
	 */
	public void setMain()
	{
		for (int i = 0; i < bt_teach.length; i++)
		{
			this.attachChild(bt_teach[i]);
		}
		teach_info.setVisible(false);
	}
	
	/**
	 * Every det method resets each button with scReset before detaching it. Callers always follow
	 * with the set method for the new phase.
	 */
	public void detMain()
	{
		for (int i = 0; i < bt_teach.length; i++)
		{
			bt_teach[i].scReset();
			this.detachChild(bt_teach[i]);
		}
	}

	/**
	 * Same pattern as the other set methods: attach the sub-list, then show the header tile for
	 * that topic.
	 */
	public void setHina()
	{
		for (int i = 0; i < bt_hinas.length; i++)
		{
			this.attachChild(bt_hinas[i]);
		}
		teach_info.setVisible(true);
		teach_info.setCurrentTileIndex(0);
	}
	public void detHina()
	{
		for (int i = 0; i < bt_hinas.length; i++)
		{
			bt_hinas[i].scReset();
			this.detachChild(bt_hinas[i]);
		}
	}
	
	public void setBattle()
	{
		for (int i = 0; i < bt_battle.length; i++)
		{
			this.attachChild(bt_battle[i]);
		}
		teach_info.setVisible(true);
		teach_info.setCurrentTileIndex(1);
	}
	public void detBattle()
	{
		for (int i = 0; i < bt_battle.length; i++)
		{
			bt_battle[i].scReset();
			this.detachChild(bt_battle[i]);
		}
	}
	
	public void setHinateam()
	{
		for (int i = 0; i < bt_hinateam.length; i++)
		{
			this.attachChild(bt_hinateam[i]);
		}
		teach_info.setVisible(true);
		teach_info.setCurrentTileIndex(2);
	}
	public void detHinateam()
	{
		for (int i = 0; i < bt_hinateam.length; i++)
		{
			bt_hinateam[i].scReset();
			this.detachChild(bt_hinateam[i]);
		}
	}
	
	
	public void setFusion()
	{
		for (int i = 0; i < bt_fusion.length; i++)
		{
			this.attachChild(bt_fusion[i]);
		}
		teach_info.setVisible(true);
		teach_info.setCurrentTileIndex(3);
	}
	public void detFusion()
	{
		for (int i = 0; i < bt_fusion.length; i++)
		{
			bt_fusion[i].scReset();
			this.detachChild(bt_fusion[i]);
		}
	}

	/**
	 * Removes the overlay and text only. The caller sets phase back to the list the overlay was
	 * opened from.
	 */
	public void detText()
	{
		this.detachChild(black);
		this.detachChild(text);
	}
	
	
	/**
	 * Presses only mark buttons through checkTouch. Actions run on release (UP or CANCEL) through
	 * checkRelease with lastbt, which is cleared after every release in every phase. The method
	 * returns false in every case.
	 */
	@Override 
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) 
	{ 
		final float fx = pSceneTouchEvent.getX();
		final float fy = pSceneTouchEvent.getY();
		
		// One position object per event is shared by all button checks below.
		final POS pos = new POS(fx, fy);
		
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
		{
			
			if (phase == PHASE.MAIN)
			{
				bt_back.checkTouch(pos, this);

				for (int i = 0; i < bt_teach.length; i++)
				{
					bt_teach[i].checkTouch(pos, this);
				}
			}
			else if (phase == PHASE.HINA)
			{
				bt_back.checkTouch(pos, this);
				for (int i = 0; i < bt_hinas.length; i++)
				{
					bt_hinas[i].checkTouch(pos, this);
				}
			}
			else if (phase == PHASE.HINA_DETAIL)
			{
				// In every overlay state, a press anywhere closes the overlay and picks the next
				// phase. The four _DETAIL states return to their sub-list; QUEST, MATERIAL,
				// CREATE, KUJI and ETC return to MAIN.
				phase = PHASE.HINA;
				detText();
			}
			else if (phase == PHASE.BATTLE)
			{
				bt_back.checkTouch(pos, this);
				for (int i = 0; i < bt_battle.length; i++)
				{
					bt_battle[i].checkTouch(pos, this);
				}
			}
			else if (phase == PHASE.BATTLE_DETAIL)
			{
				phase = PHASE.BATTLE;
				detText();
			}
			
			else if (phase == PHASE.QUEST)
			{
				phase = PHASE.MAIN;
				detText();
			}
			else if (phase == PHASE.MATERIAL)
			{
				phase = PHASE.MAIN;
				detText();
			}

			else if (phase == PHASE.HINATEAM)
			{
				bt_back.checkTouch(pos, this);
				
				for (int i = 0; i < bt_hinateam.length; i++)
				{
					bt_hinateam[i].checkTouch(pos, this);
				}
			}
			else if (phase == PHASE.HINATEAM_DETAIL)
			{
				phase = PHASE.HINATEAM;
				detText();
			}

			else if (phase == PHASE.CREATE)
			{
				phase = PHASE.MAIN;
				detText();
			}

			else if (phase == PHASE.FUSION)
			{
				bt_back.checkTouch(pos, this);
				for (int i = 0; i < bt_fusion.length; i++)
				{
					bt_fusion[i].checkTouch(pos, this);
				}
			}
			else if (phase == PHASE.FUSION_DETAIL)
			{
				phase = PHASE.FUSION;
				detText();
			}

			else if (phase == PHASE.KUJI)
			{
				phase = PHASE.MAIN;
				detText();
			}
			else if (phase == PHASE.ETC)
			{
				phase = PHASE.MAIN;
				detText();
			}
			
		}
		else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ||
				pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL)
		{
			
			if (phase == PHASE.MAIN)
			{


				// Back from the top level. Switching to MOVE shuts off all touch handling while
				// the fade runs.
				if (bt_back.checkRelease(pos,lastbt))
				{
					msp.play(2);
					fadeoutMusic(0.3f);
					phase = PHASE.MOVE;
					// A local rectangle, separate from the overlay field, fades from alpha 0 to 1
					// over 0.3 s, then waits 0.1 s. When the delay finishes, the listener leaves
					// this scene.
					Rectangle black = new Rectangle(0, 0, 480, 800, getBaseActivity().getVertexBufferObjectManager());
					black.setColor(0, 0, 0);
					black.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.3f, 0, 1),
							new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener(){

								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {

								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									
									// Music is shut and data saved before textures are reset. The
									// scene array is cleared before the new EtcScene is appended
									// and shown, so it ends up the only entry.
									shutMusic();
									SPUtil.getInstance(getBaseActivity()).save_all(pd, gd);
									getBaseActivity().getResourceUtil().resetAllTexture();
									EtcScene ts = new EtcScene(getBaseActivity());
									getBaseActivity().getSceneArray().clear();
									getBaseActivity().appendScene(ts);

									getBaseActivity().getEngine().setScene(ts);
									
								}
								
							})));
					// Attached after the buttons and header, so it is drawn over them as it
					// darkens.
					this.attachChild(black);
				}
			
			// The nine topic buttons map in order to: 0 hina list, 1 battle list, 2 quest text, 3
			// material text, 4 hinateam list, 5 create text, 6 fusion list, 7 kuji text, 8 etc
			// text. List topics swap button sets through detMain. Text topics leave the grid
			// attached under the overlay, and the else-if chain lets at most one fire per release.
			if (bt_teach[0].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.HINA;
					detMain();
					setHina();
				}
				else if (bt_teach[1].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.BATTLE;
					detMain();
					setBattle();
				}
				else if (bt_teach[2].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.QUEST;
					setText_quest();
				}
				else if (bt_teach[3].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.MATERIAL;
					setText_material();
				}				
				else if (bt_teach[4].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.HINATEAM;
					detMain();
					setHinateam();
				}
				
				else if (bt_teach[5].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.CREATE;
					setText_create();
				}
				
				else if (bt_teach[6].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.FUSION;
					detMain();
					setFusion();
				}
				else if (bt_teach[7].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.KUJI;
					setText_kuji();
				}
				else if (bt_teach[8].checkRelease(pos,lastbt))
				{
					msp.play(1);
					phase = PHASE.ETC;
					setText_etc();
				}
			}
			else if (phase == PHASE.HINA)
			{
				if (bt_back.checkRelease(pos,lastbt))
				{
					msp.play(2);
					phase = PHASE.MAIN;
					detHina();
					setMain();
				}
				
				// Button index i is passed straight to setText_hina, so button i shows the text
				// block for id i. The battle, hinateam and fusion loops below follow the same
				// rule.
				for (int i = 0; i < bt_hinas.length; i++)
				{
					if (bt_hinas[i].checkRelease(pos,lastbt))
					{
						msp.play(1);
						phase = PHASE.HINA_DETAIL;
						setText_hina(i);
					}
				}
				
				
			}
			
			else if (phase == PHASE.BATTLE)
			{
				if (bt_back.checkRelease(pos,lastbt))
				{
					msp.play(2);
					phase = PHASE.MAIN;
					detBattle();
					setMain();
				}
				
				for (int i = 0; i < bt_battle.length; i++)
				{
					if (bt_battle[i].checkRelease(pos,lastbt))
					{
						msp.play(1);
						phase = PHASE.BATTLE_DETAIL;
						setText_battle(i);
					}
				}
			}

			else if (phase == PHASE.HINATEAM)
			{
				if (bt_back.checkRelease(pos,lastbt))
				{
					msp.play(2);
					phase = PHASE.MAIN;
					detHinateam();
					setMain();
				}
				for (int i = 0; i < bt_hinateam.length; i++)
				{
					if (bt_hinateam[i].checkRelease(pos,lastbt))
					{
						msp.play(1);
						phase = PHASE.HINATEAM_DETAIL;
						setText_Hinateam(i);
					}
				}
			}
			
			else if (phase == PHASE.FUSION)
			{
				if (bt_back.checkRelease(pos,lastbt))
				{
					msp.play(2);
					phase = PHASE.MAIN;
					detFusion();
					setMain();
				}
				for (int i = 0; i < bt_fusion.length; i++)
				{
					if (bt_fusion[i].checkRelease(pos,lastbt))
					{
						msp.play(1);
						phase = PHASE.FUSION_DETAIL;
						setText_Fusion(i);
					}
				}
			}

			
			// Clearing lastbt here means the next release is judged only against a button pressed
			// after it.
			lastbt = null;
		}
			
		return false; 
	} 
	
	/**
	 * Picks one text block by id through an if chain, then attaches the overlay and the text.
	 * Attaching in that order puts the text above the dark rectangle.
	 */
	public void setText_hina(int id)
	{
		String str = "";
		if (id == 0)
		{
			str = "鍵山雛。\n"+ 
			"厄神という妖怪の種族。\n" +
			"「厄をため込む程度の能力」を持つが\n" +
			"現在は幻想郷の外で過ごしているので\n" +
			"ある程度妖怪としての頑丈さを残し\n" +
			"その力は失われている。\n" +
			"頭はよくない。\n\n" +
			
			"今この島にいるのは\n" + 
			"オリジナルの雛ちゃんを模し\n" +
			"にとりによって作られた\n" +
			"クローンたちである。\n\n" +
			
			"雛ちゃんを捕まえたり、\n" +
			"新たに生成したりして従え、\n" +
			"暴れているクローンたちを鎮圧し、\n" +
			"同時にクローンたちのデータを収集\n" +
			"することがこの島での目的である。";
		}
		else if (id == 1)
		{
			str = 	"雛ちゃんたちを組ませた班。\n" +
			"クローンの雛ちゃんの群れには\n" +
			"統率者が必要であり、\n" +
			"野生もその例に漏れない。\n\n" +
			"先頭の雛ちゃんをリーダーとし、\n" +
			"最大で4体まで登録できる。\n" +
			"登録された雛ちゃんたちが、\n" +
			"指示に従いクエストに挑む。\n" +
			"チーム名を変更することも可能。\n\n" +
			"リーダーのみが発動できる\n" +
			"スキルがあったり、\n" +
			"回復スキルは先頭から見て危ない者を\n" +
			"対象にとったりするため\n" +
			"並び順は重要である。\n\n" +
			"一人か二人は攻撃役、\n" +
			"最低でも一人は回復役が\n" +
			"チームにいるとうまく連携出来る。";
		}
		
		else if (id == 2)
		{
			str = "HP：雛ちゃんの体力、耐久力。\n" +
			"　これが無くなると力尽きる。\n" +
			"　が、消滅するわけではない。\n\n" +
			
			"攻撃力：相手の雛ちゃんに与える\n" +
			"　ダメージに影響する。\n\n" +
			
			"防御力：物理属性の雛ちゃんから\n" +
			"　受けるダメージを軽減する数値。\n\n" +
			
			"精神力：魔法属性の雛ちゃんから\n" +
			"　受けるダメージを軽減する数値。\n\n" +
			
			"素早さ：この数値が高いほど、\n" +
			"　行動順が早く回ってくる。\n\n" +
			
			"CPM：その雛ちゃんを合成したり、\n" +
			"　HPを1修復したりするのに必要な\n" +
			"　マテリアルの基礎値。\n\n" +
			
			"☆（補正値）：雛ちゃんのレベル。\n" +
			"　合成を繰り返すと上昇していく。\n" +
			"　補正値が上がるにつれ、消費する\n" +
			"　マテリアルが増加していく。\n\n" +
			
			"タイプ：雛ちゃんの種別分類。\n\n" +
			
			"属性：雛ちゃんの攻撃属性。\n" +
			"　雛ちゃんごとに固定。\n\n";
		}
		else if (id == 3)
		{
			str = "雛ちゃん達の持つ特殊能力。\n" +
			"雛ちゃんは1人につき5つまで持てる。\n" +
			"ステータスが上昇するもの、\n" +
			"状態異常を与えるもの、\n" +
			"体力を回復するものなど\n" +
			"効果は様々。\n\n" +
			
			"雛ちゃんは種族ごとに\n" +
			"最大2つの能力を持っており、\n" +
			"生成したり捕まえた雛ちゃんは\n" +
			"そのどちらか、あるいは両方を\n" +
			"持っている（1つもない時もある）。\n" +
			"スキル合成によってこれらを継承し\n" +
			"色々な組み合わせを試したり\n" +
			"強い雛ちゃんを目指したりする。\n\n" +
			
			"スキルは上にあるものが\n" +
			"優先されるため並び順も重要。\n\n" +
			
			"スキルには以下のアルファベットが\n" +
			"付いている場合がある。\n"+
			"U：継承することができない。\n" +
			"L：リーダーのみが効果を発動できる。\n" +
			"P：物理属性のみが効果を発動できる。\n" +
			"M：魔法属性のみが効果を発動できる。\n" +
			"R：2体以上が同じスキルを持っていても\n" +
			"　効果が重複しない（一人分の効果）。\n" +
			"S：自身が対象雛ちゃんと同種で\n" +
			"　ある場合発動できない。";
		}
		else if (id == 4)
		{
			str = "その雛ちゃんが持っている特性。\n" +
			"あるいは性格。\n" +
			"ステータスの伸びに影響があったり\n" +
			"狙う敵をある程度絞ったりする。\n\n" +
			"その個体が生まれ持った特性なので\n" +
			"消したり、変えたり\n" +
			"することはできない。";
		}
		
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}

	/**
	 * Same flow as setText_hina, for the team-management sub-list. The ids follow the bt_hinateam
	 * indexes.
	 */
	public void setText_Hinateam(int id)
	{
		String str = "";
		if (id == 0)
		{
			str = "チームに雛ちゃんを登録できる。\n" +
			"最大で4体、最低1体。\n" +
			"リーダーは必ずいなくてはならない。\n\n" +
			"並び順は回復等のスキルの\n" +
			"優先順に影響するので重要。\n" +
			"生存が優先される雛ちゃんは\n" +
			"なるべく先頭に寄せておくと吉。";
		}
		else if (id == 1)
		{
			str = "傷ついたクローンを修復し\n" +
			"HPを回復させることができる。\n\n" +
			"基礎CPMが影響し、\n" +
			"補正値が高いほど\n" +
			"かかるマテリアルが増える。\n\n" +
			"手持ちのマテリアルが\n" +
			"足りない場合は手持ちで\n" +
			"可能な限り回復出来る。";
		}
		else if (id == 2)
		{
			str = "雛ちゃんのクローンを破棄できる。\n" +
			"破棄すると完全にその雛ちゃんは\n" +
			"いなくなってしまうが\n" +
			"CPMや補正値に応じた\n" +
			"マテリアルが獲得できる。";
		}
		else if (id == 3)
		{
			str = "手持ちの雛ちゃんを全て\n" +
			"修復し、HPを回復出来る。\n" +
			"マテリアルが足りない場合は不可。\n" +
			"その場合は個別で修復を\n" +
			"しないといけない。";
		}
		else if (id == 4)
		{
			str = "チーム名をタッチすると\n" +
			"チーム名を変更できる。";
		}
		
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}

	/**
	 * Same flow, for the fusion sub-list, with ids taken from the bt_fusion indexes.
	 */
	public void setText_Fusion(int id)
	{
		String str = "";
		if (id == 0)
		{
			str = "雛ちゃんのステータスを強化したり\n" +
			"雛ちゃんの所持しているスキルを\n" +
			"調整したりすることができる。\n\n" +
			"本ゲームに「経験値」は\n" +
			"存在しないため、\n" +
			"強化・合成を繰り返して\n" +
			"強い雛ちゃんを作り出す必要がある。\n\n" +
			"「スキル合成」と\n" +
			"「ステータス合成」には\n" +
			"強化する「ベース雛ちゃん」と\n" +
			"素材になる「合成する雛ちゃん」の\n" +
			"2体が必要になる。\n" +
			"以降はそれぞれをA,Bと表記する。\n\n" +
			"合成の触媒として、\n" +
			"大量のマテリアルを必要とする。";
		}
		else if (id == 1)
		{
			str = "AにBのスキルを\n" +
			"継承させることができる。\n\n" +
			"Aの空いているスキルスロットに\n" +
			"Bの所持スキルが継承され、\n" +
			"Bは消滅する。\n\n" +
			"同じスキルを2つ持つことはできない。\n" +
			"また、Uのついたスキルは継承できない。\n\n" +
			"Aのスキルがいっぱいになった場合\n" +
			"ランダムでどれかが書きかえられる。\n\n" +
			"かかるマテリアルはAのCPMと\n" +
			"その補正値が影響する。";
		}
		else if (id == 2)
		{
			str = "Aのステータスを強化できる。\n" +
			"雛ちゃんには種別ごとに\n" +
			"Aを強化できるステータスが\n" +
			"決まっており、\n" +
			"その分を上昇させられる。\n\n" +
			"例えば「サポート雛ちゃん」は\n" +
			"Aの精神力を+2できる。\n" +
			"この値は補正値により\n" +
			"上昇するが、元の数値は固定。\n\n" +
			"また、種別ごとに得意な\n" +
			"ステータスが決まっており、\n" +
			"ステータス上昇時にボーナスとして\n" +
			"加算される。\n\n" +
			"例えば「ブレード雛ちゃん」は\n" +
			"攻撃力+1の隠しステータスを持ち\n" +
			"Aとして合成が行われた時\n" +
			"攻撃力が上昇するとその値が\n" +
			"+1される。\n\n" +
			"合成が行われると、\n" +
			"素材になったBは消滅する。\n\n" +
			"かかるマテリアルはAのCPMと\n" +
			"その補正値が影響する。";
		}
		else if (id == 3)
		{
			str = "雛ちゃんのスキルを消したり、\n" +
			"順番を入れ替えたりできる。\n\n" +
			"スキルをタッチすると選択状態になり、\n" +
			"その状態で削除ボタンをタッチすると\n" +
			"スキルが消える。\n" +
			"他のスキルをタッチすると\n" +
			"そのスキルと順番を入れ替える。\n" +
			"いずれも確定ボタンをタッチするまで\n" +
			"確定されないので、\n" +
			"間違って消してしまったりしたら\n" +
			"元に戻すボタンをタッチすると\n" +
			"最初の状態に戻る。\n\n" +
			"かかるマテリアルは\n" +
			"対象の雛ちゃんのCPMと\n" +
			"その補正値が影響する。";
		}
		else if (id == 4)
		{
			str = "現在どこまで雛ちゃんの\n" +
			"補正値を上昇させられるかの限界値。\n\n" +
			"これ以上の補正値になる\n" +
			"ステータス合成は行うことができない。\n\n" +
			"にとりの技術力の限界なので\n" +
			"研究が進むのを待つしかない。\n\n" +
			"クエストをこなし、\n" +
			"クローンの研究が進むと\n" +
			"限界値の上限が上がっていく。\n\n" +
			"何らかの要因で現在の限界値より\n" +
			"高い補正値の雛ちゃんが戦闘に出ると\n" +
			"ステータスに若干の\n" +
			"マイナス補正がかかる。";
		}
		
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	
	
	/**
	 * Shows one fixed block with no id. The next press closes it and returns to MAIN.
	 */
	public void setText_material()
	{
		String str = "";
		
		str = "正式名称「雛ちゃんマテリアル」。\n" +
			"雛ちゃんのクローンを構成する物質。\n" +
			"クローンの修復に使ったり、\n" +
			"これを元に雛ちゃんを生成したり、\n" +
			"触媒にして雛ちゃんを合成したり\n" +
			"色々な用途がある。\n\n" +
			"クエストをクリアすると\n" +
			"にとりが報酬として\n" +
			"まとまった数をくれる。";
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	

	/**
	 * Shows one fixed block, opened from the top-level grid and closed back to MAIN by the next
	 * press.
	 */
	public void setText_quest()
	{
		String str = "";
		
		str = "にとりが発注してくるクエスト。\n" +
			"各エリアで確認した雛ちゃんを\n" +
			"駆除する依頼を出してくる。\n\n" +
			"一つのクエストをクリアすると\n" +
			"報酬マテリアルがもらえ、\n" +
			"次のクエストが解禁される。\n\n" +
			"バトル数の回数分\n" +
			"連戦することになるので、\n" +
			"長期戦を見越したチームや\n" +
			"短期決戦を重視したチームなど\n" +
			"編成を工夫することも可能。\n\n" +
			"制覇したと思ったエリアに\n" +
			"新しいクエストが発注されている\n" +
			"場合もあるので注意。";
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	
	/**
	 * Fixed text for the create topic, closed back to MAIN by the next press.
	 */
	public void setText_create()
	{
		String str = "";
		str = "にとりが開発した雛ちゃんの\n" +
			"クローンを生成するシステム。\n\n" +
			"マテリアルを投入し、\n" +
			"好きなワード（単語でもなんでも）を\n" +
			"指定することで、\n" +
			"雛ちゃんが生成される。\n\n" +
			"マテリアルの額やワードにより\n" +
			"通常よりステータスが\n" +
			"高い雛ちゃんが生まれることがある。\n\n" +
			"同じマテリアル、同じワードで\n" +
			"全く同じ雛ちゃんが\n" +
			"誕生することもあるが\n" +
			"そうでない時もある。\n" +
			"以前とまったく同じ雛ちゃんが\n" +
			"欲しい場合は、また同じ条件で\n" +
			"何度か生成する必要もある。\n\n" +
			"マテリアルの額によって、\n" +
			"生成される雛ちゃんが\n" +
			"大きく変化することもある。\n\n" +
			"直前に使用した条件再入力や\n" +
			"最近の履歴を見ることも可能。";
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	/**
	 * Fixed text for the etc topic. It only describes that menu; the scene switch to EtcScene
	 * happens solely through the back button.
	 */
	public void setText_etc()
	{
		String str = "";
		str = "ここに来る前のメニュー。\n\n" +
			"ゲームシステムの変更、\n" +
			"手に入れたことのある\n" +
			"雛ちゃんの図鑑、\n" +
			"ゲームの詳しい解説、\n" +
			"ご意見ご感想報告、\n" +
			"おすすめのアプリリンクなどが\n" +
			"雑多に置いてある。";
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	
	
	/**
	 * Same flow as setText_hina, covering ids 0 to 9 to match the ten battle buttons.
	 */
	public void setText_battle(int id)
	{
		String str = "";
		if (id == 0)
		{
			str = "自チームの雛ちゃんと、\n" +
			"敵対するチームの雛ちゃんが\n" +
			"どちらかが全滅するまで戦う。\n\n" +
			"雛ちゃんは思い思いの相手を攻撃し、\n" +
			"スキルを駆使したりして\n" +
			"相手を攻撃したり\n" +
			"味方をサポートしたりする。\n\n" +
			"戦闘は基本的に自動で行われるが、\n" +
			"全滅の危険があるときは\n" +
			"指示を出して撤退するなどが可能。\n\n" +
			"バトル中に何らかの原因で\n" +
			"ゲームが終了した場合、\n" +
			"全滅扱いとなるので注意。";
		}
		else if (id == 1)
		{
			str = 
			"戦闘が始まると、戦闘可能な\n" +
			"雛ちゃんたちが素早さ順に行動する。\n" +
			"全員が行動し終えると、\n" +
			"1ターンが経過する。\n\n" +
			
			"雛ちゃん各々が行動するフェイズを\n" +
			"ターンとは呼ばないので注意。\n" +
			"それは便宜上、「行動順」と呼ぶ。";
		}
		else if (id == 2)
		{
			str = "ターン終了時に、戦闘を継続するか\n" +
			"撤退するかを選択できる。\n" +
			"全滅の恐れがある時、\n" +
			"戦闘が予想以上に長引きそうな時、\n" +
			"これ以上戦っても勝てそうにない時\n" +
			"撤退を選択するとベースに戻れる。\n" +
			"撤退を行うことによる\n" +
			"ペナルティはない。\n\n" +
			"インターバルが邪魔な場合は、\n" +
			"戦闘画面左上のオートボタンを\n" +
			"オンにしておくことでスキップできる。";
		}
		else if (id == 3)
		{
			str =  "味方に戦闘可能な雛ちゃんが\n" +
			"いなくなってしまった場合は\n" +
			"敗北となり、ベースに戻される。\n\n" +
			
			"相手に戦闘可能な雛ちゃんが\n" +
			"いなくなった場合は勝利となり\n" +
			"休憩画面に移行し\n" +
			"次のバトルに挑むか\n" +
			"退却するか選択できる。\n\n" +
			
			"何らかの要因で\n" +
			"両チームが同時に全滅した場合は\n" +
			"敗北扱いとなる。";
		}
		
		else if (id == 4)
		{
			str = "状態異常は番号の高いものが優先され\n" +
			"上書きされていく。\n\n"+
			"①暗闇：30%の確率で攻撃が外れる。\n" +
			"　2～3ターン経過で解除される。\n\n" +
			
			"②魅了：この状態異常を発動させた\n" +
			"　相手にしか攻撃できなくなる。\n" +
			"　効果中は攻撃力が25%減少する。\n" +
			"　2～3ターン経過するか\n" +
			"　対象がいなくなると解除される。\n\n" +
			
			"③怒り：この状態異常を発動させた\n" +
			"　相手にしか攻撃できなくなる。\n" +
			"　効果中は攻撃力が30%増加するが\n" +
			"　防御力、精神力が40%減少する。\n" +
			"　2～3ターン経過するか\n" +
			"　対象がいなくなると解除される。\n\n" +

			"④毒：ターン開始時に\n" +
			"　最大HPの8%の魔法ダメージを受ける。\n" +
			"　3ターン経過すると解除される。\n\n" +
			
			"⑤厄：ダメージを受けた際に\n" +
			"　解除され、同時に最大HPの6%の\n" +
			"　追加魔法ダメージを受ける。\n" +
			"　攻撃されるまで解除されない。\n" +
			"　厄状態の雛ちゃんが攻撃を行うと\n" +
			"　攻撃対象にも伝染する。\n\n" +
			"毒・厄は対象の補正値によって\n" +
			"威力が増加する。";
		}
		else if (id == 5)
		{
			str = "⑥気絶：次のターンまで行動不能になる。\n" +
			"　気絶中は受けるダメージが\n" +
			"　40%増加する。\n\n" +
			
			"⑦出血：回復量が半減する。\n" +
			"　4ターン以上経過で解除される\n\n" +
			
			"⑧沈黙：ターン開始時スキルや\n" +
			"　行動順スキルが使用不能になる。\n\n" +
			
			"⑨睡眠：攻撃を受けたり、\n" +
			"　仲間が回復してくれたりするまで\n" +
			"　一切の行動が不能になる。\n\n" +
			
			"⑩凍結：2～3ターン行動不能になり\n" +
			"　被ダメージが1.1倍になる。\n\n" +
			
			"⑪呪い：ターン開始時に最大HPの\n" +
			"　12%の魔法ダメージを受ける。\n" +
			"　3ターンで解除される。\n\n" +
			
			"⑫抗菌：全ての状態異常を無効化する。\n" +
			"　バッドステータス扱いにはならない。";
		}
		else if (id == 6)
		{
			str = "物理ダメージ\n" +
			"　物理属性の雛ちゃんから\n" +
			"　受けるダメージ。\n" +
			"　防御力で軽減できる。\n\n" +
			
			"魔法ダメージ\n" +
			"　魔法属性の雛ちゃんや\n" +
			"　毒、厄などで受けるダメージ。\n" +
			"　精神力で軽減できる。\n\n" +
			
			"固定ダメージ\n" +
			"　特殊なスキル等で発生する\n" +
			"　防御力や精神力を無視する\n" +
			"　固定のダメージ。\n\n" +
			
			
			"クリティカルダメージ\n" +
			"　物理属性の雛ちゃんのみ\n" +
			"　5%の確率で発生。\n" +
			"　ダメージが150%になる。";
			
		}
		else if (id == 7)
		{
			str = "HPが0になった雛ちゃんは、\n" +
			"戦闘不能になる。\n" +
			"戦闘不能になった雛ちゃんは、\n" +
			"行動順が回ってこなくなる。\n" +
			"戦闘を跨いでも復活しないが、\n" +
			"ベースに戻るとHP1の状態で\n" +
			"復活する。\n\n" +
			
			"戦闘不能の状態では攻撃対象にならず\n" +
			"例外を除きスキルを発動できない。\n\n" +
			
			"蘇生スキルがあれば、\n" +
			"戦闘不能状態を解除できる。\n\n" +
			
			"全員が戦闘不能になったチームは\n" +
			"敗北となる。";
		}
		else if (id == 8)
		{
			str = "クエストの最終戦は、\n" +
			"ボス戦となっている。\n" +
			"ボス戦にのみ出現する\n" +
			"特殊な雛ちゃんと戦闘する。\n" +
			"ボス戦ではあるが、通常の\n" +
			"雛ちゃんが出現するクエストもある。\n\n" +
			"ボス戦を突破すると\n" +
			"クエストクリアとなる。";
		}
		else if (id == 9)
		{
			str = "戦闘終了後、一定確率で\n" +
			"ボーナスチャンスが発生する。\n" +
			"回転する絵柄を止めると、\n" +
			"ボーナスがもらえる。\n\n" +
			
			"FAIL：ハズレ。\n\n" +
			
			"MATERIAL：そこそこの額の\n" +
			"　マテリアルがもらえる。\n\n" +
			
			"HINA：敵チームにいた種別の\n" +
			"　雛ちゃんを入手できる。\n" +
			"　同個体ではないので注意。\n\n\n" +
			
			"ボス戦では必ず\n" +
			"ボーナスチャンスが発生する。";
		}
		

		
		// The overlay always goes on before the text, matching every other setText method.
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	
	
	/**
	 * Fixed text for the kuji topic, closed back to MAIN by the next press.
	 */
	public void setText_kuji()
	{
		String str = "";

		str = "「にとりポイント」を消費して\n" +
			"くじを引き、アイテムをもらえる。\n\n" +
			"にとりポイントはバトルで勝利する、\n" +
			"雛ちゃんを合成するなど\n" +
			"にとりの研究やゲームに\n" +
			"貢献することで手に入る。\n\n" +
			"獲得したアイテムは、\n" +
			"クエスト出発前かくじ画面で\n" +
			"確認、選択出来る。\n\n" +
			"クエスト開始時に消費され、\n" +
			"クエストの間ずっと効果を発揮する。\n\n" +
			"クエストが終了すると\n" +
			"効果は消える。";
		this.attachChild(black);
		text.setText(str);
		this.attachChild(text);
	}
	
	/**
	 * Loads a two-sound pool from the given file list, in that order, and the teach.ogg background
	 * music. Any exception is printed and swallowed, so msp or bgm keeps whatever was assigned
	 * before the failure.
	 */
	@Override
	public void prepareSoundAndMusic() {
		try{
			msp = new MySoundPool(2, pd);
			String[] files = {"pi.wav", "cancel.wav"};  
			msp.load(getBaseActivity(), files);
			
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "teach.ogg");

			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Pauses rather than stops, so restartMusic can resume from the same position. Both are
	 * guarded against a bgm that was never created.
	 */
	@Override
	public void stopMusic() {
		if (bgm != null)
		{
			bgm.pause();
		}
	}
	
	/**
	 * Stops the music, releases all music held by the activity's music manager, and releases the
	 * sound pool. All three steps run only when bgm exists. The exit path calls this before
	 * saving.
	 */
	@Override
	public void shutMusic() {
		if (bgm != null)
		{
			bgm.stop();
			getBaseActivity().getMusicManager().releaseAll();
			msp.release();
		}
	}
	
	@Override
	public void restartMusic() {
		if (bgm != null)
		{
			bgm.play();
		}
	}
	
	// Touch input is ignored until this timer switches the scene to the main phase
	public TimerHandler waitTimer = new TimerHandler(0.6f, new ITimerCallback()
	{
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler)
		{
			// This TimerHandler was built without a repeat flag, so this callback runs a single
			// time.
			phase = PHASE.MAIN;
			// Registers a second timer that repeats every 1/60 s and whose callback is empty.
			registerUpdateHandler(new TimerHandler(1 / 60.0f, true, new ITimerCallback()
			{
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler)
				{
				}
			}));
		}

	});
	/**
	 * The hardware back key finishes the activity in every phase, including WAIT and MOVE, without
	 * going through the fade-and-save path used by bt_back. It returns false whether or not the
	 * key matched.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){

		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			getBaseActivity().finish();
		}
		return false;

	}
}
