// Stand-in for the game engine's scene: the root node that the Director shows. A scene that
// enables touches gets the touch-downs that no menu of it claims.
package com.wiyun.engine.nodes;

import android.view.MotionEvent;

public class Scene extends Node {
	boolean touchEnabled;

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean wyTouchesBegan(MotionEvent event) {
		return false;
	}
}
