/*
 * Finds the first index at or after start where target occurs in array, else returns -1; target
 * must be non-empty because target[0] is read.
 */
package com.drarano.media.util;

public final class ByteSearch {

	public static int indexOf(byte[] array, byte[] target, int start) {
		int maxEnd = array.length - target.length;
		for (int i = start; i <= maxEnd; i++) {
			if (array[i] == target[0]) {
				boolean match = true;
				for (int j = 1; j < target.length; j++) {
					if (array[i + j] != target[j]) {
						match = false;
						break;
					}
				}
				if (match) {
					return i;
				}
			}
		}
		return -1;
	}
}
