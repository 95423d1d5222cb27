/*
 * Checked exception that may carry an optional reason string as its detail message.
 */
package com.drarano.solsalix.exception;

@SuppressWarnings("serial")
public final class InitException extends Exception {
    public InitException() {
        super();
    }

    public InitException(String reason) {
        super(reason);
    }
}
