/*
 * Checked exception built either bare or with a reason that becomes its detail message.
 */
package com.drarano.solsalix.exception;

@SuppressWarnings("serial")
public final class ReadException extends Exception {
    public ReadException() {
        super();
    }

    public ReadException(String reason) {
        super(reason);
    }
}
