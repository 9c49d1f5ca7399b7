// Stand-in for the game engine's director: it keeps the scene stack, drives frames from the main
// looper about every 16 ms while not paused, and hands touches to the running scene's menus and
// then to the scene. No GL, no native code; it logs each scene it starts showing.
package com.wiyun.engine.nodes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYSize;

import java.util.ArrayList;
import java.util.List;

public class Director {
	private static final String TAG = "Director";
	private static final long FRAME_MS = 16;
	private static Director instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Scene> scenes = new ArrayList<Scene>();
	private Context context;
	private boolean running;
	private long lastFrame;
	private Menu touchedMenu;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float delta = (now - lastFrame) / 1000f;
			lastFrame = now;
			Scene scene = getRunningScene();
			if (scene != null) {
				scene.tick(delta);
			}
			if (running) {
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public static Director getInstance() {
		if (instance == null) {
			instance = new Director();
		}
		return instance;
	}

	/** Binds the director to the activity of a new engine view; frames start on resume. */
	public void attach(Context context) {
		pause();
		this.context = context;
		scenes.clear();
	}

	public Context getContext() {
		return context;
	}

	public WYSize getWindowSize() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new WYSize(metrics.widthPixels, metrics.heightPixels);
	}

	public Scene getRunningScene() {
		return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
	}

	public void runWithScene(Scene scene) {
		pushScene(scene);
	}

	public void replaceScene(Scene scene) {
		if (!scenes.isEmpty()) {
			scenes.remove(scenes.size() - 1);
		}
		pushScene(scene);
	}

	public void pushScene(Scene scene) {
		scenes.add(scene);
		showing();
	}

	public void popScene() {
		if (!scenes.isEmpty()) {
			scenes.remove(scenes.size() - 1);
		}
		showing();
	}

	private void showing() {
		touchedMenu = null;
		Scene scene = getRunningScene();
		if (scene != null) {
			Log.i(TAG, "showing " + scene.getClass().getSimpleName());
		}
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(frame);
	}

	public void resume() {
		if (!running) {
			running = true;
			lastFrame = SystemClock.uptimeMillis();
			handler.postDelayed(frame, FRAME_MS);
		}
	}

	public void end() {
		pause();
		scenes.clear();
		Log.i(TAG, "ended");
	}

	/** Android's top-left touch point to the engine's bottom-left one. */
	public WYPoint convertToGL(float x, float y) {
		return new WYPoint(x, getWindowSize().height - y);
	}

	/** Offers a touch to the running scene's menus, topmost first, then to the scene. */
	public boolean onTouchEvent(MotionEvent event) {
		Scene scene = getRunningScene();
		if (scene == null) {
			return false;
		}
		WYPoint p = convertToGL(event.getX(), event.getY());
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchedMenu = null;
			for (int i = scene.children.size() - 1; i >= 0; i--) {
				Node child = scene.children.get(i);
				if (child instanceof Menu && ((Menu) child).touchDown(p)) {
					touchedMenu = (Menu) child;
					return true;
				}
			}
			return scene.touchEnabled && scene.wyTouchesBegan(event);
		}
		if (touchedMenu != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
			Menu menu = touchedMenu;
			touchedMenu = null;
			menu.touchUp(p);
			return true;
		}
		return false;
	}
}
