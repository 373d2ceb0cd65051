/*
 * Despite its name, carries no state fields; only its type distinguishes it.
 */
package com.garrator.yoli.event;

public class StateEvent extends Event {
}
