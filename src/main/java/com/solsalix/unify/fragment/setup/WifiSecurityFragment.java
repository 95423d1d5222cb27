/*
 * Shows four security choices (None, WEP, WPA, WPA2) for the network being set up, checks the one
 * that matches the current settings, and writes the user's choice back when the fragment is
 * destroyed. The current value is read from one of three sources, tried in order: the BLE security
 * map, the FLAG_DA auth map, then the device profile. A tap only records the row and goes back.
 * onDestroy turns the row into that same source's code and then notifies the listener with
 * id_wifi_security_change.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WifiSecurityFragment extends ViewReadyFragment {
    public final String title = "WiFiSecurity";
    /**
     * Display names; their positions are the selection values, and onDestroy maps back from the
     * name.
     */
    public List<String> securityNames;
    WifiSecurityAdapter adapter;
    ListView securityList;
    SetupConfig wizardData;
    DeviceInfo wifiProfile;
    HashMap<String, Object> securityParams, authParams;
    /**
     * Row of the checked choice, or -1 when the current setting matches none of the four;
     * onDestroy writes nothing in that case.
     */
    int selectedIndex;
    /**
     * True when the wizard flags contain FLAG_DA; the auth map is then both the source and the
     * target.
     */
    boolean hasAuthFlag;

    public WifiSecurityFragment() {
        securityNames = new ArrayList<>();
        selectedIndex = -1;
        hasAuthFlag = false;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_add_wifi_security;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            securityList = (ListView) rootView.findViewById(R.id.listSecurity);
            securityList.setOnItemClickListener(new ItemClickListener());
            securityList.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
            securityList.setDividerHeight(1);

            wizardData = (SetupConfig) getValue2("id_wizard_data");

            if ((wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                hasAuthFlag = true;
            }

            // Cleared so that running onCreateView again on this instance does not duplicate the
            // list; the order fixes the rows: 0 None, 1 WEP, 2 WPA, 3 WPA2.
            securityNames.clear();
            securityNames.add("None");
            securityNames.add("WEP");
            securityNames.add("WPA");
            securityNames.add("WPA2");

            // BLE codes: 0 is None, 1 and 2 are WEP, 3 is WPA and 4 is WPA2. onDestroy writes WEP
            // back as 1, so a code of 2 becomes 1 once the fragment is destroyed, even with no
            // tap.
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                if (securityParams != null) {
                    final String security = (String) securityParams.get("security");
                    if (security.equalsIgnoreCase("0")) {
                        selectedIndex = 0;
                    } else if (security.equalsIgnoreCase("1") || security.equalsIgnoreCase("2")) {
                        selectedIndex = 1;
                    } else if (security.equalsIgnoreCase("3")) {
                        selectedIndex = 2;
                    } else if (security.equalsIgnoreCase("4")) {
                        selectedIndex = 3;
                    } else {
                        selectedIndex = -1;
                    }
                } else {
                    selectedIndex = -1;
                }
            } else if (hasAuthFlag) {
                // auth codes 0, 1 or 2, 3 and 4 map to the rows in the same way; 5 and other codes
                // select nothing, so onDestroy leaves the map unchanged.
                if (authParams != null) {
                    final int auth = (Integer) authParams.get("auth");
                    if (auth == 0) {
                        selectedIndex = 0;
                    } else if (auth == 1 || auth == 2) {
                        selectedIndex = 1;
                    } else if (auth == 3) {
                        selectedIndex = 2;
                    } else if (auth == 4) {
                        selectedIndex = 3;
                    } else {
                        selectedIndex = -1;
                    }
                } else {
                    selectedIndex = -1;
                }
            } else if (wifiProfile != null) {
                // ALPHA devices store the type as an encryption code: 0, 1, 3 and 6 map to the
                // four rows, and anything else selects nothing.
                if (wizardData.deviceType == CameraType.ALPHA) {
                    final String authValue = wifiProfile.encryption;
                    if (authValue != null) {
                        if (authValue.equals("0")) {
                            selectedIndex = 0;
                        } else if (authValue.equals("1")) {
                            selectedIndex = 1;
                        } else if (authValue.equals("3")) {
                            selectedIndex = 2;
                        } else if (authValue.equals("6")) {
                            selectedIndex = 3;
                        } else {
                            selectedIndex = -1;
                        }
                    } else {
                        selectedIndex = -1;
                    }
                } else {
                    // Other profiles: an auth name of WPA-PSK or WPA2-PSK decides the row. With no
                    // auth, encryptionMode chooses between WEP and None, so any non-WEP mode shows
                    // as None; an unknown auth name selects nothing.
                    String authValue = wifiProfile.auth;
                    if (authValue == null) {
                        authValue = wifiProfile.encryptionMode;
                        if (authValue != null) {
                            if (authValue.equalsIgnoreCase("WEP")) {
                                selectedIndex = 1;
                            } else {
                                selectedIndex = 0;
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    } else {
                        if (authValue.equalsIgnoreCase("WPA-PSK")) {
                            selectedIndex = 2;
                        } else if (authValue.equalsIgnoreCase("WPA2-PSK")) {
                            selectedIndex = 3;
                        } else {
                            selectedIndex = -1;
                        }
                    }
                }
            } else {
                selectedIndex = -1;
            }
            // Built each time the view is created; it reads selectedIndex from this fragment when
            // drawing rows.
            adapter =
                    new WifiSecurityAdapter(getActivity(), securityNames);
            securityList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        // The write-back happens here, not on tap, so it also runs when the user leaves without
        // choosing, re-encoding the pre-checked value.
        if (selectedIndex >= 0) {
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                // Names map to BLE codes WEP 1, WPA 3 and WPA2 4; None and anything else map to 0.
                final String security = securityNames.get(selectedIndex);
                if (security.equalsIgnoreCase("WEP")) {
                    securityParams.put("security", "1");
                } else if (security.equalsIgnoreCase("WPA")) {
                    securityParams.put("security", "3");
                } else if (security.equalsIgnoreCase("WPA2")) {
                    securityParams.put("security", "4");
                } else {
                    securityParams.put("security", "0");
                }
            } else if (hasAuthFlag) {
                // Same mapping as Integers for the auth map.
                final String security = securityNames.get(selectedIndex);
                if (security.equalsIgnoreCase("WEP")) {
                    authParams.put("auth", Integer.valueOf(1));
                } else if (security.equalsIgnoreCase("WPA")) {
                    authParams.put("auth", Integer.valueOf(3));
                } else if (security.equalsIgnoreCase("WPA2")) {
                    authParams.put("auth", Integer.valueOf(4));
                } else {
                    authParams.put("auth", Integer.valueOf(0));
                }
            } else {
                // Profile-backed setups pass the chosen name and the device type to
                // DeviceUtils.applySecurity.
                DeviceUtils.applySecurity(wifiProfile, securityNames.get(selectedIndex), wizardData.deviceType);
            }
        }

        // The listener is notified after the write-back, and also when nothing was written.
        if (callback != null) {
            callback.onResult(this, "id_wifi_security_change");
        }
        super.onDestroy();
    }

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        return null;
    }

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
    protected final void onBottomLeftClick() {

    }

    @Override
    protected final void onBottomRightClick() {

    }

    public final class WifiSecurityAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> items;

        public WifiSecurityAdapter(Context context, List<String> list) {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns null for a position at or past the end.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Rows reuse the recycled view and its ViewHolder tag, and the check mark is shown only on
         * the row equal to selectedIndex.
         */
        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            final String item = items.get(position);
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the layout parameters of the item layout's root
                // are not applied.
                view = this.inflater.inflate(R.layout.fragment_add_wifi_security_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.txtSecurity);
                holder.checkImage = (ImageView) view.findViewById(R.id.imgCheckbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.nameText.setText(item);

            if (selectedIndex == position) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }
            return view;
        }

        final class ViewHolder {
            public ImageView checkImage;
            public TextView nameText;

            ViewHolder() {
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        private ItemClickListener() {

        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tap only records the row and redraws the checks; the value is written in
            // onDestroy.
            if (position >= 0) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                // Returns to the previous screen right after the choice.
                goBack();
            }
        }
    }
}
