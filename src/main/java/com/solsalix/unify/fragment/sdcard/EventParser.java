/*
 * Turns compressed event data into EventRecord objects. unzipEvents unzips a string, normalizes
 * the text, parses it as JSON and returns the list found under the "data" key. parseEvents walks
 * such a list, keeps the entries whose timestamp falls in a given range, and copies each entry's
 * triggered actions. unzipEvents' result is shaped to be passed to parseEvents as its response.
 */
package com.solsalix.unify.fragment.sdcard;

import com.drarano.framework.log.Logger;
import com.drarano.framework.net.http.ZipUtils;
import com.drarano.solsalix.i.net.JsonHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EventParser {
    /**
     * Appends entry to listRef when listRef is non-null.
     */
    public static void addEntry(List<SdFileList> listRef, SdFileList entry) {
        List<SdFileList> fileLists = listRef;
        if (fileLists == null) {
            fileLists = new ArrayList<SdFileList>();
        }

        fileLists.add(entry);
    }

    /**
     * Any failure in unzipping, parsing or casting is logged and yields an empty list, so callers
     * never receive null.
     */
    public static ArrayList<HashMap<String, Object>> unzipEvents(String data) {
        ArrayList<HashMap<String, Object>> dataList = null;
        try {
            String jsonString = ZipUtils.unzip(data);
            jsonString = DeviceUtils.normalizeText(jsonString);

            Logger.info("SDFunc", "getUnZipEventData", jsonString);

            HashMap<String, Object> map = (HashMap<String, Object>) JsonHelper
                    .parse(jsonString);
            // A "data" value that is not an ArrayList fails this cast, is caught below, and ends
            // in the empty list.
            dataList = (ArrayList<HashMap<String, Object>>) DeviceHelper
                    .getNestedValue(map, "data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dataList == null) {
            dataList = new ArrayList<HashMap<String, Object>>();
        }
        return dataList;
    }

    /**
     * startTimestamp and endTimestamp are in seconds, while item timestamps are in milliseconds.
     * Any response that is not an ArrayList of maps, including null, adds nothing.
     */
    public static void parseEvents(List<EventRecord> events,
                                   long startTimestamp,
                                   long endTimestamp,
                                   Object response) {
        if ((response != null)
                && (response instanceof ArrayList)) {
            // Events record
            ArrayList<HashMap<String, Object>> res = (ArrayList<HashMap<String, Object>>) response;
            for (int index = 0; index < res.size(); ++index) {

                HashMap<String, Object> itemData = res
                        .get(index);
                // Every item must carry a Long "timestamp"; a missing key or another boxed type
                // throws, and nothing here catches it.
                long ts = ((Long) itemData
                        .get("timestamp")).longValue();
                // Integer division truncates and both ends are inclusive. Example: ts 5999 becomes
                // 5 and is kept for the range 5..5.
                if ((ts / 1000 >= startTimestamp)
                        && (ts / 1000 <= endTimestamp)) {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.solsalixId = ((String)
                            itemData.get("solsalix_id"));
                    // "eid" must be an Integer and "solsalix_id" a String, or the casts throw.
                    eventRecord.eventId = ((Integer)
                            itemData.get("eid")).intValue();
                    eventRecord.timestamp = ((Long)
                            itemData.get("timestamp")).longValue();

                    // Triggered items
                    Object child = itemData.get("act");
                    // A missing "act" value, or one that is not a list, leaves actions empty.
                    if (child != null) {
                        if (child instanceof ArrayList) {
                            ArrayList<HashMap<String, Object>> children
                                    = (ArrayList<HashMap<String, Object>>) child;
                            for (int j = 0; j < children.size(); ++j) {
                                HashMap<String, Object> triggeredItem
                                        = children.get(j);

                                EventRecord.EventItem eventItem = new EventRecord.EventItem();

                                eventItem.solsalixId = ((String)
                                        triggeredItem.get("solsalix_id"));
                                eventItem.timestamp = ((Long)
                                        triggeredItem.get("timestamp")).longValue();

                                Object actionChild = triggeredItem.get("action");
                                if (actionChild != null) {
                                    // action is set only when "action" is a map, and then its
                                    // "type" must be a present Integer, since unboxing null
                                    // throws.
                                    if (actionChild instanceof HashMap) {
                                        HashMap<String, Object> actionDataItem
                                                = (HashMap<String, Object>) actionChild;
                                        EventRecord.ActionType actionType
                                                = new EventRecord.ActionType();
                                        actionType.type = (Integer)
                                                (actionDataItem.get("type"));
                                        eventItem.action = actionType;

                                    }
                                }
                                // Items keep the order they have in the "act" list.
                                eventRecord.actions.add(eventItem);
                            }
                        }
                    }
                    (events == null ? new ArrayList<EventRecord>() : events).add(eventRecord);
                }
            }
        }

    }


}
