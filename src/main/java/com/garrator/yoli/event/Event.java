/*
 * Empty base class that the Event subclasses in this package extend.
 */
package com.garrator.yoli.event;

public class Event {
}
