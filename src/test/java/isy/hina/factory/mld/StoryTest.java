package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story events of quests 30 and 31 and the ending (jobs J11, J12). */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
	private final Play play = new Play();

	/**
	 * Starts on the quest base at the given progress with four hinas at the stat caps. Each holds
	 * Final Hina's Hina Aura (no fixed damage, so her Final Yaku can't wipe the team after her
	 * Last Yaku) and four ATK skills, enough to fell any foe of quests 30 and 31 in one or two hits.
	 */
	private void goOnQuest(int quest) {
		// Every hina i is linked to team slot i, so all four fight.
		StringBuilder save = new StringBuilder("decentEnd=false prog_op=2 lastBase=0 tuto_quest=2 tuto_battle=3"
				+ " battleSpd=5 onAuto=true name=Reimu progress=" + quest);
		for (int i = 0; i < 4; i++) {
			String h = " hina" + i;
			// h starts with a space, so the keys stay apart: i=0 gives " hina0cnum=0 hina0hp=2000
			// ...".
			save.append(h + "cnum=0" + h + "hp=2000" + h + "hpmax=2000" + h + "atk=1500" + h + "ar=1500" + h + "mr=1500"
					+ h + "spd=1500" + h + "lv=50" + h + "skill0=348" + h + "skill1=177" + h + "skill2=209"
					+ h + "skill3=232" + h + "skill4=109 TeamLink" + i + "=" + i);
		}
		play.save(save.toString());
		play.start();
		play.waitFor(1);
		for (int area = 0; area < quest - 17; area++) play.tap(435, 175); // quest 30 is in area 13, 31 in 14
		play.tap(240, 270); // the area's only quest
		play.tap(100, 530); // Go
		// Longer than the 1 s the scene change takes in the other waits of this test.
		play.waitFor(1.2);
	}

	private String line() {
		// All visible texts joined, so any change in the shown line is seen.
		return String.join("", play.texts());
	}

	/** Taps the talk on (after its 1 s wait), each tap showing a new line; returns the lines shown. */
	private List<String> talk(int taps) {
		List<String> lines = new ArrayList<String>();
		lines.add(line());
		for (int i = 0; i < taps; i++) {
			play.tap(240, 400);
			// Each tap must change the shown text; the message gives the line's index.
			assertNotEquals("line " + lines.size(), lines.get(lines.size() - 1), line());
			lines.add(line());
		}
		return lines;
	}

	/** Taps until the running scene is no longer of the given kind (VS intro, battle). */
	private void tapThrough(Class<?> scene) {
		// At most 300 taps, 0.55 s each, before giving up.
		for (int i = 0; i < 300 && scene.isInstance(play.scene()); i++) {
			play.tap(240, 400);
			play.waitFor(0.5);
		}
	}

	/** Lets the chance card's countdown run out: the card then leads to the result by itself. */
	private void chanceToResult() {
		// At most 40 waits of 0.5 s, 20 s in all.
		for (int i = 0; i < 40 && play.scene() instanceof ChanceScene; i++) play.waitFor(0.5);
		assertTrue(play.describe(), play.scene() instanceof ResultScene);
	}

	@Test
	public void quest30PlaysNitorisTalkBattleAndDefeatThenClears() {
		goOnQuest(30);
		assertTrue(play.describe(), play.scene() instanceof EventNitoriVsScene);
		play.waitFor(1);
		// 13 taps give 14 lines, counting the one shown first.
		assertEquals(14, talk(13).size());
		play.tap(240, 400); // past the last line
		assertTrue(play.saved().getBoolean("eventNitoriVs", false));
		play.waitFor(1.2);
		assertTrue(play.describe(), play.scene() instanceof VsScene);

		tapThrough(VsScene.class);
		tapThrough(BattleScene.class);
		assertTrue(play.describe(), play.scene() instanceof EventNitoriBeatScene);
		play.waitFor(1);
		List<String> lines = talk(20);
		assertTrue(lines.get(4), lines.get(4).contains("Reimu"));
		play.tap(240, 400);
		assertTrue(play.saved().getBoolean("eventNitoriBeat", false));
		play.waitFor(1.2);
		assertTrue(play.describe(), play.scene() instanceof ChanceScene);

		chanceToResult();
		assertEquals(31, play.saved().getInt("progress", 0));
	}

	@Test
	public void quest31PlaysTheLastTalkBattleAndEndingThenClears() {
		goOnQuest(31);
		assertTrue(play.describe(), play.scene() instanceof EventLastVsScene);
		play.waitFor(1);
		talk(51);
		play.tap(240, 400);
		assertTrue(play.saved().getBoolean("eventLastVs", false));
		play.waitFor(1.2);
		assertTrue(play.describe(), play.scene() instanceof VsScene);

		tapThrough(VsScene.class);
		tapThrough(BattleScene.class);
		assertTrue(play.describe(), play.scene() instanceof EventLastBeatScene);
		play.waitFor(1);
		talk(14);
		// Back does not close the game during this talk.
		play.back(); // ignored
		assertFalse(play.activity.isFinishing());
		play.tap(240, 400); // line 15 starts the white transition
		String before = line();
		// Taps do not advance the talk while the transition runs.
		play.tap(240, 400); // ignored while it runs
		assertEquals(before, line());
		play.waitFor(5);
		List<String> lines = talk(14); // lines 16 to 30
		assertTrue(lines.get(3), lines.get(3).contains("Reimu"));
		play.tap(240, 400);
		assertTrue(play.saved().getBoolean("eventLastBeat", false));
		// The event flag is saved on the last tap, before the ending starts.
		play.waitFor(2.2);
		assertTrue(play.describe(), play.scene() instanceof EndingScene);

		play.waitFor(2.1);
		play.back(); // ignored
		assertFalse(play.activity.isFinishing());
		assertTrue(play.scene() instanceof EndingScene);
		play.tap(240, 400);
		play.waitFor(1.2);
		assertTrue(play.describe(), play.scene() instanceof ChanceScene);

		chanceToResult();
		// Clearing quest 31 raises progress to 32.
		assertEquals(32, play.saved().getInt("progress", 0));
	}
}
