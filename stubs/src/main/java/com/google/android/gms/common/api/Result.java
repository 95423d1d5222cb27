// Stand-in for Google Play services location settings; answers "settings satisfied" so the flow continues.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
