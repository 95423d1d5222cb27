/*
 * Checked exception that can hold a reason; it is distinct from
 * java.util.concurrent.TimeoutException despite the shared simple name.
 */
package com.drarano.solsalix.exception;

@SuppressWarnings("serial")
public final class TimeoutException extends Exception {
	public TimeoutException() {
		super();
	}

	public TimeoutException(String reason) {
		super(reason);
	}
}
