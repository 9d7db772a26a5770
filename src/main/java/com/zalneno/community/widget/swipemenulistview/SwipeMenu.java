package com.zalneno.community.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe to the left uncovers on one row, in the order they were added.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
