/*
 * Starts the game on the etc base with seeded saved values, taps one of its tiles, then checks the
 * scene that opens and what it writes to PlayerData and to the saved values. LEADER gives a
 * one-member team so that the quest tests can start a battle.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.maru.mrd.astawall.MrdAstaWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The etc base (EtcScene) and what it opens: jobs J23-J27, J30, J31. */
@RunWith(RobolectricTestRunner.class)
public class EtcBaseTest {
	private final Play play = new Play();
	private static final String LEADER = "tuto_quest=2 tuto_battle=3 TeamLink0=0 hina0cnum=1 hina0hp=300"
			+ " hina0hpmax=300 hina0atk=5 hina0ar=40 hina0mr=40 hina0spd=40 hina0lv=10 hina0cpm=6 hina0skill0=0";

	@Test
	public void settingsSavedByBackButtonAreReadAfterRestart() {
		openFromEtc("", 120, 194);
		assertTrue(play.scene() instanceof SystemScene);
		play.tap(451, 100); // speed 1 -> 2
		play.tap(451, 250); // image tweet on -> off
		play.tap(235, 408); // BGM 1.0 -> 0.9
		play.tap(235, 488); // SE 1.0 -> 0.9
		play.tap(235, 488); // SE 0.9 -> 0.8
		play.tap(80, 35);
		play.waitFor(1);
		assertTrue(play.scene() instanceof EtcScene);

		play.restart();
		assertEquals(2, play.activity.pd.battleSpd);
		assertFalse(play.activity.pd.allowImgTweet);
		assertEquals(0.9f, play.activity.pd.vol_bgm, 0.001f);
		assertEquals(0.8f, play.activity.pd.vol_se, 0.001f);
	}

	@Test
	public void settingsWrapAndHardwareBackLeavesThemUnsaved() {
		openFromEtc("battleSpd=5 vol_se=1.0", 120, 194);
		play.tap(451, 100);
		play.tap(451, 488);
		assertEquals(0, play.activity.pd.battleSpd);
		assertEquals(0f, play.activity.pd.vol_se, 0.001f);

		play.back();
		assertTrue(play.activity.isFinishing());
		assertEquals(5, play.saved().getInt("battleSpd", -1));
		assertEquals(1f, play.saved().getFloat("vol_se", -1), 0.001f);
	}

	@Test
	public void encyclopediaShowsCollectedHinaAndHidesUnseenOne() {
		openFromEtc("hinaCollect1=true", 360, 194);
		GameData gd = play.activity.gd;
		assertTrue(play.texts().contains("No0 ？？？？？？？"));
		assertTrue(play.texts().contains("No1 " + gd.hbsd[1].getName()));

		play.tap(240, 170); // unseen row: not armed
		assertFalse(play.texts().contains(gd.hbsd[0].getInfo()));
		play.tap(240, 236);
		assertTrue(play.texts().contains(gd.hbsd[1].getInfo()));
		play.tap(432, 29); // close
		assertFalse(play.texts().contains(gd.hbsd[1].getInfo()));
	}

	@Test
	public void helpTopicShowsItsTextAndATapClosesIt() {
		openFromEtc("", 120, 284);
		assertTrue(play.scene() instanceof TeachScene);
		play.tap(120, 194); // hina topic
		play.tap(120, 194); // its first entry
		assertTrue(play.texts().get(0).startsWith("鍵山雛。"));
		play.tap(240, 700);
		assertTrue(play.texts().isEmpty());
	}

	@Test
	public void lotTakesItsPointsAndAddsItsPrize() {
		openFromEtc("nitoriPoint=40", 120, 464);
		assertTrue(play.scene() instanceof KujiScene);
		PlayerData pd = play.activity.pd;
		play.tap(240, 230); // 10 point lot
		assertTrue(play.texts().contains("10ポイントを消費して\nくじを引きます。\n\nよろしいですか？"));
		play.tap(120, 490); // yes
		play.waitFor(2);
		assertEquals(30, pd.nitoriPoint);
		assertTrue(pd.items[0] != -1 ^ pd.material == 3000 + 5000);
		assertEquals(30, play.saved().getInt("nitoriPoint", -1));
		assertEquals(pd.items[0], play.saved().getInt("items_0", -2));
		assertEquals(pd.material, play.saved().getInt("material", -1));

		play.tap(120, 530); // OK
		assertTrue(play.texts().contains("所持にとりポイント\n30"));
	}

