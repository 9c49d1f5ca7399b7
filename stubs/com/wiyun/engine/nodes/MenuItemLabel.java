// Stand-in for the game engine's text menu item: its size is its text's, as a Label measures it.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItemLabel extends MenuItem {
	public static MenuItemLabel make(String text, String fontName, float fontSize, Object target,
			String selector) {
		MenuItemLabel item = new MenuItemLabel();
		Label label = Label.make(text, fontSize);
		item.width = label.getWidth();
		item.height = label.getHeight();
		item.selector = new TargetSelector(target, selector, null);
		return item;
	}
}
