/*
 * Shows a list of favorite reminders that are fetched page by page through an OpenApiHelper, and
 * renders each one as a card with a trigger header and child rows for its other schedule entries.
 * onCreateView registers the fragment as a listener and requests page 1. onEvent appends each page
 * to eventGroups and asks for the next page while the response reports more, then builds the
 * EventAdapter once paging ends or a reply is empty. onDestroy unregisters the listener. Tapping a
 * preview opens a CnvrPlayClipFragment with this fragment as its callback, and a "FragmentDestroy"
 * result arriving in onResult clears the list and reloads it from page 1.
 */
package com.solsalix.unify.fragment.cnvr;

import android.app.Fragment;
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

import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.scene.model.Reminder;
import com.drarano.framework.scene.model.ReminderList;
import com.drarano.framework.scene.model.ScheduleEntry;
import com.drarano.framework.scene.model.Setting;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.config.AppConstants.CategoryKind;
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

/**
 * Serves as the API event listener and as the callback of the clip fragment it opens, so both
 * reply paths run through this one instance.
 */
public final class CnvrEventFavoriteFragment extends ViewReadyFragment implements EventListener2, BaseFragment.FragmentCallback {
    /**
     * Devices read from the shared value "DeviceInfoFragment"; each reminder title and tag
     * deviceId is resolved against this list.
     */
    ArrayList<SyncRequest> deviceList;
    /**
     * Accumulates reminders across pages. The adapter is built on this same list object, so the
     * adapter's pruning also removes entries from it, and the favorite lookups in getView scan it.
     */
    List<Reminder> eventGroups = new ArrayList();
    /**
     * Next page to request; it is reset to 1 after the last page and before a reload.
     */
    int pageNumber = 1;
    /**
     * Set before the first request, so a second onCreateView on the same instance does not start
     * another load.
     */
    boolean loadRequested = false;
    EventAdapter eventAdapter;
    /**
     * Directory under the app's files dir where preview JPEGs are looked up by deviceId and
     * timestamp.
     */
    String cacheDirPath;
    OpenApiHelper apiController;
    TextView dateLabel;
    ImageView refreshIcon;
    /**
     * Together with endTime, spans from the start of the day three days back to the end of today;
     * both are computed in onCreateView.
     */
    Calendar startTime;
    Calendar endTime;
    ListView eventListView;
    /**
     * Last tapped schedule entry, set by EventClickListener before the clip fragment opens.
     */
    ScheduleEntry selectedEvent;

    List<Recording> pendingItems = new ArrayList();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId() and sets rootView, which the view lookups below
        // depend on.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Cast without checks, so the shared value must hold a list of SyncRequest.
        deviceList = (ArrayList<SyncRequest>) getValue2("DeviceInfoFragment");
        cacheDirPath = this.getActivity().getFilesDir().getPath() + "/cnvr";

        try {
            // create cache folder
            File dir = new File(cacheDirPath);
            // mkdir makes only the last directory level, which is enough because the app's files
            // directory already exists.
            if (!dir.exists()) {
                dir.mkdir();
            }
            // init ui
            refreshIcon = (ImageView) rootView.findViewById(R.id.imgRefresh);
            dateLabel = (TextView) rootView.findViewById(R.id.dateText);
            eventListView = (ListView) rootView.findViewById(R.id.event_list);
            // No dividers and no row clicks; taps are handled on the preview images instead.
            eventListView.setDivider(null);
            eventListView.setClickable(false);
            // A blank header row 100 pixels high adds space above the first card.
            TextView emptyView = new TextView(rootView.getContext());
            emptyView.setHeight(100);
            eventListView.addHeaderView(emptyView);
            // init controller
            apiController = (OpenApiHelper) getValue2("OpenApiCtrl");
            // Registered here and removed in onDestroy, so replies from the controller arrive in
            // onEvent.
            apiController.addListener(this);

            startTime = Calendar.getInstance();
            startTime.clear();
            Long Look_back = 3L;
            // 3 days is 259,200,000 ms. Example: at 14:30 on day D the subtraction lands on day
            // D-3 at 14:30, and the field settings below move it to D-3 00:00:00.000.
            startTime.setTimeInMillis(System.currentTimeMillis() - (Look_back * 24 * 60 * 60 * 1000));
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);

