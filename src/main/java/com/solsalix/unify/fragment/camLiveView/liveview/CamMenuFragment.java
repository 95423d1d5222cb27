/*
 * Builds the per-camera menu screen. It has two grid sections, one for device features and one for
 * related apps, and each is backed by a MenuAdapter over a list of MenuItem2 entries. onCreateView
 * reads the shared GlobalState stored under "id_camera_data" and picks which capability set of the
 * current device to consult. It then refills the feature list with only the entries those flags
 * allow. Tapping a feature looks up the same list by position and dispatches on the item's numeric
 * action code: it goes back, switches fragment, or posts a key to the hosting BaseActivity.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainFragment;
import com.solsalix.unify.fragment.camLiveView.playback.PlaybackMainLandFragment;

import java.util.ArrayList;
import java.util.List;

public final class CamMenuFragment extends FragmentBaseEx {
    private LinearLayout featuresContainer;
    private LinearLayout appsContainer;
    private TextView featuresTitle;
    private GridView featuresGrid;
    private TextView appsTitle;
    private GridView appsGrid;
    /**
     * featureItems is the same list instance that featuresAdapter reads, so clearing and refilling
     * it in onCreateView changes what the grid shows without building a new adapter.
     */
    private List<MenuItem2> featureItems = null;
    private MenuAdapter featuresAdapter;
    private List<MenuItem2> appItems = null;
    private MenuAdapter appsAdapter;
    private GlobalState cameraData;
    private DeviceInfo cameraInfo;
    /**
     * Capability flags that decide which feature entries are added. They come from
     * primarySettings, or from state when useStateSettings is set.
     */
    private DeviceSpec.CameraSettings cameraCaps;

    @Override
    protected final int getLayoutId() {
        return R.layout.cam_menu;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // cameraData and cameraInfo are read again later by getActionBarConfig and by the firmware
        // branch of the click listener, so they must be assigned here.
        this.cameraData = (GlobalState)getValue2("id_camera_data");
        this.cameraInfo = this.cameraData.currentDevice;
        final View createView = super.onCreateView(inflater, container, savedInstanceState);
        // Adapters and their lists are created only on the first call. When the view is rebuilt,
        // the existing ones are reused and emptied below, so entries never pile up across
        // recreations.
        if (this.featuresAdapter == null) {
            this.featureItems = new ArrayList<MenuItem2>();
            this.featuresAdapter = new MenuAdapter(this.featureItems);
        }

        if (this.appsAdapter == null) {
            this.appItems = new ArrayList<MenuItem2>();
            this.appsAdapter = new MenuAdapter(this.appItems);
        }

        featuresContainer = (LinearLayout)contentView.findViewById(R.id.features);
        featuresTitle = (TextView)featuresContainer.findViewById(R.id.textSection);
        featuresTitle.setText(this.getString(R.string.main_features));
        featuresGrid = (GridView)this.featuresContainer.findViewById(R.id.gridview);
        featuresGrid.setAdapter(this.featuresAdapter);
        // MenuItemClickListener indexes featureItems by the tapped position, so grid position i
        // must stay element i of featureItems.
        featuresGrid.setOnItemClickListener(new MenuItemClickListener((byte)0));
        appsContainer = (LinearLayout)this.contentView.findViewById(R.id.apps);
        appsTitle = (TextView)appsContainer.findViewById(R.id.textSection);
        appsTitle.setText(this.getString(R.string.related_apps));
        appsGrid = (GridView)appsContainer.findViewById(R.id.gridview);
        appsGrid.setAdapter(this.appsAdapter);
        appsGrid.setOnItemClickListener(new NoopItemClickListener((byte)0));
        this.cameraCaps = this.cameraInfo.primarySettings;
        // The same useStateSettings flag also keeps the firmware-upgrade entry out further down.
        if (this.cameraInfo.useStateSettings) {
            this.cameraCaps = this.cameraInfo.state;
        }

        // Both lists are emptied before refilling, so a repeated onCreateView starts from a fresh
        // set of entries.
        this.featureItems.clear();
        this.appItems.clear();
        // Action codes tie each entry to a branch of MenuItemClickListener: 0 live view, 1
        // playback, 2 settings, 5 notifications, 6 firmware upgrade. Live view is always added,
        // and always first.
        final MenuItem2 liveViewItem = new MenuItem2((byte)0);
        liveViewItem.iconRes = R.drawable.device_menu_camera_live_view;
        liveViewItem.title = getString(R.string.Live_view);
        liveViewItem.action = 0;
        this.featureItems.add(liveViewItem);
        // Playback needs device support and no playbackDisabled flag. When both hold, it lands
        // second, between live view and settings.
        if (cameraCaps.supportsPlayback && !cameraCaps.playbackDisabled) {
            final MenuItem2 playbackItem = new MenuItem2((byte)0);
            playbackItem.iconRes = R.drawable.device_menu_camera_playback;
            playbackItem.title = this.getString(R.string.camera_playback_txt);
            playbackItem.action = 1;
            this.featureItems.add(playbackItem);
        }

        final MenuItem2 settingsItem = new MenuItem2((byte)0);
        settingsItem.iconRes = R.drawable.device_menu_camera_settings;
        settingsItem.title = this.getString(R.string.settings);
        settingsItem.action = 2;
        this.featureItems.add(settingsItem);
        // gcmSupported stays false if the store lookup throws, for example when the value is
        // missing (null unboxing) or is not a Boolean. A lookup failure therefore just hides the
        // notification entry.
        boolean gcmSupported = false;
        try {
            gcmSupported = (Boolean)this.getStore().getValue("id_gcm_support");
        }
        catch (Exception ex) {}
        // The notification entry needs three things at once: device support, GlobalState.isReady()
        // returning false, and the GCM flag read above.
        if (cameraCaps.supportsNotification && !GlobalState.isReady() && gcmSupported) {
            final MenuItem2 notificationItem = new MenuItem2((byte)0);
            notificationItem.iconRes = R.drawable.device_menu_camera_notifications;
            notificationItem.title = this.getString(R.string.push_notification);
            notificationItem.action = 5;
            this.featureItems.add(notificationItem);
        }

        // Firmware upgrade is offered only when primarySettings is in use, GlobalState is not
        // ready, and the device reports neither an upgrade restriction nor upgradeDisabled.
        if (!this.cameraInfo.useStateSettings) {
            if (!GlobalState.isReady() && !this.cameraInfo.isUpgradeRestricted() && !this.cameraInfo.upgradeDisabled) {
                final MenuItem2 firmwareItem = new MenuItem2((byte)0);
                firmwareItem.iconRes = R.drawable.device_menu_firmware_upgrade;
                firmwareItem.title = this.getString(R.string.upgrade_firmware);
                firmwareItem.action = 6;
                this.featureItems.add(firmwareItem);
            }
        }

        // A section with no entries is collapsed with GONE, so its title does not show above an
        // empty grid.
        if (this.featureItems.size() == 0) {
            featuresContainer.setVisibility(View.GONE);
        }

        if (this.appItems.size() == 0) {
            this.appsContainer.setVisibility(View.GONE);
        }

        return createView;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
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
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        BaseFragment.ActionBarConfig actionBarConfig = new BaseFragment.ActionBarConfig();
        // The title reads cameraData, so this must run after onCreateView has assigned it; the
        // colours come from GlobalState.
        actionBarConfig.backgroundColor = GlobalState.getSelectedIndex();
        actionBarConfig.titleColor = GlobalState.getAccentColor();
        actionBarConfig.title = this.cameraData.currentDevice.getName();
        return actionBarConfig;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    private final class NoopItemClickListener implements AdapterView.OnItemClickListener
    {
        private NoopItemClickListener() {
        }

        NoopItemClickListener(final byte unused) {
            this();
        }

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            switch (view.getId()) {

            }
        }
    }

    /**
     * Maps a tapped feature to its behaviour by reading featureItems at the tapped position and
     * branching on that entry's action code.
     */
    private final class MenuItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final MenuItem2 menuItem2 = CamMenuFragment.this.featureItems.get(position);
            // Live view is handled by goBack() rather than by switching to a new fragment.
            if (menuItem2.action == 0) {
                goBack();
            }
            else if (menuItem2.action == 1) {
                // GlobalState.isActive() chooses between the two playback fragments, each
                // registered under its own tag.
                if (GlobalState.isActive()) {
                    switchFragment(new PlaybackMainLandFragment(), "PlaybackMainpageLand");
                }
                else {
                    switchFragment(new PlaybackMainFragment(), "PlaybackMainpage");
                }
            }
            else if (menuItem2.action == 2) {
                // Settings opens CameraSettingsFragment under the "CamSettings" tag.
                switchFragment(new CameraSettingsFragment(), "CamSettings");
            }
            else if (menuItem2.action == 3) {
                ((BaseActivity)CamMenuFragment.this.getActivity()).putValue("id_run_cloudnvr", null);
            }
            else if (menuItem2.action == 4) {
                ((BaseActivity)CamMenuFragment.this.getActivity()).putValue("id_run_localrecording", null);
            }
            else if (menuItem2.action == 5) {
                ((BaseActivity)CamMenuFragment.this.getActivity()).putValue("id_run_notification", null);
            }
            else if (menuItem2.action == 6) {
                // The device's firmwareUpgradeId is turned into its String form by concatenation
                // with "" before being posted under "id_firmwareupgrade".
                String firmwareVersion = "" + CamMenuFragment.this.cameraInfo.firmwareUpgradeId;
                ((BaseActivity)CamMenuFragment.this.getActivity()).putValue("id_firmwareupgrade", firmwareVersion);
            }
        }

        private MenuItemClickListener() {
        }

        MenuItemClickListener(final byte unused) {
            this();
        }
    }

    /**
     * Holds one menu entry: drawable resource id, label text and action code. selected starts
     * false.
     */
    private final class MenuItem2
    {
        int iconRes;
        String title;
        int action;
        boolean selected;

        private MenuItem2() {
            this.selected = false;
        }

        MenuItem2(final byte unused) {
            this();
        }
    }

    private final class MenuAdapter extends BaseAdapter
    {
        private List<MenuItem2> items;
        private LayoutInflater inflater;

        /**
         * The count comes straight from the shared list, so the grid reflects whatever
         * onCreateView added.
         */
        public final int getCount() {
            return this.items.size();
        }

        public final Object getItem(final int position) {
            return null;
        }

        public final long getItemId(final int position) {
            return position;
        }

        /**
         * Recycles row views. A new row is inflated, and its ImageView and TextView are cached in
         * a ViewHolder tag, only when no view is passed in. Reused rows take the holder from the
         * tag and just get a new icon and label.
         */
        public final View getView(final int position, View v, final ViewGroup parent) {
            ViewHolder viewHolder;
            if (v == null) {
                v = this.inflater.inflate(R.layout.cam_menu_item, (ViewGroup)null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)v.findViewById(R.id.menuImage);
                viewHolder.label = (TextView)v.findViewById(R.id.menuLabel);
                v.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)v.getTag();
            }

            viewHolder.icon.setImageResource(this.items.get(position).iconRes);
            viewHolder.label.setText(this.items.get(position).title);
            return v;
        }

        public MenuAdapter(final List<CamMenuFragment.MenuItem2> items) {
            this.items = null;
            // The inflater comes from the activity's application context, so an adapter can only
            // be built while the fragment is attached to an activity.
            this.inflater = LayoutInflater.from(CamMenuFragment.this.getActivity().getApplicationContext());
            this.items = items;
        }

        /**
         * Caches a row's two child views so recycled rows skip findViewById.
         */
        public final class ViewHolder
        {
            ImageView icon;
            TextView label;
        }
    }
}
