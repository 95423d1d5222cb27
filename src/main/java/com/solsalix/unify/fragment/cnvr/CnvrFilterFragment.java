/*
 * Builds a four-tab filter screen over a list of camera recordings and, on OK or back, narrows
 * those recordings and opens them in a result list. onCreateView binds the views and reads the
 * device list from the store. It then takes the distinct filter values per tab (feature type, day,
 * device photo, room) from recordings that have a matching device, and wraps each value list in a
 * FilterListAdapter. The same four adapters back both the shared ListView and the ViewPager pages,
 * so a checked flag on an ItemData is seen by applyFilter, by the count badges in
 * onSelectionChanged and by the reset button. Tab clicks and page swipes both go through
 * selectTab, which keeps icon, underline, badge and list in step.
 */
package com.solsalix.unify.fragment.cnvr;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.scene.model.Recording;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * {@link CnvrFilterFragment}
 * class Description : Fragment with filter for CNVR.
 * </pre>
 */
public final class CnvrFilterFragment extends ViewReadyFragment implements FilterListAdapter.OnSelectionChangeListener {
    /***Device time relate item*/
    RelativeLayout layoutFeature, layoutTime, layoutDevice, layoutLocation;
    /**
     * Tab icons. selectTab resets all of them to their normal drawable, then sets the chosen one;
     * clicks on them act like clicks on the tab layouts.
     */
    ImageView imgFeature, imgTime, imgDevice, imgLocation;
    /**
     * Underlines below each tab, coloured selectedColor for the current tab and normalColor for
     * the others.
     */
    ImageView lineFeature, lineTime, lineDevice, lineLocation;
    /***Content layout*/
    ListView listView;
    /***Bottom layout*/
    RelativeLayout bottomLayout;
    ViewPager viewPager;
    /**
     * Clear and reset run the same branch of clickListener: uncheck every item in all four lists
     * and hide all badges.
     */
    TextView clearButton, resetButton;
    /**
     * OK runs applyFilter directly, the same call handleBackPressed makes.
     */
    Button okButton;
    /***Number view*/
    RelativeLayout featureNumLayout, timeNumLayout, deviceNumLayout, locationNumLayout;
    /**
     * Badge backgrounds, switched to the focus drawable only on the selected tab.
     */
    ImageView featureNumBg, timeNumBg, deviceNumBg, locationNumBg;
    /**
     * Badge texts hold the number of checked items per tab, written by onSelectionChanged.
     */
    TextView featureNumText, timeNumText, deviceNumText, locationNumText;
    /***Color resource*/
    int selectedColor, normalColor;

    /***Camera info*/
    final String tag = "CNVRFilter";
    /**
     * Recordings to filter. Every build method and applyFilter iterate it, so it must be non-null
     * before onCreateView runs, otherwise the for-each throws and the catch leaves the tabs
     * unbuilt.
     */
    List<Recording> cameraRecords;
    /**
     * Devices read from the store under "DeviceInfoFragment"; a recording is linked to a device
     * when device.userId equals the recording id.
     */
    List<SyncRequest> devices;

    FilterPagerAdapter pagerAdapter;
    /**
     * Page fragments cached by pager position. Its length fixes the page count at 4, and reset
     * walks it to refresh the pages that exist.
     */
    private FilterFragment[] pageFragments = new FilterFragment[4];

    /***Camera feature*/
    List<Integer> featureIds;
    /**
     * TYPE_RESOURCE adapter, shown on tab and page 0.
     */
    FilterListAdapter featureAdapter;
    /**
     * Feature items hold Integer type values; applyFilter casts item.value back to Integer.
     */
    List<FilterListAdapter.ItemData> featureItems = new ArrayList<>();

    /***Date information*/
    List<String> dateStrings;
    /**
     * TYPE_TEXT adapter, shown on tab and page 1.
     */
    FilterListAdapter timeAdapter;
    /**
     * Time items hold sorted yyyyMMdd strings.
     */
    List<FilterListAdapter.ItemData> timeItems = new ArrayList<>();

