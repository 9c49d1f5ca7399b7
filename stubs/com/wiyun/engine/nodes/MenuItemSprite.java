// Stand-in for the game engine's image menu item: its size is its normal image's.
package com.wiyun.engine.nodes;

import com.wiyun.engine.opengl.Texture2D;
import com.wiyun.engine.utils.TargetSelector;

public class MenuItemSprite extends MenuItem {
	public static MenuItemSprite make(int normal, int selected, Object target, String selector) {
		MenuItemSprite item = make(normal, selected, normal);
		item.selector = new TargetSelector(target, selector, null);
		return item;
	}

	public static MenuItemSprite make(int normal, int selected, int disabled) {
		MenuItemSprite item = new MenuItemSprite();
		Texture2D image = Texture2D.makePNG(normal);
		// Loaded only so that a missing image throws; unlike the engine, this stub never shows the
		// selected or disabled image.
		Texture2D.makePNG(selected);
		Texture2D.makePNG(disabled);
		item.width = image.getWidth();
		item.height = image.getHeight();
		return item;
	}
}
