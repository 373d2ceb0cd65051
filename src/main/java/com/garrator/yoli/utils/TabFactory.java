/*
 * Creates the fragment for a tab position and caches it in a static map, so repeated calls return
 * the same instance until clearTabs empties the cache.
 */
package com.garrator.yoli.utils;

import com.garrator.yoli.ui.fragment.AnalysisFragment;
import com.garrator.yoli.ui.fragment.BaseFragment;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.ui.fragment.ReportFragment;
import com.garrator.yoli.ui.fragment.MineFragment;

import java.util.HashMap;
import java.util.Map;

public class TabFactory {

    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;

    /**
     * The map is public and static, so cached fragments outlive any one screen until clearTabs is
     * called.
     */
    public static Map<Integer, BaseFragment> tabCache = new HashMap<>();

    public static BaseFragment getTab(int position) {
        if (tabCache.containsKey(position)) return tabCache.get(position);

        BaseFragment object = null;
        // A position outside 0 to 3 matches no case, so null is stored. Later calls then return
        // that cached null, because containsKey is true.
        switch (position) {
            case TAB_0:
                object = new HomeFragment();
                break;
            case TAB_1:
                object = new ReportFragment();
                break;
            case TAB_2:
                object = new AnalysisFragment();
                break;
            case TAB_3:
                object = new MineFragment();
                break;
        }
        tabCache.put(position, object);
        return object;
    }

    public static void clearTabs() {
        tabCache.clear();
    }

}
