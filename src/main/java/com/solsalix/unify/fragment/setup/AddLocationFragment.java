/*
 * Shows the list of room locations so the user can pick one, add a new one from a footer row, or
 * delete one. onCreateView seeds RoomList from the account's locations, builds the adapter with
 * the index of selectedLocation, and registers this fragment with the shared OpenApiHelper for
 * events. A delete sends request 1083 and stores the name in pendingLocation. onEvent reads that
 * field and removes the room locally once the reply code is 200. Picking a row passes the name to
 * locationListener and then returns to the previous screen.
 */
package com.solsalix.unify.fragment.setup;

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
import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.AddLocationAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policy.DeviceInfoSettingFragment;
import com.solsalix.unify.fragment.setup2.RoomList;

import java.util.ArrayList;
import java.util.List;

public final class AddLocationFragment extends ViewReadyFragment implements EventListener2 {

    final String tag = "LocationSetting";
    ListView locationListView;
    RouteInfo accountInfo = null;
    AddLocationAdapter adapter;

    RelativeLayout editButton;
    TextView actionBarEdit;

    boolean editMode = false;

    OpenApiHelper openApi;

    /**
     * Receives the picked location in onItemClick. When it is null, picking a row only updates the
     * highlight and closes the screen.
     */
    DeviceProfileFragment.LocationListener locationListener;
    /**
     * Used for the highlighted index when the adapter is built, and selected again after a delete
     * so the highlight follows the room's new position.
     */
    String selectedLocation;
    /**
     * Name sent in the last delete request. onEvent reads it when event 1083 arrives, to drop that
     * room from RoomList and from the account.
     */
    String pendingLocation;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_location;
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Returning true consumes every touch on the root content view, so it is not passed on
            // to views below it.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            editButton = (RelativeLayout) contentView.findViewById(R.id.btnEdit);
            editButton.setOnClickListener(clickListener);
            actionBarEdit = (TextView) contentView.findViewById(R.id.action_bar_edit);

            locationListView = (ListView) contentView.findViewById(R.id.LocationListView);

            LayoutInflater inflater_list = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed only for layout params. attachToRoot is false because
            // addFooterView attaches the row itself.
            View footerView = inflater_list.inflate(R.layout.fragment_list_check_item, locationListView, false);

            TextView textView = (TextView) footerView.findViewById(R.id.LocationTextView);
            FrameLayout frameLayout = (FrameLayout) footerView.findViewById(R.id.accessList_edit_layout);
            TextView editBtn = (TextView) footerView.findViewById(R.id.accessList_edit_Btn);
            ImageView imageView = (ImageView) footerView.findViewById(R.id.CheckImageView);
            // The footer reuses the check-item row, restyled as an "add location" action: the edit
            // frame is shown with the add icon, the text is bold and orange, and the check mark is
            // hidden.
            frameLayout.setVisibility(View.VISIBLE);
            editBtn.setBackground(getResources().getDrawable(R.drawable.add_location));

            textView.setText(getString(R.string.add_location));
            textView.setTextColor(getResources().getColor(R.color.dlink_orange));
            textView.setTypeface(null, Typeface.BOLD);

            imageView.setVisibility(View.GONE);

            // Footer clicks go to clickListener, whose check_list_item_layout branch opens the
            // location editor.
            footerView.setOnClickListener(clickListener);
            locationListView.addFooterView(footerView);
            locationListView.setOnItemClickListener(itemClickListener);

            // The host store shares AccountData and OpenApiCtrl between screens. openApi stays
            // null without a host, which is why deleteListener and onDestroy check it.
            ActivityHost host = getStore();
            if (host != null) {
                accountInfo = (RouteInfo) host.getValue("AccountData");
                openApi = (OpenApiHelper) host.getValue("OpenApiCtrl");
                openApi.addListener(this);
            }

            // Copies the account's location list. removeLocs stays null when no account data is
            // stored.
            ArrayList<String> removeLocs = null;
            if (accountInfo != null) {
                List<String> locations = accountInfo.locations;
                removeLocs = new ArrayList<String>(locations);
            }

            // Without account data, getRooms is called and its result is discarded. With it, the
            // account's locations are added to RoomList before the adapter reads the room list
            // below.
            if (removeLocs == null) {
                RoomList.getRooms(getActivity());
            } else {
                RoomList.addRooms(getActivity(), removeLocs);
            }

            adapter = new AddLocationAdapter(getActivity(), RoomList.getRooms(getActivity()),
                    RoomList.indexOfRoom(getActivity(), selectedLocation), deleteListener);
            locationListView.setAdapter(adapter);

        } catch (Exception e) {
            // Any exception during setup is printed, and the partly wired view is still returned.
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        if (openApi != null) {
            openApi.removeListener(this);
        }
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips editMode, pushes it to the adapter and relabels the button: first tap
            // shows "done", second shows "edit" again.
            if (v.getId() == R.id.btnEdit) {
                editMode = !editMode;
                adapter.setEditMode(editMode);
                adapter.notifyDataSetChanged();
                actionBarEdit.setText(editMode ? getString(R.string.done) : getString(R.string.nav_right_edit));
            } else if (v.getId() == R.id.check_list_item_layout) {

                // Opens the location editor with no device bound. The tag "DeviceInfoCommSetting"
                // is the one resultCallback matches.
                DeviceInfoSettingFragment fragment = new DeviceInfoSettingFragment();

                fragment.bind(null, DeviceInfoSettingFragment.PropertyType.DeviceLocation);
                fragment.callback = resultCallback;
                addFragment(fragment, "DeviceInfoCommSetting");
            }
        }
    };

    private FragmentCallback resultCallback =new FragmentCallback() {
        @Override
        public void onResult(Fragment from, Object data) {

            // Only results from the location editor refresh the list, so a location added there
            // shows up.
            if ((from.getTag()).equals("DeviceInfoCommSetting")) {

                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    };

    private AddLocationAdapter.LocationDeleteListener deleteListener = new AddLocationAdapter.LocationDeleteListener() {
        @Override
        public void onDelete(String location) {

            // Empty names, or no API helper, send nothing.
            if (!TextUtils.isEmpty(location) && openApi != null) {
                showSavingProgress();
                // 1083 identifies the delete-location request in onEvent
                openApi.deleteLocation(location, 1083);
                pendingLocation = location;
            }
        }
    };

    @Override
    public void onEvent(int event, Object data) {
        // Every event from openApi reaches this method, and only request id 1083 is handled.
        final OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) data;
        if (event == 1083) {
            dismissProgress();
            // On a non-200 code the error is shown and the list and account are left as they were.
            if (response.code != 200) {
                showToast("Error: " + response.code);
            } else {
                // On success the room is removed locally, the previous selection is reapplied, any
                // open swipe is closed, and the account copy is trimmed too so the next seeding of
                // RoomList doesn't bring the room back.
                RoomList.removeRoom(getActivity(), pendingLocation);
                adapter.selectLocation(selectedLocation);
                adapter.closeSwipe();
                adapter.notifyDataSetChanged();
                if (accountInfo != null) {
                    accountInfo.locations.remove(pendingLocation);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes into RoomList's rooms, the same list the adapter was built from.
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();

            selectedLocation = RoomList.getRooms(getActivity()).get(position);
            Logger.debug(tag, "onItemClick", "Trace: location = " + selectedLocation);

            if (locationListener != null) {
                locationListener.onLocationSelected(selectedLocation);
            }

            // The listener is called before goBack, so the caller already has the location when
            // this screen closes.
            goBack();
        }
    };

}
