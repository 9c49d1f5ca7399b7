// Stand-in for the game engine's sprite: a node with a texture and the size of its texture rect.
// Nothing is drawn.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.types.WYRect;

public class Sprite extends Node {
	public Sprite(int pointer) {
	}

	public Sprite(Texture2D tex) {
		this(tex, WYRect.make(0, 0, tex.getWidth(), tex.getHeight()));
	}

	public Sprite(Texture2D tex, WYRect texRect) {
		setTextureRect(texRect);
	}

	public static Sprite make(int resId) {
		return new Sprite(Texture2D.makePNG(resId));
	}

	public static Sprite make(Texture2D tex, WYRect texRect) {
		return new Sprite(tex, texRect);
	}

	public void setTextureRect(WYRect rect) {
		width = rect.width;
		height = rect.height;
	}

	public void setDither(boolean dither) {
	}
}
