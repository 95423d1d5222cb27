// Stand-in for Google Play services location settings; answers "settings satisfied" so the flow continues.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** No resolution: the stand-in never asks the user to change a setting. */
	public PendingIntent getResolution() {
		return null;
	}
}
