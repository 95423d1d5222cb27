/*
 * Finds the first index where des occurs in src by a naive scan, or -1.
 */
package com.drarano.solsalix.net;

public final class ByteSearch {
	public static int indexOf(byte[] src, byte[] des) {
		// len is the last start that fits, and des must not be empty; e.g. src {1,2,3,2,3} and des
		// {2,3} give len 3 and return 1. A longer des makes len negative, skipping the loop.
		final int len = src.length - des.length;
		for (int i = 0; i <= len; i++) {
			if (src[i] == des[0]) { // first char matched
				boolean match = true;
				for (int j = 1; j < des.length; j++) {
					if (src[i + j] != des[j]) {
						match = false;
						break;
					}
				}
				if (match == true)
					return i;
			}
		}

		return -1;
	}
}
