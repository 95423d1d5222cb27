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
	@Override
	public final String getArtist() {
		return artist;
	}
	/**
	 * @return the GENRE
	 */
	@Override
	public final String getGenre() {
		return genre;
	}
	
	/**
	 * @return the TITLE
	 */
	@Override
	public final String getTitle() {
		return title;
	}
	/**
	 * @param string the ARTIST to set
	 */
	@Override
	public final void setArtist(String string) {
		artist = string;
	}
	/**
	 * @param string
	 *            the GENRE to set
	 */
	@Override
	public final void setGenre(String string) {
		genre = string;
	}
	
	/**
	 * @param title
	 *            the TITLE to set
	 */
	@Override
	public final void setTitle(String title) {
		this.title = title;
	}
	@Override
	public final String getDescription() {
		return super.getDescription();
	}
	
	@Override
	public final void setDescription(String value) {
		super.setDescription(value);
	}
	
	@Override
	public final int getStatus() {
		return super.getStatus();
	}
	
	@Override
	public final String getInfo() {
		return super.getInfo();
	}
	
	@Override
	public final void setOperation(String operation) {
		super.setOperation( operation);
	}
	@Override
	public final int getCode() {
		return super.getCode();
	}
	
}
