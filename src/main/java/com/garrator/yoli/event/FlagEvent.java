/*
 * Empty Event subclass; despite its name, it carries no flag value.
 */
package com.garrator.yoli.event;

public class FlagEvent extends Event {
}
