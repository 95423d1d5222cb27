/*
 * Parses the camera's SD card status reply and updates the fragment's storage views. Parsing and
 * the formatting flag run on the thread that delivers the reply, and every layout change is posted
 * to the fragment's handler. The status string selects one of four displays. A formatting status
 * schedules another getRecordings one second later with a new instance of this callback, so
 * polling repeats until another status or a failed reply arrives. Statuses outside the handled set
 * are only logged.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;

import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;

import java.util.Map;

final class SdCardStatusCallback implements ResultListener {

    final StorageSettingFragment fragment;

    SdCardStatusCallback(final StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onResult(HttpResult result) {
        // Progress is dismissed first, so every outcome below, errors included, leaves it closed.
        fragment.dismissProgress();

        if (result == null) {
            Logger.error(fragment.logTag, "onCmdRcv", "Error empty result (getSDCardStatus)");
        } else if (result.resultCode == 200){
            Map<String, String> ret = (Map<String, String>)result.data;
            if (ret != null && ret.size() > 0){
                int sdPercent = 0;
                String status = ret.get("status");

                if (status == null) {
                    Logger.error(fragment.logTag, "onCmdRcv", "Error empty result (getSDCardStatus)");
                } else if (status.equals("ready") || status.equals("recording") || status.equals("full")) {
                    // ready, recording and full share one display. total is declared outside the
                    // try so that the size step below can reuse it even when the percent parse
                    // fails.
                    String total = null;
                    try {
                        total = ret.get("total");

                        String used_str = ret.get("used");

                        // Percent of used space, truncated by the int cast: used 750 and total
                        // 3000 give 750 * 100 / 3000 = 25. A missing or non-numeric value makes
                        // the parse throw, which leaves sdPercent at 0.
                        float percent = Float.parseFloat(used_str) * 100f / Float.parseFloat(total);
                        sdPercent = (int) percent;
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        Logger.error(fragment.logTag, "onCmdRcv", ex.getMessage());
                    }

                    final int percentFinal = sdPercent;
                    // A missing or non-integer total leaves the size at 0. For example,
                    // 31457280 / 1048576 = 30 GB.
                    int totalSize = 0;
                    try {
                        // Integer.parseInt rejects decimal text such as "3000.5" that parseFloat
                        // accepted above, so the size can be 0 while the percent is set.
                        totalSize = Integer.parseInt(total) / (1024 * 1024);
                    } catch (NumberFormatException ex) {
                        Logger.error(fragment.logTag, "onCmdRcv", ex.getMessage());
                    }
                    final int totalSizeFinal = totalSize;

                    // Cleared on the delivering thread before the post, so FormatClickListener
                    // treats the card as idle without waiting for the views.
                    fragment.formatting = false;
                    final String statusFinal = status;
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.sdUsageBar.setProgress(percentFinal);
                            fragment.usagePercentText.setText(percentFinal + "%");
                            fragment.totalSizeText.setText(totalSizeFinal + "GB");

                            fragment.statusIcon.setVisibility(View.INVISIBLE);

                            // Shows the usage panel and hides the status rows; sdInfoValid and
                            // sdInfoLoaded then mark that card figures are on screen.
                            fragment.sdCardSettingLayout.setVisibility(View.VISIBLE);
                            fragment.cnvrSettingLayout.setVisibility(View.GONE);
                            fragment.statusLayout.setVisibility(View.GONE);

                            fragment.sdInfoValid = true;
                            fragment.sdInfoLoaded = true;

                            // This branch only turns the full hint on and never hides it; the
                            // format confirmation's OK button is what hides it.
                            if (statusFinal.equals("full")){
                                fragment.fullHintText.setVisibility(View.VISIBLE);
                            }

                            fragment.formatButton.setText(fragment.getString(R.string.format_sd_card));
                        }
                    });
                } else if (status.equals("invalid")){

                    // invalid leaves formatting as it was and hides the format button; in the
                    // shown code only the socket path's ready status makes the button visible
                    // again.
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.sdCardSettingLayout.setVisibility(View.GONE);
                            fragment.cnvrSettingLayout.setVisibility(View.VISIBLE);
                            fragment.statusLayout.setVisibility(View.VISIBLE);
                            fragment.formatButton.setVisibility(View.GONE);
                            fragment.statusText.setText(fragment.getString(R.string.value_no_sdcard));
                        }
                    });
                }
                else if (status.equals("need_reinitialize")){
                    fragment.formatting = false;
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.sdCardSettingLayout.setVisibility(View.GONE);
                            fragment.cnvrSettingLayout.setVisibility(View.VISIBLE);
                            fragment.statusLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (status.equals("formatting")) {
                    // Set before the posts, so a format-button click with recording off is ignored
                    // until a later reply reports another status.
                    fragment.formatting = true;
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.sdCardSettingLayout.setVisibility(View.GONE);
                            fragment.cnvrSettingLayout.setVisibility(View.VISIBLE);
                            fragment.statusLayout.setVisibility(View.VISIBLE);
                            fragment.formatButton.setText(fragment.getString(R.string.btn_white_formatting));
                        }
                    });
                    //delay job.
                    fragment.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each poll builds a new callback and comes back to this branch, so
                            // queries repeat about once a second while the camera keeps answering
                            // formatting; any other reply ends the loop.
                            fragment.camController.getRecordings(new SdCardStatusCallback(SdCardStatusCallback.this.fragment));
                        }
                    }, 1 * 1000); // check after 1 second

                }

                Logger.info(fragment.logTag, "onSDStatus", "Trace: onSDStatus ret = " + ret);
            }
            else{
                // A 200 reply with a null or empty map ends here with only a toast.
                fragment.showToast("Error: Error empty result (getSDCardStatus)");
            }
        }
        else {
            fragment.showToast("Error: " + result.resultCode);
        }
    }
}
