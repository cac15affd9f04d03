/*
 * Drives the match screen on the etc base: making a pass code from the player's team, copying and
 * sharing it, reading codes back into GameData's enemy team and fighting them. It also covers the
 * image and text shares of the create and lot screens. TEAM fills slots 0, 2 and 3 and leaves slot
 * 1 empty, so read codes can be checked for packing.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28 sparring by pass code, J29 sharing results. */
@RunWith(RobolectricTestRunner.class)
public class MatchShareTest {
	private final Play play = new Play();

	/**
	 * Toast shown for a pass code that cannot be read.
	 */
	private static final String NOTICE = "パスコードを読み込めませんでした。\n正しい値か確認してみて下さい";
	/**
	 * Text the match screen shows when idle; several tests expect it as the first text once an
	 * action ends.
	 */
	private static final String INFO = "擬似対戦のβ版です。\n現状は、ただ対戦が\n出来るだけとなっております。\n"
			+ "ご了承ください。\nパスコードはいずれ\nもう少し短くなります。";

	// team slots 0, 2, 3 hold hinas 0, 1, 2 (slot 1 empty); their values use every letter of the code
	private static final String TEAM = hina(0, 90, 10, 1090, 900, 9, 99, 1000, 0, 90, 209, -1, 352)
			+ hina(1, 100, 9, 9999, 10, 80, 1, 70, 99, 100, -1, -1, -1)
			+ hina(2, 0, 0, 5, 3, 1000, 2000, 3, 9, -1, -1, -1, -1)
			+ "TeamLink0=0 TeamLink1=-1 TeamLink2=1 TeamLink3=2 ";

	@Test
	public void teamCodeReadBackGivesTheSameTeamAndItsPseudoBattleReturnsToMatch() {
		startOnMatch(TEAM + "hina0hp=500 tuto_battle=3 onAuto=true battleSpd=5");
		PlayerData pd = play.activity.pd;
		play.tap(240, 190); // make the code
		String code = play.texts().get(0);
		play.tap(120, 330); // copy
		ClipboardManager clip = (ClipboardManager) play.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("クリップボードにコピーしました。", ShadowToast.getTextOfLatestToast());
		play.tap(360, 330); // share: no reward
		Intent share = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("対戦パス:" + code + "\n"));
		assertEquals(0, pd.nitoriPoint);

		play.tap(75, 35); // back to the menu
		readCode(code);
		assertTrue(play.texts().get(0).startsWith("フラットモード"));
		play.tap(240, 535); // fight
		assertEquals(3, play.activity.gd.enemyNum);
		for (int i = 0; i < 3; i++) {
			HinaData mine = pd.hd[i], read = play.activity.gd.ehd[i];
			assertArrayEquals(new int[] {mine.cnum, mine.tokusei, mine.hpmax, mine.atk, mine.ar, mine.mr, mine.spd},
					new int[] {read.cnum, read.tokusei, read.hpmax, read.atk, read.ar, read.mr, read.spd});
			assertArrayEquals(mine.skill, read.skill);
		}
		assertEquals(-1, play.activity.gd.ehd[3].cnum);

