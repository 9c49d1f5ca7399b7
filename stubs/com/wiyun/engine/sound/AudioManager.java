// Stand-in for the game engine's sound player: it resolves the raw resource and logs the effect,
// nothing more. No audio is played.
package com.wiyun.engine.sound;

import android.util.Log;

import com.wiyun.engine.nodes.Director;

public class AudioManager {
	private static final String TAG = "AudioManager";

	public static void preloadEffect(int resId) {
		Log.i(TAG, "preload " + name(resId));
	}

	public static void playEffect(int resId) {
		Log.i(TAG, "play " + name(resId));
	}

	private static String name(int resId) {
		return Director.getInstance().getContext().getResources().getResourceEntryName(resId);
	}
}
