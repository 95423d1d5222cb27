package com.drarano.framework.core.openapi.model;

/**
 * Reply of a device photo upload: the id the photo is stored under.
 */
public final class UploadResult {
	public String photoId = "";
}
