package com.drarano.solsalix.core;

/**
 * What the live view knows of one camera: the modes read from it and the baby-cam status it
 * reports.
 */
public final class CameraState {
	public int nightMode;
	public int displayMode;
	public int viewMode;
	public int whiteLight;
	public int channel;
	public int quality = -1;
	public int audioState;
	public boolean ptzEnabled;
	public boolean celsius = true;
	public boolean md1Motion;
	public boolean audioDetected;
	public int temperatureLevel;
	public String tempCelsiusText;
	public String tempFahrenheitText;
}
