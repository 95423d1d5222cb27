/*
 * Mutable per-channel settings record with public fields for stream address, size, quality and
 * image adjustments. It also holds camera settings, camera type and a pan-tilt-zoom flag holder.
 */
package com.drarano.framework.nusp;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;

public class ChannelConfig {
	public Integer channelId;
	public String title;
	public int streamIndex;
	public String url;
	public String user;
	public boolean enabled;
	public int sortOrder;
	public int maxWidth;
	public int maxHeight;
	public int quality;
	public int bitrate;
	public int frameRate;
	
	public DeviceSpec.CameraSettings settings;
	public CameraType cameraType;
	
	public int brightness = 0;
	public int contrast = 0;
	public int saturation = 0;
	public int sharpness = 0;
	public int mode = -1;
 	private Integer defaultId = 0;
	public double zoomFactor = 1.0;
	public String minValue = "0.0";
	public String maxValue = "0.0";
	public String remark = "";
	/**
	 * Final reference, so the holder object is fixed for the config's life while its flag stays
	 * writable; supported starts false.
	 */
	public final Ptz ptz = new Ptz();

	public static final class Ptz {
		public boolean supported;
	}
	
	
	public ChannelConfig() {
		// CameraSettings is a non-static inner class, so each config creates its own DeviceSpec
		// instance to enclose it.
		settings = new DeviceSpec().new CameraSettings();
	}
	
	
}
