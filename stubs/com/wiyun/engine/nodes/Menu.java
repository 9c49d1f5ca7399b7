// Stand-in for the game engine's menu: it stands at the window's centre, and its items' positions
// are offsets from there. A touch that goes down and up inside an item's box activates the item.
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYPoint;
import com.wiyun.engine.types.WYSize;

public class Menu extends Node {
	private MenuItem pressed;

	public static Menu make(MenuItem... items) {
		Menu menu = new Menu();
		WYSize s = Director.getInstance().getWindowSize();
		menu.setPosition(s.width / 2, s.height / 2);
		for (MenuItem item : items) {
			menu.addChild(item);
		}
		return menu;
	}

	/** Claims a touch-down that lands on one of its items. */
	boolean touchDown(WYPoint p) {
		pressed = itemAt(p);
		return pressed != null;
	}

	void touchUp(WYPoint p) {
		MenuItem item = pressed;
		pressed = null;
		if (item != null && itemAt(p) == item) {
			item.activate();
		}
	}

	private MenuItem itemAt(WYPoint p) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Node item = children.get(i);
			float left = getPositionX() + item.getPositionX() - item.anchorX * item.getWidth();
			float bottom = getPositionY() + item.getPositionY() - item.anchorY * item.getHeight();
			if (item instanceof MenuItem && item.isVisible() && p.x >= left
					&& p.x < left + item.getWidth() && p.y >= bottom && p.y < bottom + item.getHeight()) {
				return (MenuItem) item;
			}
		}
		return null;
	}
}
