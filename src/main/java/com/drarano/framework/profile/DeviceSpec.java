package com.drarano.framework.profile;

import com.drarano.solsalix.TunnelWorker;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A device as the app knows it: identity, cloud record, connection (local, remote, tunnel),
 * stream profiles and state. CameraSettings holds what one camera supports; it is an inner
 * class, so it is created from a DeviceSpec instance. Members are those its callers use.
 */
public class DeviceSpec {
	public enum CameraStatus { UNKNOWN, ONLINE, OFFLINE, READY, ACTIVE, SLEEP, NORMAL, UNSYNCED, CONNECTING, DIRECT, RELAY, NVR, PLAYING, LIVE, PLAYBACK, CAMERA, ROUTER, NAS, GATEWAY, UNSUPPORTED }

	/** Stream resolutions. */
	public enum CameraEvent { P240, P480, P720, P1080 }

	public enum AudioState { UNKNOWN, ENABLED, DISABLED }

	public enum ConnectionType { STANDARD, LIMITED }

	public String address;
	public String addressLine;
	public boolean alternateStream;
	public AudioState audioState = AudioState.UNKNOWN;
	public String authId;
	public String authKey;
	public String avatarUrl;
	public int bitrate;
	public int bitsPerSample;
	public int brightness;
	/** The camera's stream profiles; null until ConnectionManager fetches them. */
	public List<ProfileInfo> cachedProfiles;
	public String cameraInfo;
	public CameraSettings cameraSettings;
	public CameraStatus cameraStatus = CameraStatus.UNKNOWN;
	public CameraType cameraType = CameraType.UNKNOWN;
	public int capabilities;
	public int capability;
	public int channel;
	public int channelId;
	public int channels;
	public CameraSettings channelSettings;
	public String city;
	public boolean cloud;
	public List<Integer> codes = new ArrayList<Integer>();
	public String comment;
	public boolean confirmRequired;
	public String connectionKey;
	public TunnelWorker.TunnelConnType connType;
	public Integer contrast;
	public String country;
	public String currentFirmwareVersion;
	public String countryCode;
	public CameraEvent defaultResolution;
	public CameraSettings defaultSettings;
	public String deviceId;
	public String deviceKey;
	public String deviceModel;
	public String deviceName;
	public CameraSettings deviceSettings;
	public CameraStatus deviceStatus = CameraStatus.UNKNOWN;
	public String deviceType;
	public String deviceUid;
	public String displayName;
	public boolean enabled;
	public List<Integer> features = new ArrayList<Integer>();
	public String firmwareUpgradeId;
	public String firmwareVersion;
	public boolean flags;
	public int frameRate;
	public boolean fullDuplex;
	public boolean g711Audio;
	public String handlerKey;
	public String hardwareVersion;
	public boolean hasProfileList;
	public int id;
	public String ipAddress;
	public boolean isDcs1100Family;
	public boolean isDcs5222Family;
	public boolean isDcs931Family;
	public boolean isDcs940L;
	public boolean isDcs942Family;
	public boolean isLocal;
	public boolean isSupportedDcs;
	public String latestFirmwareVersion;
	public String language;
	public String languageCode;
	public boolean legacyStream;
	public String localHost;
	public boolean localMode;
	public int localPort;
	public CameraSettings localSettings;
	public String mac;
	public String macAddress;
	public int maxHeight;
	public int maxValue;
	public int maxWidth;
	public int minValue;
	public int mode;
	public String modelName;
	public boolean multimediaMode;
	public boolean multiChannel;
	public boolean multiProfile;
	public String name;
	public String nickname;
	public boolean online;
	public String password;
	public String phone;
	public boolean preferAudioCmd7;
	public CameraSettings primarySettings;
	public List<CameraEvent> profiles = new ArrayList<CameraEvent>();
	public List<ProfileSettings> ptzSettings = new ArrayList<ProfileSettings>();
	public int quality;
	public String region;
	public String regionCode;
	public String remark;
	public boolean remote;
	public String remoteHost;
	public int remotePort;
	public CameraSettings remoteSettings;
	public CameraEvent resolution;
	public CameraEvent resolutionEvent;
	public Integer resolutionHeight;
	public List<CameraEvent> resolutions = new ArrayList<CameraEvent>();
	public Integer resolutionWidth;
	public int sampleRate;
	public int saturation;
	public boolean secure;
	public String secureHost;
	public int securePort;
	public ProfileInfo selectedProfile;
	public String serialNumber;
	public String serverName;
	public int serverPort;
	public int serviceFlags;
	public Object sessionHandle;
	public CameraSettings settings;
	public int sharpness;
	public String solsalixNo;
	public int sortOrder;
	public boolean stateValid;
	public CameraStatus status = CameraStatus.UNKNOWN;
	public int streamIndex;
	public int streamMode;
	public boolean supportsDgtalkie;
	public String timezone;
	public String title;
	public String token;
	public String tunnelHost;
	/** The tunnel's session id (ServerConfig.sessionId) while a tunnel serves this device. */
	public int tunnelId;
	public int tunnelPort;
	public String typeKey;
	public boolean ulaw;
	public boolean upgradeDisabled;
	public String url;
	public boolean useAlternateSource;
	public String userId;
	public String userName;
	public boolean useState;
	public boolean useStateSettings;
	public boolean useTunnel;
	public String version;
	public int videoHeight;
	public ProfileInfo videoProfile;
	public int videoWidth;
	public Boolean visible;
	public Boolean visibleFlag;
	public String zipCode;
	public float zoomFactor = 1.0f;
	public String agentVersion;
	public DeviceInfo cameraDetails = new DeviceInfo();
	public ConnectionType connectionType = ConnectionType.STANDARD;
	public boolean dcpEnabled;
	public boolean isDcpDevice;
	public int httpPort;
	public int localStreamPort;
	public int port;
	public int streamPort;
	public boolean panelEnabled;
	public boolean resolutionChangeable;
	public boolean resolutionSupported;
	public final PtzInfo ptz = new PtzInfo();
	public int talkState;
	public String tunnelKey;
	public Object videoProfiles;

