/*
 * Empty Event subclass whose type is its only content.
 */
package com.garrator.yoli.event;

public class StopEvent extends Event {
}
