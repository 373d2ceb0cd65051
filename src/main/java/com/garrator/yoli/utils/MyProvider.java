/*
 * Reuses FileProvider's behaviour unchanged under a class of its own.
 */
package com.garrator.yoli.utils;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
