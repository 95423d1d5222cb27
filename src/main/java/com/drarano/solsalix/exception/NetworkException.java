/*
 * Checked exception offering a bare form and one holding a reason string as its message.
 */
package com.drarano.solsalix.exception;

@SuppressWarnings("serial")
public final class NetworkException extends Exception {
    public NetworkException() {
        super();
    }
    
    public NetworkException(String reason) {
        super(reason);
    }
}
