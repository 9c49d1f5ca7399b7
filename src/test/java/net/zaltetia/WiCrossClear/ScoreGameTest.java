/*
 * Plays the time mode through AppDriver. The score label counts down from 5000 remaining, with
 * each clear and combo bonus taken off it, and the game ends when it reaches zero while the clock
 * counts up. mlCount holds the clock in 0.1 s ticks and is set by reflection to fix the game's
 * length. Game over submits that length, compares it with the stored best time and shows it as
 * mm:ss. endWithTime is shared with ChallengeTest.
 */
package net.zaltetia.WiCrossClear;

import static net.zaltetia.WiCrossClear.AppDriver.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The time game, from the menu's Time button, played by touches and looper time. */
@RunWith(RobolectricTestRunner.class)
public class ScoreGameTest {

	/** Ends the running time game with this many 0.1 s ticks on the clock, by a last clear. */
	static void endWithTime(AppDriver app, int ticks) {
		app.board(AppDriver.pairs(5));
		AppDriver.set(app.scene(), "gameScores", 20);
		// With 20 remaining, the pair's 20 makes this clear the last; at 500 ticks the clock would
		// read 00:50.
		AppDriver.set(app.scene(), "mlCount", (long) ticks);
		app.tapCell(2, 5);
	}

	@Test
	public void timeGamePlaysThrough() {
		AppDriver app = AppDriver.inGame(AppDriver.TIME);
		assertEquals("剩余分数:5000", app.text("tfScores"));
		assertEquals("时间:00:00", app.text("tfTime"));

		int[][] board = AppDriver.pairs(1, 3, 5, 7, 9);
		board[4][8] = -1;
		app.board(board);
		app.tapCell(2, 1);
		assertEquals("剩余分数:4980", app.text("tfScores"));
		app.tapCell(2, 3);
		app.tapCell(2, 5);
		// Three quick clears take 20, 21 and 22.
		assertEquals("combo points are taken too", "剩余分数:" + (5000 - 60 - 1 - 2), app.text("tfScores"));
		// (4, 8) has neighbours of types 0, 2, 3 and 5, so the tap is a miss.
		app.tapCell(4, 8);
		assertNotNull(app.scene().getChild(AppDriver.TAG_WRONG));
		// Row 6 lands at y 289, above the top row.
		app.tapCell(6, 1); // off the board: the combo breaks, and can start again
		app.tapCell(2, 7);
		app.tapCell(2, 9);
		// After the break, the next two clears take 20 and 21.
		assertEquals("剩余分数:" + (5000 - 63 - 20 - 21), app.text("tfScores"));

		app.idle(61.05);
		assertEquals("时间:01:01", app.text("tfTime"));
		app.tap(AppDriver.PAUSE);
		app.tapDialog(AppDriver.NEW_GAME);
		app.idle(1.05);
		// The clock shows whole seconds, so 1.05 s reads 00:01.
		assertEquals("a new game's clock starts at zero", "时间:00:01", app.text("tfTime"));
	}

	@Test
	public void theGameEndsWhenTheRemainingScoreReachesZero() {
		AppDriver app = AppDriver.inGame(AppDriver.TIME);
		app.board(AppDriver.pairs(1, 3));
		AppDriver.set(app.scene(), "gameScores", 25);
		app.tapCell(2, 1);
		assertEquals("剩余分数:5", app.text("tfScores"));
		assertFalse(app.texts().contains(app.string(R.string.game_over)));

		// 1.2 s passes the combo window, so the next clear takes a plain 20 from the 5 left.
		app.idle(1.2);
		AppDriver.set(app.scene(), "mlCount", 1250L);
		app.tapCell(2, 3);
		assertEquals("below zero shows 0", "剩余分数:0", app.text("tfScores"));
		assertTrue(app.texts().containsAll(Arrays.asList(app.string(R.string.game_over), "用时:02:05")));
		// 1250 ticks is 125 s, shown as 02:05 and submitted as 1250.
		assertEquals(1, count("WiGame", "submitScore 8a53a8b8effe078d 1250"));
		assertEquals(1, count("WiGame", "unlockAchievement 367043137234d307"));
		String time = app.text("tfTime");
		app.idle(2);
		assertEquals("the clock stopped", time, app.text("tfTime"));
	}

	@Test
	public void aBestTimeIsSavedWhenNoneWasStoredOrWhenItIsBeaten() {
		AppDriver app = AppDriver.inGame(AppDriver.TIME);
		endWithTime(app, 500);
		// With no best time stored, 500 is saved and the dialog shows the previous best as 00:00.
		assertTrue(app.texts().containsAll(Arrays.asList("最短时间:00:00", "用时:00:50")));
		assertEquals(500, app.prefs().getInt("time", -1));

		app.tapDialog(AppDriver.NEW_GAME);
		endWithTime(app, 700);
		assertTrue(app.texts().containsAll(Arrays.asList("最短时间:00:50", "用时:01:10")));
		assertEquals("not beaten", 500, app.prefs().getInt("time", -1));

		app.tapDialog(AppDriver.NEW_GAME);
		// 300 ticks beats 500 and replaces it.
		endWithTime(app, 300);
		assertEquals(300, app.prefs().getInt("time", -1));
	}
}
