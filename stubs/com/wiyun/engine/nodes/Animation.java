// Stand-in for the game engine's frame animation: only its callback type is used.
package com.wiyun.engine.nodes;

public class Animation {
	public interface IAnimationCallback {
		void onAnimationEnded(int animationId);

		void onAnimationFrameChanged(int animationId, int frameIndex);
	}
}
