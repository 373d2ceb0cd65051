/*
 * Maps a chart page index to its fragment, logging an analytics event each time a page is asked
 * for. getOrCreatePage first sends the event for the index, then returns the cached fragment or
 * builds, caches and returns a new one. The static cache keeps each fragment until clearCache
 * empties it.
 */
package com.garrator.yoli.utils;

import com.umeng.analytics.MobclickAgent;
import com.garrator.yoli.YoliApplication;
import com.garrator.yoli.ui.fragment.BaseFragment;
import com.garrator.yoli.ui.analysis.CandleStickChartFragment;
import com.garrator.yoli.ui.analysis.SmpfChartFragment;
import com.garrator.yoli.ui.analysis.SmxlChartFragment;
import com.garrator.yoli.ui.analysis.SmscChartFragment;
import com.garrator.yoli.ui.analysis.RsskChartFragment;
import com.garrator.yoli.ui.analysis.RsscChartFragment;
import com.garrator.yoli.ui.analysis.RemscChartFragment;
import com.garrator.yoli.ui.analysis.QsscChartFragment;
import com.garrator.yoli.ui.analysis.SsscChartFragment;
import com.garrator.yoli.ui.analysis.RemzbChartFragment;
import com.garrator.yoli.ui.analysis.QszbChartFragment;
import com.garrator.yoli.ui.analysis.SszbChartFragment;
import com.garrator.yoli.ui.analysis.QxscChartFragment;
import com.garrator.yoli.ui.analysis.QxzbChartFragment;
import com.garrator.yoli.ui.analysis.QxcsChartFragment;
import com.garrator.yoli.ui.analysis.LccsChartFragment;

import java.util.HashMap;
import java.util.Map;

public class ModuleFactory {
    /**
     * Shared static map from page index to fragment; an index may map to null.
     */
    public static Map<Integer, BaseFragment> pageCache = new HashMap<>();
    private static final int PAGE_ID_0 = 0;
    private static final int PAGE_ID_1 = 1;
    private static final int PAGE_ID_2 = 2;
    private static final int PAGE_ID_3 = 3;
    private static final int PAGE_ID_4 = 4;
    private static final int PAGE_ID_5 = 5;
    private static final int PAGE_ID_6 = 6;
    private static final int PAGE_ID_7 = 7;
    private static final int PAGE_ID_8 = 8;
    private static final int PAGE_ID_9 = 9;
    private static final int PAGE_ID_10 = 10;
    private static final int PAGE_ID_11 = 11;
    private static final int PAGE_ID_12 = 12;
    private static final int PAGE_ID_13 = 13;
    private static final int PAGE_ID_14 = 14;
    private static final int PAGE_ID_15 = 15;

    /**
     * Indices 0 to 15 each have one event and one fragment class. Example: 5 sends EVENT_10033 and
     * returns an RsscChartFragment.
     */
    public static BaseFragment getOrCreatePage(int currentItem) {
        // Runs before the cache check, so the event is sent on every call, cache hits included;
        // indices outside 0 to 15 send nothing.
        switch (currentItem) {
            case PAGE_ID_0:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10028);
                break;
            case PAGE_ID_1:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10029);
                break;
            case PAGE_ID_2:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10030);
                break;
            case PAGE_ID_3:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10031);
                break;
            case PAGE_ID_4:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10032);
                break;
            case PAGE_ID_5:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10033);
                break;
            case PAGE_ID_6:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10034);
                break;
            case PAGE_ID_7:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10035);
                break;
            case PAGE_ID_8:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10036);
                break;
            case PAGE_ID_9:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10037);
                break;
            case PAGE_ID_10:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10038);
                break;
            case PAGE_ID_11:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10039);
                break;
            case PAGE_ID_12:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10040);
                break;
            case PAGE_ID_13:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10041);
                break;
            case PAGE_ID_14:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10042);
                break;
            case PAGE_ID_15:
                MobclickAgent.onEvent(YoliApplication.getAppContext(), EventCodes.EVENT_10043);
                break;

        }

        // containsKey, not a null check, decides, so an index cached with null keeps returning
        // null without a new attempt.
        if (pageCache.containsKey(currentItem)) {
            return pageCache.get(currentItem);
        } else {
            BaseFragment fragment = null;

            // An index outside 0 to 15 leaves fragment null.
            switch (currentItem) {
                case PAGE_ID_0:
                    fragment = new CandleStickChartFragment();
                    break;
                case PAGE_ID_1:
                    fragment = new SmpfChartFragment();
                    break;
                case PAGE_ID_2:
                    fragment = new SmxlChartFragment();
                    break;
                case PAGE_ID_3:
                    fragment = new SmscChartFragment();
                    break;
                case PAGE_ID_4:
                    fragment = new RsskChartFragment();
                    break;
                case PAGE_ID_5:
                    fragment = new RsscChartFragment();
                    break;
                case PAGE_ID_6:
                    fragment = new RemscChartFragment();
                    break;
                case PAGE_ID_7:
                    fragment = new QsscChartFragment();
                    break;
                case PAGE_ID_8:
                    fragment = new SsscChartFragment();
                    break;
                case PAGE_ID_9:
                    fragment = new RemzbChartFragment();
                    break;
                case PAGE_ID_10:
                    fragment = new QszbChartFragment();
                    break;
                case PAGE_ID_11:
                    fragment = new SszbChartFragment();
                    break;
                case PAGE_ID_12:
                    fragment = new QxscChartFragment();
                    break;
                case PAGE_ID_13:
                    fragment = new QxzbChartFragment();
                    break;
                case PAGE_ID_14:
                    fragment = new QxcsChartFragment();
                    break;
                case PAGE_ID_15:
                    fragment = new LccsChartFragment();
                    break;

            }

            // Stores the result even when null, so later calls for an unknown index reuse that
            // null.
            pageCache.put(currentItem, fragment);

            return fragment;

        }
    }

    /**
     * Later calls build fresh fragments; callers still holding old ones keep them.
     */
    public static void clearCache() {
        pageCache.clear();
    }
}
