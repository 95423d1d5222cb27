/*
 * Callback for a finished request: channel number, status (-1 on I/O failure) and the response.
 */
package com.drarano.framework.nusp;

public interface ResultListener {
	public void onResult(int channel, int status, CommandResponse response);
}
