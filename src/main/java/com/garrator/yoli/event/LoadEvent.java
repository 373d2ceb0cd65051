/*
 * Field-less Event subclass; receivers react to its type alone.
 */
package com.garrator.yoli.event;

public class LoadEvent extends Event {
}
