/*
 * Message-less checked exception, told apart from the others here solely by its type.
 */
package com.drarano.solsalix.exception;

@SuppressWarnings("serial")
public final class ChannelException extends Exception {
}
