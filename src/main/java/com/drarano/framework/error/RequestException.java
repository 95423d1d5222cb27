/*
 * Checked exception that can be built with or without a message.
 */
package com.drarano.framework.error;

public final class RequestException extends Exception   {

	public RequestException() {
    }

    public RequestException(String msg) {
        super(msg);
    }
}
