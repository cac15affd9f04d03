package isy.hina.factory.mld;

import static isy.hina.factory.mld.Play.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6-J10: quest choice and sheet, items, battle win, battle loss and retreat, chance card, result. */
@RunWith(RobolectricTestRunner.class)
public class QuestBattleTest {
	private final Play play = new Play();
	private PlayerData pd;

	/**
	 * Tutorials are done, and one hina (cnum 0) leads slot 0. The trailing space lets each test
	 * append keys. A later put of the same key wins, so a test's TeamLink0=-1 replaces BASE's.
	 */
	private static final String BASE = "decentEnd=false prog_op=2 lastBase=0 tuto_quest=2 tuto_battle=3 battleSpd=5 gothina=1"
			+ " hina0cnum=0 hina0hpmax=2000 hina0cpm=6 hina0getArray=0 TeamLink0=0 ";
	// fast and strong enough to finish each foe of quest 1 before it acts
	private static final String STRONG = "hina0hp=2000 hina0atk=900 hina0ar=200 hina0mr=200 hina0spd=200 ";

	private void start(String save) {
		play.save(BASE + save);
		play.start();
		play.waitFor(1);
		pd = play.activity.pd;
	}

	private String state() {
		// Reads the scene's own phase field by reflection.
		return play.scene().getClass().getSimpleName() + " " + field(play.scene(), "phase");
	}

	/** Lets the game run until the scene and phase read "Scene PHASE" (or just "Scene"). */
	private void until(String what) {
		// Polls every 0.1 s for at most 600 rounds, 60 s of game time. The added space makes
		// "QuestScene" match "QuestScene MAIN", but not a longer class name that merely starts the
		// same way.
		for (int i = 0; i < 600 && !(state() + " ").startsWith(what + " "); i++) play.waitFor(0.1);
		// On timeout, the message shows the last scene and phase.
		assertTrue(state(), (state() + " ").startsWith(what + " "));
	}

	/** From the quest base: quest 1's sheet, Go, the VS intro, and ready. */
	private void sortie() {
		until("QuestScene MAIN");
		play.tap(240, 280);
		play.tap(100, 530); // go
		fight();
	}

	private void fight() {
		until("VsScene OK");
		play.tap(240, 400);
		until("BattleScene READY");
		play.tap(240, 400);
	}

	/** A won battle moves on, and the chance card is stopped. */
	private void winToChance() {
		until("BattleScene WONWAIT");
		play.tap(240, 400);
		until("ChanceScene MAIN");
		play.waitFor(1); // the card turns and takes the face its items force
		play.tap(240, 400);
	}

	@Test
	public void sheetShowsTheQuestAndGoWithoutLeaderShowsTheNotice() {
		// TeamLink0=-1 leaves the team without a leader. progress=1 opens quest 2 and no further.
		start("TeamLink0=-1 progress=1");
		play.tap(435, 175); // next area
		assertTrue(play.shows("Fields"));
		assertTrue(play.shows("Quest 2"));
		assertFalse(play.shows("Quest 3")); // locked
		play.tap(435, 175); // the area after is locked too
		assertTrue(play.shows("Fields"));
		play.tap(45, 175);
		assertTrue(play.shows("Nitori Workshop"));
		play.tap(240, 280);
		// Quest 1 is index 0.
		assertEquals(0, pd.inQuestNum);
		assertTrue(play.shows("バトル数：2\n報酬マテリアル:1,000"));
		assertTrue(play.shows("Your first quest."));

		play.tap(100, 530); // go
		assertTrue(play.shows("チームにリーダーがいません。"));
		// Yes only closes the notice; the sheet stays in DETAIL.
		play.tap(240, 490); // yes
		assertFalse(play.shows("チームにリーダーがいません。"));
		assertEquals("QuestScene DETAIL", state());
		play.tap(380, 530); // cancel
		assertFalse(play.shows("バトル数"));
		assertEquals("QuestScene MAIN", state());
	}

