package com.widget.swipemenulistview;

/**
 * Fills the swipe menu of a row; called once per row view.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
