/*
 * Empty Event subclass; it carries nothing beyond its type.
 */
package com.garrator.yoli.event;

public class SaveEvent extends Event {
}
