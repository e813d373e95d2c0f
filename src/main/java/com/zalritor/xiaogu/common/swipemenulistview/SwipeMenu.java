package com.zalritor.xiaogu.common.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row of a SwipeMenuListView: its items from left to right. The list creates one
 * per row and lets the SwipeMenuCreator fill it.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
