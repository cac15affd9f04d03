/*
 * Drives the create and fusion bases through screen taps at fixed coordinates, after seeding saved
 * values with play.save and starting on a chosen base. Each test checks both the live PlayerData
 * and the saved values, so a change that updates one without the other fails. When no material is
 * seeded the player holds 3000, as the expected sums show.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19-J22: create a hina, skill fusion, status fusion, skill rearrangement. */
@RunWith(RobolectricTestRunner.class)
public class CreateFusionTest {
	private final Play play = new Play();

	// fusion base: hina 0 (Hina 1, lv 2, cpm 10, skill 5) and material hina 1 (Hina 2, lv 0)
	private static final String PAIR = "hina0cnum=1 hina0lv=2 hina0cpm=10 hina0hp=100 hina0hpmax=100 hina0atk=20"
			+ " hina0ar=10 hina0mr=10 hina0spd=10 hina0skill0=5 hina1cnum=2 hina1cpm=6 hina1hp=90 hina1hpmax=90 ";

	@Test
	public void createTakesMaterialAddsTheHinaAndRecordsHistory() {
		startOn(2, "");
		play.tap(240, 180);
		EditText field = Play.findEditText(play.dialog().getWindow().getDecorView());
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
		// The material digits appear in the scene text as typed, and the create button stays
		// hidden until a word is given too.
		play.type("700");
		assertTrue(play.texts().contains("700"));
		assertFalse(visible("bt_create"));
		play.tap(240, 280);
		play.type("Reimu");
		assertTrue(visible("bt_create"));

		play.tap(240, 545);
		play.waitFor(1);
		PlayerData pd = play.activity.pd;
		// 3000 held minus the 700 spent.
		assertEquals(2300, pd.material);
		assertEquals(pd.chc[0].cnum, pd.hd[0].cnum);
		assertEquals(0, pd.hd[0].lv); // under 1000 material: no status bonus
		assertEquals(2300, play.saved().getInt("material", 0));
		assertEquals(pd.hd[0].cnum, play.saved().getInt("hina0cnum", -1));
		assertEquals(700, play.saved().getInt("chc_0_material", 0));
		assertEquals("Reimu", play.saved().getString("chc_0word", ""));

		// Taking the new hina clears both inputs; previous restores the last pair, and history
		// lists it as the material, M and the bracketed word.
		play.tap(360, 530); // get: the inputs are reset
		assertFalse(play.texts().contains("Reimu"));
		play.tap(100, 460); // previous
		assertTrue(play.texts().contains("Reimu"));
		play.tap(360, 460); // history
		assertTrue(play.texts().get(play.texts().size() - 1).startsWith("700M　[Reimu]"));
	}

	@Test
	public void inputsAreClampedAndCutAndGateTheCreateButton() {
		startOn(2, "material=2000000");
		play.tap(240, 180);
		play.type("9999999");
		assertTrue(play.texts().contains("1,000,000"));
		play.tap(240, 280);
		play.type("あいうえおかきくけこさし");
		assertTrue(play.texts().contains("あいうえおかきくけこ"));
		play.tap(240, 180);
		play.cancel();
		assertTrue(play.texts().contains("1,000,000"));
		play.tap(240, 180);
		play.type("499");
		assertFalse(visible("bt_create"));
		play.tap(240, 545);
		assertEquals(2000000, play.activity.pd.material);
		play.tap(240, 180);
		play.type("x");
		assertTrue(play.texts().contains("0"));

		play.save("material=1200");
		play.restart();
		play.waitFor(1);
		play.tap(240, 180);
		play.type("5000");
		assertTrue(play.texts().contains("1,200"));
		assertFalse(visible("bt_create")); // no word yet
	}

	@Test
	public void koishiComesOnlyFrom514514AndHerWordWhenNotOwned() {
		startOn(2, "material=1100000");
		create("514514", "こいしちゃん");
		assertEquals(172, play.activity.pd.hd[0].cnum);
		assertEquals(1100000 - 514514, play.activity.pd.material);
		play.tap(360, 530);
		create("514514", "こいしちゃん");
		assertTrue(play.activity.pd.hd[1].cnum != 172);
	}

	@Test
	public void fullRosterBlocksCreate() {
		StringBuilder roster = new StringBuilder();
		for (int i = 0; i < 50; i++) roster.append("hina").append(i).append("cnum=1 ");
		startOn(2, roster.toString());
		assertTrue(play.texts().contains("手持ちの雛ちゃんがいっぱいです。\n合成や破棄などで\n数を減らしてください。"));
		play.tap(240, 180);
		assertNull(play.dialog());
	}