	@Test
	public void lotIsRefusedWhenItemSlotsAreFullOrPointsShort() {
		openFromEtc("nitoriPoint=20 items_0=0 items_1=1 items_2=2 items_3=3 items_4=4 items_5=5", 120, 464);
		play.tap(240, 230); // 10 points: enough, but no free slot
		assertTrue(play.texts().contains("これ以上アイテムを持てません。"));
		play.tap(120, 490);
		play.tap(240, 370); // 30 points
		assertTrue(play.texts().contains("ポイントが足りません。"));
		play.tap(120, 490);
		assertEquals(1, play.texts().size());
		assertEquals(20, play.activity.pd.nitoriPoint);
	}

	@Test
	public void feedbackAndDownloadLinksOpenTheirPages() {
		openFromEtc("", 360, 284);
		Intent intent = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().startsWith("https://docs.google.com/forms/"));
		play.tap(360, 464);
		intent = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().startsWith("https://dl.dropboxusercontent.com/"));
		assertTrue(play.scene() instanceof EtcScene);
	}

	@Test
	public void adWallStartsTheWallActivity() {
		openFromEtc("", 120, 554);
		Intent intent = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(MrdAstaWallActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("YOUR_ASTA_WALL_MEDIA_CODE", intent.getStringExtra("id"));
		assertTrue(play.scene() instanceof EtcScene);
	}

	@Test
	public void eventQuestStartsItsBattleAndRetreatReturnsToEventQuests() {
		openFromEtc(LEADER + " items_0=3 useitems0=true", 120, 374);
		assertTrue(play.scene() instanceof EventQuestScene);
		PlayerData pd = play.activity.pd;
		play.tap(240, 220); // event 1
		play.tap(100, 530); // go
		play.waitFor(1.5);
		assertTrue(play.scene() instanceof VsScene);
		assertTrue(pd.isEventQuest);
		assertTrue(play.saved().getBoolean("isEventQuest", false));
		assertEquals(-1, pd.items[0]);
		assertTrue(pd.onItemFlag[3]);

		play.waitFor(3);
		play.tap(240, 400);
		play.waitFor(3);
		BattleScene battle = (BattleScene) play.scene();
		for (int i = 0; i < 60 && battle.phase != BattleScene.PHASE.TURNWAIT; i++) {
			if (battle.phase == BattleScene.PHASE.READY) play.tap(240, 400);
			play.waitFor(1);
		}
		play.tap(240, 465); // retreat
		play.tap(110, 570); // yes
		play.waitFor(1);
		assertTrue(play.scene() instanceof EventQuestScene);
		assertFalse(pd.isEventQuest);
	}

	@Test
	public void clearedEventQuestPaysItsRewardAndLeavesQuestProgress() {
		play.save(LEADER + " decentEnd=false prog_op=2 onResult=true isEventQuest=true inQuestNum=0 inQuestFloor=2"
				+ " progress=0 material=100");
		play.start();
		assertTrue(play.scene() instanceof ResultScene);
		assertEquals(8100, play.activity.pd.material);
		assertEquals(0, play.saved().getInt("progress", -1));
	}

	@Test
	public void eventQuestWithoutLeaderShowsTheWarning() {
		openFromEtc("", 120, 374);
		play.tap(240, 320); // event 2
		play.tap(100, 530);
		play.waitFor(1.5);
		assertTrue(play.scene() instanceof EventQuestScene);
		assertTrue(play.texts().contains("チームにリーダーがいません。\nリーダーを設定してから\n再度選択してください。"));
		assertFalse(play.activity.pd.isEventQuest);
	}

	/** Starts on the etc base with the given saved values and taps one of its buttons. */
	private void openFromEtc(String save, float x, float y) {
		// lastBase=4 selects the etc base, seeded together with its tutorial flags.
		play.save("decentEnd=false prog_op=2 lastBase=4 tuto_etc=1 tuto_kuji=1 " + save);
		play.start();
		play.waitFor(1);
		play.tap(x, y);
		play.waitFor(1.5);
	}
}
