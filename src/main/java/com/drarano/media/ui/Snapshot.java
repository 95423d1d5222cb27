package com.drarano.media.ui;

/**
 * Snapshot file formats for MediaView.takeSnapshot.
 */
public final class Snapshot {

	public static final class Format {
		public static final int JPEG = 0;
		public static final int PNG = 1;
	}
}
