/*
 * Event object that carries only its source, for delivery to DcpEventListener.onEvent.
 */
package com.drarano.framework.dcp;

import java.util.EventObject;

public final class DcpEvent extends EventObject
{
	public DcpEvent(Object source)
	{
		super(source);
	}
}
