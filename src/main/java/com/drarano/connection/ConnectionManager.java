/*
 * Opens a camera's live video stream, and its audio stream on a side thread, and reports progress
 * through a StateListener. connect checks the network, takes a host and two ports from local mode,
 * tunnel mode or a relay looked up in TunnelManager, and starts a ConnectThread. Its run makes up
 * to three attempts; each builds a stream URL from the multimedia CGI or from a profile list
 * fetched once and cached on the DeviceInfo, opens the video stream and starts an audio thread.
 * The DeviceInfo is shared state that the thread writes: resolution, stream mode, cached profiles
 * and audio flags. fetchProfiles stores the protocol mode in requestMode, and openAudioInputStream
 * puts that mode back on the camera manager after forcing HTTPS for a while.
 */
package com.drarano.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarano.input.ResolutionUtils;
import com.drarano.framework.camera.control.AudioController;
import com.drarano.framework.camera.control.CameraController;
import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.http.HttpClient;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.profile.ProfileInfo;
import com.drarano.framework.tunnel.TunnelManager;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.solsalix.core.ConfigManager;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.EventType;
import com.drarano.solsalix.exception.ChannelException;
import com.drarano.solsalix.exception.InitException;
import com.drarano.solsalix.exception.ResponseException;
import com.drarano.solsalix.resources.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Connects to a camera's video and audio streams.
 */
public final class ConnectionManager extends CameraController {

	static String TAG = "ConnectionManager";

	/**
	 * The thread started by the latest connect; disconnect closes its audio stream and clears this
	 * reference.
	 */
	ConnectThread connectThread;


	private Context context;

	/**
	 * Callback for connection events, always given the camera the event is about.
	 */
	public interface StateListener {
		void onStateChanged(EventType state, DeviceInfo cam);
	}

	/**
	 * Camera being connected; ConnectThread writes stream mode, size, profiles and audio state
	 * back into it.
	 */
	DeviceInfo camera;

	/**
	 * URL of the video stream chosen on the latest attempt; set to null at the start of each
	 * attempt.
	 */
	private String streamUrl;
	/**
	 * Must be set before connect is called; while it is null, connect does nothing.
	 */
	StateListener stateListener;

	/**
	 * Picks SECURE_ONLY or PLAIN_ONLY for the profile request in fetchProfiles.
	 */
	private boolean httpsOnly = false;
	/**
	 * Tunnel worker for this camera's id; while it is null or not enabled, detectAudio uses its
	 * second set of branches.
	 */
	private TunnelWorker tunnel = null;

	/**
	 * Used only to timestamp a debug log line in fetchProfiles.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat(
			"MMM dd, yyyy HH:mm:ss", Locale.getDefault());
	/**
	 * Protocol mode last set by fetchProfiles; openAudioInputStream restores it on the camera
	 * manager after switching to SECURE_ONLY.
	 */
	private int requestMode;
	/**
	 * Source of both the tunnel worker and the relay address; connect's relay path needs it to be
	 * non-null.
	 */
	private TunnelManager tunnelManager;

	/**
	 * The tunnel worker is looked up once here, so a tunnel created later for this camera id is
	 * not seen by this instance.
	 */
	public ConnectionManager(Context context, DeviceInfo cam,
			boolean httpsOnly, TunnelManager tunnelManager) {
		this.context = context;
		this.camera = cam;
		this.httpsOnly = httpsOnly;
		this.tunnelManager = tunnelManager;
		if (this.tunnelManager != null) {
			this.tunnel = this.tunnelManager.getTunnel(cam.id);
		}
	}

