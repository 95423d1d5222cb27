/*
 * Checked exception with no message or state of its own.
 */
package com.drarano.framework.error;

public final class ConnectFailedException extends Exception   {
    
}
