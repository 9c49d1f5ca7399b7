// Stand-in for the game engine's sprite batch: a node that shares one texture with its sprites.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;

public class SpriteBatchNode extends Node {
	final Texture2D texture;

	private SpriteBatchNode(Texture2D texture) {
		this.texture = texture;
	}

	public static SpriteBatchNode make(Texture2D tex) {
		return new SpriteBatchNode(tex);
	}
}
