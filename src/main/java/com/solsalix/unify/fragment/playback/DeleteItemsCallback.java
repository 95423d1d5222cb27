/*
 * Handles the reply to the playbackItems request that SdPlaybackListCallback sends, removing each
 * date the reply reports from the fragment's playbackItems. A null result is only logged.
 */
package com.solsalix.unify.fragment.playback;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;

import java.util.Map;

final class DeleteItemsCallback implements ResultListener {
    final CalendarFragment fragment;

    DeleteItemsCallback(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(HttpResult result) {
        if (result == null) {
            Logger.debug("CalendarFragment", "deleteFilesFromSDPlaybackList", "cmdResult is null");
            return;
        }
        Map<String, String> ret = (Map<String, String>) result.data;
        Logger.debug("CalendarFragment", "deleteFilesFromSDPlaybackList", "ret" + ret);
        // Expects an "items" string of ':'-separated entries; the first '|' field of each entry is
        // matched against playbackItems, which holds yyyyMMdd dates, and fields not in the set are
        // skipped.
        String line = ret.get("items");
        String[] days = line.split(":");
        for (int i = 0; i < days.length; i++) {
            String[] temp = days[i].split("\\|");
            if (fragment.playbackItems != null) {
                if (fragment.playbackItems.contains(temp[0])) {
                    fragment.playbackItems.remove(temp[0]);
                }
            }
        }
    }
}
