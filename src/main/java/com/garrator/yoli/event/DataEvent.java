/*
 * Field-less Event subclass, distinguished from the others only by its type.
 */
package com.garrator.yoli.event;

public class DataEvent extends Event {
}
