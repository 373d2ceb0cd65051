/*
 * Empty class that does not extend Event and has no fields or methods.
 */
package com.garrator.yoli.event;

public class Marker {
}
