// Stand-in for the game engine's hide action: it hides its node at once.
package com.wiyun.engine.actions;

public class Hide extends IntervalAction {
	private Hide() {
		super(0);
	}

	public static Hide make() {
		return new Hide();
	}

	@Override
	public void update(float t) {
		target.setVisible(false);
	}
}
