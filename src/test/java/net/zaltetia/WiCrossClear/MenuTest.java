/*
 * Touches the menu and help screens through AppDriver. The Normal and Time buttons open their game
 * scenes with their mode toasts. The leaderboard and service buttons log WiGame calls and leave
 * the menu up. Help's close returns to the same menu scene object. The menu title's float is
 * sampled every 0.1 s to find its range.
 */
package net.zaltetia.WiCrossClear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu's and the help screen's buttons, touched. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menuButtonsStartGamesAndOpenTheService() {
		AppDriver app = AppDriver.inGame(AppDriver.NORMAL);
		assertTrue(app.scene() instanceof GameScene);
		assertEquals("普通模式，单位时间内看看谁消灭的水果最多！", AppDriver.toast());
		// Two click effects have been logged by the time the game runs, counted from launch.
		assertEquals(2, AppDriver.count("AudioManager", "play click"));

		app = AppDriver.inGame(AppDriver.TIME);
		assertTrue(app.scene() instanceof ScoreGameScene);
		assertEquals("时间模式，获得5000分，游戏即结束。来比比看，看谁花的时间少！", AppDriver.toast());

		app = AppDriver.atMenu();
		// The title is the menu scene's second child.
		Node title = AppDriver.children(app.scene()).get(1);
		float low = title.getPositionY(), high = low;
		// 100 samples at 0.1 s cover 10 s, long enough to reach both ends of the float, 245 and
		// 255.
		for (int i = 0; i < 100; i++) {
			app.idle(0.1);
			low = Math.min(low, title.getPositionY());
			high = Math.max(high, title.getPositionY());
		}
		assertEquals("the title floats up and down", 245, low, 0.5);
		assertEquals(255, high, 0.5);
		app.tap(AppDriver.LEADERBOARD);
		app.tap(AppDriver.WIYUN);
		assertTrue(AppDriver.log("WiGame").containsAll(java.util.Arrays.asList("openLeaderboards", "startUI")));
		assertTrue(app.scene() instanceof MenuScene);
	}

	@Test
	public void helpShowsTheIntroductionAndCloseGoesBackToTheMenu() {
		AppDriver app = AppDriver.atMenu();
		Scene menu = app.scene();
		app.tap(AppDriver.HELP);
		assertTrue(app.scene() instanceof HelpScene);
		assertTrue(app.texts().contains(app.string(R.string.introduction)));

		long clicks = AppDriver.count("AudioManager", "play click");
		app.tap(AppDriver.CLOSE);
		assertEquals(clicks + 1, AppDriver.count("AudioManager", "play click"));
		// Close goes back to the very menu scene, not a new one.
		assertSame("back to the menu beneath", menu, app.scene());
	}
}
