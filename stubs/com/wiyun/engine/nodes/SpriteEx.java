// Stand-in for the game engine's batched sprite: a sprite cut from its batch node's texture.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class SpriteEx extends Sprite {
	private SpriteEx(Texture2D tex, WYRect texRect) {
		super(tex, texRect);
	}

	public static SpriteEx make(SpriteBatchNode batch, WYRect texRect) {
		return new SpriteEx(batch.texture, texRect);
	}
}
