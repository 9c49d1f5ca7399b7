package net.zaltetia.WiCrossClear;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Label;
import com.wiyun.engine.nodes.Node;
import com.wiyun.engine.nodes.Scene;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Robolectric builds it and plays it as a player does: touches on the engine
 * view, in the engine's bottom-left coordinates of the 480x320 window, and looper time.
 */
final class AppDriver {
	// Places on the screen, from the scenes' own layout.
	static final float[] NORMAL = { 240, 184 }, TIME = { 240, 135 }, LEADERBOARD = { 240, 85 },
			WIYUN = { 240, 35 }, HELP = { 420, 25 }, CLOSE = { 445, 297 }, PAUSE = { 445, 297 },
			SOUND = { 30, 20 }, RESUME = { 96, 155 }, NEW_GAME = { 96, 125 }, THIRD_ITEM = { 96, 95 };
	static final int TAG_READY = 1002, TAG_WRONG = 1003, TAG_DOT = 1004, TAG_FLYING = 1005,
			TAG_DIALOG = 1006;

	final ActivityController<LY_CrossClearActivity> controller;
	final LY_CrossClearActivity activity;

	AppDriver() {
		controller = Robolectric.buildActivity(LY_CrossClearActivity.class).setup();
		activity = controller.get();
	}

	/** Started and past the splash. */
	static AppDriver atMenu() {
		AppDriver app = new AppDriver();
		app.idle(3.1);
		return app;
	}

	/** At the menu, then into a game by its button. */
	static AppDriver inGame(float[] button) {
		AppDriver app = atMenu();
		app.tap(button);
		return app;
	}

	void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	void tap(float[] place) {
		tap(place[0], place[1]);
	}

	/** A touch that goes down and up at the point. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap on a board cell; row 0 is the bottom row. */
	void tapCell(int row, int col) {
		tap(col * 40 + 40, row * 40 + 49);
	}

	private void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 320 - y, 0);
		activity.mGLView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps a dialog item once its slide-in has ended. */
	void tapDialog(float[] item) {
		idle(0.5);
		tap(item);
	}

	Scene scene() {
		return Director.getInstance().getRunningScene();
	}

	SharedPreferences prefs() {
		return activity.getSharedPreferences(Config.PREF, 0);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static long count(String tag, String message) {
		return log(tag).stream().filter(message::equals).count();
	}

	/** The texts of the scene's labels, as the player reads them. */
	List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Node child : children(scene())) {
			if (child instanceof Label && child.isVisible()) {
				texts.add(((Label) child).getText());
			}
		}
		return texts;
	}

	String text(String field) {
		return ((Label) get(scene(), field)).getText();
	}

	String string(int id) {
		return activity.getString(id);
	}

	/**
	 * A full board in which the four neighbours of any cell differ, so an emptied cell clears
	 * nothing until a test sets its neighbours. Row 0 is the bottom row.
	 */
	static int[][] fullBoard() {
		int[][] board = new int[6][11];
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 11; col++) {
				board[row][col] = (col + 2 * row) % 6;
			}
		}
		return board;
	}

	/** A full board with (2, col) emptied between two tiles of type 1 above and below it. */
	static int[][] pairs(int... cols) {
		int[][] board = fullBoard();
		for (int col : cols) {
			board[2][col] = -1;
			board[3][col] = 1;
			board[1][col] = 1;
		}
		return board;
	}

	/** Lays out the running game's board, as a test's set-up. */
	void board(int[][] board) {
		set(scene(), "arrTile", board);
	}

	int[][] board() {
		return (int[][]) get(scene(), "arrTile");
	}

	int emptyCells() {
		int empty = 0;
		for (int[] row : board()) {
			for (int cell : row) {
				empty += cell == -1 ? 1 : 0;
			}
		}
		return empty;
	}

	@SuppressWarnings("unchecked")
	static List<Node> children(Node node) {
		return new ArrayList<Node>((List<Node>) get(node, "children"));
	}

	static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}
}
