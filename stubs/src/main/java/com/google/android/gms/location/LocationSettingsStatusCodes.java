// Stand-in for Google Play services location settings; answers "settings satisfied" so the flow continues.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
	public static final int SUCCESS = 0;
	public static final int RESOLUTION_REQUIRED = 6;
}
