/*
 * Field-less Event subclass, distinguished from the others by type alone.
 */
package com.garrator.yoli.event;

public class ResumeEvent extends Event {
}
