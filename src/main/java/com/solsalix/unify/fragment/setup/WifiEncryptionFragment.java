/*
 * Lets the user choose TKIP or AES Wi-Fi encryption from a two-row list and writes the choice back
 * when the fragment is destroyed. onCreateView fills the list, reads SetupConfig, sets wpsEnabled
 * from FLAG_DA, and restores selectedIndex from selectedEncryption. A row tap stores the index and
 * name, notifies encryptionListener, refreshes the check marks and calls goBack. onDestroy then
 * writes the choice to one of three targets, chosen by setup mode, and reports
 * id_wifi_encryption_change through callback. This class never assigns encryptionListener,
 * encryptionParams, encryptionParamsAlt or deviceInfo, so the fragment's creator must supply them.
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

import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WifiEncryptionFragment extends ViewReadyFragment {
    public final String stepTag = "WiFiEncryption";
    /**
     * Row order is fixed: index 0 is TKIP and index 1 is AES, and selectedIndex indexes into this
     * list.
     */
    public List<String> encryptionTypes = new ArrayList<String>();
    /**
     * If set before the view is built, this restores the check mark; each row tap also updates it.
     */
    String selectedEncryption;
    ListView securityList;
    /**
     * -1 means nothing is chosen, and onDestroy then writes no encryption value.
     */
    int selectedIndex = -1;
    SecurityAdapter securityAdapter;
    SetupConfig wizardData;
    WifiOtherFragment.ValueListener encryptionListener;
    /**
     * Receives String codes in BLE mode, while encryptionParamsAlt receives Integer codes in the
     * WPS branch, for example TKIP gives "3" here and 3 there.
     */
    HashMap<String, Object> encryptionParams;
    HashMap<String, Object> encryptionParamsAlt;
    boolean wpsEnabled = false;
    DeviceInfo deviceInfo;

    public WifiEncryptionFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_wifi_security;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            securityList = (ListView) contentView.findViewById(R.id.listSecurity);
            securityList.setOnItemClickListener(
                    new SecurityItemClickListener());
            securityList.setDivider(new ColorDrawable(
                    this.getResources().getColor(R.color.dark_gray_99)));
            securityList.setDividerHeight(1);
            wizardData = (SetupConfig) getValue2("id_wizard_data");
            // wpsEnabled becomes true whenever the FLAG_DA bit is set in the shared flags.
            if ((wizardData.flags & SetupConfig.FLAG_DA) > 0) {
                wpsEnabled = true;
            }
            // Clearing first stops the rows from being duplicated when the view is created again.
            encryptionTypes.clear();
            encryptionTypes.add("TKIP");
            encryptionTypes.add("AES");
            // Any non-null value other than TKIP, ignoring case, maps to index 1, so "WPA2" would
            // show AES as checked.
            if (selectedEncryption != null) {
                if (selectedEncryption.equalsIgnoreCase("TKIP")) {
                    selectedIndex = 0;
                } else {
                    selectedIndex = 1;
                }
            } else {
                selectedIndex = -1;
            }
            // The adapter holds the same list instance, so its rows follow encryptionTypes.
            securityAdapter = new SecurityAdapter(getActivity(), encryptionTypes);
            securityList.setAdapter(securityAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Store the chosen encryption in the target that fits the current setup mode
        if (selectedIndex >= 0) {
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
                String aType = encryptionTypes.get(selectedIndex);
                if (aType.equalsIgnoreCase("TKIP")) {
                    // BLE mode stores String codes: TKIP becomes "3" and AES becomes "2".
                    this.encryptionParams.put("encryption", "3");
                } else if (aType.equalsIgnoreCase("AES")) {
                    this.encryptionParams.put("encryption", "2");
                }
            } else if (this.wpsEnabled) {
                String aType = encryptionTypes.get(selectedIndex);
                if (aType.equalsIgnoreCase("TKIP")) {
                    // The WPS branch stores Integer codes: TKIP becomes 3 and AES becomes 2.
                    this.encryptionParamsAlt.put("encryption", 3);
                } else if (aType.equalsIgnoreCase("AES")) {
                    this.encryptionParamsAlt.put("encryption", 2);
                }
            } else {
                DeviceUtils.applyEncryption(deviceInfo,
                        encryptionTypes.get(selectedIndex), wizardData.deviceType);
            }
        }

        // The callback fires even when nothing was selected, so the receiver cannot assume a value
        // was written.
        if (callback != null) {
            callback.onResult(this, "id_wifi_encryption_change");
        }

        super.onDestroy();
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    private final class SecurityItemClickListener implements ListView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent,
                                      View view, int position, long id) {
            // Records the tapped row, tells the listener and leaves the screen, so one tap
            // completes the choice.
            if (position >= 0) {

                selectedIndex = position;
                selectedEncryption = encryptionTypes.get(position);
                if (encryptionListener != null) {
                    encryptionListener.onEncryptionChanged(selectedEncryption);
                }

                // force update security
                securityAdapter.notifyDataSetChanged();
                // Navigation away follows each valid tap; the value is saved only later, in
                // onDestroy.
                goBack();
            }
        }
    }

    public final class SecurityAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> items;

        public SecurityAdapter(Context context, List<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public final int getCount() {
            // A null list yields zero rows instead of throwing.
            return null == items ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Positions past the end return null, for example position 2 with the two default
            // types.
            return null != items && position < items.size() ? items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView through the ViewHolder tag. The check icon is shown only on the row
         * equal to selectedIndex, so notifyDataSetChanged moves the mark to the new row.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            String itemName = items.get(position);
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();

                // Inflated without a parent, so the row layout's own parent-dependent layout
                // parameters are not applied.
                convertView = inflater.inflate(R.layout.fragment_add_wifi_security_item, null);
                vh.nameView = (TextView) convertView.findViewById(R.id.txtSecurity);
                vh.iconView = (ImageView) convertView.findViewById(R.id.imgCheckbox);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.nameView.setText(itemName);
            if (selectedIndex == position) {
                vh.iconView.setVisibility(View.VISIBLE);
            } else {
                vh.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the row's text and check views so that recycled rows skip findViewById.
         */
        final class ViewHolder {
            public TextView nameView;
            public ImageView iconView;
        }
    }

}
