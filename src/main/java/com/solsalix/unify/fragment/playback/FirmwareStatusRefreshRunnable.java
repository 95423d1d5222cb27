/*
 * Continues with the SD card status request on the UI thread, once the firmware versions have been
 * stored.
 */
package com.solsalix.unify.fragment.playback;

final class FirmwareStatusRefreshRunnable implements Runnable {
    final FirmwareStatusCallback callback;

    FirmwareStatusRefreshRunnable(FirmwareStatusCallback cb) {
        this.callback = cb;
    }

    @Override
    public final void run() {
        callback.calendarFragment.subscribeSdStatus();
    }
}
