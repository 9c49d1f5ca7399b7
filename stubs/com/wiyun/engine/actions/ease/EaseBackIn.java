// Stand-in for the game engine's back-in ease: its action's progress first pulls back a little,
// then speeds to the end.
package com.wiyun.engine.actions.ease;

import com.wiyun.engine.actions.IntervalAction;
import com.wiyun.engine.nodes.Node;

public class EaseBackIn extends IntervalAction {
	private static final float OVERSHOOT = 1.70158f;
	private final IntervalAction action;

	private EaseBackIn(IntervalAction action) {
		super(action.getDuration());
		this.action = action;
	}

	public static EaseBackIn make(IntervalAction action) {
		return new EaseBackIn(action);
	}

	@Override
	public void start(Node target) {
		super.start(target);
		action.start(target);
	}

	@Override
	public void update(float t) {
		action.update(t * t * ((OVERSHOOT + 1) * t - OVERSHOOT));
	}
}
