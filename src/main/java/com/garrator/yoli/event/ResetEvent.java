/*
 * Event subclass without fields; its type is the whole message.
 */
package com.garrator.yoli.event;

public class ResetEvent extends Event {
}
