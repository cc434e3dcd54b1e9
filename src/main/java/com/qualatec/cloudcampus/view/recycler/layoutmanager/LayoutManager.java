package com.qualatec.cloudcampus.view.recycler.layoutmanager;

/**
 * A RecyclerView layout manager that PullRecyclerView can ask for the visible range.
 */
public interface LayoutManager {
    int findFirstVisibleItemPosition();

    int findLastVisibleItemPosition();
}
