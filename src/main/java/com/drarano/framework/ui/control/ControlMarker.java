/*
 * Empty marker interface; it declares no methods.
 */
package com.drarano.framework.ui.control;

public abstract interface ControlMarker {
}
