/*
 * Checks the launch and lifecycle of LY_CrossClearActivity as Robolectric builds it. The engine
 * view fills the content, the window is fullscreen, six sound effects are preloaded in order, and
 * the game service client is added once. The splash scene yields to the menu after about 3 s of
 * looper time. The second test shows that pausing the activity stops the engine's ticks, resuming
 * continues the splash where it left off, and destroying it ends the Director.
 */
package net.zaltetia.WiCrossClear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The app's start: LY_CrossClearActivity as Robolectric builds it, with its log printed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashThenMenu() {
		// Prints log lines to standard output while this test runs; the stream is reset at the
		// end.
		ShadowLog.stream = System.out;
		AppDriver app = new AppDriver();
		ViewGroup content = app.activity.findViewById(android.R.id.content);
		assertSame(app.activity.mGLView, content.getChildAt(0));
		assertTrue((app.activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Arrays.asList("preload click", "preload ready", "preload start",
				"preload gameover", "preload match", "preload wrong"), AppDriver.log("AudioManager"));
		assertEquals(1, AppDriver.count("WiGame", "addWiGameClient"));
		assertTrue(app.scene() instanceof SplashScene);

		// The splash lasts between 2.9 and 3.1 s.
		app.idle(2.9);
		assertTrue(app.scene() instanceof SplashScene);
		app.idle(0.2);
		assertTrue(app.scene() instanceof MenuScene);
		assertEquals(Arrays.asList("showing SplashScene", "showing MenuScene"), AppDriver.log("Director"));
		ShadowLog.stream = null;
	}

	@Test
	public void lifecyclePausesResumesAndEndsTheEngine() {
		AppDriver app = new AppDriver();
		app.idle(1);
		app.controller.pause();
		assertEquals(1, AppDriver.count("MobclickAgent", "onPause LY_CrossClearActivity"));
		app.idle(10);
		assertTrue("no ticks while paused", app.scene() instanceof SplashScene);

		app.controller.resume();
		// There are two onResume lines: one from the setup that built the activity and one from
		// this resume.
		assertEquals(2, AppDriver.count("MobclickAgent", "onResume LY_CrossClearActivity"));
		// The splash already had 1 s before the pause, so 1.9 s more is still short of 3 s, and
		// 0.2 s more passes it.
		app.idle(1.9);
		assertTrue(app.scene() instanceof SplashScene);
		app.idle(0.2);
		assertTrue(app.scene() instanceof MenuScene);

		app.controller.pause().stop().destroy();
		// Destroying the activity leaves no running scene.
		assertNull(app.scene());
		assertEquals(1, AppDriver.count("Director", "ended"));
	}
}