	@Test
	public void skillFusionInheritsSkillsAndConsumesTheMaterialHina() {
		startOn(3, PAIR + "hina1skill0=20 hina1skill1=5 hina1skill2=21 TeamLink0=1");
		play.tap(240, 220);
		pickPair();
		play.tap(240, 256);
		assertTrue(play.texts().get(play.texts().size() - 1).contains("2,640\nです。\n\nよろしいですか？"));
		play.tap(110, 570);
		play.waitFor(1);
		PlayerData pd = play.activity.pd;
		assertEquals(3000 - 2640, pd.material);
		assertArrayEquals(new int[] {5, 20, 21, -1, -1}, pd.hd[0].skill);
		assertEquals(-1, pd.hd[1].cnum);
		assertEquals(-1, pd.TeamLink[0]);
		assertEquals(21, play.saved().getInt("hina0skill2", -1));
		assertEquals(-1, play.saved().getInt("hina1cnum", 0));
		assertEquals(1, play.saved().getInt("nitoriPoint", 0));
	}

	@Test
	public void statusFusionRaisesLevelAndStatsAndConsumesTheMaterialHina() {
		startOn(3, PAIR);
		play.tap(240, 320);
		pickPair();
		play.tap(240, 256);
		play.tap(110, 570);
		play.waitFor(1);
		HinaData base = play.activity.pd.hd[0];
		assertEquals(3000 - 982, play.activity.pd.material); // 10*(0.058*2+1)*88
		assertEquals(3, base.lv);
		// Hina 2's plus at lv 0 (5,4,5,2,3) with Hina 1's comp (1,2,0,1,2)
		assertArrayEquals(new int[] {106, 26, 15, 13, 15}, new int[] {base.hpmax, base.atk, base.ar, base.mr, base.spd});
		assertEquals(-1, play.activity.pd.hd[1].cnum);
		assertEquals(3, play.saved().getInt("hina0lv", 0));
		assertEquals(26, play.saved().getInt("hina0atk", 0));
		assertEquals(-1, play.saved().getInt("hina1cnum", 0));
	}

	@Test
	public void levelCapShortMaterialAndLockedMaterialRefuse() {
		startOn(3, PAIR.replace("hina0lv=2", "hina0lv=40") + "hina2cnum=3 hina2locked=true");
		play.tap(240, 320);
		play.tap(428, 362);
		play.tap(293, 459); // the locked hina 2 is not taken as material
		assertEquals(-1, play.activity.gd.fusionLink[1]);
		play.tap(75, 175); // back to the slots
		pickPair();
		play.tap(240, 256);
		assertTrue(play.texts().contains("補正値キャップに\n達しています。\n\nにとりの技術が向上するまで\nこれ以上補正値を上げる\n合成を行うことはできません。"));
		play.tap(110, 570);
		assertEquals(40, play.activity.pd.hd[0].lv);
		assertEquals(3000, play.activity.pd.material);

		play.save("hina0lv=2 material=100");
		play.restart();
		play.waitFor(1);
		play.tap(240, 320);
		pickPair();
		play.tap(240, 256);
		assertTrue(play.texts().get(play.texts().size() - 1).endsWith("手持ちのマテリアルが足りません。"));
		play.tap(110, 570);
		play.waitFor(1);
		assertEquals(100, play.activity.pd.material);
		assertEquals(2, play.activity.pd.hd[1].cnum);
	}

	@Test
	public void rearrangedAndRemovedSkillsAreSavedForTheirCost() {
		startOn(3, PAIR + "hina0skill1=6 hina0skill2=7 material=10000");
		play.tap(240, 420);
		play.tap(395, 250); // choose a hina
		play.tap(293, 311);
		play.tap(150, 457); // skill 0 and 1 swap
		play.tap(150, 492);
		play.tap(150, 527); // skill 2 removed
		play.tap(395, 390);
		play.tap(395, 460); // confirm
		assertTrue(play.texts().get(play.texts().size() - 1).contains("6,000"));
		play.tap(110, 570);
		assertEquals(10000 - (2 * 500 + 5000), play.activity.pd.material);
		assertArrayEquals(new int[] {6, 5, -1, -1, -1}, play.activity.pd.hd[0].skill);
		assertEquals(6, play.saved().getInt("hina0skill0", -1));
		assertEquals(-1, play.saved().getInt("hina0skill2", 0));
		assertEquals(4000, play.saved().getInt("material", 0));
	}

	/**
	 * Seeds the starting base through lastBase along with the create and fusion tutorial flags,
	 * then waits a second for the base to come up.
	 */
	private void startOn(int base, String save) {
		play.save("decentEnd=false prog_op=2 lastBase=" + base + " tuto_create=1 tuto_fusion=1 " + save);
		play.start();
		play.waitFor(1);
	}

	private void create(String material, String word) {
		play.tap(240, 180);
		play.type(material);
		play.tap(240, 280);
		play.type(word);
		play.tap(240, 545);
		play.waitFor(1);
	}

	/** Base slot takes roster row 0, material slot row 1. */
	private void pickPair() {
		play.tap(153, 362);
		play.tap(293, 311);
		play.tap(428, 362);
		play.tap(293, 385);
	}

	/**
	 * Reads the scene's entity field of that name through Play.field and reports whether it is
	 * visible.
	 */
	private boolean visible(String name) {
		return ((Entity) Play.field(play.scene(), name)).isVisible();
	}
}
