/*
 * Callbacks reporting a download's completion, or its failure with an error code.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

public interface DownloadListener {

	public void onFinish();

	public void onFailed(int errCode);
}
