/*
 * Checks LevelInfo's figures at levels 1 and 12 as a plain JUnit test with no Robolectric runner:
 * the clear count, time and fruit type count grow from 10, 500 and 2 to 230, 3000 and 8.
 */
package net.zaltetia.WiCrossClear;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelInfoTest {

	@Test
	public void figuresGrowPerLevelUpToTheirCaps() {
		LevelInfo first = new LevelInfo(1);
		assertEquals(10, first.LEVEL_CLEAR_COUNT);
		assertEquals(500, first.LEVEL_TIME);
		assertEquals(2, first.LEVEL_FRUIT_TYPE_COUNT);

		LevelInfo twelfth = new LevelInfo(12);
		assertEquals(230, twelfth.LEVEL_CLEAR_COUNT);
		assertEquals(3000, twelfth.LEVEL_TIME);
		assertEquals(8, twelfth.LEVEL_FRUIT_TYPE_COUNT);
	}
}