    /***Photo information*/
    List<PhotoEntry> photoEntries;
    /**
     * TYPE_BITMAP adapter, shown on tab and page 2.
     */
    FilterListAdapter deviceAdapter;
    /**
     * Device items wrap a PhotoEntry; their bitmap is filled in later by the PhotoManager
     * callback.
     */
    List<FilterListAdapter.ItemData> deviceItems = new ArrayList<>();

    /***Room information*/
    List<String> roomTypes;
    /**
     * TYPE_PLAIN adapter, shown on tab and page 3.
     */
    FilterListAdapter locationAdapter;
    /**
     * Location items hold room type strings.
     */
    List<FilterListAdapter.ItemData> locationItems = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class call comes first. The lookups below go through rootView, and the view it
        // returns is what this method returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any exception in binding or building is printed and swallowed, so the view is still
        // returned even if the tabs end up only partly set up.
        try {
            /***Tab selector*/
            layoutFeature = (RelativeLayout) rootView.findViewById(R.id.layoutFeature);
            layoutTime = (RelativeLayout) rootView.findViewById(R.id.layoutTime);
            layoutDevice = (RelativeLayout) rootView.findViewById(R.id.layoutDevice);
            layoutLocation = (RelativeLayout) rootView.findViewById(R.id.layoutLocation);

            /***Tab image*/
            imgFeature = (ImageView) rootView.findViewById(R.id.imgFeature);
            imgTime = (ImageView) rootView.findViewById(R.id.imgTime);
            imgDevice = (ImageView) rootView.findViewById(R.id.imgDevice);
            imgLocation = (ImageView) rootView.findViewById(R.id.imgLocation);

            /***Tab line*/
            lineFeature = (ImageView) rootView.findViewById(R.id.imgFeatureLine);
            lineTime = (ImageView) rootView.findViewById(R.id.imgTimeLine);
            lineDevice = (ImageView) rootView.findViewById(R.id.imgDeviceLine);
            lineLocation = (ImageView) rootView.findViewById(R.id.imgLocationLine);

            /***Content view*/
            listView = (ListView) rootView.findViewById(R.id.listView);

            /***Bottom layout*/
            clearButton = (TextView) rootView.findViewById(R.id.cnvr_clear_btn);
            resetButton = (TextView) rootView.findViewById(R.id.cnvr_reset_btn);
            okButton = (Button) rootView.findViewById(R.id.btnOK);

            /***Tab number layout*/
            featureNumLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFeatureNum);
            timeNumLayout = (RelativeLayout) rootView.findViewById(R.id.layoutTimeNum);
            deviceNumLayout = (RelativeLayout) rootView.findViewById(R.id.layoutDeviceNum);
            locationNumLayout = (RelativeLayout) rootView.findViewById(R.id.layoutLocationNum);

            /***Tab number background*/
            featureNumBg = (ImageView) rootView.findViewById(R.id.imgFeatureNumBG);
            timeNumBg = (ImageView) rootView.findViewById(R.id.imgTimeNumBG);
            deviceNumBg = (ImageView) rootView.findViewById(R.id.imgDeviceNumBG);
            locationNumBg = (ImageView) rootView.findViewById(R.id.imgLocationNumBG);

            /***Tab number*/
            featureNumText = (TextView) rootView.findViewById(R.id.txtFeatureNum);
            timeNumText = (TextView) rootView.findViewById(R.id.txtTimeNum);
            deviceNumText = (TextView) rootView.findViewById(R.id.txtDeviceNum);
            locationNumText = (TextView) rootView.findViewById(R.id.txtLocationNum);

            bottomLayout = (RelativeLayout) rootView.findViewById(R.id.cnvr_bottom_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.loop_pager);
            // Swipes between pages reach selectTab through pageChangeListener.
            viewPager.addOnPageChangeListener(pageChangeListener);

