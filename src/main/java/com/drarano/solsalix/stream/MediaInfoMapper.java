/*
 * Builds a new DeviceInfo from a ChannelConfig by copying fields one by one and converting a few
 * types on the way. The input is only read.
 */
package com.drarano.solsalix.stream;

import com.drarano.framework.nusp.ChannelConfig;
import com.drarano.solsalix.core.DeviceInfo;

public final class MediaInfoMapper {

	public static DeviceInfo convert(ChannelConfig config) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.channelId = config.channelId;
		deviceInfo.channelId = config.channelId;
		deviceInfo.cameraType = config.cameraType;
		deviceInfo.bitrate = config.bitrate;
		deviceInfo.contrast = config.contrast;
		deviceInfo.frameRate = config.frameRate;
		deviceInfo.sharpness = config.sharpness;
		deviceInfo.brightness = config.brightness;
		deviceInfo.setUrl(config.url);
		deviceInfo.setUser(config.user);
		deviceInfo.streamIndex = config.streamIndex;
		deviceInfo.mode = config.mode;
		deviceInfo.setEnabled(config.enabled);
		deviceInfo.saturation = config.saturation;
		deviceInfo.maxWidth = config.maxWidth;
		deviceInfo.maxHeight = config.maxHeight;
		deviceInfo.setTitle(config.title);
		deviceInfo.sortOrder = config.sortOrder;
		deviceInfo.sortOrder = Integer.valueOf(config.sortOrder);
		deviceInfo.zoomFactor = (float) config.zoomFactor;
		deviceInfo.quality = config.quality;
		deviceInfo.remark = config.remark;
		// The string is parsed as a double and then cast, which truncates toward zero: "12.7"
		// gives 12 and "-3.9" gives -3. A non-numeric string throws NumberFormatException and null
		// throws NullPointerException.
		deviceInfo.minValue = (int) Double.parseDouble(config.minValue);
		deviceInfo.maxValue = (int) Double.parseDouble(config.maxValue);
		// The final remark puts maxHeight first, e.g. "720 x 1280" for maxHeight 720 and maxWidth
		// 1280. It replaces the remark copied above.
		deviceInfo.remark = String.format("%d x %d", config.maxHeight,
				config.maxWidth);

		return deviceInfo;
	}

}