	/**
	 * Pass true when the camera has changed, so the next connect fetches profiles again and
	 * re-checks the audio codec.
	 */
	public synchronized void disconnect(boolean cameraChanged) {
		if (connectThread != null) {
			try {
				if (connectThread.audioStream != null)
					connectThread.audioStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Drops the reference only; the thread object itself gets no signal here.
			connectThread = null;
		}

		// Clearing cachedProfiles makes run call fetchProfiles again; clearing g711Audio makes the
		// audio thread call checkG711Audio again.
		if (cameraChanged) {
			camera.cachedProfiles = null;
			camera.g711Audio = false;
		}
	}

	/**
	 * Synchronized with disconnect, so the connectThread field is never replaced while disconnect
	 * is closing its audio stream.
	 */
	public synchronized void connect() {
		if (stateListener != null) {
			try {
				// With no network, the listener gets AIRPLANE_MODE or NO_INTERNET and no thread
				// starts.
				if (!NetworkUtils.isNetworkConnected(context)) {
					Logger.info(TAG, "connect", "NetInfo isWifiAvailable NO");
					if (NetworkUtils.isAirplaneModeOn(context)) {
						Logger.info(TAG, "connect",
								"NetInfo isAirplaneModeOn YES");
						stateListener.onStateChanged(EventType.AIRPLANE_MODE,
								camera);
					} else {
						Logger.info(TAG, "connect",
								"NetInfo isAirplaneModeOn NO");
						stateListener.onStateChanged(EventType.NO_INTERNET, camera);
					}
				} else {

					// Local mode gives priority over tunnel mode, and tunnel mode over the relay
					// lookup.
					if (camera.localMode) {
						// The fourth argument becomes the thread's videoPort and also its port,
						// which every stream URL uses.
						startConnectThread(camera, camera.getLocalHost(), camera.getLocalPort(), camera.streamPort);
					} else if (camera.useTunnel) {
						// Here camera.retryCount is passed as the video port, so it becomes the
						// port in the thread's URLs.
						startConnectThread(camera, camera.getTunnelHost(),
								camera.getTunnelPort(), camera.retryCount);
					} else {
						// An id of 99999999 or more, or a mac that is not 12 characters long, is
						// rejected before any relay lookup.
						if (camera.id >= 99999999
								|| camera.mac.length() != 12) {
							stateListener.onStateChanged(
									EventType.Tunnel_Unexpected_Content, camera);
						} else {
							// The relay lookup is only reached when local and tunnel mode are both
							// off.
							TunnelManager.RelayInfo relayInfo = tunnelManager
									.getRelay(camera.id);

							// A null relay means no route to the camera, so the listener gets
							// Tunnel_Establish_Fail.
							if (relayInfo != null) {
								String relayIp = relayInfo.ip;
								// Relay port 1 becomes the thread's audioPort, and relay port 2
								// becomes its videoPort and URL port.
								int audioPort = relayInfo.getPort(1);
								int videoPort = relayInfo.getPort(2);
								relayInfo.getSecondPort(2);
								startConnectThread(camera, relayIp,
										audioPort, videoPort);
							} else {
								stateListener
										.onStateChanged(
												EventType.Tunnel_Establish_Fail,
												camera);
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "connect", "Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Overwrites connectThread without stopping any thread already running.
	 */
	private void startConnectThread(DeviceInfo cameraInfo, String ipaddr,
			int audioPort, int videoPort) {
		connectThread = new ConnectThread(cameraInfo, ipaddr, audioPort,
				videoPort);
		connectThread.start();
	}

	/**
	 * One connection attempt cycle: it chooses a stream URL, opens video, and starts a separate
	 * audio thread on each try.
	 */
	final class ConnectThread extends Thread {
		private int audioPort = 0;
		private int videoPort =0;
		int port = 0;
		String host;


		/**
		 * A zero-length array used only as a lock; notifyState wakes any thread waiting on it when
		 * the connection succeeds.
		 */
		protected byte[] buffer = new byte[0];

		/**
		 * Set by the audio thread and closed by disconnect; a newer stream replaces and closes the
		 * older one.
		 */
		InputStream audioStream;

		InputStream videoStream;
		DeviceInfo camera;

		/**
		 * The video port is copied into port, which every URL built by this thread uses.
		 */
		public ConnectThread(DeviceInfo camera, String host, int audioPort,
				int videoPort) {
			this.camera = camera;
			this.host = host;
			this.audioPort = audioPort;
			this.videoPort = videoPort;
			this.port = videoPort;
		}

		/**
		 * Probes the camera's audio config page and records the result in camera.audioState; the
		 * URL path depends only on multimedia mode and camera type.
		 */
		protected final boolean detectAudio() {
			Logger.debug(TAG, "hasAudio", "start");
			String audioCmdUrl;
			if (tunnel != null && tunnel.isEnabled()) {
				if (camera.multimediaMode) {
					audioCmdUrl = "http://" + host + ":" + port
							+ "/GetMultimedia.cgi";
				} else if (camera.cameraType == CameraType.ALPHA) {
					audioCmdUrl = "http://" + host + ":" + port
							+ "/audiocfg.cgi";
				} else {
					audioCmdUrl = "http://" + host + ":" + port
							+ "/config/mic.cgi";
				}
			} else {
				if (camera.multimediaMode) {
					audioCmdUrl = "http://" + host + ":" + port
							+ "/GetMultimedia.cgi";
				} else if (camera.cameraType == CameraType.ALPHA) {
					audioCmdUrl = "http://" + host + ":" + port
							+ "/audiocfg.cgi";
				} else {
					audioCmdUrl = "http://" + host + ":" + port
							+ "/config/mic.cgi";
				}
			}
			Logger.info(TAG, "hasAudio", "IP =  " + audioCmdUrl);
			boolean bRet;
			try {
				// "String" is set on contentTypeOverride just for this request and cleared after
				// it.
				contentTypeOverride = "String";
				Object ret = requestBytes(audioCmdUrl, null, null, HttpClient.GET_METHOD);
				String retString;
				// Any result that is not a String is treated as an empty reply, which then counts
				// as audio disabled.
				if (ret != null && String.class.isInstance(ret)) {
					retString = (String) ret;
				} else {
					retString = "";
				}
				contentTypeOverride = "";
				Logger.info(TAG, "hasAudio", "ret = " + retString);
				// A camera already flagged as G.711 is marked DISABLED whatever the reply says.
				if (camera.g711Audio) {
					camera.audioState = DeviceSpec.AudioState.DISABLED;
					bRet = false;
				} else if (retString.contains("yes")) {
					camera.audioState = DeviceSpec.AudioState.ENABLED;
					bRet = true;
				} else if (retString.contains("AudioEnable=1")) {
					camera.audioState = DeviceSpec.AudioState.ENABLED;
					bRet = true;
				} else if (retString.contains("Audio=1")) {
					camera.audioState = DeviceSpec.AudioState.ENABLED;
					bRet = true;
				} else {
					camera.audioState = DeviceSpec.AudioState.DISABLED;
					bRet = false;
				}
			} catch (Exception e) {
				// A failed request gives UNKNOWN, not DISABLED, so it can be told apart from a
				// camera that answered.
				camera.audioState = DeviceSpec.AudioState.UNKNOWN;
				bRet = false;
			}
			return bRet;
		}

		/**
		 * Opens the audio stream of a multimedia-mode camera; on any error it logs and returns
		 * null.
		 */
		final InputStream openAudioStream() {
			InputStream audioStreamTmp = null;
			int iPortShared;
			// Uses the video/URL port unless it is 0, in which case it falls back to audioPort.
			if (port != 0) {
				iPortShared = port;
			} else {
				iPortShared = audioPort;
			}
			try {
				String urlStream = "http://" + host + ":" + iPortShared
						+ "/GetStream.cgi?Audio=0&password="
						+ camera.getPassword();
				audioStreamTmp = getStream(urlStream);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "m940AudioConnect", "Exception: "
						+ e.getMessage());
			}
			return audioStreamTmp;
		}

		/**
		 * Opens the audio stream through the camera manager registered under this camera's mac,
		 * trying the digest stream first. If the reply looks like an error page, it records that
		 * digest is unsupported and falls back to the plain audio stream.
		 */
		final InputStream openAudioInputStream() throws InitException,
				ChannelException, ResponseException {
			boolean validStream = true;
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("dlink", 0);
			int cameraId = camera.id;
			sharedPreferences.getBoolean(cameraId + "_supportDigest", true);
			// With no manager registered for the mac, the method returns null and the caller
			// counts it as a failed audio try.
			CameraManager controller = HandlerRegistry.getInstance()
					.find(ConnectionManager.this.camera.mac);
			InputStream stream;
			if (controller == null) {
				Logger.info(TAG, "getAudioInputStream",
						"camCtrl not found, mac = "
								+ ConnectionManager.this.camera.mac);
				stream = null;
			} else {
				// Forces HTTPS on the manager for the audio request; each path that gets past this
				// point sets requestMode back.
				controller.setRetryCount(ConnectionConfig.ProtocolMode.SECURE_ONLY);
				AudioController.getInstance().setConfig(controller.requestConfig);
				// the camera's HTTPS port, as the recording controller takes it
				AudioController.getInstance().setResultCode(controller.timeoutSeconds);
				AudioController.getInstance().model = controller.deviceModel;
				Logger.info(TAG, "getAudioInputStream", "Url = "
						+ AudioController.getInstance().getDigestAudioUrl());
				InputStream rawStream = AudioController.getInstance()
						.getDigestAudioStream();
				// Buffered so that mark and reset can be used to peek at the first bytes and then
				// hand over the full stream.
				stream = new BufferedInputStream(rawStream);
				try {
					// Peek at the start of the response to detect an error page
					byte[] header = new byte[128];
					// The mark limit equals the peek size, so the reset below stays valid after
					// reading up to 128 bytes.
					stream.mark(128);
					if (stream.read(header, 0, 128) > 0) {
						String headerText = new String(header, "UTF-8")
								.toLowerCase();
						// && binds tighter than ||, so "not found" alone is enough, while "html"
						// needs "404" too; e.g. "HTTP/1.0 404 Not Found" fails on the first test.
						if (headerText.contains("not found")
								|| headerText.contains("html")
								&& headerText.contains("404")) {
							validStream = false;
						}
					}
					// An empty first read also leaves the stream valid.
					if (validStream) {
						// Rewinds to the mark so the caller reads the stream from its first byte.
						stream.reset();
						controller.setRetryCount(requestMode);
						return stream;
					}
					// Only an error page reaches this point; it is closed before the fallback
					// below.
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(TAG, "getAudioInputStream", "Exception: "
							+ e.getMessage());
					try {
						stream.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
				}
				// Digest request failed: remember it and fall back
				context.getSharedPreferences("dlink", 0).edit()
						.putBoolean(cameraId + "_supportDigest", false)
						.commit();
				// Fallback used after an error page or a read failure; its result is returned even
				// if it is null.
				stream = AudioController.getInstance().getAudioStream();
				controller.setRetryCount(requestMode);
			}
			return stream;
		}

		/**
		 * Reports to the listener if one is set; only CONNECT_SUCCESS also wakes waiters on
		 * buffer.
		 */
		protected final void notifyState(EventType event) {
			if (stateListener != null)
				stateListener.onStateChanged(event, camera);
			if (event == EventType.CONNECT_SUCCESS) {
				synchronized (buffer) {
					buffer.notify();
				}
			}
		}

		/**
		 * Fetches stream_info.cgi over HTTPS and sets camera.g711Audio as well as returning it. It
		 * gives false when there is no stream, an IOException, or an aprofile11 line whose value
		 * after the first "=" is exactly "G.726"; otherwise true, even when no such line exists.
		 */
		final boolean checkG711Audio() {
			BufferedReader pBufferedReader = null;
			InputStream tIp = null;
			try {
				final String urlString = "https://" + host + ":" + port
						+ "/config/stream_info.cgi";
				Logger.info(TAG, "getAudioTypeG711StreamInfo", "Url = "
						+ urlString);
				tIp = getStream(urlString);
				if (tIp != null) {
					pBufferedReader = new BufferedReader(
							new InputStreamReader(tIp));
					String line;
					// Matching uses contains, so any line that includes this key is checked,
					// wherever the key sits in it.
					String key = "aprofile11";
					while ((line = pBufferedReader.readLine()) != null) {
						// Process line
						int position = line.indexOf(key);
						if (position != -1) {
							int separateEqualSign = line.indexOf("=");
							String valuePart = line
									.substring(separateEqualSign + 1);
							// Example: "aprofile11=G.726" returns false at once, while
							// "aprofile11=G.711" reads on and ends true.
							if (valuePart.equals("G.726")) {
								camera.g711Audio = false;
								return false;
							}
						}
					}
				} else {
					// A null stream counts as no G.711 audio, so the audio thread opens no stream
					// on this try.
					camera.g711Audio = false;
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				camera.g711Audio = false;
				return false;
			} finally {
				try {
					if (tIp != null)
						tIp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (pBufferedReader != null)
						pBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached only after the whole reply was read without finding G.726.
			camera.g711Audio = true;
			return true;
		}

		/**
		 * Sorts profiles by height into 240, 480, 720 and 1080 groups, keeps the best profile in
		 * each (H264 over MJPEG where the group has one), stores the offered groups on the camera
		 * and picks one. Returns null for a null or empty list, or when the group asked for by
		 * resolutionEvent has no profile.
		 */
		private ProfileInfo chooseProfileByResolution(
				DeviceInfo cameraInfo, List<ProfileInfo> profileInfos) {
			ProfileInfo profileInfoUsed = null;
			ProfileInfo profileInfo240 = null;
			ProfileInfo profileInfo480 = null;
			ProfileInfo profileInfo720 = null;
			ProfileInfo profileInfo1080 = null;
			cameraInfo.multiProfile = true;
			// multiProfile stays true only when there are two or more profiles.
			if (profileInfos == null || profileInfos.size() == 0) {
				cameraInfo.multiProfile = false;
			} else {
				if (profileInfos.size() == 1) {
					cameraInfo.multiProfile = false;
				}
				boolean has240 = false;
				boolean has480 = false;
				boolean has720 = false;
				boolean has1080 = false;
				// Find which resolution ranges have an H264 profile
				for (ProfileInfo info : profileInfos) {
					// profileRes is "width x height" joined by "x"; e.g. "640x360" gives height
					// 360, which falls in the 480 group.
					String[] resStrings = info.profileRes.split("x");
					int nowHeight = Integer.parseInt(resStrings[1]);
					if (nowHeight <= 300) {
						if (info.profileType.equals("H264")) {
							has240 = true;
						}
					} else if (nowHeight > 300 && nowHeight < 720) {
						if (info.profileType.equals("H264")) {
							has480 = true;
						}
					} else if (nowHeight >= 720 && nowHeight < 1080) {
						if (info.profileType.equals("H264")) {
							has720 = true;
						}
					} else if (nowHeight >= 1080) {
						if (info.profileType.equals("H264")) {
							has1080 = true;
						}
					}
				}

				// An event is added each time a group's best profile is replaced, so the list can
				// hold repeats until removeDuplicates runs.
				ArrayList<DeviceSpec.CameraEvent> appResolutionTemp = new ArrayList<DeviceSpec.CameraEvent>();
				for (ProfileInfo info : profileInfos) {
					String[] resStrings = info.profileRes.split("x");
					int nowHeight = Integer.parseInt(resStrings[1]);
					if (nowHeight <= 300) {
						// A profile replaces the kept one when the kept one's compareProfile with
						// it is negative; MJPEG is skipped in any group that has H264.
						if (((profileInfo240 == null) || (profileInfo240
								.compareProfile(info) < 0))
								&& !(info.profileType.equals("MJPEG") && has240)) {
							appResolutionTemp
									.add(DeviceSpec.CameraEvent.P240);
							profileInfo240 = info;
						}
					} else if (nowHeight > 300 && nowHeight < 720) {
						if (((profileInfo480 == null) || (profileInfo480
								.compareProfile(info) < 0))
								&& !(info.profileType.equals("MJPEG") && has480)) {
							appResolutionTemp
									.add(DeviceSpec.CameraEvent.P480);
							profileInfo480 = info;
						}
					} else if (nowHeight >= 720 && nowHeight < 1080) {
						if (((profileInfo720 == null) || (profileInfo720
								.compareProfile(info) < 0))
								&& !(info.profileType.equals("MJPEG") && has720)) {
							appResolutionTemp
									.add(DeviceSpec.CameraEvent.P720);
							profileInfo720 = info;
						}
					} else if (nowHeight >= 1080) {
						if (((profileInfo1080 == null) || (profileInfo1080
								.compareProfile(info) < 0))
								&& !(info.profileType.equals("MJPEG") && has1080)) {
							appResolutionTemp
									.add(DeviceSpec.CameraEvent.P1080);
							profileInfo1080 = info;
						}
					}
				}

				// The same list object is deduplicated next, so camera.profiles sees the
				// deduplicated contents, in HashSet order.
				cameraInfo.profiles = appResolutionTemp;

				// remove duplicate values
				removeDuplicates(appResolutionTemp);

				// hasProfileList is left unchanged if camera.profiles is null.
				if (camera.profiles != null) {
					if (camera.profiles.size() > 0) {
						camera.hasProfileList = true;
					} else {
						camera.hasProfileList = false;
					}
				}

				// In STATE_TWO the lowest H264 group wins, then the lowest group of any type; e.g.
				// 320x240 MJPEG plus 640x360 H264 picks 640x360.
				if (ConfigManager.getInstance(context).mode == ConfigManager.StateKind.STATE_TWO) {
					if (profileInfo240 != null
							&& profileInfo240.profileType.equals("H264")) {
						profileInfoUsed = profileInfo240;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
					} else if (profileInfo480 != null
							&& profileInfo480.profileType.equals("H264")) {
						profileInfoUsed = profileInfo480;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
					} else if (profileInfo720 != null
							&& profileInfo720.profileType.equals("H264")) {
						profileInfoUsed = profileInfo720;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P720;
					} else if (profileInfo1080 != null
							&& profileInfo1080.profileType.equals("H264")) {
						profileInfoUsed = profileInfo1080;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P1080;
					} else if (profileInfo240 != null) {
						profileInfoUsed = profileInfo240;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
					} else if (profileInfo480 != null) {
						profileInfoUsed = profileInfo480;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
					} else if (profileInfo720 != null) {
						profileInfoUsed = profileInfo720;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P720;
					} else if (profileInfo1080 != null) {
						profileInfoUsed = profileInfo1080;
						camera.resolutionEvent = DeviceSpec.CameraEvent.P1080;
					}
				} else {
					// With no earlier choice a default is picked; otherwise the group the camera
					// already chose is reused.
					if (camera.resolutionEvent == null) {
						// defaultEvent is fixed at P240, so this branch always picks the 240 group
						// when it exists and no unlisted resolution is present.
						if (!ResolutionUtils.containsUnlistedResolution(appResolutionTemp)
								&& profileInfo240 != null) {
							DeviceSpec.CameraEvent defaultEvent = DeviceSpec.CameraEvent.P240;
							if (defaultEvent == DeviceSpec.CameraEvent.P240) {
								profileInfoUsed = profileInfo240;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
							} else if (defaultEvent == DeviceSpec.CameraEvent.P480) {
								profileInfoUsed = profileInfo480;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
							} else if (defaultEvent == DeviceSpec.CameraEvent.P720) {
								profileInfoUsed = profileInfo720;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P720;
							} else if (defaultEvent == DeviceSpec.CameraEvent.P1080) {
								profileInfoUsed = profileInfo1080;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P1080;
							}
						} else {
							// This H264 search checks the 1080 group before 720, unlike the
							// STATE_TWO order.
							if (profileInfo240 != null && profileInfo240.profileType.equals("H264")) {
								profileInfoUsed = profileInfo240;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
							} else if (profileInfo480 != null && profileInfo480.profileType.equals("H264")) {
								profileInfoUsed = profileInfo480;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
							} else if (profileInfo1080 != null && profileInfo1080.profileType.equals("H264")) {
								profileInfoUsed = profileInfo1080;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P1080;
							} else if (profileInfo720 != null && profileInfo720.profileType.equals("H264")) {
								profileInfoUsed = profileInfo720;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P720;
							} else {
								if (profileInfo240 != null) {
									profileInfoUsed = profileInfo240;
									camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
								} else if (profileInfo480 != null) {
									profileInfoUsed = profileInfo480;
									camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
								} else if (profileInfo720 != null) {
									profileInfoUsed = profileInfo720;
									camera.resolutionEvent = DeviceSpec.CameraEvent.P720;
								} else if (profileInfo1080 != null) {
									profileInfoUsed = profileInfo1080;
									camera.resolutionEvent = DeviceSpec.CameraEvent.P1080;
								}
							}
						}
					} else {
						// The earlier choice is kept even if that group is now empty, which leaves
						// profileInfoUsed null.
						switch (camera.resolutionEvent) {
							case P240:
								profileInfoUsed = profileInfo240;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
								break;
							case P480:
								profileInfoUsed = profileInfo480;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
								break;
							case P720:
								profileInfoUsed = profileInfo720;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P720;
								break;
							case P1080:
								profileInfoUsed = profileInfo1080;
								camera.resolutionEvent = DeviceSpec.CameraEvent.P1080;
								break;
							default:
								break;
						}
					}
				}

				Logger.info(TAG, "chooseUsedProfile",
						"ProfileInfo = " + profileInfoUsed.toString());
			}

			return profileInfoUsed;
		}

		/**
		 * Keeps only profiles of height 480 or less: the best MJPEG maps to P240 and the best H264
		 * to P480. It picks one from the camera's previous choice and falls back to MJPEG, then
		 * H264.
		 */
		private ProfileInfo chooseProfile(DeviceInfo cameraInfo, List<ProfileInfo> profileInfos) {
			ProfileInfo profileInfoUsed = null;
			ProfileInfo profileInfoMJpeg = null;
			ProfileInfo profileInfoH264 = null;
			cameraInfo.multiProfile = true;
			// An empty or null list returns null and sets multiProfile to false.
			if (profileInfos == null || profileInfos.size() == 0) {
				cameraInfo.multiProfile = false;
			} else {
				if (profileInfos.size() == 1) {
					cameraInfo.multiProfile = false;
				}
				ArrayList<DeviceSpec.CameraEvent> appResolutionTemp = new ArrayList<DeviceSpec.CameraEvent>();
				for (ProfileInfo info : profileInfos) {
					String[] resStrings = info.profileRes.split("x");
					int nowHeight = Integer.parseInt(resStrings[1]);
					// Profiles above 480 lines, or of any other type, are ignored here.
					if (info.profileType.equals("MJPEG") && nowHeight <= 480) {
						if (profileInfoMJpeg == null
								|| profileInfoMJpeg.compareProfile(info) < 0) {
							profileInfoMJpeg = info;
							appResolutionTemp.add(DeviceSpec.CameraEvent.P240);
						}
					} else if (info.profileType.equals("H264")
							&& nowHeight <= 480) {
						if (profileInfoH264 == null
								|| profileInfoH264.compareProfile(info) < 0) {
							profileInfoH264 = info;
							appResolutionTemp.add(DeviceSpec.CameraEvent.P480);
						}
					}
				}

				cameraInfo.profiles = appResolutionTemp;
				removeDuplicates(appResolutionTemp);

				if (camera.profiles != null) {
					if (camera.profiles.size() > 0) {
						camera.hasProfileList = true;
					} else {
						camera.hasProfileList = false;
					}
				}

				// With no earlier choice, MJPEG is preferred over H264.
				if (camera.resolutionEvent == null) {
					if (profileInfoMJpeg != null) {
						profileInfoUsed = profileInfoMJpeg;
					} else if (profileInfoH264 != null) {
						profileInfoUsed = profileInfoH264;
					}
				} else {
					// P720 and P1080 map to no profile here, so the fallback below replaces them.
					switch (camera.resolutionEvent) {
						case P240:
							profileInfoUsed = profileInfoMJpeg;
							break;

						case P480:
							profileInfoUsed = profileInfoH264;
							break;

						case P720:
							break;

						case P1080:
							break;

						default:
							profileInfoUsed = profileInfoMJpeg;
							break;
					}
				}
				// Ensures a result whenever at least one profile of height 480 or less was found.
				if (profileInfoUsed == null) {
					profileInfoUsed = profileInfoMJpeg != null ? profileInfoMJpeg : profileInfoH264;
				}
				Logger.info(TAG, "chooseUsedProfileforCM", "ProfileInfo = "
						+ profileInfoUsed);
			}

			return profileInfoUsed;
		}

		/**
		 * Passing through a HashSet drops repeats but does not keep the order of the list.
		 */
		private void removeDuplicates(ArrayList<DeviceSpec.CameraEvent> appResolutionTemp) {
			HashSet<DeviceSpec.CameraEvent> hashSet = new HashSet<DeviceSpec.CameraEvent>(
					appResolutionTemp);
			appResolutionTemp.clear();
			appResolutionTemp.addAll(hashSet);
		}

		/**
		 * Requests /config/stream_info.cgi using a config built from this thread's host and ports,
		 * and turns the vprofile* keys into ProfileInfo entries. Returns null on a null map or any
		 * exception, which leaves cachedProfiles null so the next attempt fetches again; an empty
		 * list is cached.
		 */
		private List<ProfileInfo> fetchProfiles() {
			Logger.debug(TAG, "getVideoStreamInfo",
					" GetLiveViewLog => getVideoStreamInfo "
							+ timeFormat.format(System.currentTimeMillis()));

			// port gets audioPort and sslPort gets videoPort; the path is the camera id as text.
			ConnectionConfig config = new ConnectionConfig();
			config.path = String.valueOf(camera.id);
			config.host = host;
			config.port = audioPort;
			config.sslPort = videoPort;

			config.username = "admin";
			config.password = ConnectionManager.this.camera.getPassword();
			// httpsOnly decides between HTTPS only and HTTP only; nothing here tries one and then
			// the other.
			if (httpsOnly) {
				config.mode = ConnectionConfig.ProtocolMode.SECURE_ONLY;
			} else {
				config.mode = ConnectionConfig.ProtocolMode.PLAIN_ONLY;
			}

			Logger.info(TAG, "getVideoStreamInfo", "===== "
					+ (httpsOnly ? "ONLY_HTTPS" : "ONLY_HTTP"));

			// Saved so that openAudioInputStream can restore this mode after forcing SECURE_ONLY.
			requestMode = config.mode;
			setConfig(config);
			setResultCode(port);
			ConnectionManager.this.model = ConnectionManager.this.camera.cameraType;

			List<ProfileInfo> profileInfoList;
			try {
				String profileCmd = "/config/stream_info.cgi";

				Map<String, String> profilemMap = parseParams(stripQuery(profileCmd));

				if (profilemMap != null) {

					profileInfoList = new ArrayList<ProfileInfo>();
					// A missing vprofilenum gives an empty list, not null.
					String profileNumStr = profilemMap.get("vprofilenum");
					if (profileNumStr != null) {
						int profileNum = Integer.valueOf(profileNumStr);
						// Keys are numbered from 1; e.g. vprofilenum=2 reads vprofile1 and
						// vprofile2 with their url and res keys.
						for (int i = 1; i < profileNum + 1; i++) {
							ProfileInfo profileInfo = new ProfileInfo();
							String profileTypeTmp = profilemMap.get("vprofile"
									+ i);
							// Any type text containing "264", e.g. "H.264", becomes "H264".
							if (profileTypeTmp.contains("264")) {
								profileInfo.profileType = "H264";
							} else if (profileTypeTmp.contains("MJPEG")) {
								profileInfo.profileType = "MJPEG";
							} else if (profileTypeTmp.contains("MPEG4")) {
								profileInfo.profileType = "MPEG4";
							}

							// vDprofileurl is only read when vprofileurl for the same index is
							// missing.
							String profileUrlTmp = profilemMap
									.get("vprofileurl" + i);
							if (profileUrlTmp == null) {
								profileUrlTmp = profilemMap.get("vDprofileurl"
										+ i);
							}
							profileInfo.profileUrl = profileUrlTmp;

							String profileResTmp = profilemMap.get("vprofileres"
									+ i);
							profileInfo.profileRes = profileResTmp;
							if (profileInfo.profileType != "MPEG4") {
								profileInfoList.add(profileInfo);
							}

						}
					}
				} else {
					// A null map is returned as null, which lets the next attempt fetch again.
					profileInfoList = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "getVideoStreamInfo",
						"Exception: " + e.getMessage());
				return null;
			}
			Logger.info(TAG, "getVideoStreamInfo", "The profileInfoList is "
					+ profileInfoList);
			return profileInfoList;
		}

		/**
		 * Reads one multimedia channel's settings and returns {channel, mode, audio, resolution},
		 * or null on any failure.
		 */
		private String[] parseMultimediaInfo(String ipport, String channel) {

			String profileCmd = "http://" + ipport
					+ "/GetMultimedia.cgi?CH=" + channel;
			String[] response = new String[4];
			try {
				contentTypeOverride = "String";
				final Object ret = requestBytes(profileCmd, null, null, HttpClient.GET_METHOD);
				String retString;
				if (ret != null && String.class.isInstance(ret)) {
					retString = (String) ret;
				} else {
					retString = "";
				}
				contentTypeOverride = "";
				int end;
				int start;

				String mode;
				String resolution;
				String audio;

				// Each value runs from its key to the next "<br>"; e.g.
				// "Mode=h264<br>Video_Size=320x240<br>Audio=1<br>" gives mode "h264", size
				// "320x240", audio "1".
				start = retString.indexOf("Mode=");
				start = start + "Mode=".length();
				end = retString.indexOf("<br>", start);

				mode = retString.substring(start, end);

				// Video_Size is searched only after the end of the Mode value, while Audio is
				// searched from the start of the reply.
				start = retString.indexOf("Video_Size=", end);
				start = start + "Video_Size=".length();
				end = retString.indexOf("<br>", start);
				resolution = retString.substring(start, end);

				start = retString.indexOf("Audio=");
				start = start + "Audio=".length();
				end = retString.indexOf("<br>", start);
				audio = retString.substring(start, end);

				// The order here differs from the parse order: audio goes in slot 2 and resolution
				// in slot 3.
				response[0] = channel;
				response[1] = mode;
				response[2] = audio;
				response[3] = resolution;
			} catch (Exception e) {
				// A missing key or "<br>" makes substring throw, and that ends up here as a null
				// result.
				response = null;
			}

			return response;
		}

		/**
		 * Runs only when camera.status is CAMERA; for any other status nothing is reported.
		 */
		public final void run() {
			Logger.debug(TAG, "ConnectThread", "start");
			// Each attempt opens video and starts a new audio thread, so up to three audio threads
			// can be started.
			int retryCount = 3;
			if (DeviceSpec.CameraStatus.CAMERA == camera.status) {
				boolean connected = false;
				for (int tryIndex = 0; tryIndex < retryCount; tryIndex++) {
					try {
						String modelName = camera.getModelName();
						streamUrl = null;

						// Multimedia cameras take channel 0 if it is h264 at 320x240, else try
						// channel 1; if neither matches, video channel 1 is used as MJPEG.
						if (camera.multimediaMode) {
							String[] result = parseMultimediaInfo(host + ":"
									+ port, "0");
							// If channel 0 matches, the channel 1 query is skipped and result
							// still holds channel 0.
							if (result == null || !result[1].equals("h264")
									|| !result[3].equals("320x240")) {
								result = parseMultimediaInfo(host + ":" + port,
										"1");
							}
							ProfileInfo profileInfoUsed = new ProfileInfo();
							String uri = null;
							// A non-matching channel 1 result also leads to the MJPEG branch with
							// stream mode 4.
							if (result != null && result[1].equals("h264")
									&& result[3].equals("320x240")) {
								camera.videoWidth = 320;
								camera.videoHeight = 240;
								camera.streamMode = 3;
								String urlStream = "http://" + host + ":"
										+ port + "/GetStream.cgi?Video="
										+ result[0] + "&password="
										+ camera.getPassword();
								uri = urlStream;
								profileInfoUsed.profileType = "H264";
								profileInfoUsed.profileRes = "320x240";
							} else {
								camera.streamMode = 4;
								String urlStream = "http://" + host + ":"
										+ port
										+ "/GetStream.cgi?Video=1&password="
										+ camera.getPassword();
								uri = urlStream;
								profileInfoUsed.profileType = "MJPEG";
							}
							camera.videoProfile = profileInfoUsed;
							profileInfoUsed.profileUrl = uri;
							streamUrl = uri;
						} else {

							// Profiles are fetched only once per camera until disconnect(true)
							// clears the cache.
							if (camera.cachedProfiles == null) {
								camera.cachedProfiles = fetchProfiles();
							}

							ProfileInfo profileInfoUsed = null;
							// The resolution_rule resource chooses the rule: 1 uses the four
							// height groups, any other value uses the two-profile rule.
							if (context.getResources().getInteger(
									R.integer.resolution_rule) == 1) {
								profileInfoUsed = chooseProfileByResolution(
										camera, camera.cachedProfiles);
							} else {
								profileInfoUsed = chooseProfile(camera,
										camera.cachedProfiles);
							}

							camera.videoProfile = profileInfoUsed;

							String mStreamUrl = null;
							if (profileInfoUsed == null) {
								Logger.info(TAG, "getStreamURL",
										"profile is null, model name = "
												+ camera.getModelName());
							} else {
								// Width and height come from the chosen profile's "WxH" text, e.g.
								// "1280x720" gives 1280 and 720.
								String[] resSplit = profileInfoUsed.profileRes
										.split("x");
								int width = Integer.parseInt(resSplit[0]);
								int height = Integer.parseInt(resSplit[1]);
								Logger.info(TAG, "getStreamURL", "Width x Height = "
										+ profileInfoUsed.profileRes);
								// Under the two-profile rule the choice is stored back as P240 for
								// MJPEG and P480 otherwise, so the next attempt's chooseProfile
								// picks the same type.
								if (context.getResources().getInteger(
										R.integer.resolution_rule) != 1) {
									if (profileInfoUsed.profileType
											.equals("MJPEG")) {
										camera.resolutionEvent = DeviceSpec.CameraEvent.P240;
									} else {
										camera.resolutionEvent = DeviceSpec.CameraEvent.P480;
									}
								}
								camera.videoWidth = width;
								camera.videoHeight = height;
								// alternateStream wins over camera type, and legacyStream only
								// matters for cameras that are neither ALPHA nor APPRO.
								if (camera.alternateStream) {
									if (profileInfoUsed.profileType
											.equals("H264")) {
										camera.streamMode = 5;
									} else {
										camera.streamMode = 6;
									}
								} else {
									if (camera.cameraType == CameraType.ALPHA) {
										if (profileInfoUsed.profileType
												.equals("H264")) {
											camera.streamMode = 10;
										} else {
											camera.streamMode = 1;
										}
									} else if (camera.cameraType == CameraType.APPRO) {
										if (profileInfoUsed.profileType
												.equals("H264")) {
											camera.streamMode = 160;
										} else {
											camera.streamMode = 161;
										}
									} else {
										if (camera.legacyStream) {
											camera.streamMode = 2;
										} else {
											if (profileInfoUsed.profileType
													.equals("H264")) {
												camera.streamMode = 10;
											} else {
												camera.streamMode = 1;
											}
										}
									}
								}

								// Profile URLs are taken as paths on the HTTPS port; without one,
								// "/dgh264.mpt" is used.
								String uri = "https://" + host + ":" + port
										+ (profileInfoUsed.profileUrl != null ? profileInfoUsed.profileUrl : "/dgh264.mpt");

								mStreamUrl = uri;

								Logger.debug(TAG, "getStreamURL", "uri = "
										+ uri);
							}
							streamUrl = mStreamUrl;
						}

						// Connect Video
						if (streamUrl != null && !streamUrl.equals("")) {
							try {
								videoStream = getStream(streamUrl);
								// A 503 reply is treated as no video, and it also decides the
								// NO_SERVICE result after the last attempt.
								if (lastResponseCode == 503) {
									videoStream = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
								videoStream = null;
								Logger.error(TAG, "connectVideo", "Exception: "
										+ e.getMessage());
							}
						} else {
							videoStream = null;
						}

						// Connect Audio
						if (!("DCS-940L".equals(modelName))) {
							// Audio is skipped entirely for the "DCS-940L" model name; for the
							// others it runs on its own thread so video success does not wait for
							// it.
							new Thread() {
								public final void run() {
									// Up to five tries 100 ms apart; if none yields a stream,
									// detectAudio records the audio state instead.
									int count = 5;
									try {
										while (count > 0) {
											if (port < 0) {
												throw new InitException(
														"port is null");
											}

											if ("".equals(host)) {
												throw new InitException(
														"ip is null");
											}

											boolean hasG711Audio;
											// A G.711 flag already set skips the stream_info check
											// on later tries.
											if (camera.g711Audio) {
												hasG711Audio = true;
											} else {
												hasG711Audio = checkG711Audio();
											}

											InputStream audioStreamTmp = null;
											// With no G.711 audio this try opens no stream and
											// just counts down.
											if (!hasG711Audio) {
												audioStreamTmp = null;
											} else if (camera.multimediaMode) {
												audioStreamTmp = openAudioStream();
											} else {
												if (camera.cameraType == CameraType.ALPHA) {
													audioStreamTmp = openAudioInputStream();
												} else {
													audioStreamTmp = openAudioInputStream();
												}
											}

											Logger.info(TAG, "connectAudio",
													"audioStream == null? "
															+ (audioStreamTmp == null));

											// Closes the previous audio stream before storing the
											// new one, so disconnect only has one to close.
											if (audioStreamTmp != null) {
												if (audioStream != null) {
													try {
														audioStream.close();
													} catch (IOException closeError) {
														closeError.printStackTrace();
													}
												}
												audioStream = audioStreamTmp;
											}

											// The first stream that opens ends the thread after
											// AUDIO_CONNECTED is reported.
											if (audioStreamTmp != null) {
												camera.audioState = DeviceSpec.AudioState.ENABLED;
												if (stateListener != null)
													stateListener
															.onStateChanged(
																	EventType.AUDIO_CONNECTED,
																	camera);
												return;
											}
											count--;
											Logger.debug(TAG, "connectAudio",
													"Trace: retry audio stream, count = "
															+ count);
											sleep(100);
										}
										// Monitor Audio
										boolean isAudioAvailable = detectAudio();
										Logger.info(TAG, "connectAudio",
												"audioState = "
														+ isAudioAvailable);
									} catch (ResponseException e) {
										// A ResponseException from the audio calls is reported as
										// VERIFY_FAIL and ends audio retries.
										notifyState(EventType.VERIFY_FAIL);
									} catch (Exception e) {
										e.printStackTrace();
										Logger.error(TAG, "connectAudio", "Exception: "
												+ e.getMessage());
										camera.audioState = DeviceSpec.AudioState.UNKNOWN;
									}
								}
							}.start();
						}

						// Success needs both a non-empty URL and an open video stream; audio is
						// not required.
						if (streamUrl != null && !streamUrl.equals("")
								&& videoStream != null) {
							Logger.info(TAG, "cameraConnect", "mStreamUrl "
									+ streamUrl);
							notifyState(EventType.CONNECT_SUCCESS);
							connected = true;
						} else {
							connected = false;
						}

						if (connected)
							break;

					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(TAG, "ConnectThread", "Exception: "
								+ e.getMessage());
					}
				}

				// After three failures, a last 503 reply gives NO_SERVICE and anything else gives
				// CONNECT_FAIL.
				if (!connected) {
					if (lastResponseCode == 503) {
						notifyState(EventType.NO_SERVICE);
					} else {
						notifyState(EventType.CONNECT_FAIL);
					}
				}

			}
		}
	}

}
