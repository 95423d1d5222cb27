/*
 * Plain holder for a stream's width, height and codec name.
 */
package com.drarano.framework.profile;

public final class ProfileSettings {
	public int width;
	public int height;
	public String codec;
}
