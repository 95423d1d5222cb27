/*
 * Lists the device's groups as rows, each a HashMap that an adapter renders, and opens an edit
 * screen for the tapped row. onCreateView wires the views and calls refreshList, which builds a
 * new item list and adapter through populateItems. A local unit-change broadcast instead refills
 * the same list in place. populateItems fills each row from its group, overlays the matching
 * device info and starts a photo fetch whose result is posted back to the handler. Rows share
 * their maps with the adapter, so later writes to a map appear after notifyDataSetChanged. The
 * edit screen reports back through onResult, which rebuilds the list.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.scene.model.Group;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.fragment.adapter.SensorManagementListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.receiver.ForwardingReceiver;
import com.solsalix.unify.receiver.IntentHandler;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SensorManagementFragment extends ViewReadyFragment implements BaseFragment.FragmentCallback {

    private ListView listView;
    private ImageView addButton;
    private TextView emptyView;
    final String tag = "SensorManagementFragment";
    /**
     * Row maps in list order, so position N in the list view is items.get(N). refreshList replaces
     * this list, while the unit-change handler clears and refills it.
     */
    List<HashMap<String, Object>> items;
    /**
     * Source of the groups and device infos read by every rebuild, and handed unchanged to the
     * edit screen. A null value makes the rebuild throw, and the surrounding try blocks only print
     * the exception.
     */
    SyncRequest device;
    SensorManagementListAdapter adapter;
    PhotoManager photoManager;
    ForwardingReceiver unitChangeReceiver;

    public SensorManagementFragment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            IntentFilter filter = new IntentFilter("com.solsalix.unify.action.UNIT_CHANGE");
            // The receiver is built and registered once per fragment instance, not again if the
            // view is recreated. It is unregistered in onDestroy.
            if (unitChangeReceiver == null) {
                unitChangeReceiver =
                        new ForwardingReceiver(new IntentHandler() {
                            @Override
                            public final void handleIntent(final Intent intent) {
                                // Refills the existing list instead of creating a new adapter.
                                // Assigning sensors again points the adapter at that same list
                                // before the redraw.
                                showProgress("");
                                items.clear();
                                List<Group> groups = device.groups;
                                populateItems(DeviceUtils.getDeviceInfos(device), groups);
                                adapter.sensors = items;
                                adapter.notifyDataSetChanged();
                                dismissProgress();
                            }
                        });
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unitChangeReceiver, filter);
            }
            listView = (ListView) contentView.findViewById(R.id.lvSensorManagement);
            addButton = (ImageView) contentView.findViewById(R.id.imgAdd);
            addButton.setVisibility(View.GONE);
            addButton.setOnClickListener(addClickListener);
            listView.setOnItemClickListener(itemClickListener);
            emptyView = (TextView) contentView.findViewById(R.id.tvNoSensor);
            // Looked up before refreshList because populateItems calls fetchBitmap on it for every
            // matched device info.
            photoManager = (PhotoManager) getStore().getValue("id_photo_manger");
            refreshList();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return view;
    }

    /**
     * Builds a fresh list and a new adapter each time, so rows from an earlier build go away with
     * the old adapter. onCreateView and onResult call this.
     */
    private void refreshList() {
        items = new ArrayList<>();
        List<Group> groups = device.groups;
        populateItems(DeviceUtils.getDeviceInfos(device), groups);
        adapter = new SensorManagementListAdapter(contentView.getContext(), items);
        listView.setAdapter(adapter);
        // The empty notice shows only when populateItems produced no rows. INVISIBLE keeps the
        // notice's space in the layout.
        emptyView.setVisibility(items.size() == 0 || items == null? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Appends one row per group after the first and fills it from any device info whose status
     * equals the group's order. Rows go into items, so a list must already be in place, and
     * photoManager, adapter and handler are used from the fetch callbacks.
     */
    private void populateItems(List<DeviceInfo> deviceInfos, List<Group> groups) {
        if (groups != null) {
            // Starts at index 1, so the group at index 0 never gets a row. With three groups, rows
            // come from indexes 1 and 2 only, and list position 0 shows group 1.
            for (int i = 1; i < groups.size(); i++) {
                final HashMap<String, Object> item = new HashMap<>();
                final Bitmap photo;
                item.put("uid", groups.get(i).order);
                item.put("model", String.valueOf(groups.get(i).name));
                // Until a device info matches, the row shows a round version of the icon chosen by
                // group name. That bitmap is stored as both the current photo and the fallback
                // photo.
                photo = BitmapFileUtils.makeRoundBitmap(
                        BitmapFactory.decodeResource(getResources(), DeviceUtils.getDeviceIconRes(
                                String.valueOf(groups.get(i).name))));
                item.put("photo", photo);
                item.put("photo_default", photo);
                if (deviceInfos != null) {
                    // Every device info is scanned. If several share the group's order, the last
                    // one's fields stay in the map, and each match starts its own fetch.
                    for (int j = 0; j < deviceInfos.size(); j++) {
                        if (groups.get(i).order.intValue() == deviceInfos.get(j).status) {
                            // Replaces the group's order with the matching status, which the
                            // equality test above shows is the same number.
                            item.put("uid", deviceInfos.get(j).status);
                            item.put("idx", deviceInfos.get(j).listenPort);
                            item.put("name", String.valueOf(deviceInfos.get(j).name));
                            item.put("photo_index", String.valueOf(deviceInfos.get(j).firmware));
                            item.put("room_type", String.valueOf(deviceInfos.get(j).group));
                            item.put("type", deviceInfos.get(j).mode);

                            // The fetch may finish after the row has been added, and the callback
                            // writes into the same map object that the adapter shows.
                            photoManager.fetchBitmap(
                                    String.valueOf(deviceInfos.get(j).firmware),
                                    new PhotoManager.BitmapCallback() {
                                        @Override
                                        public final void onLoaded(final Bitmap bitmap,
                                                                   final String requestId) {
                                            // Posted to the fragment's handler so the map write
                                            // and the redraw both run on the handler's thread, not
                                            // on the callback's thread.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    item.put("photo", bitmap);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                        @Override
                                        public final void onFailed(final String requestId) {
                                            // Puts the icon-based photo back without a redraw.
                                            item.put("photo", photo);
                                        }
                                    });
                        }
                    }
                }
                items.add(item);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Only an instance whose onCreateView got as far as creating the receiver has one to
        // unregister.
        if (unitChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unitChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_sensor_management;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {
    }

    DebouncedClickListener addClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(final View view) {
        }
    };

    /**
     * Copies the tapped row's map into the edit screen's deviceData and passes along the shared
     * device and both photos. This fragment is set as the callback so the edit screen can reach
     * onResult.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            SensorEditFragment editFragment = new SensorEditFragment();
            editFragment.callback = SensorManagementFragment.this;
            HashMap<String, Object> map = items.get(position);
            editFragment.deviceData.status = (Integer) map.get("uid");
            editFragment.deviceData.listenPort = (Integer) map.get("idx");
            editFragment.deviceData.firmware = (String) map.get("photo_index");
            editFragment.deviceData.name = (String) map.get("name");
            editFragment.deviceData.macAddress = (String) map.get("model");
            editFragment.deviceData.mode = (Integer) map.get("type");
            // room_type is absent for a group without a matching device info, so an empty string
            // is sent instead of null.
            editFragment.deviceData.group =
                    map.get("room_type") == null ? "" : (String) map.get("room_type");
            editFragment.deviceInfo = device;
            // photo may hold the fetched bitmap or the icon, while photo_default always holds the
            // icon-based bitmap.
            editFragment.devicePhoto = (Bitmap) map.get("photo");
            editFragment.scaledPhoto = (Bitmap) map.get("photo_default");
            addFragmentWithAnim(editFragment, "SensorEditFragment",
                    R.anim.slide_right_in, R.anim.slide_right_out,
                    R.anim.slide_right_back_in, R.anim.slide_right_back_out);
        }
    };

    /**
     * Only the "FragmentDestroy" string rebuilds the list, and every other result is ignored. The
     * instanceof test already rules out null.
     */
    @Override
    public final void onResult(final Fragment targetFragment, final Object result) {
        try {
            if (result != null && result instanceof String
                    && ((String) result).equals("FragmentDestroy")) {
                refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
