// Stand-in for Google Play services location settings; answers "settings satisfied" so the flow continues.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
	final List<LocationRequest> requests;
	final boolean alwaysShow;

	LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
		this.requests = requests;
		this.alwaysShow = alwaysShow;
	}

	public static final class Builder {
		private final List<LocationRequest> requests = new ArrayList<LocationRequest>();
		private boolean alwaysShow;

		public Builder addLocationRequest(LocationRequest request) {
			requests.add(request);
			return this;
		}

		public Builder setAlwaysShow(boolean show) {
			alwaysShow = show;
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(requests, alwaysShow);
		}
	}
}
