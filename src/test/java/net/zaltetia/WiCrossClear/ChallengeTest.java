/*
 * Drives challenges end to end through AppDriver. A delivered challenge request picks the mode by
 * its id and shows a toast. At game over, the dialog shows a win, loss or draw against the
 * competitor's figure, and one submitChallengeResult line is logged. Sending is checked through
 * the game-over dialog's third item, which logs sendChallenge with the stored best. Two tests then
 * play an ordinary game to show the challenge no longer applies. Results are read from the WiGame
 * log tag and the scene's visible labels.
 */
package net.zaltetia.WiCrossClear;

import static net.zaltetia.WiCrossClear.AppDriver.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wiyun.engine.nodes.Scene;
import com.wiyun.game.WiGame;
import com.wiyun.game.model.ChallengeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Challenges: sent from the game-over dialogs, and played when the game service hands one in. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	/**
	 * These are the ids the tests deliver: the time one leads to a ScoreGameScene and the normal
	 * one to a GameScene. The time one is also the id sendChallenge names from the time game.
	 */
	private static final String TIME_CHALLENGE = "172eff6117f30303";
	private static final String NORMAL_CHALLENGE = "9c3a0d5a757ef0dd";

	/** The service hands in a challenge that the player accepted. */
	private static void deliver(AppDriver app, String id, String ctuId, int competitor) {
		WiGame.deliverChallenge(new ChallengeRequest(id, ctuId, competitor));
		// 0.05 s of looper time lets the handed-in challenge take effect before the caller looks
		// at the scene.
		app.idle(0.05);
	}

	@Test
	public void sendChallengeSendsTheStoredBestOfEachMode() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		app.prefs().edit().putInt("score", 300).putInt("time", 450).commit();
		GameTest.endWithScore(app, 40);
		app.tapDialog(AppDriver.THIRD_ITEM);
		// The game scored 40, below the stored 300, so the 300 sent is the stored best. Likewise,
		// 900 ticks lose to the stored 450 in the time game.
		assertEquals(1, count("WiGame", "sendChallenge YOUR_CHALLENGE_ID 300"));

		app = AppDriver.inGame(AppDriver.TIME);
		ScoreGameTest.endWithTime(app, 900);
		app.tapDialog(AppDriver.THIRD_ITEM);
		assertEquals(1, count("WiGame", "sendChallenge " + TIME_CHALLENGE + " 450"));
	}

	@Test
	public void aTimeChallengeIsPlayedThenGamesAreOrdinaryAgain() {
		AppDriver app = AppDriver.atMenu();
		deliver(app, TIME_CHALLENGE, "ctu-time", 600);
		assertTrue(app.scene() instanceof ScoreGameScene);
		assertEquals("时间模式挑战，最短时间内达成5000分的一方获胜！", AppDriver.toast());
		ScoreGameTest.endWithTime(app, 500);
		assertTrue(app.texts().contains(app.string(R.string.mode_win_prefix) + "01:00"));
		// A competitor of 600 ticks against the player's 500 logs 600 - 500 = 100, then the
		// player's own 500. The dialog shows the competitor's 600 ticks as 01:00.
		assertEquals(1, count("WiGame", "submitChallengeResult ctu-time 100 500"));

		app.tapDialog(AppDriver.NEW_GAME);
		ScoreGameTest.endWithTime(app, 400);
		// The best-time label reads 00:00, so the challenge's 500 was not stored, while this
		// ordinary 400 is. The single submitChallengeResult line shows the second game was not a
		// challenge.
		assertTrue(app.texts().contains("最短时间:00:00"));
		assertEquals(400, app.prefs().getInt("time", -1));
		assertEquals(1, AppDriver.log("WiGame").stream().filter(m -> m.startsWith("submitChallengeResult")).count());
	}

	@Test
	public void aNormalChallengeIsPlayedAndAnUnknownOneStartsNothing() {
		AppDriver app = AppDriver.atMenu();
		Scene menu = app.scene();
		// An id that matches neither challenge leaves the menu in place and raises no toast text.
		deliver(app, "0000000000000000", "ctu-other", 5);
		assertSame(menu, app.scene());
		assertEquals("", AppDriver.toast());

		deliver(app, NORMAL_CHALLENGE, "ctu-normal", 10);
		assertTrue(app.scene() instanceof GameScene);
		assertEquals("普通挑战，规定时间内得分多的一方获胜！", AppDriver.toast());
		GameTest.endWithScore(app, 30);
		assertTrue(app.texts().contains(app.string(R.string.mode_win_prefix) + "10"));
		// 30 against the competitor's 10 logs 30 - 10 = 20, then 30.
		assertEquals(1, count("WiGame", "submitChallengeResult ctu-normal 20 30"));

		app.tapDialog(AppDriver.NEW_GAME);
		GameTest.endWithScore(app, 40);
		// The best score shown is the challenge game's 30, and the win label with the competitor's
		// 10 is gone.
		assertTrue(app.texts().contains("最高分:30"));
		assertFalse(app.texts().contains(app.string(R.string.mode_win_prefix) + "10"));
		assertEquals(1, AppDriver.log("WiGame").stream().filter(m -> m.startsWith("submitChallengeResult")).count());
	}

	@Test
	public void theResultIsAWinLossOrDrawAgainstTheCompetitor() {
		AppDriver app = AppDriver.atMenu();
		int[] prefixes = { R.string.mode_win_prefix, R.string.mode_loss_prefix, R.string.mode_draw_prefix };
		// Each index pairs a win, a loss and a draw. Scores of 30, 10 and 20 against 20 log +10,
		// -10 and 0. Times of 100, 300 and 200 ticks against 200 log 100, -100 and 0, with 200
		// ticks shown as 00:20.
		int[] scores = { 30, 10, 20 }; // against 20: more is better
		int[] times = { 100, 300, 200 }; // against 200 ticks: less is better
		for (int i = 0; i < 3; i++) {
			// Challenges are delivered straight over the previous game-over dialog, with no tap to
			// leave it first.
			deliver(app, NORMAL_CHALLENGE, "normal-" + i, 20);
			GameTest.endWithScore(app, scores[i]);
			assertTrue(app.texts().contains(app.string(prefixes[i]) + "20"));
			assertEquals(1, count("WiGame", "submitChallengeResult normal-" + i + " " + (scores[i] - 20) + " " + scores[i]));

			deliver(app, TIME_CHALLENGE, "time-" + i, 200);
			ScoreGameTest.endWithTime(app, times[i]);
			assertTrue(app.texts().contains(app.string(prefixes[i]) + "00:20"));
			assertEquals(1, count("WiGame", "submitChallengeResult time-" + i + " " + (200 - times[i]) + " " + times[i]));
		}
	}
}
