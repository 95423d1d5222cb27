/*
 * Routes streams of the native rtsp library between callers and per-stream players.
 * openPlayerWithType registers either a single upstream two-way audio stream or any number of
 * downstream VideoRenderer players; startPlay, stopPlay and the other calls then look them up by
 * id. Library callbacks push video frames and audio chunks into the matching renderer's queues,
 * and into the recorder's audio encoder while recording. Each start adds a TimeoutTimer that is
 * removed by the first key frame, an upstream play-OK or failure event, stopPlay, or onTimeout.
 * Microphone data from AudioCapture goes back to the library through onAudioData.
 */
package com.solsalix.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.solsalix.rtsp.GetAudio;
import com.solsalix.rtsp.GetVideo;
import com.solsalix.rtsp.RTSP_LIB_EVENT;
import com.solsalix.rtsp.RTSP_TYPE;
import com.solsalix.rtsp.ReportStatus;
import com.solsalix.rtsp.rtsp;

import java.io.File;
import java.util.Vector;

public final class RtspManager implements AudioDataListener, TimeoutListener, RecorderStopListener, CloseListener, GetAudio, GetVideo, ReportStatus {
	/**
	 * Receives every library status event, plus the first-frame and timeout events raised here.
	 */
	public PlayerListener listener = null;
	public rtsp rtspLib = null;
	
	/**
	 * Holds only VideoRenderer objects, which findPlayer and onStreamClosed cast back.
	 */
	public Vector<Object> players = null;
	/**
	 * Holds TimeoutTimer objects, one added per successful start and removed by stream id.
	 */
	public Vector<Object> pendingTasks = null;
	private AudioCapture twoWayAudio = null;
	/**
	 * -1 while no upstream stream exists; only one can exist at a time.
	 */
	public int upstreamId = -1;
	
	public static int defaultBufferSize = 30;
	public int bufferSize = defaultBufferSize; 

	private static String tag = "rtspPlayer";
	
	public RtspManager() {		
		rtspLib = new rtsp();
		players = new Vector<Object>();
		pendingTasks = new Vector<Object>();
		// Callbacks are registered before init starts on the new thread.
		rtspLib.setCallback(this, this, this);
		new RtspInitThread(this).start();
	}
		
	public final int openPlayer(String url, Activity activity, FrameLayout layout) {
		return openPlayerWithType(url, RTSP_TYPE.RTSP_TYPE_DOWNSTREAM.getValue(), false, activity, layout);
	}
	
