/*
 * Lists rooms for one device and either reports the picked room to a listener or saves it to the
 * cloud as the device's room. When the view is built, the account's cloud locations are merged
 * into RoomList, and AddLocationAdapter draws the rooms with an "add location" footer row. Cloud
 * calls go through the shared OpenApiHelper with a request code, and onEvent matches each reply by
 * that code. 1067 completes a room save started in itemClickListener; 1083 completes a delete
 * started by the adapter's delete callback. Between request and reply, the target is held in
 * pendingSettings or pendingLocation and the progress indicator stays up.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.AddLocationAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.RoomList;

import java.util.ArrayList;
import java.util.List;

public final class DeviceLocationSettingFragment extends ViewReadyFragment implements EventListener2 {

    final String logTag = "DeviceLocationSetting";
    /**
     * When true, tapping a room only passes its name to locationListener; nothing is saved to the
     * cloud.
     */
    boolean pickOnly = false;
    /**
     * Toggled by the edit button. While true, row taps neither select nor save.
     */
    boolean editMode = false;
    ActivityHost dataManager = null;
    RouteInfo accountData = null;
    AddLocationAdapter locationAdapter;
    ListView locationList;

    /**
     * The room chosen last, or the one to preselect. It must be set before onCreateView for the
     * adapter to start with it selected. It is also reselected after a successful delete.
     */
    String selectedLocation;
    /**
     * The location whose delete request is in flight. Each new delete overwrites it.
     */
    String pendingLocation;
    /** The settings JSON with the chosen room, kept in the record once the cloud took it. */
    String pendingSettings;
    OnLocationPickedListener locationListener;

    SyncRequest deviceData;

    OpenApiHelper apiController;

    RelativeLayout editButton;
    TextView editButtonText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_location;
    }

    @Override
    protected BaseFragment.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onBottomLeftClick() {
    }

    @Override
    protected void onBottomRightClick() {
    }

    @Override
    protected void onOkClick() {
    }

    @Override
    public void onEvent(int nEventId, Object eventData) {
        // The cast happens before the id checks, so every event this listener receives must carry
        // an ApiResponse.
        OpenApiUtils.ApiResponse rsp = (OpenApiUtils.ApiResponse) eventData;
        // Reply to the setDeviceInfo call in itemClickListener. Only a 200 commits the new
        // settings to deviceData and leaves the screen. Any other code keeps the screen open with
        // the old value and only logs.
        if (nEventId == 1067) {
            if (rsp.code != 200) {
                dismissProgress();
                Logger.error(logTag, "", "Trace: save device info " + deviceData.nickname + " error:" + rsp.code);
            } else {
                dismissProgress();
                deviceData.title = pendingSettings;
                goBack();
            }
        } else if (nEventId == 1082) {
            dismissProgress();
            if (rsp.code != 200) {
                Logger.error(logTag, "", "Trace: save device info " + deviceData.nickname + " error:" + rsp.code);
            }
        } else if (nEventId == 1083) {
            dismissProgress();
            if (rsp.code != 200) {
                showMessage("Error: " + rsp.code);
                Logger.error(logTag, "", "Trace: save device info " + deviceData.nickname + " error:" + rsp.code);
            } else {
                RoomList.removeRoom(getActivity(), pendingLocation);
                locationAdapter.selectLocation(selectedLocation);
                locationAdapter.closeSwipe();
                locationAdapter.notifyDataSetChanged();
                if (accountData != null) {
                    accountData.locations.remove(pendingLocation);
                }
            }
        }
    }

    private AddLocationAdapter.LocationDeleteListener adapterListener = new AddLocationAdapter.LocationDeleteListener() {
        @Override
        public void onDelete(String location) {
            // Empty or null names are ignored and no request is sent.
            if (TextUtils.isEmpty(location)) return;

            showProgress("");
            // pendingLocation is set right after sending; onEvent reads it when the 1083 reply
            // arrives.
            apiController.deleteLocation(location, 1083);
            pendingLocation = location;

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editMode) {
                // do nothing;

            } else {
                // The position indexes the current RoomList rooms, the same source the adapter was
                // built from.
                locationAdapter.selectedPosition = position;
                locationAdapter.notifyDataSetChanged();
                selectedLocation = RoomList.getRooms(getActivity()).get(position);

                if (pickOnly) {
                    if (locationListener != null) {
                        locationListener.onLocationPicked(selectedLocation);
                    }
                } else {
                    showProgress("");
                    // Returns the settings JSON with room_type set to the chosen room. It is sent
                    // under code 1067 together with the device's userId and nickname.
                    String strRoom = com.solsalix.unify.util.DeviceUtils.putJsonValue(deviceData, "room_type", selectedLocation);

                    pendingSettings = strRoom;
                    apiController.setDeviceInfo(deviceData.userId, deviceData.nickname, strRoom, 1067);
                }

            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnEdit) {
                // Flips edit mode and swaps the button label between done and edit.
                editMode = !editMode;
                locationAdapter.setEditMode(editMode);
                locationAdapter.notifyDataSetChanged();
                editButtonText.setText(editMode ? getString(R.string.done) : getString(R.string.nav_right_edit));
            } else if (v.getId() == R.id.check_list_item_layout) {
                DeviceInfoSettingFragment deviceInfoSettingFragment = new DeviceInfoSettingFragment();
                deviceInfoSettingFragment.bind(deviceData, DeviceInfoSettingFragment.PropertyType.DeviceLocation);
                deviceInfoSettingFragment.callback = fragmentCallback;
                addFragment(deviceInfoSettingFragment, "DeviceInfoCommSetting");
            }
        }
    };

    private BaseFragment.FragmentCallback fragmentCallback = new BaseFragment.FragmentCallback() {

        @Override
        public void onResult(Fragment fragment, Object result) {
            // Only results from the fragment added under this tag refresh the list; all others are
            // ignored.
            if (fragment.getTag().equals("DeviceInfoCommSetting")) {
                if (locationAdapter != null) {
                    locationAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        try {
            contentView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            locationList = (ListView) contentView.findViewById(R.id.LocationListView);
            editButton = (RelativeLayout) contentView.findViewById(R.id.btnEdit);
            locationList.addFooterView(createFooter());
            locationList.setOnItemClickListener(itemClickListener);

            editButton.setOnClickListener(clickListener);

            editButtonText = (TextView) contentView.findViewById(R.id.action_bar_edit);

            apiController = (OpenApiHelper) getStore().getObject("OpenApiCtrl");
            apiController.addListener(this);

            // This local variable shadows the field; the field is assigned from the store again
            // just below.
            ActivityHost dataManager = getStore();
            if (dataManager != null) {
                accountData = (RouteInfo) dataManager.getObject("AccountData");
            }
            this.dataManager = getStore();

            List<String> cloudLocations = null;
            if (accountData != null) {
                // Copied so that RoomList receives its own list rather than the account's.
                cloudLocations = new ArrayList<String>(accountData.locations);
            }

            // With no account data, the rooms already stored in RoomList are used unchanged.
            if (cloudLocations == null) {
                RoomList.getRooms(getActivity());
            } else {
                RoomList.addRooms(getActivity(), new ArrayList<String>(cloudLocations));
            }
            // The starting selection is the index of selectedLocation in RoomList.
            locationAdapter = new AddLocationAdapter(getActivity(), RoomList.getRooms(getActivity()),
                                                     RoomList.indexOfRoom(getActivity(), selectedLocation), adapterListener);
            locationList.setAdapter(locationAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        if (apiController != null) {
            apiController.removeListener(this);
        }
        super.onDestroy();
    }


    /**
     * Builds the "add location" row: bold orange label, add icon in the edit area, and no check
     * mark. As a footer it sits after all rooms and is not one of the adapter's rows. Its own
     * click listener is clickListener.
     */
    private View createFooter() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.fragment_list_check_item, locationList, false);

        TextView locationText = (TextView) item.findViewById(R.id.LocationTextView);
        FrameLayout EditLayout = (FrameLayout) item.findViewById(R.id.accessList_edit_layout);
        TextView EditBtn = (TextView) item.findViewById(R.id.accessList_edit_Btn);
        ImageView selectMark = (ImageView) item.findViewById(R.id.CheckImageView);

        EditLayout.setVisibility(View.VISIBLE);
        EditBtn.setBackground(getResources().getDrawable(R.drawable.add_location));
        locationText.setText(getString(R.string.add_location));
        locationText.setTextColor(getResources().getColor(R.color.dlink_orange));
        locationText.setTypeface(null, Typeface.BOLD);
        selectMark.setVisibility(View.GONE);

        item.setOnClickListener(clickListener);
        return item;
    }

    /**
     * Receives the room name when pickOnly is set.
     */
    public interface OnLocationPickedListener {
        void onLocationPicked(String location);
    }
}
