/*
 * Posted to the UI thread by FirmwareStatusCallback, it reaches the fragment through that callback
 * and runs its firmware upgrade check.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

/**
 * Runnable for firmware status refresh.
 */
final class FirmwareRefreshRunnable implements Runnable {

    final FirmwareStatusCallback callback;

    FirmwareRefreshRunnable(FirmwareStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.checkFirmwareUpgrade();
    }

}
