/*
 * Event subclass with no data of its own, only its type.
 */
package com.garrator.yoli.event;

public class ExitEvent extends Event {
}
