/*
 * Holds the frame width and height that parsers use to cap frame lengths.
 */
package com.drarano.media.parser;

public final class FrameConfig {
	public int width, height;
}
