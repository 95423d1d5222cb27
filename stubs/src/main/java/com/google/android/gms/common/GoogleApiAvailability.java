// Stand-in for Google Play services' availability check (an outside host's sign-in/push service): the stand-in push service is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	/** 0 is SUCCESS. */
	public int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
