/*
 * Drives the new-game flow end to end through the shared Play driver, one test per stage. Each
 * test first writes a save with the progress keys (prog_op, tuto_quest, lastBase and so on) that
 * put the game at that stage, then starts it, taps at 480x800 camera coordinates and checks both
 * the running scene and what was written back to the save. The taps depend on the waits before
 * them: waitFor lets the scene finish its fade or pause so the next tap is not dropped.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs J1-J5 of the new game: title, name entry, opening, first tutorials, menu bar. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	/**
	 * A new driver per test instance, and start() clears the singletons, so no state carries over
	 * between tests.
	 */
	private final Play play = new Play();

	@Test
	public void titleShowsUpdateNotesOpensTheBlogAndStartsTheQuestBaseWhenNamed() {
		play.save("prog_op=1");
		play.start();
		play.waitFor(1);
		play.tap(80, 765); // bt_update
		assertTrue(play.shows("ver2.0"));
		// Any tap away from the buttons closes the notes panel.
		play.tap(240, 300);
		assertFalse(play.shows("ver2.0"));

		play.tap(428, 748); // isyrogo
		// The tap opens no scene; it only fires a VIEW intent, so the title scene must still be
		// running.
		Intent intent = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://blog.example/", intent.getDataString());
		assertTrue(play.scene() instanceof TitleScene);

		play.tap(240, 540);
		play.waitFor(2);
		assertTrue(play.scene() instanceof QuestScene);
		// The default passed is true, so this only passes if starting the quest base really wrote
		// decentEnd as false.
		assertFalse(play.saved().getBoolean("decentEnd", true));
	}

	@Test
	public void typedNameIsCutToEightCharactersAndSaved() {
		play.save("decentEnd=false prog_op=0");
		play.start();
		assertTrue(play.scene() instanceof NameEntryScene);
		play.waitFor(1);
		play.tap(240, 450); // bt_nameEntry
		play.type("Reimu\nHakurei");
		// The line break is dropped and only the first eight characters are kept: "Reimu\nHakurei"
		// becomes "ReimuHak".
		assertTrue(play.shows("「ReimuHak」で\nよろしいですか？"));
		play.tap(100, 450); // yes
		play.waitFor(2);

		assertTrue(play.scene() instanceof OpeningScene);
		// The name lands in the live player data as well as in the save, so no restart is needed
		// to see it.
		assertEquals("ReimuHak", play.activity.pd.name);
		assertEquals("ReimuHak", play.saved().getString("name", null));
		assertEquals(1, play.saved().getInt("prog_op", 0));
	}

	@Test
	public void emptyOrCancelledNameBecomesI() {
		play.save("decentEnd=false prog_op=0");
		play.start();
		play.waitFor(1);
		play.tap(240, 450);
		play.type("");
		assertTrue(play.shows("「I」で\nよろしいですか？"));
		play.tap(370, 450); // retry
		play.type("Marisa");
		assertTrue(play.shows("「Marisa」で\nよろしいですか？"));
		play.tap(370, 450);
		// Cancelling the input dialog falls back to "I", just as an empty entry does.
		play.cancel();
		assertTrue(play.shows("「I」で\nよろしいですか？"));
		play.tap(100, 450);
		play.waitFor(2);

		assertEquals("I", play.activity.pd.name);
		assertEquals("I", play.saved().getString("name", null));
	}

	@Test
	public void openingGivesTheChosenStarterAndTheSupportHina() {
		play.save("decentEnd=false prog_op=1 name=Reimu");
		play.start();
		assertTrue(play.scene() instanceof OpeningScene);
		play.waitFor(1);
		talk(18); // 17 lines more, then the selection
		// The left arrow from the first of three starters wraps to the third.
		play.tap(21, 240); // cur_l wraps to the third, 鍵山うな
		assertTrue(play.shows("鍵山うな"));
		play.tap(240, 570); // bt_hinadec
		play.tap(370, 570); // no
		// Three presses of the right arrow make a full lap back to the same starter, which checks
		// the wrap both ways.
		play.tap(449, 240); // cur_r wraps to the first
		play.tap(449, 240);
		play.tap(449, 240);
		assertTrue(play.shows("鍵山うな"));
		play.tap(240, 570);
		play.tap(110, 570); // yes
		// Waits out the effect after yes before the remaining seven lines.
		play.waitFor(0.4);
		talk(7);
		play.waitFor(2);

		assertTrue(play.scene() instanceof QuestScene);
		PlayerData pd = play.activity.pd;
		GameData gd = play.activity.gd;
		assertEquals(2, pd.prog_op);
		assertEquals(17, pd.hd[0].cnum);
		assertEquals(gd.hbsd[17].getSkill(0), pd.hd[0].skill[0]);
		assertEquals(gd.hbsd[17].getSkill(1), pd.hd[0].skill[1]);
		assertEquals(29, pd.hd[1].cnum);
		assertEquals(gd.hbsd[29].getSkill(0), pd.hd[1].skill[0]);
		assertEquals(0, pd.TeamLink[0]);
		assertEquals(1, pd.TeamLink[1]);
		SharedPreferences saved = play.saved();
		assertEquals(2, saved.getInt("prog_op", 0));
		assertEquals(17, saved.getInt("hina0cnum", -1));
		// The saved skill slot has to match the starter's skill from the game data above.
		assertEquals(31, saved.getInt("hina0skill1", -1));
		assertEquals(29, saved.getInt("hina1cnum", -1));
		assertEquals(0, saved.getInt("TeamLink0", -1));
		assertEquals(1, saved.getInt("TeamLink1", -1));
	}

	@Test
	public void secondQuestTutorialUnlocksTheMenuBar() {
		play.save("decentEnd=false prog_op=2 lastBase=0 tuto_quest=1");
		play.start();
		play.waitFor(1);
		// The save has tuto_quest=1, so the second quest tutorial runs instead of the first.
		assertTrue(play.shows("Well done on your first win!"));
		play.tap(240, 400);
		assertTrue(play.shows("The menu bar below now opens the other bases."));
		play.tap(240, 400);
		assertFalse(play.shows("The menu bar below now opens the other bases."));
		assertEquals(2, play.activity.pd.tuto_quest);
		assertEquals(2, play.saved().getInt("tuto_quest", 0));

		play.tap(144, 70); // bt_uiHina
		play.waitFor(1);
		assertTrue(play.scene() instanceof MemberScene);
		assertTrue(play.shows("This is the member base."));
		play.tap(240, 400);
		play.tap(240, 400);
		assertEquals(1, play.saved().getInt("tuto_member", 0));
	}

	@Test
	public void firstQuestTutorialClosesWithTheMenuBarStillLocked() {
		play.save("decentEnd=false prog_op=2 lastBase=0");
		play.start();
		play.waitFor(1);
		assertTrue(play.shows("This is the quest screen."));
		play.tap(240, 400);
		play.tap(240, 400);
		play.tap(240, 400);
		// After the first tutorial closes, the menu bar still stays locked: the tap at 144 leaves
		// the quest scene running.
		assertFalse(play.shows("Clear Quest 1 first."));
		play.tap(144, 70);
		play.waitFor(1);
		assertTrue(play.scene() instanceof QuestScene);
		assertEquals(0, play.saved().getInt("tuto_quest", 0));
	}

	@Test
	public void menuBarOpensEachBase() {
		play.save("decentEnd=false prog_op=2 lastBase=0 tuto_quest=2 tuto_member=1 tuto_create=1"
				+ " tuto_fusion=1 tuto_etc=1");
		play.start();
		play.waitFor(1);
		Class<?>[] bases = { MemberScene.class, CreateScene.class, FusionScene.class, EtcScene.class,
				QuestScene.class };
		for (int i = 0; i < bases.length; i++) {
			// Each button is 96 wide with its centre at 48+96*button. For i=0, button 1 sits at
			// x=144 and opens MemberScene; for i=4, button 0 sits at x=48 and comes back to
			// QuestScene.
			int button = (i + 1) % 5;
			play.tap(48 + 96 * button, 70);
			play.waitFor(1);
			assertEquals(bases[i], play.scene().getClass());
			assertEquals(button, play.saved().getInt("lastBase", -1));
		}
	}

	/** Taps through n lines of the opening, waiting out the 0.3 s pause after each. */
	private void talk(int n) {
		for (int i = 0; i < n; i++) {
			play.tap(240, 400);
			play.waitFor(0.35);
		}
	}
}
