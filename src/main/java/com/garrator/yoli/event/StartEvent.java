/*
 * Event subclass with no data; its class alone identifies it.
 */
package com.garrator.yoli.event;

public class StartEvent extends Event {
}
