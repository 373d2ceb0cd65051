/*
 * Copies a string map into a TreeMap ordered by StringComparator, so iteration follows
 * String.compareTo of the keys.
 */
package com.garrator.yoli.utils.crypto;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 集合排序器
 * TreeMap用于键值集合按K序排列实例
 */
public class MapSorter {

    /**
     * 按key排序，集合为空时返回null
     *
     * @param map 需要排序的集合Map
     * @return 返回一个按key值排序后的集合实例
     */
    public static Map<String, String> sortByKey(Map<String, String> map) {
        // Null or empty input gives null, not an empty map, so callers must check.
        if (map == null || map.isEmpty()) {
            return null;
        }
        //创建指定比较器Comparator
        Comparator<String> comparator = new StringComparator();
        TreeMap<String, String> treeMap = new TreeMap<String, String>(comparator);
        treeMap.putAll(map);
        return treeMap;
    }
}
