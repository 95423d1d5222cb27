/*
 * Shows a timeline of recordings in a ListView, one row per Recording, with a date header whenever
 * a row falls on a different calendar day from the row above it. EventAdapter builds each row from
 * a trigger layout for the recording's own device entry, followed by one content layout per
 * remaining schedule entry. It caches the inflated layouts in a GroupViewHolder so a rebind reuses
 * them. Device data comes from the device and SyncRequest lists that onCreateView reads from the
 * shared store, and preview JPEGs are read from a cnvr folder under the app's files directory.
 * Device icons load through the store's PhotoManager, with bundled icons as fallback, and tapping
 * a preview stores the chosen ScheduleEntry and opens CnvrPlayClipFragment.
 */
package com.solsalix.unify.fragment.cnvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.scene.model.ScheduleEntry;
import com.drarano.framework.scene.model.Setting;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyadapter.GroupViewHolder;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.util.BitmapUtils;
import com.solsalix.unify.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public final class EventListFragment extends ViewReadyFragment {
    /**
     * Created in onCreateView and set on eventList; it holds a reference to the events list rather
     * than its own copy.
     */
    EventAdapter adapter;
    /**
     * Folder for preview images: the app's files directory plus "/cnvr". Previews are looked up
     * inside it as "<deviceId>_<timestamp>.jpg".
     */
    String cacheDir;
    /**
     * Device list read from the store under "DeviceList"; getView passes it to
     * DeviceHelper.isStatusActive when deciding whether the own device entry shows a preview.
     */
    List<DeviceEntry2> devices;
    /**
     * SyncRequest list read from the store under "DeviceInfoFragment". Rows and click listeners
     * look devices up in it by id, except inside the photo-key blocks, where a local list of the
     * same name shadows this field.
     */
    ArrayList<SyncRequest> deviceInfos;
    /**
     * The recordings shown by the list; onCreateView hands this same list object to EventAdapter.
     */
    List<Recording> events;
    /**
     * Refresh indicator; onCreateView hides it, and the date label below starts with empty text.
     */
    ImageView refreshImage;
    TextView dateText;
    /**
     * The event list; it gets a spacer header and no dividers, and it has no item click handling
     * here, so taps are handled by the preview images' own listeners.
     */
    ListView eventList;

    /**
     * <p>
     * Event adapter
     * </p>
     */
    private final class EventAdapter extends BaseAdapter {

        /**
         * The list the adapter reads; getCount, getItem and the day-header comparison in getView
         * all use it by position.
         */
        List<Recording> events;

        /**
         * Keeps the caller's list reference, so later changes to that list are seen by getCount
         * and getView.
         */
        public EventAdapter(List<Recording> events) {
            this.events = events;
        }

        // methods
        @Override
        public final int getCount() {
            return events.size();
        }

        @Override
        public final Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Row ids are the positions themselves, so an id is not tied to a particular Recording
            // once the list changes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // The whole bind sits in one try: any exception is printed and convertView is returned
            // bound only up to the failing step, so a bad recording yields a partly filled row
            // rather than a crash.
            try {
                // get data
                final Recording item = events.get(position);

                // prepare view
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // A fresh holder is used only for a newly inflated row; a recycled convertView
                // brings back the holder set as its tag, along with its cached trigger and content
                // layouts.
                GroupViewHolder h = new GroupViewHolder();
                if (convertView != null) {
                    h = (GroupViewHolder) convertView.getTag();
                } else {
                    // Inflated with a null parent, so the layout root's own layout params are not
                    // applied; the child views are found once and kept in the holder.
                    convertView = inflater.inflate(R.layout.cnvr_eventitem, null);
                    h.icon = (ImageView) convertView.findViewById(R.id.deviceImage);
                    h.contentLayout = (LinearLayout) convertView.findViewById(R.id.event);
                    h.titleText = (TextView) convertView.findViewById(R.id.timeText);
                    h.headerLayout = (RelativeLayout) convertView.findViewById(R.id.splitLayout);
                    h.summaryText = (TextView) convertView.findViewById(R.id.dateTime);
                    convertView.setTag(h);
                }

                if (h != null) {
                    // The recording's id is looked up among the fragment's SyncRequest list. When
                    // no device matches, a new SyncRequest with userId "0" is used instead, so the
                    // code below can read fields from info without a null check.
                    SyncRequest info = DeviceHelper.findDeviceById(deviceInfos, item.id);
                    if (info == null) {
                        info = new SyncRequest();
                        info.userId = "0";
                    }
                    // category
                    int category = DialogHelper.getCategory(info.userName);

                    // event time
                    Long timeStamp = item.timestamp;
                    Calendar calendar = Calendar.getInstance();
                    // The Calendar uses the device's default time zone, so both the day headers
                    // and the HH:mm:ss title follow local time. A null timestamp fails on unboxing
                    // and ends the bind through the outer catch.
                    calendar.setTimeInMillis(timeStamp);

                    // divider
                    if (position == 0) {
                        // The first row always shows its date header. Calendar.MONTH is
                        // zero-based, hence the +1: a recording in the third month prints its
                        // month as 03.
                        h.headerLayout.setVisibility(View.VISIBLE);
                        String date = String.format("%d/%02d/%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1),
                                calendar.get(Calendar.DATE));
                        h.summaryText.setText(date);
                    } else if (position < events.size()) {
                        // compare with the previous event's date & divider
                        Calendar mCurrentDate = Calendar.getInstance();
                        // Each later row compares its calendar day with the row just above it, and
                        // the header shows only when year, month or day differ. For example, rows
                        // at 23:50 and at 00:10 the next day give the second one a header, while
                        // two rows of the same day do not. Headers therefore group by day only as
                        // far as the list is ordered by time.
                        Recording preRec = events.get(position - 1);
                        long pretimeStamp = preRec.timestamp;
                        mCurrentDate.setTimeInMillis(pretimeStamp);

                        // The logged month values are raw Calendar.MONTH numbers, one less than
                        // the month shown in the header.
                        Logger
                                .info("CNVRFilterResult", "EventAdapter", String.format(
                                        "mCurrentDate=>%d/%02d/%02d calendar=>%d/%02d/%02d", mCurrentDate.get(Calendar.YEAR), mCurrentDate
                                                .get(Calendar.MONTH), mCurrentDate.get(Calendar.DATE), calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));

                        if ((mCurrentDate.get(Calendar.DATE) == calendar.get(Calendar.DATE))
                                && (mCurrentDate.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
                                && (mCurrentDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {
                            h.headerLayout.setVisibility(View.GONE);
                        } else {
                            h.headerLayout.setVisibility(View.VISIBLE);
                            String date = String.format("%d/%02d/%02d", calendar.get(Calendar.YEAR),
                                    (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
                            h.summaryText.setText(date);
                        }
                    } else {
                        h.headerLayout.setVisibility(View.GONE);
                    }

                    // match group by event device and order
                    Group mainGroup = null;
                    // The recording's owner condition carries an ItemKey; its uid is matched
                    // against a group's order and its type against the group's policy ids. Without
                    // a condition no group is matched, and the device's own photo and nickname are
                    // used.
                    Condition condition = item.owner;
                    if (condition != null) {
                        ItemKey key = condition.itemKey;
                        int deviceId = key.getUid();
                        int policyId = key.getType();
                        key.getIdx().intValue();

                        List<Group> groups = info.groups;
                        if (groups != null) {
                            // For CATEGORY_E devices the scan starts at index 1, so the first
                            // group is never matched; otherwise it starts at 0. The first group
                            // whose policyIds contain the key's type and whose order equals the
                            // key's uid wins. Example: with three groups and category E, only
                            // indexes 1 and 2 are checked.
                            for (int i = (DialogHelper.getCategory(info.userName) == AppConstants.CategoryKind.CATEGORY_E) ? 1 : 0; i < groups.size(); i++) {
                                Group g = groups.get(i);
                                if (g.policyIds.contains(policyId) && g.order.equals(deviceId)) {
                                    mainGroup = g;
                                    break;
                                }
                            }
                        }
                    }

                    // main icon
                    if (mainGroup != null) {
                        // Final copies let the asynchronous callbacks below reach this row's icon
                        // view, device and group.
                        final ImageView icon = h.icon;
                        final SyncRequest deviceEntry = info;
                        final Group groupEntry = mainGroup;
                        // The PhotoManager is shared through the store under the key
                        // "id_photo_manger", spelled as it stands.
                        PhotoManager photoManager = (PhotoManager) getStore().getValue2("id_photo_manger");
                        String key = DeviceUtils.getPhotoKey(deviceEntry, "photo_index");
                        // A group order above 0 selects a per-entry photo key from the device's
                        // info list by that order; order 0 keeps the device's "photo_index" key.
                        if (groupEntry != null && groupEntry.order.intValue() > 0) {
                            List<DeviceInfo> deviceInfos = DeviceUtils.getDeviceInfos(deviceEntry);
                            key = DeviceUtils.getPhotoKeyAt(deviceInfos, groupEntry.order.intValue());
                            if (deviceInfos != null) {
                                // This deviceInfos is a local that shadows the fragment field, so
                                // clear() acts only on the list getDeviceInfos returned, never on
                                // the fragment's SyncRequest list.
                                deviceInfos.clear();
                            }
                        }

                        // The bitmap arrives through the callback. A loaded photo is shown with
                        // rounded corners; on failure a bundled icon picked by the group name is
                        // decoded, rounded and shown instead.
                        photoManager.fetchBitmap(key, new PhotoManager.BitmapCallback() {
                            @Override
                            public final void onLoaded(Bitmap bmp, String key) {

                                icon.setImageBitmap(BitmapUtils.roundCorners(bmp));
                            }

                            @Override
                            public final void onFailed(String key) {
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(groupEntry.name));
                                icon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bmp));
                            }
                        });
                    } else {
                        // Without a matching group the device's own "photo_index" photo is
                        // fetched, and the failure fallback picks the bundled icon by the device's
                        // userName.
                        final ImageView icon = h.icon;
                        final SyncRequest deviceEntry = info;
                        PhotoManager photoManager = (PhotoManager) getStore().getValue2("id_photo_manger");
                        photoManager.fetchBitmap(DeviceUtils.getPhotoKey(deviceEntry, "photo_index"), new PhotoManager.BitmapCallback() {
                            @Override
                            public final void onLoaded(Bitmap bmp, String key) {

                                icon.setImageBitmap(BitmapUtils.roundCorners(bmp));
                            }

                            @Override
                            public final void onFailed(String key) {
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(deviceEntry.userName));
                                icon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bmp));
                            }
                        });
                    }

                    // parts
                    String date = String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                            calendar.get(Calendar.SECOND));

                    // The title shows the recording's 24-hour local time; a recording at 9:05:03
                    // in the evening reads 21:05:03.
                    h.titleText.setText(date);

                    // Splits item.parts so that the recording's own device entry comes first.
                    // Entries are counted until the first one whose deviceId equals item.id; that
                    // entry is skipped and the flag is set, while all other entries, before and
                    // after it, are collected in order. deviceEventIdx ends as the one-based
                    // position of that entry, and later entries with the same deviceId are kept as
                    // ordinary entries.
                    int deviceEventIdx = 0;
                    boolean bFindDeviceEvent = false;
                    List<ScheduleEntry> _pieices = new ArrayList<ScheduleEntry>();
                    if (item.parts != null) {
                        for (ScheduleEntry entry : item.parts) {
                            if (bFindDeviceEvent == false) {
                                deviceEventIdx++;
                                if (entry.deviceId.equals(item.id)) {
                                    bFindDeviceEvent = true;
                                    continue;
                                }
                                _pieices.add(entry);
                            } else {
                                _pieices.add(entry);
                            }
                        }
                    }

                    if ((bFindDeviceEvent == true) && (deviceEventIdx > 0)) {
                        // Example: parts [A, B, C], where B belongs to the recording's device,
                        // gives deviceEventIdx 2 and _pieices [A, C]; parts.get(1) is B, so the
                        // list becomes [B, A, C]. If no entry matches, the flag stays false and
                        // nothing is inserted.
                        ScheduleEntry mSchEntry = item.parts.get(deviceEventIdx - 1);
                        _pieices.add(0, mSchEntry);
                    }

                    // The trigger layout is inflated once per holder and reused on every later
                    // bind of that row; its child views are looked up again on each bind.
                    RelativeLayout oneSetInfoLayout = h.itemLayout;
                    if (oneSetInfoLayout == null) {
                        oneSetInfoLayout = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_trigger, null);
                        h.itemLayout = oneSetInfoLayout;
                    }
                    TextView device = (TextView) oneSetInfoLayout.findViewById(R.id.devicename);
                    ImageView eventIcon = (ImageView) oneSetInfoLayout.findViewById(R.id.eventIcon);
                    ImageView splitter = (ImageView) oneSetInfoLayout.findViewById(R.id.splitter);
                    RelativeLayout layout = (RelativeLayout) oneSetInfoLayout.findViewById(R.id.AllAactionLayout);
                    View line = (View) oneSetInfoLayout.findViewById(R.id.useless);
                    ImageView pic = (ImageView) oneSetInfoLayout.findViewById(R.id.preview);
                    TextView eventDesc = (TextView) oneSetInfoLayout.findViewById(R.id.event_status);
                    oneSetInfoLayout.findViewById(R.id.favIcon);
                    RelativeLayout picLayout = (RelativeLayout) oneSetInfoLayout.findViewById(R.id.event_pic_layout);
                    LinearLayout actionLayout = (LinearLayout) oneSetInfoLayout.findViewById(R.id.actionLayout);
                    ImageView actionIcon = (ImageView) oneSetInfoLayout.findViewById(R.id.actionIcon);
                    TextView actionDesc = (TextView) oneSetInfoLayout.findViewById(R.id.actionStatus);

                    // event name
                    String nick = null;
                    // mainGroup can be non-null only when condition is, since the group scan above
                    // runs inside the condition check.
                    if (mainGroup != null && condition != null) {
                        // Order 0 means the event comes from the device itself: a non-empty
                        // condition.name replaces its nickname. Any other order uses the group
                        // name, which is replaced by a non-empty sub-device name when one exists.
                        if (mainGroup.order.intValue() == 0) {
                            nick = info.nickname;
                            String label = condition.name;
                            if (label != null && label.length() > 0) {
                                nick = label;
                            }
                        } else {
                            nick = mainGroup.name;
                            List<DeviceInfo> deviceInfos = DeviceUtils.getDeviceInfos(info);
                            String dName = DeviceUtils.getNameAt(deviceInfos, mainGroup.order.intValue());
                            if (dName.length() > 0) {
                                nick = dName;
                            }

                            if (deviceInfos != null) {
                                deviceInfos.clear();
                            }
                        }
                    } else {
                        // With no matched group the device nickname is shown, replaced by a
                        // non-empty condition.name when a condition exists.
                        nick = info.nickname;
                        if (condition != null) {
                            String label = condition.name;
                            if (label != null && label.length() > 0) {
                                nick = label;
                            }
                        }
                    }

                    device.setText(nick);

                    // icon
                    String eventLabel = DeviceUtils.getEventLabel(item.kind);
                    // The message fills the cnvr_got_event string with the shown name and the
                    // event label; every preview click listener in this row passes it on as
                    // "Event".
                    String message = String.format(getString(R.string.cnvr_got_event), nick, eventLabel);

                    Integer itemKind = item.kind;
                    // A null kind marks the row as offline: the offline drawable is shown and the
                    // description is cleared. Otherwise the icon comes from
                    // DeviceUtils.getIconRes, and a result of 0 or less clears the icon.
                    if (itemKind != null) {
                        String description = "";
                        int iconId = DeviceUtils.getIconRes(itemKind);
                        if (iconId > 0) {
                            eventIcon.setImageDrawable(getResources().getDrawable(iconId));
                        } else {
                            eventIcon.setImageDrawable(null);
                        }

                        // Only codes 1552 and 1553 have their own texts, the open and close
                        // strings; every other code, whether listed or falling to default, shows
                        // the timeline_detect string.
                        switch (itemKind) {
                            case 256:
                            case 257:
                            case 258:
                            case 259:
                                description = getResources().getString(R.string.timeline_detect);
                                break;
                            case 512:
                            case 513:
                            case 514:
                            case 515:
                                description = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1280:
                            case 1289:
                            case 1538:
                            case 1539:
                            case 1548:
                                description = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1287:
                            case 1288:
                                description = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1544:
                            case 1547:
                                description = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1552:
                                description = getString(R.string.cnvr_open);
                                break;
                            case 1553:
                                description = getString(R.string.cnvr_close);
                                break;
                            default:

                                description = getResources().getString(R.string.timeline_detect);
                                break;
                        }
                        eventDesc.setText(description);
                    } else { // offline
                        eventIcon.setImageDrawable(getResources().getDrawable(R.drawable.event_offline));
                        eventDesc.setText("");
                    }
                    // pics and action
                    if (bFindDeviceEvent == true) {
                        // The own device entry was found, so the trigger row shows the splitter
                        // and action area and works on _pieices.get(0), which is that entry after
                        // the reordering above.
                        splitter.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);

                        if (item.parts != null) {
                            // An own entry of type 22 shows a preview picture when it is a stream
                            // event or its device is active; otherwise, and for any other type, an
                            // action icon with an on or off text is shown.
                            if (_pieices.get(0).setting.type == 22) {
                                // The active check looks the entry's device up in the SyncRequest
                                // list and passes it, together with the DeviceEntry2 list, to
                                // DeviceHelper.isStatusActive.
                                if ((isStreamEvent(_pieices.get(0)) == true) || (DeviceHelper.isStatusActive(
                                        DeviceHelper.findDeviceById(deviceInfos, _pieices.get(0).deviceId), devices) == true)) {
                                    picLayout.setVisibility(View.VISIBLE);
                                    actionLayout.setVisibility(View.GONE);

                                    // The preview file name joins device id and timestamp: for
                                    // device id 7 and timestamp 1000 it is the cnvr folder plus
                                    // "/7_1000.jpg". A missing file or a failed decode leaves bmp
                                    // null, and the default cell image is shown.
                                    String absolutePath = cacheDir + "/" + _pieices.get(0).deviceId + "_" + _pieices.get(0).timestamp
                                            + ".jpg";
                                    Bitmap bmp = null;
                                    if (absolutePath.length() > 0) {
                                        File file = new File(absolutePath);
                                        if (file.exists()) {
                                            bmp = BitmapFactory.decodeFile(absolutePath);
                                        }
                                    }

                                    if (null != bmp) {

                                        pic.setImageBitmap(bmp);
                                    } else {
                                        pic.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                                    }

                                    // Tapping opens the entry that findTriggerEvent picks from
                                    // _pieices; since the first entry here already has type 22,
                                    // that is the own device entry.
                                    pic.setOnClickListener(new EventClickListener(message, findTriggerEvent(_pieices)));
                                } else {
                                    picLayout.setVisibility(View.GONE);
                                    actionLayout.setVisibility(View.VISIBLE);
                                    ScheduleEntry action = _pieices.get(0);
                                    // The action icon comes from mapping the setting type through
                                    // DeviceUtils.getActionType with the current feature config,
                                    // then to a drawable through getIconRes.
                                    int actionIconId = DeviceUtils.getActionType(action.setting.type, LiteConfig.getFeatureConfig());
                                    int resID = DeviceUtils.getIconRes(actionIconId);
                                    actionIcon.setImageResource(resID);
                                    String nV = action.setting.json;
                                    // setting.json holds JSON. A null or empty map shows on. A
                                    // "value" of 0 or less shows off. If "value" is missing or not
                                    // an Integer, unboxing throws, and the outer catch returns the
                                    // row bound only up to that point.
                                    HashMap<String, Object> map = (HashMap<String, Object>) JsonConverter.fromJson(nV);
                                    if (map == null || map.isEmpty()) {
                                        actionDesc.setText(getString(R.string.cnvr_on));

                                    } else {
                                        int nValue = (Integer) map.get("value");
                                        if (nValue <= 0) {
                                            actionDesc.setText(getString(R.string.cnvr_off));
                                        } else {
                                            actionDesc.setText(getString(R.string.cnvr_on));
                                        }
                                    }
                                }
                            } else {
                                // Own entries whose type is not 22 always show the action icon and
                                // an on or off text, decided from setting.json just as in the
                                // branch above.
                                picLayout.setVisibility(View.GONE);
                                actionLayout.setVisibility(View.VISIBLE);
                                ScheduleEntry action = _pieices.get(0);
                                int actionIconId = DeviceUtils.getActionType(action.setting.type, LiteConfig.getFeatureConfig());
                                int resID = DeviceUtils.getIconRes(actionIconId);
                                actionIcon.setImageResource(resID);

                                String nV = action.setting.json;
                                HashMap<String, Object> map = (HashMap<String, Object>) JsonConverter.fromJson(nV);
                                if (map == null || map.isEmpty()) {
                                    actionDesc.setText(getString(R.string.cnvr_on));

                                } else {
                                    int nValue = (Integer) map.get("value");
                                    if (nValue <= 0) {
                                        actionDesc.setText(getString(R.string.cnvr_off));
                                    } else {
                                        actionDesc.setText(getString(R.string.cnvr_on));
                                    }
                                }
                            }
                        } else {
                            String absolutePath = cacheDir + "/" + item.id + "_" + item.timestamp + ".jpg";

                            Bitmap bmp = null;
                            if (absolutePath.length() > 0) {
                                File file = new File(absolutePath);
                                if (file.exists()) {
                                    bmp = BitmapFactory.decodeFile(absolutePath);
                                }
                            }

                            if (null != bmp) {

                                pic.setImageBitmap(bmp);
                            }
                        }

                        // The own entry is dropped once the trigger row has used it, so the loop
                        // below lists only the other entries.
                        _pieices.remove(0);
                    } else {
                        // No own device entry: the action area is made INVISIBLE, which keeps its
                        // space in the trigger row, while the splitter and line are removed.
                        splitter.setVisibility(View.GONE);
                        layout.setVisibility(View.INVISIBLE);
                        line.setVisibility(View.GONE);
                    }

                    // The content layouts for the remaining entries are cached in the holder. On a
                    // rebind all of them are hidden first, and each shown entry then reuses the
                    // layout at its own index and makes it visible again.
                    List<RelativeLayout> oneSetInfoLayouts = h.itemLayouts;
                    boolean isCreate = false;
                    if (oneSetInfoLayouts == null) {
                        isCreate = true;
                        oneSetInfoLayouts = new ArrayList<RelativeLayout>();
                        h.itemLayouts = oneSetInfoLayouts;
                    }

                    if (isCreate == false) {
                        for (int p = 0; p < oneSetInfoLayouts.size(); p++) {
                            RelativeLayout item2 = oneSetInfoLayouts.get(p);
                            item2.setVisibility(View.GONE);
                        }
                    }

                    for (int i = 0; i < _pieices.size(); i++) {
                        // An entry is skipped when it belongs to the recording's own device and
                        // the category is CATEGORY_A, or when its setting type equals 768. A
                        // skipped index leaves any cached layout at that index hidden.
                        ScheduleEntry scheduleEntry = _pieices.get(i);

                        // filter for schedule
                        if ((scheduleEntry.deviceId.equals(item.id) && category == AppConstants.CategoryKind.CATEGORY_A)
                                || (scheduleEntry.setting != null && scheduleEntry.setting.type.equals(768))) {
                            continue;
                        }

                        RelativeLayout oneSetInfoLayout2 = null;
                        // An index past the cached layouts inflates a new one. Once isCreate is
                        // true it stays true for the rest of this bind, so every later layout is
                        // appended rather than only shown.
                        if (i >= oneSetInfoLayouts.size()) {
                            oneSetInfoLayout2 = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_content, null);

                            isCreate = true;
                        } else {
                            oneSetInfoLayout2 = oneSetInfoLayouts.get(i);
                        }

                        TextView device2 = (TextView) oneSetInfoLayout2.findViewById(R.id.devicename);
                        RelativeLayout picLayout2 = (RelativeLayout) oneSetInfoLayout2.findViewById(R.id.event_pic_layout);
                        LinearLayout actionLayout2 = (LinearLayout) oneSetInfoLayout2.findViewById(R.id.actionLayout);
                        ImageView pic2 = (ImageView) oneSetInfoLayout2.findViewById(R.id.preview);
                        ImageView deviceIcon = (ImageView) oneSetInfoLayout2.findViewById(R.id.deviceIcon);

                        // The entry's device in the SyncRequest list; it may be null, which leads
                        // to the plain bundled icon below.
                        SyncRequest d = DeviceHelper.findDeviceById(deviceInfos, scheduleEntry.deviceId);

                        Group group2 = null;
                        if (scheduleEntry.setting != null) {
                            Setting setting = scheduleEntry.setting;
                            int policyId = setting.channel;
                            int deviceId = setting.type;
                            setting.index.intValue();
                            if (d != null) {
                                List<Group> groups2 = d.groups;
                                if (groups2 != null) {
                                    // Starts at index 1, so the first group of the entry's device
                                    // is never matched. A group matches when its deviceIds contain
                                    // setting.type and its order equals setting.channel.
                                    for (int p = 1; p < groups2.size(); p++) {
                                        Group g = groups2.get(p);
                                        if (g.deviceIds.contains(deviceId) && g.order.equals(policyId)) {
                                            group2 = g;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Same icon rule as the trigger row: a matched group's order above 0
                        // selects a per-entry photo key, and a failed fetch falls back to the
                        // bundled icon for the group name.
                        if (group2 != null) {
                            final ImageView icon = deviceIcon;
                            final SyncRequest deviceEntry = d;
                            final Group groupEntry = group2;
                            PhotoManager photoManager = (PhotoManager) getStore().getValue2("id_photo_manger");
                            String key = DeviceUtils.getPhotoKey(deviceEntry, "photo_index");
                            if (groupEntry != null && groupEntry.order.intValue() > 0) {
                                // Again a local list shadowing the fragment field; clear() leaves
                                // the fragment's SyncRequest list untouched.
                                List<DeviceInfo> deviceInfos = DeviceUtils.getDeviceInfos(deviceEntry);
                                key = DeviceUtils.getPhotoKeyAt(deviceInfos, groupEntry.order.intValue());
                                if (deviceInfos != null) {
                                    deviceInfos.clear();
                                }
                            }

                            photoManager.fetchBitmap(key, new PhotoManager.BitmapCallback() {
                                @Override
                                public final void onLoaded(Bitmap bmp, String key) {

                                    icon.setImageBitmap(BitmapUtils.roundCorners(bmp));
                                }

                                @Override
                                public final void onFailed(String key) {
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), DeviceUtils
                                            .getDeviceIconRes(groupEntry.name));
                                    icon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bmp));
                                }
                            });
                        } else if (d != null) {
                            // A device without a matched group fetches its own photo, falling back
                            // to the bundled icon for its userName.
                            final ImageView icon = deviceIcon;
                            final SyncRequest deviceEntry = d;
                            PhotoManager photoManager = (PhotoManager) getStore().getValue2("id_photo_manger");
                            photoManager.fetchBitmap(DeviceUtils.getPhotoKey(deviceEntry, "photo_index"), new PhotoManager.BitmapCallback() {
                                @Override
                                public final void onLoaded(Bitmap bmp, String key) {

                                    icon.setImageBitmap(BitmapUtils.roundCorners(bmp));
                                }

                                @Override
                                public final void onFailed(String key) {
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), DeviceUtils
                                            .getDeviceIconRes(deviceEntry.userName));
                                    icon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bmp));
                                }
                            });
                        } else {
                            // With no device found, the icon from getDeviceIconRes with an empty
                            // name is decoded and rounded at once, with no fetch.
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(""));
                            deviceIcon.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bmp));
                        }

                        // The preview file is read for every entry, even when the action layout is
                        // the one shown; the default cell image is used when none exists.
                        String absolutePath = cacheDir + "/" + scheduleEntry.deviceId + "_" + scheduleEntry.timestamp + ".jpg";
                        Bitmap bmp = null;
                        if (absolutePath.length() > 0) {
                            File file = new File(absolutePath);
                            if (file.exists()) {
                                bmp = BitmapFactory.decodeFile(absolutePath);
                            }
                        }

                        if (null != bmp) {

                            pic2.setImageBitmap(bmp);
                        } else {
                            pic2.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                        }

                        // Each content row's preview opens the clip for its own entry, with the
                        // message shared by the whole row.
                        pic2.setOnClickListener(new EventClickListener(message, scheduleEntry));
                        SyncRequest device3 = null;
                        device3 = DeviceHelper.findDeviceById(deviceInfos, scheduleEntry.deviceId);

                        // The label prefers a non-empty setting.name, then the device nickname,
                        // and otherwise shows blank text.
                        String settingValue = (scheduleEntry.setting != null) ? scheduleEntry.setting.name : null;
                        if (settingValue != null && settingValue.length() > 0) {
                            device2.setText(scheduleEntry.setting.name);
                        } else if (device3 != null) {
                            device2.setText(device3.nickname);
                        } else {
                            device2.setText("");
                        }

                        // A null setting or type 22 shows the preview. Any other type shows the
                        // action icon and an on or off text: a "value" above 0 reads on, the same
                        // split as in the trigger row, and a missing value throws into the outer
                        // catch.
                        if (scheduleEntry.setting == null || scheduleEntry.setting.type == 22) {
                            picLayout2.setVisibility(View.VISIBLE);
                            actionLayout2.setVisibility(View.GONE);
                        } else {
                            picLayout2.setVisibility(View.GONE);
                            actionLayout2.setVisibility(View.VISIBLE);
                            ImageView action2Icon = null;
                            TextView action2Desc = null;

                            action2Icon = (ImageView) oneSetInfoLayout2.findViewById(R.id.actionIcon);
                            action2Desc = (TextView) oneSetInfoLayout2.findViewById(R.id.actionStatus);

                            int actionIconId = DeviceUtils.getActionType(scheduleEntry.setting.type, LiteConfig.getFeatureConfig());
                            int resID = DeviceUtils.getIconRes(actionIconId);

                            action2Icon.setImageResource(resID);
                            String nValue = scheduleEntry.setting.json;

                            HashMap<String, Object> map = (HashMap<String, Object>) JsonConverter.fromJson(nValue);
                            if (map == null || map.isEmpty()) {
                                action2Desc.setText(getString(R.string.cnvr_on));

                            } else {
                                int value = (Integer) map.get("value");
                                if (value > 0) {
                                    action2Desc.setText(getString(R.string.cnvr_on));
                                } else {
                                    action2Desc.setText(getString(R.string.cnvr_off));
                                }
                            }
                        }

                        // New layouts join the cache; reused ones were hidden above and are made
                        // visible again here.
                        if (isCreate) {
                            oneSetInfoLayouts.add(oneSetInfoLayout2);
                        } else {
                            oneSetInfoLayout2.setVisibility(View.VISIBLE);
                        }
                    }

                    // clear old resources
                    h.contentLayout.removeAllViews();
                    // add new resources
                    h.contentLayout.addView(oneSetInfoLayout); // trigger

                    // The container was emptied just above so that the cached layouts, still its
                    // children from the last bind, can be added again, since Android's addView
                    // throws for a view that already has a parent. The trigger layout goes first,
                    // then every cached layout in order, including hidden ones, which stay GONE.
                    for (int p = 0; p < oneSetInfoLayouts.size(); p++) {
                        RelativeLayout item3 = oneSetInfoLayouts.get(p);
                        h.contentLayout.addView(item3);
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed; the row is returned as far as it was bound.
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Click handler for preview images: it keeps the row's message and one ScheduleEntry, and
         * opens the clip screen for that entry.
         */
        private final class EventClickListener implements View.OnClickListener {

            ScheduleEntry entry;
            String message;

            public EventClickListener(String message, ScheduleEntry entry) {
                this.message = message;
                this.entry = entry;
            }

            @Override
            public final void onClick(View v) {
                // The device is looked up at click time, and its nickname is used when it is
                // found.
                SyncRequest device = DeviceHelper.findDeviceById(deviceInfos, entry.deviceId);
                CnvrPlayClipFragment mCnvrPlayClipFragment = new CnvrPlayClipFragment();

                // The bundle always marks the clip as not a favorite and carries the device name
                // or an empty string; "Event" is added only when a message was given.
                Bundle bundle = new Bundle();
                bundle.putBoolean("Favorite", false);
                bundle.putString("Name", (device != null) ? device.nickname : "");

                if (null != message) {
                    bundle.putString("Event", message);
                }

                // The ScheduleEntry itself travels through the shared store under
                // "id_action_data", not through the bundle; a later click overwrites the stored
                // entry.
                getStore().putValue("id_action_data", entry);
                mCnvrPlayClipFragment.setArguments(bundle);
                addFragment(mCnvrPlayClipFragment, "CNVRPlayClipFragment");

            }

        }

        /**
         * trigger event <br>
         * the first entry whose setting id is 22 (snapshot), otherwise the
         * first entry
         */
        private static ScheduleEntry findTriggerEvent(List<ScheduleEntry> entries) {
            // Example: setting types [5, 22, 22] set result to the first entry, then break on the
            // second, which is returned. An empty list returns null. An entry with a null setting
            // throws before its type check, and the catch then returns whatever was picked so far,
            // such as the first entry.
            ScheduleEntry result = null;

            try {
                int idx = 0;
                for (ScheduleEntry entry : entries) {
                    if (idx == 0) {
                        result = entry;
                    }
                    idx++;
                    if (entry.setting.type.equals(22)) {
                        result = entry;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * 判斷是否為stream動作事件
         */
        private static boolean isStreamEvent(ScheduleEntry scheduleEntry) {
            // Returns true only when setting.json parses to a non-empty map whose "stream_type" is
            // the Integer 2. A null entry, a parse failure or a non-Integer value gives false.
            boolean bStream = false;
            if (scheduleEntry != null) {

                // setting.json is read before the try, so a null setting is not caught here and
                // reaches getView's catch instead.
                String values = scheduleEntry.setting.json;

                try {
                    HashMap<String, Object> streamValueMap = (HashMap<String, Object>) JsonConverter.fromJson(values);

                    if (streamValueMap != null && streamValueMap.size() > 0) {
                        Object mValueObj = streamValueMap.get("stream_type");
                        if (mValueObj != null) {
                            int values_stream = (Integer) streamValueMap.get("stream_type");

                            if (values_stream == 2) {

                                bStream = true;
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return bStream;
        }

    }

    /**
     * These title-bar and bottom-bar callbacks do nothing on this screen.
     */
    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cnvr_eventlist;
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

    // events
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups below go through contentView rather than the returned v, after
        // super.onCreateView has run.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // initialize

        devices = (List<DeviceEntry2>) getStore().getValue2("DeviceList");
        // Both lists come from the shared store; the casts check only the list type, not the
        // element types, so wrong contents would fail only where elements are used.
        deviceInfos = (ArrayList<SyncRequest>) getStore().getValue2("DeviceInfoFragment");
        // Previews live in a cnvr folder under the app's private files directory. mkdir creates
        // only that last folder, and if it is missing, file lookups find nothing and rows show the
        // default image.
        cacheDir = getActivity().getFilesDir().getPath() + "/cnvr";

        try {
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // find views
            refreshImage = (ImageView) contentView.findViewById(R.id.imgRefresh);
            dateText = (TextView) contentView.findViewById(R.id.dateText);

            // set list
            eventList = (ListView) contentView.findViewById(R.id.event_list);
            eventList.setDivider(null);
            eventList.setClickable(false);

            // add list header
            TextView footer = new TextView(contentView.getContext());
            // A 100-pixel TextView is added as a list header to leave space above the first row.
            // ListView passes positions without the header to the adapter, so position 0 in
            // getView is still the first recording. The header is added before setAdapter, which
            // older Android versions require.
            footer.setHeight(100);
            eventList.addHeaderView(footer);

            dateText.setText("");
            refreshImage.setVisibility(View.GONE);


            // The adapter receives the events field as it is at this point, by reference.
            adapter = new EventAdapter(events);
            eventList.setAdapter(adapter);


        } catch (Exception e) {
            // Any failure while setting up views is printed, and the view is still returned.
            e.printStackTrace();
        }

        return v;
    }
}
