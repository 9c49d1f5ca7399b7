/*
 * Plays the normal mode through AppDriver taps and looper time, with the board, score and clock
 * set by reflection where a test needs a fixed layout. A tap on an empty cell clears the first
 * tile in each of the four directions whose type another of those tiles shares. Two, three or four
 * tiles score 20, 45 or 80. A tap on a tile starts a ready game, and a miss costs clock time. The
 * clock, gameTime, starts at 2000 and falls about 20 a second, so a game lasts 100 s. endWithScore
 * is shared with ChallengeTest to reach the game-over dialog.
 */
package net.zaltetia.WiCrossClear;

import static net.zaltetia.WiCrossClear.AppDriver.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The normal game, from the menu's Normal button, played by touches and looper time. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Ends the normal game with this score; a tap on a tile first starts it if it is ready. */
	static void endWithScore(AppDriver app, int score) {
		// A tap on a tile starts a game still on its ready screen, and otherwise leaves the score
		// and clock alone, so this works from either state.
		app.tapCell(4, 4);
		AppDriver.set(app.scene(), "gameScores", score);
		// At about 20 units a second, 2 units run out within the 0.2 s that follows, so game over
		// comes with the score just set.
		AppDriver.set(app.scene(), "gameTime", 2);
		app.idle(0.2);
	}

	private int gameTime(AppDriver app) {
		return (Integer) AppDriver.get(app.scene(), "gameTime");
	}

	@Test
	public void normalGamePlaysThrough() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		Scene game = app.scene();
		Node ready = game.getChild(AppDriver.TAG_READY);
		float start = ready.getPositionX();
		app.idle(0.5);
		// The ready banner slides 300 to the right in the first 0.5 s.
		assertEquals(start + 300, ready.getPositionX(), 0.01);

		app.board(AppDriver.pairs(5));
		// Tapping (2, 5), emptied between two type-1 tiles, clears both, scores 20, starts the
		// game and adds 2 to the saved total_clear count.
		app.tapCell(2, 5);
		assertEquals("分数:20", app.text("tfScores"));
		assertEquals(-1, app.board()[3][5]);
		assertEquals(-1, app.board()[1][5]);
		assertEquals(2, app.prefs().getInt("total_clear", 0));
		assertNotNull(game.getChild(AppDriver.TAG_DOT));
		assertNotNull(game.getChild(AppDriver.TAG_FLYING));

		// By 1.5 s the ready screen is removed and the score effects are gone, and the time bar
		// has narrowed as the clock runs.
		app.idle(1.5);
		assertNull("removeReadyScreen ran", game.getChild(AppDriver.TAG_READY));
		assertNull(game.getChild(AppDriver.TAG_DOT));
		assertNull(game.getChild(AppDriver.TAG_FLYING));
		Node timeBar = (Node) AppDriver.get(game, "timeBarProcess");
		assertTrue(timeBar.getWidth() < 179);

		// The game began near 0.5 s, so 1.5 + 98.6 s passes the 100 s the 2000-unit clock lasts.
		// Game over saves 20 as the best and submits it, while the dialog shows the previous best,
		// 0.
		app.idle(98.6);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("最高分:0", "分数:20")));
		assertEquals(20, app.prefs().getInt("score", 0));
		assertEquals(1, count("WiGame", "submitScore YOUR_LEADERBOARD_ID 20"));
	}

	@Test
	public void aTapClearsTheFirstMatchingTileInEachDirection() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		int[][] board = AppDriver.fullBoard();
		board[2][5] = -1; // left and right: 2 tiles
		board[2][4] = 0;
		board[2][6] = 0;
		board[4][2] = -1; // up, left and right, down differs: 3 tiles
		board[5][2] = 3;
		board[4][1] = 3;
		board[4][3] = 3;
		board[1][8] = -1; // all four: 4 tiles
		board[2][8] = 4;
		board[0][8] = 4;
		board[1][7] = 4;
		board[1][9] = 4;
		board[3][9] = -1; // the match lies past an empty cell; the nearer tile to the right wins
		// At (3, 9) the empty (3, 8) is skipped, so the look left reaches (3, 7), which matches
		// (3, 10). Up and down hold 5 and 1 and stay.
		board[3][8] = -1;
		board[3][7] = 2;
		board[3][10] = 2;
		app.board(board);

		// Each tap comes 1.2 s after the last, so no combo points are added: the steps are 20, 45,
		// 80 and 20 for 2, 3, 4 and 2 tiles.
		int[] scores = { 20, 65, 145, 165 };
		int[][] taps = { { 2, 5 }, { 4, 2 }, { 1, 8 }, { 3, 9 } };
		for (int i = 0; i < taps.length; i++) {
			app.tapCell(taps[i][0], taps[i][1]);
			assertEquals("分数:" + scores[i], app.text("tfScores"));
			app.idle(1.2); // past the combo window
		}
		assertEquals(-1, app.board()[2][4]);
		// The lower neighbour of (4, 2), of type 2, did not match the three 3s and remains.
		assertEquals(2, app.board()[3][2]);
		assertEquals(-1, app.board()[0][8]);
		assertEquals(-1, app.board()[3][7]);
		assertEquals(-1, app.board()[3][10]);
		assertEquals(2 + 3 + 4 + 2, app.prefs().getInt("total_clear", 0));
	}

	@Test
	public void aMissCostsTimeAndLeavesAMarkerButTilesAndOffBoardTapsDoNot() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		int[][] board = AppDriver.fullBoard();
		board[0][0] = -1; // a corner: no tile down or left, and those two never match
		board[3][3] = -1;
		app.board(board);
		app.tapCell(4, 4); // a tile: starts the game, costs nothing
		int time = gameTime(app);
		// x 470 lies past the last column, whose centre is 440, and y 10 lies below the bottom
		// row's centre at 49, so neither is a cell.
		app.tap(470, 200); // off the board
		app.tap(200, 10);
		assertEquals(time, gameTime(app));

		app.tapCell(0, 0);
		// A miss takes 100 units, about 5 s of clock, and leaves a marker but no score.
		assertEquals(time - 100, gameTime(app));
		assertNotNull(app.scene().getChild(AppDriver.TAG_WRONG));
		assertEquals(1, count("AudioManager", "play wrong"));
		assertEquals("分数:0", app.text("tfScores"));

		app.tapCell(3, 3);
		assertEquals(time - 200, gameTime(app));
		// A second miss costs another 100 units and replaces the first marker, so one remains.
		assertEquals("the earlier marker went", 1, markers(app));
	}

	/**
	 * Counts the scene's children whose tag field equals TAG_WRONG; equals boxes the int to
	 * compare it with the Integer read by reflection.
	 */
	private int markers(AppDriver app) {
		int markers = 0;
		for (Node child : AppDriver.children(app.scene())) {
			markers += AppDriver.get(child, "tag").equals(AppDriver.TAG_WRONG) ? 1 : 0;
		}
		return markers;
	}

	@Test
	public void quickClearsAddComboPointsUntilTheWindowLapsesOrATileIsTapped() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		// Pairs in six columns allow six clears. The bonus is 0, 1 and 2 for the first, second and
		// third clear in a row within the window, giving 20, 41 and 63.
		app.board(AppDriver.pairs(1, 3, 5, 7, 9, 10));
		app.tapCell(2, 1);
		app.tapCell(2, 3);
		assertEquals("分数:41", app.text("tfScores"));
		app.tapCell(2, 5);
		assertEquals("分数:63", app.text("tfScores"));
		// The third clear shows a label counting 2, which hides itself once the window passes.
		assertTrue(app.texts().contains("2 " + app.string(R.string.combo)));

		app.idle(1.2);
		assertFalse("the label hid itself", app.texts().contains("2 " + app.string(R.string.combo)));
		app.tapCell(2, 7); // the window lapsed: a fresh start
		assertEquals("分数:83", app.text("tfScores"));
		// A tap on a tile resets the chain, so (2, 9) scores a plain 20 and (2, 10), right after,
		// earns the first bonus, 21.
		app.tapCell(4, 4); // a tile breaks the combo
		app.tapCell(2, 9);
		assertEquals("分数:103", app.text("tfScores"));
		app.tapCell(2, 10);
		assertEquals("a broken combo can start again", "分数:124", app.text("tfScores"));
	}

	@Test
	public void theBoardRefillsOneTileATickWhileThirtyOrMoreCellsAreEmpty() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		int[][] board = AppDriver.fullBoard();
		// Empties rows 0 and 1 and the first ten cells of row 2, 32 cells in all; (5, 10) stays a
		// tile.
		for (int i = 0; i < 32; i++) {
			board[i / 11][i % 11] = -1;
		}
		app.board(board);
		app.idle(1);
		assertEquals("nothing before the game starts", 32, app.emptyCells());
		app.tapCell(5, 10);
		app.idle(1);
		// At one tile a tick while 30 or more cells are empty, 32 becomes 31, then 30, then 29,
		// and refilling stops there.
		assertEquals(29, app.emptyCells());
	}

	@Test
	public void gameOverSavesOnlyABetterScoreAndUnlocksItsBand() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		app.prefs().edit().putInt("score", 100).commit();
		endWithScore(app, 600);
		// The dialog shows the previous best, 100; 600 replaces it and unlocks exactly one
		// achievement.
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("最高分:100", "分数:600")));
		assertEquals(600, app.prefs().getInt("score", 0));
		assertEquals(1, count("WiGame", "unlockAchievement YOUR_ACHIEVEMENT_ID_1"));
		assertEquals(1, AppDriver.log("WiGame").stream().filter(m -> m.startsWith("unlock")).count());

		app.tapDialog(AppDriver.NEW_GAME);
		endWithScore(app, 50);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("最高分:600", "分数:50")));
		assertEquals(600, app.prefs().getInt("score", 0));
		// 50 is no better, so the best and the unlock count stay the same, though the score is
		// still submitted.
		assertEquals(1, AppDriver.log("WiGame").stream().filter(m -> m.startsWith("unlock")).count());
		assertEquals(1, count("WiGame", "submitScore YOUR_LEADERBOARD_ID 50"));
	}

	@Test
	public void pauseOnlyWhileRunningThenResumeNewGameAndExit() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		app.tap(AppDriver.PAUSE);
		// PAUSE does nothing before the first tap starts the game.
		assertNull("not while ready", app.scene().getChild(AppDriver.TAG_DIALOG));

		app.board(AppDriver.pairs(5));
		app.tapCell(2, 5);
		app.tap(AppDriver.PAUSE);
		assertNotNull(app.scene().getChild(AppDriver.TAG_DIALOG));
		int time = gameTime(app);
		app.tapDialog(AppDriver.RESUME);
		assertNull(app.scene().getChild(AppDriver.TAG_DIALOG));
		assertEquals("no time passed while paused", time, gameTime(app));
		app.idle(1);
		assertTrue(gameTime(app) < time);

		app.tap(AppDriver.PAUSE);
		app.tapDialog(AppDriver.NEW_GAME);
		assertNull(app.scene().getChild(AppDriver.TAG_DIALOG));
		assertEquals("分数:0", app.text("tfScores"));
		// A new game from the pause dialog starts its clock at 2000 and runs at once, without
		// waiting for a tap: 1 s later it reads 1980, give or take 2.
		assertEquals(2000, gameTime(app));
		app.idle(1);
		assertEquals(1980, gameTime(app), 2);

		AppDriver.set(app.scene(), "gameTime", 2);
		app.idle(0.2);
		// Game over's dialog offers NEW_GAME too, with the same immediate start.
		app.tapDialog(AppDriver.NEW_GAME); // game over's new game
		app.idle(1);
		assertEquals(1980, gameTime(app), 2);

		app.tap(AppDriver.PAUSE);
		// The pause dialog's third item leaves for the menu.
		app.tapDialog(AppDriver.THIRD_ITEM);
		assertTrue(app.scene() instanceof MenuScene);
	}

	@Test
	public void theSoundToggleIsSavedAndEveryEffectObeysIt() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		app.tap(AppDriver.SOUND);
		assertFalse(app.prefs().getBoolean("sound", true));
		// The count of AudioManager lines is taken after the toggle, so later checks compare
		// against it.
		int effects = AppDriver.log("AudioManager").size();

		app.board(AppDriver.pairs(5));
		app.tapCell(2, 5);
		app.tap(AppDriver.PAUSE);
		app.tapDialog(AppDriver.THIRD_ITEM);
		app.tap(AppDriver.HELP);
		app.tap(AppDriver.CLOSE);
		assertTrue(app.scene() instanceof MenuScene);
		app.tap(AppDriver.NORMAL);
		// A clear, a pause, the menu, help, close and a Normal tap all went by without an
		// AudioManager line while sound was off.
		assertEquals(effects, AppDriver.log("AudioManager").size());

		app.tap(AppDriver.SOUND);
		assertTrue(app.prefs().getBoolean("sound", false));
		assertEquals(effects + 1, AppDriver.log("AudioManager").size());
		// Turning sound back on saves true and plays one click, the only new line.
		assertEquals("play click", AppDriver.log("AudioManager").get(effects));
	}
}
