// Stand-in for the game engine's texture: it keeps only the size of the real resource image, so
// that a missing drawable fails loudly. Nothing is uploaded.
package com.wiyun.engine.opengl;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.wiyun.engine.nodes.Director;

public class Texture2D {
	private final float width;
	private final float height;

	private Texture2D(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static Texture2D makePNG(int resId) {
		Resources res = Director.getInstance().getContext().getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(res, resId, options);
		if (options.outWidth <= 0) {
			throw new Resources.NotFoundException("no image " + res.getResourceName(resId));
		}
		return new Texture2D(options.outWidth, options.outHeight);
	}

	public Object autoRelease() {
		return this;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