	@Test
	public void markedItemsAreSpentAtDepartureAndDiscardEmptiesASlot() {
		start(STRONG + "items_0=4 items_1=7 items_2=12");
		play.tap(240, 280);
		play.tap(240, 460); // item menu
		play.tap(93, 153); // slot 0
		assertTrue(play.shows("[Material x1.5]"));
		play.tap(120, 500); // use
		assertTrue(pd.useitems[0]);
		assertTrue(play.saved().getBoolean("useitems0", false));
		play.tap(243, 153); // slot 1
		play.tap(360, 500); // discard
		assertTrue(play.shows("アイテムを捨てますか？"));
		play.tap(110, 470); // yes
		assertEquals(-1, pd.items[1]);
		assertEquals(-1, play.saved().getInt("items_1", 0));
		play.tap(80, 35); // back to the sheet

		play.tap(100, 530); // go
		until("VsScene");
		// Marked slot 0 is spent and discarded slot 1 stays empty. Unmarked item 12 stays. Only
		// the spent item 4 is flagged for the quest.
		assertArrayEquals(new int[] {-1, -1, 12, -1, -1, -1}, pd.items);
		assertTrue(pd.onItemFlag[4]);
		assertFalse(pd.onItemFlag[7] || pd.onItemFlag[12]);
		assertEquals(-1, play.saved().getInt("items_0", 0));
		assertEquals(0, pd.inQuestFloor);
	}

	@Test
	public void wonBattleWritesHpBackAndMovesOn() {
		start("hina0hp=1500 hina0atk=300 hina0spd=1"); // slow: the foe strikes first
		sortie();
		until("BattleScene WONWAIT");
		HinaBattleData hero = ((HinaBattleData[]) field(play.scene(), "hbd_hero"))[0];
		HinaBattleData foe = ((HinaBattleData[]) field(play.scene(), "hbd_enemy"))[0];
		assertEquals(0, foe.getHP());
		assertTrue(hero.getHP() < 1500);
		// The hero's battle HP is written back to hd[0] by the time the win is shown.
		assertEquals(hero.getHP(), pd.hd[0].hp);
		assertTrue(((Text) field(play.scene(), "text_turn")).getText().toString().matches("[０-９]+"));

		play.tap(240, 400);
		// Waits at most 2 s. A win leads either to the chance card or to the result.
		for (int i = 0; i < 20 && play.scene() instanceof BattleScene; i++) play.waitFor(0.1);
		assertTrue(play.scene() instanceof ChanceScene || play.scene() instanceof ResultScene);
		assertFalse(pd.onBattle);
		assertEquals(hero.getHP(), play.saved().getInt("hina0hp", 0));
	}

	@Test
	public void lostBattleAndRetreatReturnToTheBase() {
		// Too weak to win. onAuto lets the battle run without taps, and item 4 is marked to check
		// that its flag is dropped on return.
		start("hina0hp=5 hina0hpmax=100 hina0atk=1 hina0spd=1 items_0=4 useitems0=true onAuto=true");
		sortie();
		until("BattleScene LOSTWAIT");
		// A lost hina is left at 1 HP, not 0.
		assertEquals(1, pd.hd[0].hp);
		play.tap(240, 400);
		until("QuestScene");
		assertFalse(pd.onItemFlag[4]);
		assertFalse(play.saved().getBoolean("onBattle", true));
		assertEquals(1, play.saved().getInt("hina0hp", 0));

		// Changed in memory before the next sortie. atk=0 keeps the battle going until the
		// retreat.
		pd.onAuto = false;
		pd.hd[0].hp = 100;
		pd.hd[0].atk = 0;
		sortie();
		until("BattleScene TURNWAIT");
		int hp = ((HinaBattleData[]) field(play.scene(), "hbd_hero"))[0].getHP();
		play.tap(240, 465); // back
		assertTrue(play.shows("撤退し、ベースに戻ります。"));
		play.tap(370, 570); // no
		assertEquals("BattleScene TURNWAIT", state());
		play.tap(240, 465);
		play.tap(110, 570); // yes
		until("QuestScene");
		// The retreat keeps the battle HP, but never below 1.
		assertEquals(Math.max(hp, 1), pd.hd[0].hp);
		assertEquals(pd.hd[0].hp, play.saved().getInt("hina0hp", 0));
		assertFalse(pd.onBattle);
	}

