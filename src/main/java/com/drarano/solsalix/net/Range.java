/*
 * Holds a start and end pair with a text label defaulting to "-1".
 */
package com.drarano.solsalix.net;

public final class Range {
	public int start;
	public int end;
	public String label = "-1";
		
	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
