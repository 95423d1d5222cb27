package com.drarano.framework.profile;

/**
 * Fixed set of camera kinds stored in ChannelConfig.cameraType.
 */
public enum CameraType {
	APPRO, NIPCA, ALPHA, DCS940L, UNKNOWN;

}
