// Stand-in for Google Play services location settings; answers "settings satisfied" so the flow continues.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
	private final Status status;
	private final LocationSettingsStates states;

	public LocationSettingsResult(Status status, LocationSettingsStates states) {
		this.status = status;
		this.states = states;
	}

	public Status getStatus() {
		return status;
	}

	public LocationSettingsStates getLocationSettingsStates() {
		return states;
	}
}
