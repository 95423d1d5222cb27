package com.drarano.audio.metadata;

import com.drarano.framework.profile.DeviceSpec;

public final class MediaInfo  extends DeviceSpec {
	public String title;
	public String artist;
	public String album;
	public String genre;
	/**
	 * @return the ARTIST
	 */
	public final String getArtist() {
		return artist;
	}
	/**
	 * @return the GENRE
	 */
	public final String getGenre() {
		return genre;
	}
	
	/**
	 * @return the TITLE
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * @param string the ARTIST to set
	 */
	public final void setArtist(String string) {
		artist = string;
	}
	/**
	 * @param string
	 *            the GENRE to set
	 */
	public final void setGenre(String string) {
		genre = string;
	}
	
	/**
	 * @param title
	 *            the TITLE to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
}
