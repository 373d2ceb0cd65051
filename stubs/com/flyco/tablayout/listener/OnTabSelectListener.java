// Stand-in for FlycoTabLayout 2.1 (com.flyco.tablayout, not served): the tab click listener.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** Another tab than the current one was clicked (and is now current). */
    void onTabSelect(int position);

    /** The current tab was clicked again. */
    void onTabReselect(int position);
}
