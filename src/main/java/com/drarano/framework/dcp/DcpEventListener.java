/*
 * Callback contract: onEvent takes a DcpEvent and returns a boolean, getName returns a string, and
 * onClose takes no arguments.
 */
package com.drarano.framework.dcp;

import java.util.EventListener;

public interface DcpEventListener extends EventListener
{
	void onClose();

	String getName();

	boolean onEvent(DcpEvent event);
}
