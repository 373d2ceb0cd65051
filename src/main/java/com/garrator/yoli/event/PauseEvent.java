/*
 * Empty Event subclass whose only information is its type.
 */
package com.garrator.yoli.event;

public class PauseEvent extends Event {
}
