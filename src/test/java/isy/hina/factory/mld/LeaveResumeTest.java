/*
 * Checks which scene a restart opens after each way of leaving: back on a base, a kill on a base,
 * during a new game or in a battle, and an unfinished result. ON_BASE seeds decentEnd false with
 * the tutorial flags, and LEADER gives the team one member at 50 HP.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32 and jobs.md section 1: BACK, pause and resume, and the scene the next start opens. */
@RunWith(RobolectricTestRunner.class)
public class LeaveResumeTest {
	private static final String ON_BASE = "decentEnd=false prog_op=2 tuto_quest=2 tuto_member=1 tuto_create=1 tuto_battle=3";
	private static final String LEADER = "TeamLink0=0 hina0cnum=0 hina0hp=50 hina0hpmax=50 hina0atk=10 hina0ar=10 hina0mr=10 hina0spd=10 hina0lv=1";
	private final Play play = new Play();

	@Test
	public void backOnABaseSavesANormalExitAndTheNextStartOpensTheTitle() {
		play.save(ON_BASE + " lastBase=1");
		play.start();
		assertTrue(play.scene() instanceof MemberScene);
		play.waitFor(1);
		play.back();
		assertTrue(play.activity.isFinishing());
		assertTrue(play.saved().getBoolean("decentEnd", false));
		assertEquals(1, play.saved().getInt("lastBase", -1));

		play.restart();
		assertTrue(play.scene() instanceof TitleScene);
	}

	@Test
	public void killedOnABaseReopensTheLastBaseVisited() {
		play.save(ON_BASE + " lastBase=0");
		play.start();
		assertTrue(play.scene() instanceof QuestScene);
		play.waitFor(1);
		// 96 × 2 + 48 = 240 taps the middle of the third 96-wide menu tile. The move itself
		// updates lastBase to 2, so a restart without back reopens Create.
		play.tap(96 * 2 + 48, 60); // menu bar: Create
		play.waitFor(1);
		assertTrue(play.scene() instanceof CreateScene);

		play.restart();
		assertTrue(play.scene() instanceof CreateScene);
		assertEquals(2, play.activity.pd.lastBase);
	}

	@Test
	public void killedDuringANewGameReopensNameEntryThenTheOpening() {
		play.start();
		play.waitFor(1);
		play.tap(240, 540); // Start
		play.waitFor(2);
		assertTrue(play.scene() instanceof NameEntryScene);

		play.restart();
		assertTrue(play.scene() instanceof NameEntryScene);
		play.waitFor(1);
		play.tap(240, 450);
		play.type("Reimu");
		play.waitFor(0.5);
		play.tap(110, 450); // yes
		play.waitFor(1.5);
		assertTrue(play.scene() instanceof OpeningScene);

		play.restart();
		assertTrue(play.scene() instanceof OpeningScene);
		assertEquals("Reimu", play.activity.pd.name);
		assertEquals(1, play.activity.pd.prog_op);
	}

	@Test
	public void killedInABattleOpensTheTitleWithTheTeamAtOneHp() {
		play.save(ON_BASE + " lastBase=0 " + LEADER);
		goToBattle();
		assertTrue(play.saved().getBoolean("onBattle", false));

		play.restart();
		assertTrue(play.scene() instanceof TitleScene);
		assertEquals(1, play.activity.pd.hd[0].hp);
		assertFalse(play.saved().getBoolean("onBattle", true));
		assertEquals(1, play.saved().getInt("hina0hp", -1));
	}

	@Test
	public void backInABattleOnlyTurnsAutoOff() {
		play.save(ON_BASE + " lastBase=0 onAuto=true " + LEADER);
		goToBattle();
		assertTrue(play.activity.pd.onAuto);
		play.back();
		assertFalse(play.activity.pd.onAuto);
		assertTrue(play.scene() instanceof BattleScene);
		assertFalse(play.activity.isFinishing());
	}

	@Test
	public void anUnfinishedResultReopensTheResultEvenAfterANormalExit() {
		play.save("decentEnd=true onResult=true inQuestNum=0 inQuestFloor=0 " + LEADER);
		play.start();
		assertTrue(play.scene() instanceof ResultScene);
		assertTrue(play.saved().getBoolean("onResult", false));
	}

	@Test
	public void pauseStopsTheMusicAndDropsTexturesAndResumeRestartsTheMusic() {
		play.start();
		KeyListenScene title = play.scene();
		assertTrue(title.bgm.isPlaying());
		ResourceUtil textures = play.activity.getResourceUtil();

		play.activity.onPause();
		assertFalse(title.bgm.isPlaying());
		assertNotSame(textures, play.activity.getResourceUtil());

		play.activity.onResume();
		assertTrue(title.bgm.isPlaying());
		play.waitFor(1);
		play.tap(240, 540); // Start still leads on
		play.waitFor(2);
		assertTrue(play.scene() instanceof NameEntryScene);
	}

	/** Quest 0, Go, then a tap through the VS intro. */
	private void goToBattle() {
		play.start();
		play.waitFor(1);
		play.tap(240, 270);
		play.waitFor(0.5);
		play.tap(100, 530);
		play.waitFor(5);
		assertTrue(play.scene() instanceof VsScene);
		play.tap(240, 400);
		play.waitFor(2);
		assertTrue(play.scene() instanceof BattleScene);
	}
}
