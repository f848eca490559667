/*
 * Empty class with no fields or methods, so it carries no event data itself.
 */
package com.miritix.camera.android.evenbus.event;

public class BusEvent {
}
