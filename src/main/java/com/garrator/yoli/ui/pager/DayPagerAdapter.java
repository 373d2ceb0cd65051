/*
 * Pages exactly one fragment, taken from TabFactory at the index shifted by the offset given at
 * construction.
 */
package com.garrator.yoli.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrator.yoli.utils.TabFactory;

public class DayPagerAdapter extends FragmentPagerAdapter {
    int offset = 0;

    public DayPagerAdapter(FragmentManager fm, int offset) {
        super(fm);
        this.offset = offset;
    }

    @Override
    public Fragment getItem(int position) {

        // With a count of 1 the only position is 0, so this returns the tab at index offset; for
        // example, an offset of 3 gives TabFactory.getTab(3).
        return TabFactory.getTab(position + offset);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags and finds its added fragments by this id, so the id follows
        // the tab's hash code rather than its position.
        return TabFactory.getTab(position + offset).hashCode();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
