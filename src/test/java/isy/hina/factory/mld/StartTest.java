/*
 * Checks that a first start with no save shows the title and that Start replaces it with name
 * entry.
 */
package isy.hina.factory.mld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Play play = new Play();

	@Test
	public void freshInstallOpensTheTitleAndStartLeadsToNameEntry() {
		play.start();
		assertTrue(play.scene() instanceof TitleScene);
		assertTrue(play.texts().contains("Ver:1.0"));

		play.waitFor(1);
		play.tap(240, 540);
		play.waitFor(2);
		assertTrue(play.scene() instanceof NameEntryScene);
		// There is only one scene in the array, so name entry replaced the title rather than being
		// stacked on top of it.
		assertEquals(1, play.activity.getSceneArray().size());
	}
}
