/*
 * Event subclass with no fields; its type alone carries the meaning.
 */
package com.garrator.yoli.event;

public class ActionEvent extends Event {
}
