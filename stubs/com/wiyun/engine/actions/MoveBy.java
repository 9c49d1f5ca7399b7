// Stand-in for the game engine's relative move action: by an offset from where the node is when
// the action starts.
package com.wiyun.engine.actions;

import com.wiyun.engine.nodes.Node;

public class MoveBy extends MoveTo {
	private final float dx, dy;

	private MoveBy(float duration, float dx, float dy) {
		super(duration, 0, 0, dx, dy);
		this.dx = dx;
		this.dy = dy;
	}

	public static MoveBy make(float duration, float dx, float dy) {
		return new MoveBy(duration, dx, dy);
	}

	@Override
	public void start(Node target) {
		super.start(target);
		startX = target.getPositionX();
		startY = target.getPositionY();
		endX = startX + dx;
		endY = startY + dy;
	}
}
