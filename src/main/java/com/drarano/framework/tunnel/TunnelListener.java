/*
 * Receives tunnel events, keyed by session id, with a result object.
 */
package com.drarano.framework.tunnel;

public abstract interface TunnelListener
{
  public abstract void onTunnelEvent(int sessionId, Object result);
}
