/*
 * Orders strings by String.compareTo, comparing UTF-16 char values; null arguments throw.
 */
package com.garrator.yoli.utils.crypto;

import java.util.Comparator;

/**
 * 按字符串自然顺序比较
 */
public class StringComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
