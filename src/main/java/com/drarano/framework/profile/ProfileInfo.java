/*
 * Orders stream profiles by the height in their "WxH" resolution. Profiles with the same
 * resolution but a different codec are ordered by the height: above 720, MJPEG ranks higher,
 * otherwise H264 does. Parcel support writes no fields.
 */
package com.drarano.framework.profile;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProfileInfo implements Parcelable, Comparable<ProfileInfo>{
	public String profileType;
	public String profileUrl;
	public String profileRes;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}

	public int compareTo(ProfileInfo another) {
		return compareProfile(another);
	}
	
	public String toString() {
		return "ProfileInfo [profileType=" + profileType + ", profileUrl="
				+ profileUrl + ", profileRes=" + profileRes + "]";
	}

	/**
	 * Equal resolution and type gives 0; "1280x720" H264 against "1280x720" MJPEG has height 720 ≤
	 * 720 and type H264, so it gives 1, and the reverse gives -1.
	 */
	public final int compareProfile(ProfileInfo another){
		int result = -1;
		if(this.profileRes.equals(another.profileRes)){
			if(this.profileType.equals(another.profileType))
			  return 0;
			// profileRes must hold "x" followed by an integer height, otherwise splitting or
			// parsing throws.
			int height = Integer.valueOf(this.profileRes.split("x")[1]);
			if(height > 720){
				if(this.profileType.equals("MJPEG"))
					result = 1;
				else result = -1;
			}else if(height <= 720){
				if(this.profileType.equals("H264"))
					result = 1;
				else result = -1;
			}
		}else{
			// Different resolutions with the same height compare as 0.
			int thisHeight = Integer.valueOf(this.profileRes.split("x")[1]);
			// Example: "640x480" against "1920x1080" compares 480 with 1080 and returns -1.
			int anotherHeight = Integer.valueOf(another.profileRes.split("x")[1]);
			if(thisHeight > anotherHeight)
				result = 1;
			else if(thisHeight == anotherHeight)
				result = 0;
		}
		return result;
	}
}
