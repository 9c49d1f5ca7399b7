// Stand-in for the game engine's call action: it calls its selector at once.
package com.wiyun.engine.actions;

import com.wiyun.engine.utils.TargetSelector;

public class CallFunc extends IntervalAction {
	private final TargetSelector selector;

	private CallFunc(TargetSelector selector) {
		super(0);
		this.selector = selector;
	}

	public static CallFunc make(Object target, String selector) {
		return new CallFunc(new TargetSelector(target, selector, null));
	}

	public static CallFunc make(TargetSelector selector) {
		return new CallFunc(selector);
	}

	@Override
	public void update(float t) {
		selector.invoke();
	}
}