	public final int openPlayerWithType(String url, int type, boolean muted, 
			Activity activity, FrameLayout layout) {
		// Stays -1 when type is neither upstream nor downstream.
		int result = -1;
		
		if (type == RTSP_TYPE.RTSP_TYPE_UPSTREAM.getValue()) {
			// Either a held id or a live capture blocks a second upstream.
			if (upstreamId >= 0 || twoWayAudio != null) {
				result = RtspResponse.RTSP_RESPONSE_TWO_WAY_OCCUPIED.value;
			} else {
				result = rtspLib.newPlayer(url, type);
				
				if (result >= 0) {
					upstreamId = result;
				}
			}
		} else if (type == RTSP_TYPE.RTSP_TYPE_DOWNSTREAM.getValue()) {
			// Both are handed to the new VideoRenderer.
			if (activity == null || layout == null) {
				result = RtspResponse.RTSP_RESPONSE_PARAMETER_ERROR.value;
			} else {
				result = rtspLib.newPlayer(url, type);
				
				if (result >= 0) {
					VideoRenderer player = new VideoRenderer(result, muted, activity, layout, this);
					players.add(player);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The upstream stream is never added to players, so it is never found here.
	 */
	public final VideoRenderer findPlayer(int id) {
		VideoRenderer result = null;
		
		for (int i = 0; i < players.size(); i++) {
			VideoRenderer player = (VideoRenderer)players.elementAt(i);
			
			if ((player != null) && (player.streamId == id)) {
				result = player;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Cancels and removes only the first timer with this id; it does nothing if there is none.
	 */
	private void removePendingTask(int id) {
		for (int i = 0; i < pendingTasks.size(); i++) {
			TimeoutTimer task = (TimeoutTimer)pendingTasks.elementAt(i);
					
			if ((task != null) && (task.streamId == id)) {
				task.cancel();
				pendingTasks.remove(i);
				break;
			}
		}		
	}
	
	public final int startPlay(int id) {
		int result = RtspResponse.RTSP_RESPONSE_OK.value;
		
		if (id < 0) {
			result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
		} else if (id == upstreamId) {
			if (twoWayAudio != null) {
				result = RtspResponse.RTSP_RESPONSE_TWO_WAY_RUNNING.value;
			} else {
				// Recording does not begin here; report_status_function starts it when the
				// upstream play-OK event arrives.
				twoWayAudio = new AudioCapture(this, this);
				
				if (twoWayAudio.isRecording()) {
					rtspLib.startPlay(id);
					
					TimeoutTimer pendingTask = new TimeoutTimer(id, this, bufferSize);
					pendingTasks.add(pendingTask);
				} else {
					twoWayAudio = null;
					result = RtspResponse.RTSP_RESPONSE_TWO_WAY_RECORDER_NOT_READY.value;
				}
			}
		} else {
			VideoRenderer player = findPlayer(id);
			
			if (player == null) {
				result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
			} else {
				rtspLib.startPlay(id);
				
				// audioMuted holds the muted flag here: false means audio plays.
				if (!player.audioMuted) {
					// Audio is not muted, so an audio player is needed.
					if (player.audioPlayer == null) {
						// Created but not started; get_audio_function starts its thread when audio
						// arrives.
						player.audioPlayer = new AudioPlayer(player.audioQueue, player);
					}
				}
				
				// Only created here; this class never runs the decoder.
				if (player.videoDecoder == null) {
					player.videoDecoder = new FrameDecoder(player.videoQueue, player, player);					
				}
				
				// get_video_function removes this timer at the first key frame.
				TimeoutTimer pendingTask = new TimeoutTimer(id, this, bufferSize);
				pendingTasks.add(pendingTask);
			}
		}
		
		return result;
	}
	
	/**
	 * Stores muted into audioMuted, which the audio callback reads as the muted flag.
	 */
	public final int setAudioMuted(int id, boolean muted) {
		int result = RtspResponse.RTSP_RESPONSE_OK.value;

		if (id < 0) {
			result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
		} else if (id == upstreamId) {
			result = RtspResponse.RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE.value;			
		} else {
			VideoRenderer player = findPlayer(id);
			
			if (player != null) {
				// Set first, so get_audio_function drops new chunks right away.
				player.audioMuted = muted;
				
				if (muted) {
					if (player.audioPlayer != null) {
						if (player.audioPlayer.isPlaying()) {
							// While this is set, get_audio_function discards chunks until the
							// running player finishes.
							player.audioStopping = true;
							
							// Ask the running audio player to stop.
							player.audioPlayer.stopped = true;
						} else {
							// An idle player is discarded; unmuting builds a new one.
							player.audioPlayer = null;
						}
						
						// Clears queued chunks so they are not played after unmuting.
						synchronized (player.audioQueue) {
							player.audioQueue.clear();
						}
					}
				} else {
					if (player.audioPlayer == null) {
						player.audioPlayer = new AudioPlayer(player.audioQueue, player);
					}
				}
			} else {
				result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
			}
		}
		
		return result;
	}
	
	public final int stopPlay(int id) {
		int result = RtspResponse.RTSP_RESPONSE_OK.value;
		
		if (id < 0) {
			result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
		} else if (id == upstreamId) {
			if (twoWayAudio != null) {
				// Reset before stopping, so onAudioData stops sending at once.
				upstreamId = -1;
				rtspLib.stopPlay(id);
				
				removePendingTask(id);
				
				// A running capture is asked to stop and clears itself through onStopped;
				// otherwise the reference is dropped here.
				if (!twoWayAudio.stopped) {
					twoWayAudio.stopped = true;
				} else {
					twoWayAudio = null;
				}				
			}
		} else {
			VideoRenderer player = findPlayer(id);
			
			if (player == null) {
				result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
			} else {
				rtspLib.stopPlay(id);
				
				// Stop video streaming process.
				player.stop();

				removePendingTask(id);
			}
		}
		
		return result;
	}
	
	public final int saveSnapshot(int id, String path) {
		int result = RtspResponse.RTSP_RESPONSE_OK.value;
		
		if (id < 0) {
			result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
		} else if (id == upstreamId) {
			result = RtspResponse.RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE.value;
		} else {
			VideoRenderer player = findPlayer(id);
			
			if (player != null) {
				result = player.saveSnapshot(path);
			} else {
				result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
			}
		}
		
		return result;
	}

	public final int startRecordingToFile(int id, String path) {
		int result = RtspResponse.RTSP_RESPONSE_OK.value;
		
		if (id < 0) {
			result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
		} else if (id == upstreamId) {
			result = RtspResponse.RTSP_RESPONSE_NOT_DOWNSTREAM_TYPE.value;
		} else {
			VideoRenderer player = findPlayer(id);
			
			if (player != null) {
				// Create the directory if necessary.
				String folderPath = path.substring(0, path.lastIndexOf("/"));
				File folder = new File(folderPath);
				
				if (!folder.exists()) {
					folder.mkdirs();
				}
				
				// The size is set only by a key frame in get_video_function; until one arrives,
				// NOT_STREAMING is returned.
				if (player.videoWidth > 0 && player.videoHeight > 0) {
					// Finishes the current file before its recorder is replaced.
					if (player.recording) {
						player.stopRecording();
					}
					
					player.recorder = new Mp4Recorder(player.videoWidth, player.lastHeight, path);
					player.recording = true;					
				} else {
					result = RtspResponse.RTSP_RESPONSE_NOT_STREAMING.value;
				}				
			} else {
				result = RtspResponse.RTSP_RESPONSE_ID_ERROR.value;
			}
		}
		
		return result;
	}
	
	@Override
	public final void report_status_function(final int id, int status_code) {
		if (status_code == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_PLAY_OK.getValue()) {
			if (id == upstreamId && twoWayAudio != null) {
				Log.d(tag, "start two way, id: " + id);
				
				AudioCapture capture = twoWayAudio;
				
				// Starts the capture thread only if the capture object reports it can record.
				if (capture.isRecording()) {
					capture.audioRecord.startRecording();
					capture.stopped = false;
					new Thread(capture).start();
				}
			}
			
			removePendingTask(id);
		} else if (status_code == RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_SETUP_FAIL.getValue() || 
			status_code == RTSP_LIB_EVENT.RTSP_EVENT_DOWNSTREAM_PLAY_FAIL.getValue() ||
			status_code == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_SETUP_FAIL.getValue() ||
			status_code == RTSP_LIB_EVENT.RTSP_EVENT_UPSTREAM_PLAY_FAIL.getValue()){
			// Failures only cancel the timer; the listener is still notified below.
			removePendingTask(id);
		}
		
		if (listener != null) {
			listener.onEvent(id, status_code);
		}
	}

	@Override
	public final void get_video_function(int id, byte[] data, int data_len, boolean is_key, int frame_width, int frame_height) {
		VideoRenderer player = findPlayer(id);
 
		if (player != null) {
			// Key frames carry the resolution, so the layout update, timer removal and
			// FIRST_VIDEO_FRAME event repeat on every key frame.
			if (is_key) {
				Log.d(tag, "Player ID: " + id + "; Resolution: " + frame_width + " X " + frame_height);
				
				player.videoWidth = frame_width;
				player.videoHeight = frame_height;
				
				player.updateLayout();
				
				removePendingTask(id);				
				
				if (listener != null) {
					listener.onEvent(id, RTSP_LIB_EVENT.RTSP_EVENT_FIRST_VIDEO_FRAME.getValue());
				}
			}
			
			// Every frame, key frame or not, goes to the renderer.
			player.feedVideoData(data);
		}
	}

	@Override
	public final void get_audio_function(int id, byte[] data, int data_len) {
		VideoRenderer player = findPlayer(id);
		
		// Muted streams drop audio entirely, including for recordings.
		if (player != null && !player.audioMuted) {
			if (player.audioStopping) {
				// Ignore audio data from the native library.
				return;
			}
			
			if (player.recording) {
				// Audio reaches the encoder only once the recorder's muxer exists.
				if (player.recorder != null && player.recorder.muxer != null) {
					if (player.recorder.audioEncoder != null) {
						AudioEncoder encoder = player.recorder.audioEncoder;
						
						synchronized (encoder.inputQueue) {
							encoder.inputQueue.add(data);
						}
					}
				}				
			}
			
			synchronized (player.audioQueue) {
				player.audioQueue.add(data);
			}
			
			if (player.audioPlayer == null) {
				return;
			}
			
			// The first chunk after the player is created or has stopped restarts its track and
			// thread.
			if (!player.audioPlayer.isPlaying()) {
				AudioPlayer audioPlayer = player.audioPlayer;
				
				if (audioPlayer.audioTrack != null) {
					audioPlayer.audioTrack.play();
				}
				
				audioPlayer.stopped = false;
				new Thread(audioPlayer).start();
			}
		}
	}
	
	@Override
	public final void onAudioData(byte[] data, int data_len) {
		// After stopPlay resets upstreamId, further microphone data is dropped.
		if (rtspLib != null && upstreamId >= 0) {
			rtspLib.sendTwoWayAudio(upstreamId, data, data_len);
		}
	}

	@Override
	public final void onStopped() {
		// Called when the capture ends; it frees the upstream slot for a new capture.
		if (twoWayAudio != null) {
			twoWayAudio = null;
		}
	}
	
	@Override
	public final void onStreamClosed(final int id) {
		// Find the matched one and remove the object from the vector.
		for (int i = 0; i < players.size(); i++) {
			VideoRenderer player = (VideoRenderer)players.elementAt(i);
			
			if ((player != null) && (player.streamId == id)) {
				players.remove(i);
				break;
			}
		}
	}
	
	@Override
	public final void onTimeout(int id) {
		// The fired timer is removed, and the timeout is reported to the listener.
		removePendingTask(id);
		
		if (listener != null) {
			listener.onEvent(id, RTSP_LIB_EVENT.RTSP_EVENT_STREAM_TIMEOUT.getValue());
		}		
	}
}
