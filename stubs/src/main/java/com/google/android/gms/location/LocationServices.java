// Stand-in for Google Play services location settings; answers "settings satisfied" so the flow continues.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
	public static final Api<Object> API = new Api<Object>();

	public static final SettingsApi SettingsApi = new SettingsApi() {
		public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
			return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(
					new Status(LocationSettingsStatusCodes.SUCCESS), new LocationSettingsStates()));
		}
	};
}