		play.waitFor(2);
		assertTrue(play.scene() instanceof VirtualVsScene);
		play.waitFor(2);
		play.tap(240, 400);
		play.waitFor(1);
		for (int s = 0; s < 300 && play.scene() instanceof BattleScene; s++) {
			BattleScene.PHASE phase = ((BattleScene) play.scene()).phase;
			if (phase == BattleScene.PHASE.READY || phase == BattleScene.PHASE.WONWAIT
					|| phase == BattleScene.PHASE.LOSTWAIT) play.tap(240, 400);
			play.waitFor(1);
		}
		play.waitFor(1);
		assertTrue(play.scene() instanceof MatchScene);
		assertEquals(INFO, play.texts().get(0));
		assertFalse(pd.isPseudoBattle);
		assertEquals(500, pd.hd[0].hp); // no HP written back
		assertEquals(500, play.saved().getInt("hina0hp", 0));
	}

	@Test
	public void codesThatCannotBeReadAreRefusedWithTheNotice() {
		startOnMatch(TEAM);
		// a letter outside the code, a field cut short, hina 192 and skill 353 past the tables
		for (String bad : new String[] {"ScbBbXEe", "ScbBbSEeAcSCeAdABC", "BJbbBbSEeAcSCeAdABCKKKKKKK",
				"ScbBbSEeAcSCeAdDFDKKKKKKK"}) {
			ShadowToast.reset();
			readCode(bad);
			assertEquals(bad, NOTICE, ShadowToast.getTextOfLatestToast());
			assertEquals(INFO, play.texts().get(0));
		}
		ShadowToast.reset();
		play.tap(240, 290);
		play.cancel();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(INFO, play.texts().get(0));

		// a code read after a longer one keeps none of the longer team
		readCode("ScbBbSEeAcSCeAdABCKKKKSecaTeSdSeSfKKKKKKK");
		play.tap(75, 35);
		readCode("ScbBbSEeAcSCeAdABCKKKKKKK");
		play.tap(240, 535);
		assertEquals(1, play.activity.gd.enemyNum);
		assertEquals(3, play.activity.gd.ehd[0].cnum);
		assertEquals(-1, play.activity.gd.ehd[1].cnum);
	}

	@Test
	public void aCodeWithLeadingEmptySlotsIsFoughtPacked() {
		startOnMatch(TEAM);
		readCode("KKScbBbSEeAcSCeAdABCKKKKK"); // slots 0, 1 and 3 empty, hina 3 in slot 2
		play.tap(240, 535);
		assertEquals(1, play.activity.gd.enemyNum);
		assertEquals(3, play.activity.gd.ehd[0].cnum);
		assertEquals(-1, play.activity.gd.ehd[2].cnum);
	}

	@Test
	public void noLeaderMeansNoCode() {
		startOnMatch("");
		play.tap(240, 190);
		assertEquals("自チームにリーダーがいません", ShadowToast.getTextOfLatestToast());
		assertEquals(INFO, play.texts().get(0));
	}

	@Test
	public void thirdInterstitialCallShowsTheAd() {
		play.save("intadc=1");
		startOnMatch("");
		assertEquals(2, play.activity.pd.intadc);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		play.tap(75, 35); // back to the etc base, and in again
		play.waitFor(1);
		play.tap(360, 374);
		play.waitFor(2);
		assertTrue(play.scene() instanceof MatchScene);
		assertEquals(0, play.activity.pd.intadc);
		assertEquals(0, play.saved().getInt("intadc", -1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	@Test
	public void sharingACreatedHinaWritesItsImageAndAddsPointsOnce() throws Exception {
		play.save("decentEnd=false prog_op=2 lastBase=2 tuto_create=1 nitoriPoint=5");
		play.start();
		play.waitFor(1);
		play.tap(240, 180);
		play.type("700");
		play.tap(240, 280);
		play.type("Reimu");
		play.tap(240, 545);
		play.waitFor(1);
		PlayerData pd = play.activity.pd;
		play.tap(240, 610); // share, twice
		play.waitFor(1.1);
		play.tap(240, 610);
		assertEquals(7, pd.nitoriPoint);
		assertEquals(7, play.saved().getInt("nitoriPoint", 0));

		String[] files = play.activity.fileList();
		assertEquals(1, files.length);
		assertTrue(files[0].matches("twhina_\\d{14}\\.png"));
		Bitmap image = LocalDataManage.loadBitmapLocalStorage(files[0], play.activity);
		assertEquals(400, image.getWidth());
		assertEquals(400, image.getHeight());
		Intent share = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("700マテリアルとワード「Reimu」で「"
				+ play.activity.gd.hbsd[pd.hd[0].cnum].getName() + " ☆"));
		assertEquals(400, play.sharedImage(share).getWidth());
	}

	@Test
	public void sharingALotAddsPointsOnce() {
		play.save("decentEnd=false prog_op=2 lastBase=5 tuto_kuji=1 nitoriPoint=10");
		play.start();
		play.waitFor(1);
		play.tap(240, 230); // the 10 point lot
		play.tap(120, 490); // yes
		play.waitFor(2.5);
		play.tap(360, 530); // share, twice
		play.tap(360, 530);
		assertEquals(2, play.activity.pd.nitoriPoint);
		assertEquals(2, play.saved().getInt("nitoriPoint", 0));
		Intent share = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("10ポイントくじで"));
		assertEquals(0, play.activity.fileList().length);
	}

	private void startOnMatch(String save) {
		// Opens the etc base, then taps its fifth tile at (360, 374) and waits two seconds for the
		// match scene.
		play.save("decentEnd=false prog_op=2 lastBase=4 tuto_etc=1 " + save);
		play.start();
		play.waitFor(1);
		play.tap(360, 374); // etc tile 5
		play.waitFor(2);
	}

	/**
	 * Taps the code field, types the code and waits briefly for it to be read.
	 */
	private void readCode(String code) {
		play.tap(240, 290);
		play.type(code);
		play.waitFor(0.1);
	}

	/**
	 * Builds the saved values of hina i with hp equal to hpmax; skills must hold at least five
	 * values, one per skill slot.
	 */
	private static String hina(int i, int cnum, int tokusei, int hpmax, int atk, int ar, int mr, int spd, int... skills) {
		String s = "hina" + i + "cnum=" + cnum + " hina" + i + "tokusei=" + tokusei + " hina" + i + "hp=" + hpmax
				+ " hina" + i + "hpmax=" + hpmax + " hina" + i + "atk=" + atk + " hina" + i + "ar=" + ar + " hina" + i
				+ "mr=" + mr + " hina" + i + "spd=" + spd + " ";
		for (int j = 0; j < 5; j++) s += "hina" + i + "skill" + j + "=" + skills[j] + " ";
		return s;
	}
}
