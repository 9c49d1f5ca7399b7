// Stand-in for the game engine's menu item: a node that calls its selector when activated.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItem extends Node {
	TargetSelector selector;

	void activate() {
		if (selector != null) {
			selector.invoke();
		}
	}
}
