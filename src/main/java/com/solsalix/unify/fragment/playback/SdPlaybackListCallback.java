/*
 * Handles the reply to the video listing that sdStatusListener requests. It rebuilds recordDays
 * from the entries isPlayableDay accepts, turning each yyyyMMdd date into MM/dd/yyyy. Then,
 * through the fragment's handler, it refreshes the calendar, dismisses progress, may offer a
 * firmware upgrade and sends playbackItems in a follow-up request. Results that arrive while
 * paused are ignored; a null result or a code other than 200 shows the generic error dialog.
 */
package com.solsalix.unify.fragment.playback;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.solsalix.TunnelWorker;
import com.drarano.omna.R;
import com.solsalix.unify.util.DeviceUtils;
import ui.custom.view.datepicker.CalendarView;

import java.util.HashMap;
import java.util.Map;

final class SdPlaybackListCallback implements ResultListener {
    final CalendarFragment fragment;

    SdPlaybackListCallback(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(HttpResult result) {
        if (!fragment.paused) {
            if (result != null) {
                if (result.resultCode == 200) {
                    Map<String, String> ret = (Map<String, String>) result.data;
                    if (ret != null) {
                        Logger.info("CalendarFragment", "onSDCardListener", "Trace: onSDPlaybackList ret = " + ret);
                        // Cleared before parsing, so days no longer listed disappear; a null map
                        // skips this step and keeps the previous days.
                        fragment.recordDays.clear();
                        int pageCount = 0;
                        try {
                            // A missing or non-numeric total_page counts as 0, which skips parsing
                            // and leaves recordDays empty.
                            pageCount = Integer.valueOf(ret.get("total_page"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            pageCount = 0;
                        }
                        if (pageCount != 0) {
                            String items = ret.get("items");
                            // Entries are separated by ':' and their fields by '|'; a single entry
                            // contains no ':' and is handled by the else branch below.
                            if (items != null && items.contains(":")) {
                                String[] lines = items.split(":");
                                for (String line : lines) {
                                    String[] days = line.split("\\|");
                                    // isPlayableDay may also add the entry's date to playbackItems
                                    // while rejecting it.
                                    if (fragment.isPlayableDay(days)) {
                                        String day = days[0];
                                        // yyyyMMdd -> MM/dd/yyyy
                                        day = day.substring(4, 6) + "/" + day.substring(6) + "/" + day.substring(0, 4);
                                        // The MM/dd/yyyy form must match what
                                        // CalendarItemClickListener formats, or taps on recorded
                                        // days will not open playback.
                                        if (fragment.recordDays != null) {
                                            fragment.recordDays.add(day);
                                        }
                                    }
                                }
                            } else if (items != null) {
                                // A listing with one entry gets the same check and date conversion
                                // as each entry above.
                                String[] days = items.split("\\|");
                                if (fragment.isPlayableDay(days)) {
                                    String day = days[0];
                                    day = day.substring(4, 6) + "/" + day.substring(6) + "/" + day.substring(0, 4);
                                    if (fragment.recordDays != null) {
                                        fragment.recordDays.add(day);
                                    }
                                }
                            }
                        }
                    }
                    // Posted for every 200 reply, even when the map is null, so the calendar is
                    // redrawn and the progress indicator closes.
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The same set is set again and the adapter refreshed, so the marked
                            // days redraw.
                            fragment.calendarView.setRecordDay(fragment.recordDays);
                            if (fragment.calendarView.adapter != null) {
                                CalendarView.CalendarAdapter.refresh(fragment.calendarView.adapter);
                                fragment.calendarView.adapter.notifyDataSetChanged();
                            }
                            fragment.dismissProgress();
                            // The upgrade dialog is considered only on local connections. It is
                            // shown when DeviceUtils.isVersionAtLeast(latest, current) returns
                            // false, using the versions FirmwareStatusCallback stored.
                            if (fragment.device != null
                                    && fragment.device.connType == TunnelWorker.TunnelConnType.TUNNEL_CONN_TYPE_LOCAL
                                    && !DeviceUtils.isVersionAtLeast(fragment.device.latestFirmwareVersion, fragment.device.currentFirmwareVersion)) {
                                // A dialog that is already showing is not replaced.
                                if (fragment.firmwareDialog == null || !fragment.firmwareDialog.isShowing()) {
                                    fragment.firmwareDialog = ((BaseActivity) fragment.getActivity()).createPageWithExtra(
                                            fragment.getString(R.string.cancel),
                                            fragment.getString(R.string.new_firmware_upgrade),
                                            fragment.getString(R.string.new_firmware_available),
                                            fragment.getString(R.string.new_firmware_available_msg),
                                            new FirmwareUpgradeDialogListener(fragment));

                                    fragment.firmwareDialog.show();
                                }
                            }
                            // Past days with zero or negative counts are sent as one colon-joined
                            // name list; DeleteItemsCallback then removes each date it gets back
                            // from playbackItems.
                            if (!fragment.playbackItems.isEmpty()) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("type", "video");
                                params.put("path", "/");
                                params.put("name", fragment.joinPlaybackItems());
                                Logger.info("CalendarFragment", "deleteItemsFromPlaybackList",
                                        "Trace: ### deleteItemsFromPlaybackList param = " + params);
                                fragment.session.getRecordStatus(params, new DeleteItemsCallback(fragment));
                            }
                        }
                    });
                } else {
                    // Replies other than 200 show the generic error dialog and log the code.
                    fragment.showErrorDialog(fragment.getString(R.string.oops), fragment.getString(R.string.retry));
                    Logger.debug("CalendarFragment", "onCmdRcv", "Trace: response = " + result.resultCode);
                }
            } else {
                fragment.showErrorDialog(fragment.getString(R.string.oops), fragment.getString(R.string.retry));
                Logger.error("CalendarFragment", "onCmdRcv", "Error empty result (getSDCardDateList)");
            }
        }
    }
}
