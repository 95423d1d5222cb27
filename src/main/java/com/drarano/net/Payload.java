/*
 * Holds one public payload string and has no behavior.
 */
package com.drarano.net;

public final class Payload {
	public String payloadContent;
}