	@Test
	public void chanceCardHinaIsKeptOrReleased() throws Exception {
		// item 2: every win leads to the chance; item 6: the card always shows a hina
		start(STRONG + "items_0=2 items_1=6 useitems0=true useitems1=true");
		sortie();
		winToChance();
		until("ChanceScene GETHINA");
		// The starter plus the hina from the card.
		assertEquals(2, pd.getHavingHina(play.activity.gd));
		HinaData got = pd.hd[1];
		assertEquals(((HinaData) field(play.scene(), "getHD")).cnum, got.cnum);
		play.tap(360, 570); // share: the card's image goes with it
		assertEquals(400, play.sharedImage(shadowOf(play.activity).getNextStartedActivity()).getHeight());
		assertEquals(got.cnum, play.saved().getInt("hina1cnum", -1));
		play.tap(120, 682); // get
		until("ResultScene MAIN");
		play.tap(110, 550); // next floor
		fight();
		winToChance();
		until("ChanceScene GETHINA");
		assertEquals(3, pd.getHavingHina(play.activity.gd));
		// Releasing the third hina keeps the count at 2. It clears slot 2 in the save and leaves
		// slot 1 as it was.
		play.tap(360, 682); // release
		until("ResultScene");
		assertEquals(2, pd.getHavingHina(play.activity.gd));
		assertEquals(-1, play.saved().getInt("hina2cnum", 0));
		assertEquals(got.cnum, play.saved().getInt("hina1cnum", -1));
	}

	@Test
	public void twoFloorQuestPaysItsRewardAndRaisesProgress() {
		// items 2, 5 and 4: the chance always comes and always gives material, times 1.5
		start(STRONG + "items_0=2 items_1=5 items_2=4 useitems0=true useitems1=true useitems2=true");
		sortie();
		winToChance();
		until("ChanceScene GETMATERIAL");
		// Integer maths, left to right: 1000 / 2 / 2 * 3 / 2 = 375, so material goes from 3000 to
		// 3375.
		assertEquals(3000 + 1000 / 2 / 2 * 3 / 2, pd.material);
		play.tap(240, 400);
		until("ResultScene MAIN");
		// onResult stays true while the result is shown and is cleared once the quest is cleared.
		assertTrue(play.saved().getBoolean("onResult", false));
		play.tap(110, 550); // next floor
		until("VsScene");
		assertEquals(1, pd.inQuestFloor);
		assertTrue(play.shows("ＢＯＳＳ　ＢＡＴＴＬＥ"));
		fight();
		winToChance();
		until("ChanceScene GETMATERIAL");
		// 1000 / 2 * 3 / 2 = 750, so 3375 becomes 4125.
		assertEquals(3375 + 1000 / 2 * 3 / 2, pd.material);
		play.tap(240, 400);
		until("ResultScene MAIN");
		assertTrue(play.shows("「Quest 1」\nクリア！！\n\n報酬マテリアル\n1,500"));
		// The 1,000 reward times 1.5 from item 4 is 1,500, so 4125 + 1500 = 5625.
		assertEquals(4125 + 1500, pd.material);
		assertEquals(1, pd.progress);
		assertEquals(1, play.saved().getInt("progress", 0));
		assertEquals(5625, play.saved().getInt("material", 0));
		assertFalse(play.saved().getBoolean("onResult", true));
		assertFalse(pd.onItemFlag[4]);
		play.tap(370, 550); // back to base
		until("QuestScene");

		// a cleared quest can be replayed from its result
		play.save("onResult=true inQuestFloor=1");
		play.restart();
		pd = play.activity.pd;
		until("ResultScene MAIN");
		assertEquals(6625, pd.material); // the reward again, without item 4
		play.tap(110, 550); // replay
		until("VsScene");
		assertEquals(0, pd.inQuestFloor);
		assertEquals(1, pd.progress);
	}
}