            /***Reset all number*/
            featureNumLayout.setVisibility(View.GONE);
            timeNumLayout.setVisibility(View.GONE);
            deviceNumLayout.setVisibility(View.GONE);
            locationNumLayout.setVisibility(View.GONE);

            /***Set click listener*/
            layoutFeature.setOnClickListener(clickListener);
            layoutTime.setOnClickListener(clickListener);
            layoutDevice.setOnClickListener(clickListener);
            layoutLocation.setOnClickListener(clickListener);

            /***Set click listener*/
            imgFeature.setOnClickListener(clickListener);
            imgTime.setOnClickListener(clickListener);
            imgDevice.setOnClickListener(clickListener);
            imgLocation.setOnClickListener(clickListener);

            clearButton.setOnClickListener(clickListener);
            resetButton.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);
            bottomLayout.setOnClickListener(clickListener);

            /***Color resource*/
            selectedColor = getResources().getColor(R.color.filter_selected_blue);
            normalColor = getResources().getColor(R.color.filter_normal_white);

            /***Get devices*/
            devices = (List<SyncRequest>) this.getStore().get("DeviceInfoFragment");
            featureIds = new ArrayList<>();

            /***Build feature*/
            for (Recording cameraRecord : cameraRecords) {
                for (SyncRequest device : devices) {
                    if (device.userId.equals(cameraRecord.id)) {
                        if (cameraRecord.owner != null && cameraRecord.owner.itemKey.getType() != 0) {
                            featureIds.add(cameraRecord.owner.itemKey.getType());
                        }
                    }
                }
            }
            // The round trip through a HashSet removes duplicates. Afterwards the order follows
            // the set, not the recordings, and is not sorted.
            HashSet<Integer> featureSet = new HashSet<>(featureIds);
            featureIds.clear();
            featureIds.addAll(featureSet);

            /***Add feature*/
            featureItems.clear();
            if (featureIds != null) {
                for (int i = 0; i < featureIds.size(); i++) {
                    featureItems.add(new FilterListAdapter.ItemData(featureIds.get(i)));
                }
            }

            /***Build data*/
            buildTimeFilters();
            buildPhotoFilters();
            buildRoomFilters();

            /***Create adapter*/
            featureAdapter = new FilterListAdapter(getActivity(), featureItems, FilterListAdapter.ItemType.TYPE_RESOURCE, this);
            timeAdapter = new FilterListAdapter(getActivity(), timeItems, FilterListAdapter.ItemType.TYPE_TEXT, this);
            deviceAdapter = new FilterListAdapter(getActivity(), deviceItems, FilterListAdapter.ItemType.TYPE_BITMAP, this);
            locationAdapter = new FilterListAdapter(getActivity(), locationItems, FilterListAdapter.ItemType.TYPE_PLAIN, this);

            /***Pager adapter*/
            pagerAdapter = new FilterPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            /***Initial state*/
            selectTab(FilterListAdapter.ItemType.TYPE_RESOURCE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * tabNo is an ItemType constant, not a page index. Every tab is first reset to its normal
     * icon, underline and badge, then the chosen one is focused and its adapter put into listView.
     * An unknown value leaves all tabs normal and the list unchanged.
     */
    public final void selectTab(int tabNo) {
        imgFeature.setBackgroundResource(R.drawable.filter_tab_control_normal);
        imgTime.setBackgroundResource(R.drawable.filter_time);
        imgDevice.setBackgroundResource(R.drawable.filter_tab_device_normal);
        imgLocation.setBackgroundResource(R.drawable.filter_tab_location_normal);

        lineFeature.setBackgroundColor(normalColor);
        lineTime.setBackgroundColor(normalColor);
        lineDevice.setBackgroundColor(normalColor);
        lineLocation.setBackgroundColor(normalColor);

        featureNumBg.setImageResource(R.drawable.filter_tab_num_normal);
        timeNumBg.setImageResource(R.drawable.filter_tab_num_normal);
        deviceNumBg.setImageResource(R.drawable.filter_tab_num_normal);
        locationNumBg.setImageResource(R.drawable.filter_tab_num_normal);

        if (tabNo == FilterListAdapter.ItemType.TYPE_RESOURCE) {
            imgFeature.setBackgroundResource(R.drawable.filter_tab_control_focus);
            lineFeature.setBackgroundColor(selectedColor);
            featureNumBg.setImageResource(R.drawable.filter_tab_num_focus);
            // Putting the adapter into listView also decides which badge onSelectionChanged
            // recounts.
            listView.setAdapter(featureAdapter);
        } else if (tabNo == FilterListAdapter.ItemType.TYPE_TEXT) {
            imgTime.setBackgroundResource(R.drawable.filter_time);
            lineTime.setBackgroundColor(selectedColor);
            timeNumBg.setImageResource(R.drawable.filter_tab_num_focus);
            listView.setAdapter(timeAdapter);
        } else if (tabNo == FilterListAdapter.ItemType.TYPE_BITMAP) {
            imgDevice.setBackgroundResource(R.drawable.filter_tab_device_focus);
            lineDevice.setBackgroundColor(selectedColor);
            deviceNumBg.setImageResource(R.drawable.filter_tab_num_focus);
            listView.setAdapter(deviceAdapter);
        } else if (tabNo == FilterListAdapter.ItemType.TYPE_PLAIN) {
            imgLocation.setBackgroundResource(R.drawable.filter_tab_location_focus);
            lineLocation.setBackgroundColor(selectedColor);
            locationNumBg.setImageResource(R.drawable.filter_tab_num_focus);
            listView.setAdapter(locationAdapter);
        }
    }

    /***
     * Build time filter.
     * Converting all dates of the recordings to strings of format yyyyMMdd
     * Then remove duplicates.
     * Then sort.
     */
    private void buildTimeFilters() {
        // Starts a fresh list, and timeItems is cleared below, so repeated calls don't stack
        // entries.
        dateStrings = new ArrayList<>();
        for (Recording rec : cameraRecords) {
            // Calendar.getInstance uses the device's default time zone, so the day a recording
            // falls on depends on that zone. applyFilter formats days the same way, so the keys
            // match.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(rec.timestamp);
            // Calendar months are 0-based, hence the +1; month 0 and day 7 become "01" and "07".
            // The year is space-padded to width four, so four-digit years give an 8-character
            // yyyyMMdd key.
            String dateString = String.format("%4d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            dateStrings.add(dateString);
        }
        HashSet<String> temp = new HashSet<>(dateStrings);
        dateStrings.clear();
        dateStrings.addAll(temp);
        // Fixed-width yyyyMMdd strings sort in calendar order when compared as text.
        Collections.sort(dateStrings);

        timeItems.clear();
        if (dateStrings != null) {
            for (int i = 0; i < dateStrings.size(); i++) {
                timeItems.add(new FilterListAdapter.ItemData(dateStrings.get(i)));
            }
        }
    }

    /***
     * Build photo filter.
     * Collecting one entry per device title from the devices of the recordings.
     */
    private void buildPhotoFilters() {
        // PhotoManager is taken from the store; it loads each entry's bitmap below.
        PhotoManager photoManager = (PhotoManager) this.getStore().get("id_photo_manger");
        photoEntries = new ArrayList<>();
        for (Recording rec : cameraRecords) {
            for (SyncRequest device : devices) {
                if (device.userId.equals(rec.id)) {
                    /***Get owner uid*/
                    int uid = 0;
                    if (rec.owner != null) {
                        uid = rec.owner.itemKey.getUid();
                    }
                    /***Begin check*/
                    PhotoEntry pe = new PhotoEntry();
                    if (uid != 0) {
                        /*** find in child devices */
                        List<DeviceInfo> children = DeviceUtils.getDeviceInfos(device);
                        // Scans every child; if several have a status equal to uid, the last one's
                        // fields win.
                        for (DeviceInfo child : children) {
                            if (child.status == uid) {
                                /***Get solsalix id*/
                                pe.solsalixId = rec.id;
                                pe.title = child.deviceId;
                                /***Get photo url*/
                                pe.photoUrl = child.firmware;
                                /***Get device mac*/
                                pe.deviceName = child.macAddress;
                                /***Set uid*/
                                pe.uid = child.status;
                            }
                        }
                        // No child matched uid, so this recording gets no photo entry.
                        if (pe.title == null) {
                            continue;
                        }
                    } else {
                        /***Get solsalix id*/
                        pe.solsalixId = rec.id;
                        /***Get title*/
                        pe.title = (device.nickname == null) ? device.userName : device.nickname;
                        /***Get photo url*/
                        pe.photoUrl = DeviceUtils.getDeviceProperty(device, "photo_index");
                        /***Get device name*/
                        pe.deviceName = device.userName;
                        pe.uid = 0;
                    }
                    /***Test distinct*/
                    if (photoEntries.size() == 0) {
                        photoEntries.add(pe);
                    }
                    /***Check is new*/
                    boolean isNew = true;
                    for (int i = 0; i < photoEntries.size(); i++) {
                        if (photoEntries.get(i).title.equals(pe.title)) {
                            isNew = false;
                        }
                    }
                    /***Add if new*/
                    if (isNew) {
                        photoEntries.add(pe);
                    }
                }
            }
        }
        /***Fetch photos and build items*/
        deviceItems.clear();
        // One ItemData per entry, added straight away with no bitmap; the callback fills the
        // bitmap in.
        for (int i = 0; i < photoEntries.size(); i++) {
            final PhotoEntry entry = photoEntries.get(i);
            final FilterListAdapter.ItemData item = new FilterListAdapter.ItemData(entry);
            /***Fetch photos*/
            photoManager.fetchBitmap(entry.photoUrl, new PhotoManager.BitmapCallback() {
                @Override
                public final void onLoaded(Bitmap bitmap, String resourceUrl) {
                    item.bitmap = bitmap;
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public final void onFailed(String resourceUrl) {
                    /***Set default device picture*/
                    item.bitmap = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(getResources(),
                            DeviceUtils.getDeviceIconRes(entry.deviceName)));
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
            /***Add to items*/
            deviceItems.add(item);
        }
    }

    private void buildRoomFilters() {
        roomTypes = new ArrayList<>();
        // Rooms come from JSON in device.title. A recording with several matching devices can add
        // several rooms.
        for (Recording rec : cameraRecords) {
            for (SyncRequest device : devices) {
                if (device.userId.equals(rec.id)) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> json = (HashMap<String, Object>) JsonConverter.fromJson(device.title);
                    if (json != null) {
                        String room = (String) json.get("room_type");
                        // Null and empty room names are skipped, so they never become a filter
                        // choice.
                        if (room != null && !room.equals("")) {
                            roomTypes.add(room);
                        }
                    }
                }
            }
        }
        // Duplicates are removed but, unlike the dates, the rooms are left in HashSet order.
        HashSet<String> temp = new HashSet<>(roomTypes);
        roomTypes.clear();
        roomTypes.addAll(temp);

        locationItems.clear();
        if (roomTypes != null) {
            for (int i = 0; i < roomTypes.size(); i++) {
                locationItems.add(new FilterListAdapter.ItemData(roomTypes.get(i)));
            }
        }
    }

    @Override
    public final void handleBackPressed() {
        // Applies the current selection before the base back handling runs.
        applyFilter();
        super.handleBackPressed();
    }

    /**
     * Tabs combine with AND, and checked values within a tab combine with OR; a tab with nothing
     * checked sets no limit. With features {2} and two checked days, a recording is kept only if
     * its owner type is 2 and it falls on one of those days. The survivors are sorted and handed
     * to a new EventListFragment.
     */
    protected final void applyFilter() {
        /***Create filter result*/
        List<Recording> filterResult = new ArrayList<>();
        /***Feature filter*/
        List<Integer> selectedFeature = new ArrayList<>();
        for (int i = 0; i < featureItems.size(); i++) {
            FilterListAdapter.ItemData item = featureItems.get(i);
            if (item.checked) {
                selectedFeature.add((Integer) item.value);
            }
        }
        /***Time filter*/
        List<String> selectedTime = new ArrayList<>();
        for (int i = 0; i < timeItems.size(); i++) {
            FilterListAdapter.ItemData item = timeItems.get(i);
            if (item.checked) {
                selectedTime.add((String) item.value);
            }
        }
        /***Photo filter*/
        List<Map<String, Object>> selectedPhoto = new ArrayList<>();
        for (int i = 0; i < deviceItems.size(); i++) {
            FilterListAdapter.ItemData item = deviceItems.get(i);
            if (item.checked) {
                PhotoEntry pe = (PhotoEntry) item.value;
                // Only solsalixId and uid are kept for matching; uid is boxed into an Integer here
                // and unboxed again in the device test.
                Map<String, Object> inputStrings = new HashMap<>();
                inputStrings.put("solsalixId", pe.solsalixId);
                inputStrings.put("uid", pe.uid);
                selectedPhoto.add(inputStrings);
            }
        }
        /***Room filter*/
        List<String> selectedRoom = new ArrayList<>();
        for (int i = 0; i < locationItems.size(); i++) {
            FilterListAdapter.ItemData item = locationItems.get(i);
            if (item.checked) {
                selectedRoom.add((String) item.value);
            }
        }
        /***Filter*/
        for (int i = 0; i < cameraRecords.size(); i++) {
            Recording r = cameraRecords.get(i);
            /***Get current uid*/
            int uid = 0;
            if (r.owner != null) {
                uid = r.owner.itemKey.getUid();
            }
            /***Test each device*/
            SyncRequest device = null;
            // There is no break, so when several devices share the id, the last one is used.
            for (SyncRequest d : devices) {
                if (d.userId.equals(r.id)) {
                    device = d;
                }
            }
            /***Feature test*/
            if (selectedFeature.size() != 0) {
                // A recording with no owner fails any feature selection.
                if (r.owner == null || !selectedFeature.contains(r.owner.itemKey.getType())) {
                    continue;
                }
            }
            /***Time test*/
            if (selectedTime.size() != 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(r.timestamp);
                // Same format as buildTimeFilters, so the key can match a checked day string.
                String dateString = String.format("%4d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                if (!selectedTime.contains(dateString)) {
                    continue;
                }
            }
            /***Device test*/
            if (selectedPhoto.size() != 0) {
                boolean ok = false;
                for (Map<String, Object> values : selectedPhoto) {
                    String solsalix = (String) values.get("solsalixId");
                    int photoUid = (Integer) values.get("uid");
                    // Both parts must match. A parent entry (uid 0) selects only that id's
                    // recordings with no owner or owner uid 0; a child entry selects only those
                    // whose owner uid equals the child's status.
                    if (solsalix.equals(r.id) && photoUid == uid) {
                        ok = true;
                    }
                }
                if (!ok) {
                    continue;
                }
            }
            /***Room test*/
            if (selectedRoom.size() != 0) {
                // No matching device means no room, so the recording is dropped whenever any room
                // is checked.
                if (device == null) {
                    continue;
                }
                // The room comes from getDeviceName, which reads the device's room_type property
                // or a child's group, not the JSON in device.title read by buildRoomFilters.
                String room = getDeviceName(device.userId, uid);
                if (room.length() == 0) {
                    continue;
                }
                if (!selectedRoom.contains(room)) {
                    continue;
                }
            }
            /***Add to filter result*/
            filterResult.add(r);
        }

        /***Sort filter result*/
        Collections.sort(filterResult);
        /***Create list fragment*/
        EventListFragment elf = new EventListFragment();
        // The result list is assigned straight to the new fragment's field before the fragment is
        // added under the tag "CNVRFilterResult".
        elf.events = filterResult;
        this.addFragment(elf, "CNVRFilterResult");
    }

    /**
     * Single listener for all tabs and buttons: a tab click focuses the tab and moves the pager to
     * pages 0–3, OK filters, and clear or reset unchecks everything.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
            if (v == layoutFeature || v == imgFeature) {
                selectTab(FilterListAdapter.ItemType.TYPE_RESOURCE);
                // selectTab runs first. setCurrentItem then fires onPageSelected when the page
                // actually changes, and that calls selectTab again with the same tab.
                viewPager.setCurrentItem(0, true);
            } else if (v == layoutTime || v == imgTime) {
                selectTab(FilterListAdapter.ItemType.TYPE_TEXT);
                viewPager.setCurrentItem(1, true);
            } else if (v == layoutDevice || v == imgDevice) {
                selectTab(FilterListAdapter.ItemType.TYPE_BITMAP);
                viewPager.setCurrentItem(2, true);
            } else if (v == layoutLocation || v == imgLocation) {
                selectTab(FilterListAdapter.ItemType.TYPE_PLAIN);
                viewPager.setCurrentItem(3, true);
            } else if (v == okButton) {
                applyFilter();
            } else if (v == resetButton || v == clearButton) {
                /***Feature*/
                for (FilterListAdapter.ItemData data : featureItems) {
                    data.checked = false;
                }
                /***Time*/
                for (FilterListAdapter.ItemData data : timeItems) {
                    data.checked = false;
                }
                /***Device*/
                for (FilterListAdapter.ItemData data : deviceItems) {
                    data.checked = false;
                }
                /***Location*/
                for (FilterListAdapter.ItemData data : locationItems) {
                    data.checked = false;
                }
                // The page fragments share the item lists, so notifying their adapters redraws the
                // cleared checks; null slots are pages not created yet.
                for (FilterFragment fragment : pageFragments) {
                    if (fragment != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
                /***Hide all number*/
                featureNumLayout.setVisibility(View.GONE);
                timeNumLayout.setVisibility(View.GONE);
                deviceNumLayout.setVisibility(View.GONE);
                locationNumLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * uid is 0 for a parent-device entry and the child's status for a child entry; applyFilter
     * matches on solsalixId and uid.
     */
    public final class PhotoEntry {
        /**
         * The recording id the entry came from; together with uid, the key applyFilter matches
         * against.
         */
        String solsalixId;
        /**
         * Child deviceId or the parent's nickname or user name; the key buildPhotoFilters
         * deduplicates on.
         */
        String title;
        /**
         * Handed to PhotoManager.fetchBitmap.
         */
        String photoUrl;
        /**
         * Chooses the fallback icon when the photo fails to load.
         */
        String deviceName;
        int uid;
    }

    @Override
    public final void onSelectionChanged() {
        // Which badge is recounted is decided by the adapter currently in listView, not by the
        // adapter that raised the change.
        FilterListAdapter adapter = (FilterListAdapter) listView.getAdapter();
        if (adapter.mode == FilterListAdapter.ItemType.TYPE_RESOURCE) {
            int count = 0;
            for (int i = 0; i < featureItems.size(); i++) {
                if (featureItems.get(i).checked) {
                    count++;
                }
            }
            // The badge shows the count when at least one item is checked, so three checked
            // features show "3"; zero hides it.
            if (count > 0) {
                featureNumLayout.setVisibility(View.VISIBLE);
                featureNumText.setText(String.valueOf(count));
            } else {
                featureNumLayout.setVisibility(View.GONE);
            }
        } else if (adapter.mode == FilterListAdapter.ItemType.TYPE_TEXT) {
            int count = 0;
            for (int i = 0; i < timeItems.size(); i++) {
                if (timeItems.get(i).checked) {
                    count++;
                }
            }
            if (count > 0) {
                timeNumLayout.setVisibility(View.VISIBLE);
                timeNumText.setText(String.valueOf(count));
            } else {
                timeNumLayout.setVisibility(View.GONE);
            }
        } else if (adapter.mode == FilterListAdapter.ItemType.TYPE_BITMAP) {
            int count = 0;
            for (int i = 0; i < deviceItems.size(); i++) {
                if (deviceItems.get(i).checked) {
                    count++;
                }
            }
            if (count > 0) {
                deviceNumLayout.setVisibility(View.VISIBLE);
                deviceNumText.setText(String.valueOf(count));
            } else {
                deviceNumLayout.setVisibility(View.GONE);
            }
        } else if (adapter.mode == FilterListAdapter.ItemType.TYPE_PLAIN) {
            int count = 0;
            for (int i = 0; i < locationItems.size(); i++) {
                if (locationItems.get(i).checked) {
                    count++;
                }
            }
            if (count > 0) {
                locationNumLayout.setVisibility(View.VISIBLE);
                locationNumText.setText(String.valueOf(count));
            } else {
                locationNumLayout.setVisibility(View.GONE);
            }
        }
    }

    /***
     * Room type of a device, or of its child device when uid is not 0.
     * Returns an empty string when nothing is found.
     */
    private String getDeviceName(String solsalixId, Integer uid) {
        // Starts empty so that a device with no match returns ""; a null property or group is also
        // turned into "" at the end.
        String room = "";
        for (int i = 0; i < devices.size(); i++) {
            SyncRequest device = devices.get(i);
            if (device.userId.equals(solsalixId)) {
                // A uid of null or 0 reads the parent's room_type property; otherwise the child
                // whose status equals uid gives its group.
                if (uid == null || uid.intValue() == 0) {
                    room = DeviceUtils.getDeviceProperty(device, "room_type");
                    break;
                }
                List<DeviceInfo> children = DeviceUtils.getDeviceInfos(device);
                if (children != null) {
                    for (int j = 0; j < children.size(); j++) {
                        DeviceInfo child = children.get(j);
                        if (uid.equals(child.status)) {
                            room = child.group;
                            // The break leaves only the child loop; the outer loop keeps scanning
                            // devices.
                            break;
                        }
                    }
                }
            }
        }
        return room == null ? "" : room;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public final void onPageSelected(int position) {
            // Page positions 0–3 map to the same ItemType constants the tab clicks use.
            switch (position) {
                case 0:
                    selectTab(FilterListAdapter.ItemType.TYPE_RESOURCE);
                    break;
                case 1:
                    selectTab(FilterListAdapter.ItemType.TYPE_TEXT);
                    break;
                case 2:
                    selectTab(FilterListAdapter.ItemType.TYPE_BITMAP);
                    break;
                case 3:
                    selectTab(FilterListAdapter.ItemType.TYPE_PLAIN);
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Pages are created on first request and cached by position in pageFragments, so each position
     * gets one FilterFragment bound to its tab's adapter.
     */
    private final class FilterPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
        FilterPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            // position runs from 0 to 3, because getCount returns the array length.
            FilterFragment fragment = pageFragments[position];
            if (fragment == null) {
                fragment = new FilterFragment();
                switch (position) {
                    case 0:
                        fragment.setFilterAdapter(featureAdapter);
                        break;
                    case 1:
                        fragment.setFilterAdapter(timeAdapter);
                        break;
                    case 2:
                        fragment.setFilterAdapter(deviceAdapter);
                        break;
                    case 3:
                        fragment.setFilterAdapter(locationAdapter);
                        break;
                    default:
                        break;
                }
                pageFragments[position] = fragment;
            }

            return fragment;
        }

        @Override
        public final int getCount() {
            return pageFragments.length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * The base class's button hooks are left empty; OK and reset are handled by clickListener
     * instead.
     */
    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_cnvr_filter;
    }
}
