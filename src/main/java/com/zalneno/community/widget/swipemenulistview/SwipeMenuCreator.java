/*
 * Contract for filling a SwipeMenu with its items when asked.
 */
package com.zalneno.community.widget.swipemenulistview;

public interface SwipeMenuCreator {
    public abstract void create(SwipeMenu swipemenu);
}
