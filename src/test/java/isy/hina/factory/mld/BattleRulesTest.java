package isy.hina.factory.mld;

import static isy.hina.factory.mld.Play.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Battle rules the quest jobs rest on: normal attack damage, fallen allies, full-width numbers. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {
	private final Play play = new Play();
	private BattleScene battle;
	private HinaBattleData[] all;

	/** Plays to the ready screen of quest 1 with two skill-less heroes against one skill-less foe. */
	private void toTheBattle() {
		toTheBattle("");
	}

	/** The same, with more saved values (e.g. skills for the heroes). */
	private void toTheBattle(String save) {
		// The heroes' defences are lopsided (hero 0: ar 8, mr 24; hero 1: ar 28, mr 4), so each
		// hit shows which defence it used.
		play.save("decentEnd=false prog_op=2 lastBase=0 tuto_quest=2 tuto_battle=3 TeamLink0=0 TeamLink1=1"
				+ " hina0cnum=0 hina0hp=900 hina0hpmax=900 hina0atk=10 hina0ar=8 hina0mr=24 hina0spd=5 hina0getArray=0"
				+ " hina1cnum=1 hina1hp=900 hina1hpmax=900 hina1atk=10 hina1ar=28 hina1mr=4 hina1spd=5 hina1getArray=1 " + save);
		play.start();
		play.waitFor(1);
		play.tap(240, 280);
		play.tap(100, 530); // go
		play.waitFor(4);
		play.tap(240, 400);
		play.waitFor(2);
		battle = (BattleScene) play.scene();
		assertEquals(BattleScene.PHASE.READY, battle.phase);
		all = (HinaBattleData[]) field(battle, "allhbd");
	}

	/** The foe (slot 4) strikes with the given aim and kind; returns what each hero lost. */
	private int[] foeStrikes(int aim, boolean physical) {
		// Putting the foe first in the act order and pointing progOrder at it makes callDmg
		// resolve the foe's action.
		HinaBattleData foe = all[4];
		((int[]) field(battle, "actOrder"))[0] = 4;
		battle.progOrder = 0;
		foe.aim = aim;
		foe.myElement = physical;
		// The critical rank is pushed far down so the damage follows the plain formula.
		foe.plusCrt(-1000);
		foe.setEcrt(-1000); // no critical hit either once the hit has reset the rank
		int[] before = {all[0].getHP(), all[1].getHP()};
		battle.callDmg();
		return new int[] {before[0] - all[0].getHP(), before[1] - all[1].getHP()};
	}

	/**
	 * Expected normal attack damage: foe ATK minus a quarter of the defence, truncated. For
	 * example, defence 28 takes off 7.
	 */
	private int reduced(int defence) {
		return (int) (all[4].getATK() - defence / 4f);
	}

	@Test
	public void normalAttackTakesPhysicalOrMagicDefenceAndSpreadsAnAreaHit() {
		toTheBattle();
		int[] lost = foeStrikes(0, true);
		assertEquals(reduced(all[0].getAR()), lost[0]);
		assertEquals(0, lost[1]);
		lost = foeStrikes(1, false);
		assertEquals(0, lost[0]);
		assertEquals(reduced(all[1].getMR()), lost[1]);

		// Aim 10 hits both heroes and halves the damage for each.
		lost = foeStrikes(10, true);
		assertEquals(reduced(all[0].getAR()) / 2, lost[0]);
		assertEquals(reduced(all[1].getAR()) / 2, lost[1]);
		all[1].setHP(-99999);
		lost = foeStrikes(10, false);
		assertEquals(reduced(all[0].getMR()), lost[0]); // only one left standing
	}

	@Test
	public void deadManCountsFallenAlliesOnTheOwnSide() {
		toTheBattle();
		assertEquals(0, battle.checkDeadMan(all[0])); // empty slots 2 and 3 do not count
		all[1].setHP(-99999);
		assertEquals(1, battle.checkDeadMan(all[0]));
		assertEquals(1, battle.checkDeadMan(all[1]));
		// Slot 4 is on the other side, so hero 1's fall does not count for it.
		assertEquals(0, battle.checkDeadMan(all[4]));
		all[4].setHP(-99999);
		assertEquals(1, battle.checkDeadMan(all[4]));
	}

	@Test
	public void lastHopeHealsTheLivingAllyBehindADownedSlot() {
		toTheBattle("hina1skill0=12");
		all[0].setHP(-99999);
		all[1].setHP(-700); // 200 of 900: every living ally is at 30% or less
		assertTrue(battle.check_battleSkill(all[1]));
		play.waitFor(0.5);
		assertEquals(0, all[0].getHP());
		// 180 is 20% of hpmax 900. The downed hero 0 is passed over and stays at 0.
		assertEquals(200 + 180, all[1].getHP());
	}

	@Test
	public void theTurnEndsWhenOnlyMembersThatCannotActAreLeft() {
		toTheBattle("hina1skill0=175"); // a double actor, frozen: two steps of the search
		all[1].setBadst(BADST.FREEZE);
		all[4].setBadst(BADST.FREEZE);
		battle.setOrder(); // hero 0, then every slot that cannot act
		battle.progOrder = 0;
		battle.setActing();
		play.waitFor(3);
		// progOrder back at 0 shows the search ran past every member that cannot act instead of
		// stopping on one.
		assertEquals(0, battle.progOrder);
		assertTrue(String.valueOf(battle.phase), battle.phase == BattleScene.PHASE.TURNEND
				|| battle.phase == BattleScene.PHASE.TURNWAIT);
	}

	@Test
	public void zenkakuConvertsDigitsLettersAndSpaceOnly() {
		assertEquals("１２５", ZENKAKU.convert("125"));
		assertEquals("ＢＯＳＳ　ｂａｔｔｌｅ", ZENKAKU.convert("BOSS battle"));
		// The full-width colon and signs other than digits, letters and space come back unchanged.
		assertEquals("ＨＰ：９", ZENKAKU.convert("HP：9"));
		assertEquals("-!ａ", ZENKAKU.convert("-!a"));
	}
}
