/*
 * Checked exception that can be built with or without a message.
 */
package com.drarano.framework.error;

public final class ParseException2 extends Exception   {

	public ParseException2() {
    }

    public ParseException2(String msg) {
        super(msg);
    }
}
