// Stand-in for the game engine's sequence: its actions one after another; an instant one runs in
// the same frame as the end of the one before it.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class Sequence extends IntervalAction {
	private final FiniteTimeAction[] actions;
	private int current;

	private Sequence(FiniteTimeAction[] actions) {
		super(0);
		this.actions = actions;
	}

	public static Sequence make(FiniteTimeAction... actions) {
		return new Sequence(actions);
	}

	@Override
	public void start(Node target) {
		super.start(target);
		current = 0;
		actions[0].start(target);
	}

	@Override
	public void step(float delta) {
		while (current < actions.length) {
			FiniteTimeAction action = actions[current];
			action.step(delta);
			delta = 0;
			if (!action.isDone()) {
				return;
			}
			if (++current < actions.length) {
				actions[current].start(target);
			}
		}
	}

	@Override
	public boolean isDone() {
		return current >= actions.length;
	}
}
