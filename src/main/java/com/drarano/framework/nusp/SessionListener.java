/*
 * Receives numbered session events, each with an optional value such as a camera or header.
 */
package com.drarano.framework.nusp;

public abstract interface SessionListener
{
  public abstract void onEvent(int type, Object value);
}
