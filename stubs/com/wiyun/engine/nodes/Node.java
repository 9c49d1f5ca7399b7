// Stand-in for the game engine's scene-graph node: a plain Java tree with no renderer. It keeps
// children with z and tag, position, rotation, anchor, size, running actions and timers; the
// Director steps the nodes of the running scene once a frame.
package com.wiyun.engine.nodes;

import com.wiyun.engine.actions.Action;
import com.wiyun.engine.types.WYColor3B;
import com.wiyun.engine.utils.TargetSelector;

import java.util.ArrayList;
import java.util.List;

public class Node {
	final List<Node> children = new ArrayList<Node>();
	private final List<Action> actions = new ArrayList<Action>();
	private final List<Timer> timers = new ArrayList<Timer>();
	private Node parent;
	private int tag = -1;
	private int z;
	private float x, y, rotation;
	float anchorX = 0.5f, anchorY = 0.5f;
	protected float width, height;
	private boolean visible = true;

	public Object autoRelease() {
		return this;
	}

	public void autoRelease(boolean release) {
	}

	public void addChild(Node child) {
		addChild(child, 0);
	}

	public void addChild(Node child, int z) {
		addChild(child, z, child.tag);
	}

	/** Children stay in z order; among equal z, the later one is on top. */
	public void addChild(Node child, int z, int tag) {
		child.parent = this;
		child.z = z;
		child.tag = tag;
		int i = children.size();
		while (i > 0 && children.get(i - 1).z > z) {
			i--;
		}
		children.add(i, child);
	}

	/** The first child with the tag, the same one that removeChild(tag, ...) removes. */
	public Node getChild(int tag) {
		for (Node child : children) {
			if (child.tag == tag) {
				return child;
			}
		}
		return null;
	}

	public void removeChild(int tag, boolean cleanup) {
		Node child = getChild(tag);
		if (child != null) {
			removeChild(child, cleanup);
		}
	}

	public void removeChild(Node child, boolean cleanup) {
		if (children.remove(child)) {
			child.parent = null;
			if (cleanup) {
				child.actions.clear();
				child.timers.clear();
			}
		}
	}

	public Node getParent() {
		return parent;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getPositionX() {
		return x;
	}

	public float getPositionY() {
		return y;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	public void setAnchorPercent(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setColor(WYColor3B color) {
	}

	public void runAction(Action action) {
		action.start(this);
		actions.add(action);
	}

	/** Calls the selector every frame. */
	public void schedule(TargetSelector selector) {
		schedule(selector, 0);
	}

	/** Calls the selector every interval seconds of frame time. */
	public void schedule(TargetSelector selector, float interval) {
		timers.add(new Timer(selector, interval, false));
	}

	public void scheduleOnce(TargetSelector selector, float delay) {
		timers.add(new Timer(selector, delay, true));
	}

	public void unschedule(TargetSelector selector) {
		for (int i = timers.size() - 1; i >= 0; i--) {
			if (timers.get(i).selector == selector) {
				timers.remove(i);
			}
		}
	}

	/**
	 * One frame: this node's timers and actions, then its children's. The lists are copied first,
	 * so a node may remove itself or others while the frame walks the tree.
	 */
	void tick(float delta) {
		for (Timer timer : new ArrayList<Timer>(timers)) {
			timer.tick(delta);
		}
		for (Action action : new ArrayList<Action>(actions)) {
			action.step(delta);
			if (action.isDone()) {
				actions.remove(action);
			}
		}
		for (Node child : new ArrayList<Node>(children)) {
			if (child.parent == this) {
				child.tick(delta);
			}
		}
	}

	private class Timer {
		final TargetSelector selector;
		final float interval;
		final boolean once;
		float elapsed;

		Timer(TargetSelector selector, float interval, boolean once) {
			this.selector = selector;
			this.interval = interval;
			this.once = once;
		}

		void tick(float delta) {
			elapsed += delta;
			if (interval <= 0) {
				selector.invoke(delta);
			} else if (once) {
				if (elapsed >= interval && timers.remove(this)) {
					selector.invoke(elapsed);
				}
			} else {
				while (elapsed >= interval && timers.contains(this)) {
					elapsed -= interval;
					selector.invoke(interval);
				}
			}
		}
	}
}
