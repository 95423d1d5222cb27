/*
 * Receives the camera's recording schedule once the sound-detection level has loaded. It stores
 * the schedule under "id_camera_recordinfo" and copies its flags into the fragment's working
 * settings and saved copies. It then posts RECORDSUCCESS or RECORDFAIL so ActionHandler rebuilds
 * the list and closes the wait view.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.EventType;

final class RecordInfoCallback implements NetworkController.NetworkCallback {

	final SoundDetectionFragment fragment;

	RecordInfoCallback(SoundDetectionFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onRecordInfo(RecordSchedule recordInfo) {
		if (recordInfo != null) {
			try {
				fragment.putValue("id_camera_recordinfo", recordInfo);
				// The flags go into both the working settings and the saved copies, so the page
				// starts with no unsaved changes.
				fragment.soundSettings.fullscreen = recordInfo.recordEnabled;
				fragment.recordEnabled = fragment.soundSettings.fullscreen;
				if (fragment.capability.supportsMotionTrigger) {
					if (fragment.capability.supportsMotionTrigger && recordInfo.motionSensitivity != null) {
						// A non-numeric sensitivity string makes Integer.valueOf throw. The catch
						// below only logs it, so no message is posted and the wait view stays open
						// until its timeout.
						fragment.soundSettings.zoom = Integer.valueOf(recordInfo.motionSensitivity);
					}
				}
				if (fragment.capability.soundDetect) {
					if (fragment.capability.soundDetect && recordInfo.soundSensitivity != null) {
						fragment.soundSettings.contrast = Integer.valueOf(recordInfo.soundSensitivity);
						fragment.savedRecordFlag = fragment.soundSettings.contrast;
					}
				}
				fragment.handler.sendMessage(fragment.handler.obtainMessage(0, EventType.RECORDSUCCESS));
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(SoundDetectionFragment.TAG, "getRecordingStatus", e.getMessage());
			}
		} else {
			// With no schedule, the saved copies are taken from the current settings so later
			// change checks compare against what is shown.
			fragment.savedRecordFlag = fragment.soundSettings.contrast;
			fragment.recordEnabled = fragment.soundSettings.fullscreen;
			fragment.handler.sendMessage(fragment.handler.obtainMessage(0, EventType.RECORDFAIL));
		}
	}
}