            // Same day as now, pushed to 23:59:59.999 so all of today falls inside the window.
            endTime = Calendar.getInstance();
            endTime.clear();
            endTime.setTimeInMillis(System.currentTimeMillis());
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
            endTime.set(Calendar.SECOND, 59);
            endTime.set(Calendar.MILLISECOND, 999);

            dateLabel.setText(getString(R.string.favorite));
            // The refresh control is hidden; reloading happens only through onResult.
            refreshIcon.setVisibility(View.GONE);

            // Stays visible until onEvent builds the adapter after the last page, or after an
            // empty reply.
            showProgress("");

            // Load data, 1602 is the favorite event list request
            if (!loadRequested) {
                loadRequested = true;
                apiController.sendRequest(null, null, pageNumber, 1602);
            }
        } catch (Exception e) {
            // Any failure during setup is only printed, and the inflated view is still returned.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    protected final int getLayoutId() {
        // Layout that the base class inflates in onCreateView.
        return R.layout.cnvr_eventlist;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The guard covers a setup failure that happened before apiController was assigned.
        if (apiController != null) {
            apiController.removeListener(this);
        }
    }

    @Override
    public final void onEvent(int eventType, Object obj) {
        // Only event type 1602 is handled; other event types fall through the switch with no
        // effect.
        switch (eventType) {
            case 1602: {
                ApiResponse response = (ApiResponse) obj;
                if (response != null) {
                    // The reply's own command field is checked again before its data is cast to
                    // ReminderList.
                    if (response.command.intValue() == 1602) {
                        ReminderList events = (ReminderList) response.data;
                        if (events != null) {
                            for (Reminder item : events.items) {
                                eventGroups.add(item);
                            }
                            // Example: pages 1 and 2 report hasMore and page 3 does not. The
                            // fragment requests pages 2 and 3 in turn, then builds the adapter
                            // over the items of all three pages and resets pageNumber to 1.
                            if (events.hasMore) {
                                pageNumber += 1;
                                apiController.sendRequest(null, null, pageNumber, 1602);
                            } else {
                                pageNumber = 1;
                                // A new adapter is built each time instead of notifying the old
                                // one; its constructor prunes reminders whose device is unknown.
                                eventAdapter = new EventAdapter(eventGroups);
                                eventListView.setAdapter(eventAdapter);

                                dismissProgress();
                            }
                        } else {
                            // Null data ends paging the same way and shows what has accumulated so
                            // far.
                            pageNumber = 1;
                            eventAdapter = new EventAdapter(eventGroups);
                            eventListView.setAdapter(eventAdapter);

                            dismissProgress();
                        }
                    }
                } else {
                    // A null response also ends paging, so the progress indicator is not left
                    // showing.
                    pageNumber = 1;
                    eventAdapter = new EventAdapter(eventGroups);
                    eventListView.setAdapter(eventAdapter);
                    dismissProgress();
                }
                break;
            }
        }
    }

    @Override
    public final void onResult(Fragment fragment, Object data) {
        try {
            // Only the exact string "FragmentDestroy" triggers a reload; null, other types and
            // other strings do nothing.
            if (data == null || !(data instanceof String) || !((String) data).equals("FragmentDestroy")) {
            } else {
                showProgress("");
                // The adapter is detached before the shared list is cleared, so the ListView never
                // draws from a list emptied under it without a change notification.
                eventListView.setAdapter(null);
                eventGroups.clear();
                pageNumber = 1;
                // Paging restarts from page 1, and onEvent appends into the now empty eventGroups.
                apiController.sendRequest(null, null, pageNumber, 1602);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        // Supplies no bottom-bar configuration object.
        return null;
    }

    /**
     * The title-bar and bottom-bar click hooks here and below have empty bodies.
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

    /**
     * Binds each reminder to one card: a date divider, an icon and time, a trigger header, and
     * child rows built from the reminder's remaining tags.
     */
    private final class EventAdapter extends BaseAdapter {
        List<Reminder> events;

        public EventAdapter(List<Reminder> eventGroups) {
            this.events = eventGroups;
            // Pruning happens once, at construction, and getView expects each remaining reminder's
            // title to match a device.
            removeUnlinkedEvents(events);
        }

        private void removeUnlinkedEvents(List<Reminder> events) {
            if (events != null) {
                // The index steps back after each removal so the element that shifts into slot i
                // is checked too. Example: titles [a, x, b] with x unknown; at i=1 x is removed
                // and i drops to 0, then i=1 checks b.
                for (int i = 0; i < events.size(); i++) {
                    Reminder item = events.get(i);
                    SyncRequest device = DeviceHelper.findDeviceById(deviceList, item.title);
                    if (device == null) {
                        events.remove(i);
                        i--;
                    }
                }
            }
        }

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
            // Ids are plain positions, so they change when the list is pruned or reloaded.
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Any exception while binding is printed, and the view is returned as it stands.
            try {
                final Reminder event = events.get(position);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // This fresh holder is replaced by a recycled view's tag; a new view gets its
                // sub-views looked up once and stored as its tag.
                GroupViewHolder holder = new GroupViewHolder();
                if (convertView != null) {
                    holder = (GroupViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.cnvr_eventitem, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.deviceImage);
                    holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.event);
                    holder.titleText = (TextView) convertView.findViewById(R.id.timeText);
                    holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.splitLayout);
                    holder.summaryText = (TextView) convertView.findViewById(R.id.dateTime);
                    convertView.setTag(holder);
                }
                // A recycled view with no tag gives a null holder, and binding is then skipped.
                if (holder != null) {
                    // device
                    SyncRequest device = DeviceHelper.findDeviceById(deviceList, event.title);
                    // The category kind decides below whether a tag on the reminder's own device
                    // can be the trigger, and whether such tags are left out of the child rows.
                    int categoryKind = DialogHelper.getCategoryKind(device.userName);
                    // find current timestamp
                    Long _timestamp = event.time;
                    Calendar ct = Calendar.getInstance();
                    // event.time is read as epoch milliseconds. ct drives the date header, the
                    // time label and the comparison with the previous row.
                    ct.setTimeInMillis(_timestamp);
                    // The date header follows two rules. The first row always shows it. Any later
                    // row shows it only when its calendar day differs from the previous event's
                    // day. MONTH is zero-based, so 1 is added to
                    // print YYYY/MM/DD.
                    if (position == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        String summary = String.format("%d/%02d/%02d", ct.get(Calendar.YEAR), (ct.get(Calendar.MONTH) + 1), ct.get(Calendar.DAY_OF_MONTH));
                        holder.summaryText.setText(summary);
                    } else if (position < events.size()) {
                        // get previous item and timestamp
                        Reminder previousItem = events.get(position - 1);
                        // The previous reminder's day is compared by year, month and day-of-month
                        // in the default time zone.
                        Long previousStamp = previousItem.time;
                        Calendar currentDate = Calendar.getInstance();
                        currentDate.setTimeInMillis(previousStamp);

                        // Logs both dates with months still zero-based, unlike the displayed
                        // header.
                        Logger.info("CNVREventFavoriteFragment", "EventAdapter", String.format("mCurrentDate=>%d/%02d/%02d calendar=>%d/%02d/%02d", currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), ct.get(Calendar.YEAR), ct.get(Calendar.MONTH), ct.get(Calendar.DAY_OF_MONTH)));
                        if (currentDate.get(Calendar.DAY_OF_MONTH) == ct.get(Calendar.DAY_OF_MONTH) && currentDate.get(Calendar.MONTH) == ct.get(Calendar.MONTH) && currentDate.get(Calendar.YEAR) == ct.get(Calendar.YEAR)) {
                            holder.headerLayout.setVisibility(View.GONE);
                        } else {
                            holder.headerLayout.setVisibility(View.VISIBLE);
                            String summary = String.format("%d/%02d/%02d", ct.get(Calendar.YEAR), (ct.get(Calendar.MONTH) + 1), ct.get(Calendar.DAY_OF_MONTH));
                            holder.summaryText.setText(summary);
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.GONE);
                    }
                    // find the owner's device group
                    Group devGrp = null;
                    // Without an owner, devGrp stays null and the device's own photo and name are
                    // used.
                    if (event.owner != null) {
                        ItemKey ownerKey = event.owner.itemKey;
                        int ownerAppId = ownerKey.getUid();
                        int ownerPolicyId = ownerKey.getType();
                        int ownerPolicySeq = ownerKey.getIdx().intValue();
                        List<Group> devGroups = device.groups;
                        int types = DialogHelper.getCategoryKind(device.userName);
                        int index = (types == CategoryKind.MULTI_CHANNEL) ? 1 : 0; // NVR groups start from index 1
                        // A group matches when its policyIds contain the owner key's type and its
                        // order equals the owner key's uid; the first match wins.
                        for (int i=index; i<devGroups.size(); i++) {
                            Group nextGrp = devGroups.get(i);
                            if (nextGrp.policyIds.contains(ownerPolicyId)) {
                                if (nextGrp.order.equals(ownerAppId)) {
                                    devGrp = nextGrp;
                                    break;
                                }
                            }
                        }
                    }
                    // Held in a final local so the asynchronous photo callbacks set the icon of
                    // this row.
                    final ImageView iconView = holder.icon;
                    if (devGrp != null) {
                        // device grp
                        final Group group = devGrp;
                        PhotoManager manager = (PhotoManager) getValue2("id_photo_manger");
                        // Starts from the device's "photo_index" property. A group whose order is
                        // above 0 swaps in the photo key stored at that order in the device's info
                        // list; for example, order 2 uses getPhotoKeyAt(list, 2).
                        String devCoverUri = DeviceUtils.getDeviceProperty(device, "photo_index");
                        if (devGrp != null) {
                            if (devGrp.order.intValue() > 0) {
                                List<DeviceInfo> deviceInfoList = DeviceUtils.getDeviceInfos(device);
                                devCoverUri = DeviceUtils.getPhotoKeyAt(deviceInfoList, devGrp.order.intValue());
                                if (deviceInfoList != null) {
                                    deviceInfoList.clear();
                                }
                            }
                        }
                        // The PhotoManager answers through the callback. A loaded bitmap is shown
                        // with rounded corners; on failure, a built-in icon chosen from the group
                        // name is decoded and rounded.
                        manager.fetchBitmap(devCoverUri, new PhotoManager.BitmapCallback() {
                            @Override
                            public final void onLoaded(Bitmap bitmap, String uri) {
                                iconView.setImageBitmap(BitmapUtils.roundCorners(bitmap));
                            }
                            @Override
                            public final void onFailed(String uri) {
                                iconView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(group.name))));
                            }
                        });
                    } else {
                        PhotoManager manager2 = (PhotoManager) getValue2("id_photo_manger");
                        // Without a group, the device cover is fetched, and the fallback icon is
                        // chosen from the device userName.
                        manager2.fetchBitmap(DeviceUtils.getDeviceProperty(device, "photo_index"), new PhotoManager.BitmapCallback() {
                            @Override
                            public final void onLoaded(Bitmap bitmap, String uri) {
                                iconView.setImageBitmap(BitmapUtils.roundCorners(bitmap));
                            }
                            @Override
                            public final void onFailed(String uri) {
                                iconView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(device.userName))));
                            }
                        });
                    }
                    // time
                    String timeValue = String.format("%02d:%02d:%02d", ct.get(Calendar.HOUR_OF_DAY), ct.get(Calendar.MINUTE), ct.get(Calendar.SECOND));
                    // Time of the reminder as HH:MM:SS, with 24-hour hours.
                    holder.titleText.setText(timeValue);
                    // split events
                    List<ScheduleEntry> events = new ArrayList();
                    // Only the first tag on the reminder's own device counts as the trigger, and
                    // only for camera-kind devices; it is moved to the front. Example: tags [A, B,
                    // C], where B and C are on the title device, give trigger B and the list [B,
                    // A, C].
                    ScheduleEntry trigger = null;
                    Boolean triggerExists = false;
                    if (event.tags != null) {
                        for (ScheduleEntry tag : event.tags) {
                            if (triggerExists.booleanValue() == false) {// find a trigger one
                                if (!tag.deviceId.equals(event.title) || categoryKind != CategoryKind.CAMERA) {
                                    events.add(tag);
                                } else {
                                    triggerExists = true;
                                    trigger = tag;
                                }
                            } else {
                                // Once the trigger is found, each remaining tag is kept, including
                                // further tags on the same device.
                                events.add(tag);
                            }
                        }
                    }
                    if (trigger != null) {// add trigger first.
                        events.add(0, trigger);
                    }
                    // Set header
                    RelativeLayout headerView;
                    // The header view is inflated once per holder and rebound on reuse.
                    if (holder.itemLayout == null) {
                        headerView = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_trigger, null);
                        holder.itemLayout = (RelativeLayout) headerView;
                    } else {
                        headerView = holder.itemLayout;
                    }
                    // init elements
                    TextView nameText = (TextView) headerView.findViewById(R.id.devicename);
                    ImageView typeIcon = (ImageView) headerView.findViewById(R.id.eventIcon);
                    ImageView splitter = (ImageView) headerView.findViewById(R.id.splitter);
                    RelativeLayout actionLayout = (RelativeLayout) headerView.findViewById(R.id.AllAactionLayout);
                    View shadow = headerView.findViewById(R.id.useless);
                    ImageView preview = (ImageView) headerView.findViewById(R.id.preview);
                    TextView statusText = (TextView) headerView.findViewById(R.id.event_status);

                    // The card name prefers the camera name at the group's order, then the group
                    // name. Without a group it uses the owner name when non-empty, else the device
                    // nickname.
                    String name = "";
                    if (devGrp != null) {
                        String policyName = devGrp.name;
                        List<DeviceInfo> dev_infoList = DeviceUtils.getDeviceInfos(device);
                        String cameraName = DeviceUtils.getNameAt(dev_infoList, devGrp.order.intValue());
                        name = cameraName.length() > 0 ? cameraName : policyName;
                        if (dev_infoList != null) {
                            dev_infoList.clear();
                        }
                    } else {
                        name = device.nickname;
                        if (event.owner != null && event.owner.name != null && event.owner.name.length() > 0) {
                            name = event.owner.name;
                        }
                    }
                    nameText.setText((CharSequence) name);
                    // get trigger detailed summary
                    String typeStr = event.priority != null ? DeviceUtils.getEventName(event.priority.intValue()) : "";
                    // This text goes to the clip screen from each preview click on the card, both
                    // the header and the child rows.
                    String summary2 = String.format(getString(R.string.cnvr_got_event), new Object[]{name, typeStr});
                    if (event.priority != null) {
                        int priority = event.priority.intValue();
                        int iconId = DeviceUtils.getEventIconRes(priority);
                        typeIcon.setImageDrawable(getResources().getDrawable(iconId));
                        String timeLine = "";
                        // The listed priority codes all select the same detect label; any other
                        // code leaves the status text empty.
                        switch (priority) {
                            case 256:
                            case 257:
                            case 258:
                            case 259:
                                timeLine = getResources().getString(R.string.timeline_detect);
                                break;
                            case 512:
                            case 513:
                            case 514:
                            case 515:
                                timeLine = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1280:
                            case 1289:
                            case 1538:
                            case 1539:
                            case 1548:
                                timeLine = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1287:
                            case 1288:
                                timeLine = getResources().getString(R.string.timeline_detect);
                                break;
                            case 1544:
                            case 1547:
                                timeLine = getResources().getString(R.string.timeline_detect);
                                break;
                        }
                        statusText.setText(timeLine);
                    } else {
                        // A null priority shows the offline icon with no status.
                        typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.event_offline));
                        statusText.setText("");
                    }
                    // show the trigger item in the header
                    if (triggerExists) {
                        // With a trigger, the header shows the splitter and the action area.
                        // Otherwise the action area is INVISIBLE, so it keeps its space.
                        splitter.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.VISIBLE);
                        shadow.setVisibility(View.GONE);
                        Integer photoIndex = null;
                        // Scans each loaded reminder for a tag with the same deviceId and
                        // timestamp as the trigger; the labeled break stops both loops at the
                        // first match.
                        search:
                        for (Reminder reminder : eventGroups) {
                            if (reminder.tags != null) {
                                for (ScheduleEntry candidate : reminder.tags) {
                                    if (candidate.deviceId.equals(events.get(0).deviceId) && candidate.timestamp.equals(events.get(0).timestamp)) {
                                        photoIndex = candidate.photoId;
                                        break search;
                                    }
                                }
                            }
                        }
                        if (photoIndex != null) {// Means it's a favorite item.
                            // The trigger entry takes the matching tag's photoId before it is
                            // handed to the click listener below.
                            events.get(0).photoId = photoIndex;
                        }

                        if (event.tags != null) {
                            Bitmap bitmap = null;
                            // Cached previews are named "<deviceId>_<timestamp>.jpg" in
                            // cacheDirPath. When no file exists, the default preview image is
                            // shown.
                            String path = cacheDirPath + "/" + events.get(0).deviceId + "_" + events.get(0).timestamp + ".jpg";
                            if (path.length() > 0) {
                                File file = new File(path);
                                if (file.exists()) {
                                    bitmap = BitmapFactory.decodeFile(path);
                                }
                            }
                            if (bitmap != null) {
                                preview.setImageBitmap(bitmap);
                            } else {
                                preview.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                            }
                            // add click listener
                            preview.setOnClickListener(new EventClickListener(summary2, events.get(0)));
                        } else {
                            // This branch names the file by the reminder's title and time, and
                            // leaves the preview as it was when no file exists.
                            Bitmap bitmap = null;
                            String path = cacheDirPath + "/" + event.title + "_" + event.time + ".jpg";
                            if (path.length() > 0) {
                                File file = new File(path);
                                if (file.exists()) {
                                    bitmap = BitmapFactory.decodeFile(path);
                                }
                            }
                            if (bitmap != null) {
                                preview.setImageBitmap(bitmap);
                            }
                        }
                        // remove first item
                        events.remove(0);
                    } else {
                        splitter.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.INVISIBLE);
                        shadow.setVisibility(View.GONE);
                    }
                    // newChilds marks that child views are being created rather than reused, so
                    // new ones are appended to the holder's list.
                    Boolean newChilds = false;
                    List<RelativeLayout> itemViewList;
                    if (holder.itemLayouts == null) {
                        newChilds = true;
                        itemViewList = new ArrayList();
                        holder.itemLayouts = itemViewList;
                    } else {
                        itemViewList = holder.itemLayouts;
                    }
                    // On reuse, each cached child is hidden first; only the ones rebound in the
                    // loop below are shown again.
                    if (newChilds.booleanValue() == false) {
                        for (RelativeLayout cachedView : itemViewList) {
                            cachedView.setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < events.size(); i++) {
                        ScheduleEntry tag = events.get(i);
                        // Tags on the reminder's own camera-kind device, and tags whose setting id
                        // equals 768, get no row.
                        if ((tag.deviceId.equals(event.title) && categoryKind == CategoryKind.CAMERA) || (tag.setting != null && tag.setting.id.equals(768))) {
                        } else {
                            RelativeLayout itemView;
                            // Child views are matched to tags by index i; a tag index past the
                            // cached list inflates a new view.
                            if (i >= itemViewList.size()) {
                                newChilds = true;
                                itemView = (RelativeLayout) inflater.inflate(R.layout.cnvr_eventitem_content, null);
                            } else {
                                itemView = itemViewList.get(i);
                            }
                            TextView nameText2 = (TextView) itemView.findViewById(R.id.devicename);
                            RelativeLayout eventPicLayout = (RelativeLayout) itemView.findViewById(R.id.event_pic_layout);
                            LinearLayout actionLoyout = (LinearLayout) itemView.findViewById(R.id.actionLayout);
                            ImageView preview2 = (ImageView) itemView.findViewById(R.id.preview);
                            ImageView deviceIconView = (ImageView) itemView.findViewById(R.id.deviceIcon);
                            ImageView favIconView = (ImageView) itemView.findViewById(R.id.favIcon);
                            // devGrp is shared across children, so it is reset before this tag's
                            // own group lookup.
                            devGrp = null;
                            SyncRequest device2 = DeviceHelper.findDeviceById(deviceList, tag.deviceId);
                            if (tag.setting != null) {
                                Setting settings = tag.setting;
                                int ownerAppId = settings.channel;
                                int ownerPolicyId = settings.type;
                                int ownerPolicySeq = settings.index.intValue();
                                List<Group> devGroups = device2.groups;
                                // Child groups are searched from index 1 for every category. The
                                // setting type is matched against deviceIds and the channel
                                // against order.
                                for (int h = 1; h < devGroups.size(); h++) {
                                    Group nextGrp = devGroups.get(h);
                                    if (nextGrp.deviceIds.contains(ownerPolicyId)) {
                                        if (nextGrp.order.equals(ownerAppId)) {
                                            devGrp = nextGrp;
                                            break;
                                        }
                                    }
                                }
                            }

                            final ImageView iconView2 = deviceIconView;
                            // The icon logic mirrors the card icon but uses the tag's own device.
                            if (devGrp != null) {
                                // device grp
                                final Group group = devGrp;
                                PhotoManager manager = (PhotoManager) getValue2("id_photo_manger");
                                String devCoverUri = DeviceUtils.getDeviceProperty(device2, "photo_index");
                                if (devGrp != null) {
                                    if (devGrp.order.intValue() > 0) {
                                        List<DeviceInfo> deviceInfoList = DeviceUtils.getDeviceInfos(device2);
                                        devCoverUri = DeviceUtils.getPhotoKeyAt(deviceInfoList, devGrp.order.intValue());
                                        if (deviceInfoList != null) {
                                            deviceInfoList.clear();
                                        }
                                    }
                                }
                                manager.fetchBitmap(devCoverUri, new PhotoManager.BitmapCallback() {
                                    @Override
                                    public final void onLoaded(Bitmap bitmap, String uri) {
                                        iconView2.setImageBitmap(BitmapUtils.roundCorners(bitmap));
                                    }
                                    @Override
                                    public final void onFailed(String uri) {
                                        iconView2.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(group.name))));
                                    }
                                });
                            } else {
                                if (device2 != null) {
                                    PhotoManager manager = (PhotoManager) getValue2("id_photo_manger");
                                    manager.fetchBitmap(DeviceUtils.getDeviceProperty(device2, "photo_index"), new PhotoManager.BitmapCallback() {
                                        @Override
                                        public final void onLoaded(Bitmap bitmap, String uri) {
                                            iconView2.setImageBitmap(BitmapUtils.roundCorners(bitmap));
                                        }
                                        @Override
                                        public final void onFailed(String uri) {
                                            iconView2.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(device2.userName))));
                                        }
                                    });
                                } else {
                                    // With no matching device, the icon is cleared; no
                                    // photo is fetched.
                                    iconView2.setImageDrawable(null);
                                }
                            }
                            // Same favorite search as for the trigger; a match only shows the
                            // favorite icon and does not copy photoId.
                            Integer photoIndex = null;
                            search:
                            for (Reminder reminder : eventGroups) {
                                if (reminder.tags != null) {
                                    for (ScheduleEntry candidate : reminder.tags) {
                                        if (candidate.deviceId.equals(tag.deviceId) && candidate.timestamp.equals(tag.timestamp)) {
                                            photoIndex = candidate.photoId;
                                            break search;
                                        }
                                    }
                                }
                            }
                            if (photoIndex != null) {// Means it's a favorite item.
                                favIconView.setVisibility(View.VISIBLE);

                            }
                            // get bitmap from cache folder
                            Bitmap bitmap = null;
                            // Looks up "<deviceId>_<timestamp>.jpg" for this tag; a missing file
                            // gives the default cell image.
                            String path = cacheDirPath + "/" + tag.deviceId + "_" + tag.timestamp + ".jpg";
                            if (path.length() > 0) {
                                File file = new File(path);
                                if (file.exists()) {
                                    bitmap = BitmapFactory.decodeFile(path);
                                }
                            }
                            if (bitmap != null) {
                                preview2.setImageBitmap(bitmap);
                            } else {
                                // set default image
                                preview2.setImageResource(R.drawable.cloud_timeline_event_cell_default);
                            }
                            // add click listener
                            preview2.setOnClickListener(new EventClickListener(summary2, tag));

                            //Setting
                            SyncRequest device3 = DeviceHelper.findDeviceById(deviceList, tag.deviceId);
                            // The row label prefers a non-empty setting value, else the nickname
                            // of the tag's device.
                            if (tag.setting != null && tag.setting.value != null && tag.setting.value.length() > 0) {
                                nameText2.setText(tag.setting.value);
                            } else {
                                nameText2.setText(device3.nickname);
                            }
                            // add actions
                            if (tag.setting == null || tag.setting.id.intValue() == 22) {
                                eventPicLayout.setVisibility(View.VISIBLE);
                                actionLoyout.setVisibility(View.GONE);
                            } else {
                                eventPicLayout.setVisibility(View.GONE);
                                actionLoyout.setVisibility(View.VISIBLE);
                                ImageView actionIcon = (ImageView) itemView.findViewById(R.id.actionIcon);
                                TextView actionStatus = (TextView) itemView.findViewById(R.id.actionStatus);
                                actionIcon.setImageResource(DeviceUtils.getEventIconRes(DeviceUtils.getActionType(tag.setting.id.intValue(), LiteConfig.getFeatureConfig())));

                                // setting.name holds JSON parsed into a map, and a "value" above 0
                                // shows on, otherwise off. Example: {"value":1} gives on and
                                // {"value":0} gives off; an empty or null map leaves the status
                                // text unchanged.
                                HashMap<String, Integer> actValueMap = (HashMap) JsonConverter.fromJson(tag.setting.name);
                                if (actValueMap != null && !actValueMap.isEmpty()) {
                                    if (((Integer) actValueMap.get("value")).intValue() > 0) {
                                        actionStatus.setText(R.string.cnvr_on);
                                    } else {
                                        actionStatus.setText(R.string.cnvr_off);
                                    }
                                }
                            }
                            // New views join the holder's cache; reused ones are shown again after
                            // the earlier hide pass.
                            if (newChilds.booleanValue() == true) {
                                itemViewList.add(itemView);
                            } else {
                                itemView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // update data
                    holder.contentLayout.removeAllViews();
                    // The container was emptied first because the header and cached children may
                    // still be attached from the previous binding, and addView needs views without
                    // a parent. Hidden children are re-added but stay GONE.
                    holder.contentLayout.addView(headerView);
                    for (RelativeLayout childView : itemViewList) {
                        holder.contentLayout.addView(childView);
                    }
                }
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Opens the clip screen for one schedule entry and carries the card's summary text.
     */
    private final class EventClickListener implements View.OnClickListener {
        ScheduleEntry event;
        String eventText;

        public EventClickListener(String eventText, ScheduleEntry event) {
            this.eventText = eventText;
            this.event = event;
        }

        @Override
        public final void onClick(View v) {
            // The device is looked up again at click time from the entry's deviceId, and its
            // nickname is passed as "Name".
            SyncRequest device = DeviceHelper.findDeviceById(deviceList, event.deviceId);
            CnvrPlayClipFragment fragment = new CnvrPlayClipFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Favorite", true);
            bundle.putString("Name", device.nickname);
            if (eventText != null) {
                bundle.putString("Event", eventText);
            }
            // The entry is kept both in this fragment and in the shared value "id_action_data".
            selectedEvent = event;
            putValue("id_action_data", event);
            ((Fragment) fragment).setArguments(bundle);
            ((CnvrPlayClipFragment) fragment).callback = (BaseFragment.FragmentCallback) CnvrEventFavoriteFragment.this;
            // Setting this fragment as the callback lets results come back to onResult, which
            // reloads the list on "FragmentDestroy".
            addFragment(fragment, "CNVRPlayClipFragment");
        }
    }
}
