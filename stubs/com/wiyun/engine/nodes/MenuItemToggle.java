// Stand-in for the game engine's toggle menu item: activating it moves to its next item, wrapping,
// and then calls its selector. Its size is the selected item's.
package com.wiyun.engine.nodes;

import com.wiyun.engine.utils.TargetSelector;

public class MenuItemToggle extends MenuItem {
	private MenuItem[] items;
	private int selectedIndex;

	public static MenuItemToggle make(Node target, TargetSelector selector, MenuItem... items) {
		MenuItemToggle toggle = new MenuItemToggle();
		toggle.selector = selector;
		toggle.items = items;
		return toggle;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	void activate() {
		selectedIndex = (selectedIndex + 1) % items.length;
		super.activate();
	}

	@Override
	public float getWidth() {
		return items[selectedIndex].getWidth();
	}

	@Override
	public float getHeight() {
		return items[selectedIndex].getHeight();
	}
}
