/*
 * Starts the game and counts the non-null rows of each GameData table, e.g. 353 skill rows for
 * skill ids 0 to 352. It then walks the quest numbers of every area in order, skipping -1, and
 * requires them to run 0, 1, 2 and on with no gap or repeat, 32 in all.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTablesTest {

	@Test
	public void theTablesHoldEveryRowTheCodeAddresses() {
		Play play = new Play();
		play.start();
		GameData gd = play.activity.gd;
		assertEquals(353, Arrays.stream(gd.sd).filter(s -> s != null).count()); // skills up to 352
		assertEquals(192, Arrays.stream(gd.hbsd).filter(h -> h != null).count()); // hinas up to 191
		assertEquals(21, Arrays.stream(gd.td).filter(t -> t != null).count());
		assertEquals(32, Arrays.stream(gd.qd).filter(q -> q != null).count()); // 30 and 31 the story battles
		assertEquals(4, Arrays.stream(gd.eqd).filter(q -> q != null).count());
		assertEquals(16, Arrays.stream(gd.id).filter(i -> i != null).count()); // item ids 0..15
		int next = 0;
		for (AreaData area : gd.ad)
			for (int quest : area.questNum)
				if (quest != -1) assertEquals(next++, quest);
		assertEquals(32, next);
	}
}
