/*
 * Drives the member-base screens the way a player would, through Play: each test seeds a save,
 * starts the game, taps fixed screen coordinates and then checks the result twice, once in the
 * live PlayerData and once in the saved preferences. start must run first in every test, since it
 * fills pd. Costs and gains are read from the hinas before any tap, so the expected values come
 * from the same formulas the screens use. Where a save names no material, the expected numbers
 * count from 3000.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Team and hina management on the member base (jobs J13-J18). */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own Play and no game
	 * state carries over between tests.
	 */
	private final Play play = new Play();
	/**
	 * Stays null until start has run.
	 */
	private PlayerData pd;

	/** Starts on the member base with two hinas: 0 "Hina" (hp 50/102) and 1 "Hina 1" (full, got later). */
	private void start(String save) {
		// The extra keys go after the two default hinas. Tests such as repairAllTakesTheTotalCost
		// rely on a repeated key like hina1hp=40 replacing the default 97.
		play.save("decentEnd=false prog_op=2 lastBase=1 tuto_member=1"
				+ " hina0cnum=0 hina0hp=50 hina0hpmax=102 hina0atk=25 hina0cpm=6 hina0lv=1 hina0getArray=0"
				+ " hina1cnum=1 hina1hp=97 hina1hpmax=97 hina1atk=23 hina1cpm=6 hina1lv=2 hina1getArray=1 " + save);
		play.start();
		play.waitFor(1);
		pd = play.activity.pd;
	}

	/** Taps a button of list row i (0 detail, 1 link or repair, 2 dismantle). */
	private void tapRow(int i, int button) {
		// Rows are 74 px apart and buttons 105 px apart. For example, row 1 with button 2 taps
		// (398, 385).
		play.tap(188 + 105 * button, 311 + 74 * i);
	}

	/** The name and level shown in the first list row. */
	private String firstRow() {
		// The list is ordered latest-got first, so row 0 is hina 1 and row 1 is hina 0 unless a
		// sort has been picked. Returns null when no row text contains " ☆".
		for (String text : play.texts()) if (text.contains(" ☆")) return text;
		return null;
	}

	@Test
	public void formTeamSwapsAHinaFromAnotherSlotAndTakesOneOut() {
		start("TeamLink0=0");
		play.tap(240, 220); // team
		play.tap(417, 386); // slot 1
		// TeamLink holds one hina index per slot, with -1 for an empty slot. Picking a hina that
		// already sits in slot 0 moves it into slot 1 instead of linking it twice.
		tapRow(1, 1); // hina 0, already in slot 0: it moves
		assertArrayEquals(new int[] {-1, 0, -1, -1}, pd.TeamLink);
		play.tap(177, 386); // slot 0
		tapRow(0, 1); // hina 1
		assertArrayEquals(new int[] {1, 0, -1, -1}, pd.TeamLink);
		// The default of -9 tells a missing key apart from a stored -1.
		assertEquals(1, play.saved().getInt("TeamLink0", -9));
		assertEquals(0, play.saved().getInt("TeamLink1", -9));

		play.tap(417, 386);
		// Taking the member out of slot 1 must leave the hina owned, which the shows check below
		// confirms.
		play.tap(240, 175); // team out
		assertEquals(-1, pd.TeamLink[1]);
		assertEquals(-1, play.saved().getInt("TeamLink1", -9));
		assertTrue(play.shows("Hina 1"));
	}

	@Test
	public void renameTeamCutsToTenAndFallsBackOnEmpty() {
		start("");
		play.tap(240, 220);
		play.tap(360, 178);
		// Fourteen letters are typed and only the first ten are kept.
		play.type("ABCDEFGHIJKLMN");
		assertEquals("ABCDEFGHIJ", pd.teamName);
		assertEquals("ABCDEFGHIJ", play.saved().getString("teamName", null));
		assertTrue(play.shows("ABCDEFGHIJ"));

		play.tap(360, 178);
		// Cancelling the dialog leaves the name as it was; it must not trigger the empty-name
		// fallback.
		play.cancel();
		assertEquals("ABCDEFGHIJ", pd.teamName);
		play.tap(360, 178);
		play.type("");
		// Confirming an empty name stores the fixed default name, both in memory and in the save.
		assertEquals("雛ちゃんズ", pd.teamName);
		assertEquals("雛ちゃんズ", play.saved().getString("teamName", null));
	}

	@Test
	public void lockInDetailsProtectsFromDismantling() {
		start("");
		play.tap(240, 340); // member list
		tapRow(1, 0); // details of hina 0
		assertTrue(play.shows("HP：50/102"));
		play.tap(47, 89); // lock
		assertTrue(pd.hd[0].locked);
		assertTrue(play.saved().getBoolean("hina0locked", false));
		play.tap(432, 29); // close

		// While hina 0 is locked, its dismantle button opens no question, and a cnum still at 0
		// shows the hina was kept.
		tapRow(1, 2); // dismantle is not armed
		assertFalse(play.shows("破棄しますか"));
		assertEquals(0, pd.hd[0].cnum);

		tapRow(1, 0);
		play.tap(47, 89); // unlock
		assertFalse(pd.hd[0].locked);
		assertFalse(play.saved().getBoolean("hina0locked", true));
	}

	@Test
	public void repairOneHinaTakesItsCost() {
		start("");
		// The cost is read before the repair, while hp is still 50 of 102.
		int cost = pd.hd[0].checkHealMaterial();
		play.tap(240, 340);
		tapRow(1, 1);
		assertTrue(play.shows("を修復しますか？"));
		play.tap(110, 570); // yes
		assertEquals(102, pd.hd[0].hp);
		assertEquals(3000 - cost, pd.material);
		assertEquals(102, play.saved().getInt("hina0hp", 0));
		assertEquals(3000 - cost, play.saved().getInt("material", 0));
	}

	@Test
	public void repairWithShortMaterialHealsAsFarAsItGoes() {
		start("material=100");
		int one = pd.hd[0].checkHealOneMaterial();
		play.tap(240, 340);
		tapRow(1, 1);
		assertTrue(play.shows("可能な限り回復しますか？"));
		play.tap(110, 570);
		// The material pays for whole hp points only. For example, if one point cost 3, the hina
		// would heal 33 to 83, and 1 material would be left.
		assertEquals(50 + 100 / one, pd.hd[0].hp);
		assertEquals(100 % one, pd.material);
		assertEquals(100 % one, play.saved().getInt("material", 0));
	}

	@Test
	public void dismantleTakesThreeYesesAndSparesTheLastHina() {
		start("TeamLink0=1");
		// The gain is taken before dismantling, because afterwards cnum is -1.
		int gain = pd.hd[1].checkDestMaterial();
		play.tap(240, 340);
		tapRow(0, 2); // hina 1
		assertTrue(play.shows("破棄しますか"));
		play.tap(110, 570);
		play.tap(110, 570);
		// After only two yeses, hina 1 still exists; the third yes is the one that dismantles it.
		assertEquals(1, pd.hd[1].cnum);
		play.tap(110, 570);
		assertEquals(-1, pd.hd[1].cnum);
		assertEquals(3000 + gain, pd.material);
		// The dismantled hina is also dropped from the team slot it held.
		assertEquals(-1, pd.TeamLink[0]);
		assertEquals(-1, play.saved().getInt("hina1cnum", 0));
		assertEquals(3000 + gain, play.saved().getInt("material", 0));
		assertEquals(-1, play.saved().getInt("TeamLink0", 0));

		// A single remaining hina cannot be dismantled: no question appears and cnum stays 0.
		tapRow(0, 2); // hina 0 is the last one
		assertFalse(play.shows("破棄しますか"));
		assertEquals(0, pd.hd[0].cnum);
	}

	@Test
	public void repairAllTakesTheTotalCost() {
		start("hina1hp=40");
		// The total covers both hinas (50 to 102 and 40 to 97) and is taken before the repair.
		int total = pd.getAllHealMaterial(play.activity.gd);
		play.tap(240, 460);
		assertTrue(play.shows("消費するマテリアルは"));
		play.tap(110, 570);
		assertEquals(102, pd.hd[0].hp);
		assertEquals(97, pd.hd[1].hp);
		assertEquals(3000 - total, pd.material);
		assertEquals(97, play.saved().getInt("hina1hp", 0));
		assertEquals(3000 - total, play.saved().getInt("material", 0));
	}

	@Test
	public void repairAllIsRefusedWhenMaterialIsShort() {
		start("material=100");
		play.tap(240, 460);
		assertTrue(play.shows("足りません。"));
		// Answering yes to the shortage notice changes nothing, and only no closes it.
		play.tap(110, 570);
		assertTrue(play.shows("足りません。"));
		assertEquals(50, pd.hd[0].hp);
		assertEquals(100, pd.material);
		play.tap(370, 570); // no
		assertFalse(play.shows("足りません。"));
		assertEquals(50, play.saved().getInt("hina0hp", 0));
	}

	@Test
	public void sortByAttackDownThenUp() {
		start("");
		play.tap(240, 340);
		assertTrue(firstRow().startsWith("Hina 1 ")); // latest got first
		play.tap(405, 175); // sort
		// In the sort grid, (396, 275) is key 2, the same number the test later expects as
		// sortNum.
		play.tap(396, 275); // attack
		// The first pick orders hina 0 (atk 25) ahead of hina 1 (atk 23).
		assertTrue(firstRow().startsWith("Hina ☆"));
		play.tap(405, 175);
		// Toggling the direction before re-picking attack reverses the order, and sortUp is then
		// saved as false.
		play.tap(265, 175); // up/down
		play.tap(396, 275);
		assertTrue(firstRow().startsWith("Hina 1 "));
		assertEquals(2, play.saved().getInt("sortNum", 0));
		assertFalse(play.saved().getBoolean("sortUp", true));
	}

	/** Hina 3 (got first, type 1) beats Hina (got later, type 0) on every numeric key. */
	@Test
	public void eachSortKeyOrdersByItsValue() {
		start("hina0cnum=3 hina0hp=200 hina0hpmax=200 hina0ar=9 hina0mr=9 hina0spd=9 hina0cpm=9 hina0lv=9"
				+ " hina0skill0=0 hina0skill1=1 hina1hp=10 hina1ar=1 hina1mr=1 hina1spd=1 hina1cpm=1 hina1lv=1 hina1skill0=0");
		// Gives, for each of the 12 keys, the hina expected first on the pass before the direction
		// toggle. The second pass expects the other hina.
		String[] up = {"Hina 1", "Hina 3", "Hina 3", "Hina 3", "Hina 3", "Hina 3", "Hina 3", "Hina 3", "Hina 3", "Hina 3",
				"Hina 1", "Hina 1"};
		play.tap(240, 340);
		for (int down = 0; down < 2; down++) {
			for (int key = 0; key < 12; key++) {
				play.tap(405, 175);
				// The keys sit in a 3-column grid. For example, key 4 taps (239, 355).
				play.tap(82 + 157 * (key % 3), 275 + 80 * (key / 3));
				// This is true when "Hina 3" should lead: on pass 0 that is when up names it, and
				// on pass 1 only when it does not.
				boolean three = up[key].equals("Hina 3") == (down == 0);
				assertTrue("key " + key + " down " + down, firstRow().startsWith(three ? "Hina 3" : "Hina 1"));
			}
			play.tap(405, 175);
			play.tap(265, 175);
			// Reopening and closing the menu leaves the list showing before the next pass begins.
			play.tap(405, 175); // back
		}
	}
}