	/** PTZ position and limits read from the camera; -1 until read. */
	public static final class PtzInfo {
		public int panPos = -1;
		public int tiltPos = -1;
		public int panMin = -1;
		public int panMax = -1;
		public int tiltMin = -1;
		public int tiltMax = -1;
	}
	public float zoomScale = 1.0f;

	public class CameraSettings {
		public boolean arrowControl, fisheye, hasFullDuplexTalk, hasHalfDuplexTalk, hasLullaby, hasPtz,
				hasWhiteLight, lullaby, microphone, motionDetection, motionSupported, nightMode, ptzEnabled,
				ptzSupported, rtspEnabled, soundDetection, speaker, talk, talkFallback, tempDetection, useSaConnection,
				video, viewMode, whiteLight;
		public String audioPath;
		public int audioPort;
		public int extra;
		public String firmware;
		public String host;
		public int httpPort;
		public String macAddress;
		public String model;
		public String password;
		public int port;
		public String protocol;
		public int rtspPort;
		public String streamPath;
		public String userName;
		public int videoPort;
		public boolean babyCam;
		public boolean cloudMotion;
		public boolean dualMotion;
		public boolean enabled;
		public boolean extenderMode;
		public boolean feature1;
		public boolean feature10;
		public boolean feature1000;
		public boolean feature1001;
		public boolean feature11;
		public boolean feature1100;
		public boolean feature1101;
		public boolean feature1102;
		public boolean feature12;
		public boolean feature13;
		public boolean feature14;
		public boolean feature15;
		public boolean feature18;
		public boolean feature19;
		public boolean feature2;
		public boolean feature20;
		public boolean feature21;
		public boolean feature23;
		public boolean feature24;
		public boolean feature25;
		public boolean feature26;
		public boolean feature29;
		public boolean feature3;
		public boolean feature30;
		public boolean feature300;
		public boolean feature303;
		public boolean feature307;
		public boolean feature309;
		public boolean feature31;
		public boolean feature310;
		public boolean feature311;
		public boolean feature315;
		public boolean feature316;
		public boolean feature317;
		public boolean feature318;
		public boolean feature319;
		public boolean feature34;
		public boolean feature35;
		public boolean feature36;
		public boolean feature4;
		public boolean feature5;
		public boolean feature7;
		public boolean feature8;
		public boolean feature9;
		public boolean fullDuplexSupport;
		public boolean hasRecordInfo;
		public boolean hasSensitivity;
		public boolean ledControl;
		public boolean localOnly;
		public boolean locked;
		public boolean motionCapable;
		public boolean motionDetect;
		public boolean pir;
		public boolean pirOnly;
		public boolean playbackDisabled;
		public boolean presetSupported;
		public boolean ptz;
		public boolean recordInfoDisabled;
		public boolean recording;
		public boolean recordingHidden;
		public boolean sdSupported;
		public boolean soundDetect;
		public boolean supportCloudRecording;
		public boolean supportCnvr;
		public boolean supportContrast;
		public boolean supportRecordMode;
		public boolean supportsAudioCmd4;
		public boolean supportsAudioCmd7;
		public boolean supportSdCard;
		public boolean supportsMotionTrigger;
		public boolean supportsNotification;
		public boolean supportsPlayback;
		public boolean supportsRecording;
		public boolean supportsWifi;
		public boolean supportsWifiSwitch;
		public boolean tempDetect;
		public boolean twoWayAudio;
		public boolean wifiAp;
		public boolean wifiSettings;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUser(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public String getAdminPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public String getModel() {
		return deviceModel;
	}

	public String getModelName() {
		return modelName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getUid() {
		return deviceUid;
	}

	public String getLocalHost() {
		return localHost;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getTunnelHost() {
		return tunnelHost;
	}

	public int getTunnelPort() {
		return tunnelPort;
	}

	public String getSecureHost() {
		return secureHost;
	}

	public int getSecurePort() {
		return securePort;
	}

	public String getServerName() {
		return serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public boolean isSecure() {
		return secure;
	}

	/** The address the app talks to: through the tunnel when it is used, else on the LAN or remotely. */
	public String getHost() {
		if (useTunnel) {
			return tunnelHost;
		}
		return isLocal ? localHost : remoteHost;
	}

	/** Sets the address that getHost gives. */
	public void setHost(String host) {
		if (useTunnel) {
			tunnelHost = host;
		} else if (isLocal) {
			localHost = host;
		} else {
			remoteHost = host;
		}
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void setIp(String ip) {
		this.ipAddress = ip;
	}

	public int getPort() {
		if (useTunnel) {
			return tunnelPort;
		}
		return isLocal ? localPort : remotePort;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResolutionWidth() {
		return resolutionWidth == null ? 0 : resolutionWidth;
	}

	public int getResolutionHeight() {
		return resolutionHeight == null ? 0 : resolutionHeight;
	}

	public CameraSettings getDefaultSource() {
		return defaultSettings;
	}

	public CameraSettings getAlternateSource() {
		return remoteSettings;
	}

	/** Up to date until a firmware status has reported a latest version newer than the current one. */
	public boolean isFirmwareUpToDate() {
		if (latestFirmwareVersion == null || latestFirmwareVersion.isEmpty()) {
			return true;
		}
		return DeviceUtils.isVersionAtLeast(latestFirmwareVersion, currentFirmwareVersion);
	}

	/** An offline device can't take a firmware upgrade. */
	public boolean isUpgradeRestricted() {
		return status == CameraStatus.OFFLINE;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
