// Stand-in for the game engine's action: a change to its target node, stepped by frame time while
// the node is in the running scene.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public abstract class Action {
	protected Node target;

	public Object autoRelease() {
		return this;
	}

	public void start(Node target) {
		this.target = target;
	}

	public abstract void step(float delta);

	public abstract boolean isDone();
}
