/*
 * Lets the user switch the router's remote access on or off, pick a port from a fixed list, and
 * open the resulting http URL in a browser. All state lives in the RouterSettings singleton:
 * toggle VALUE_1 holds "true" or "false", toggle VALUE_2 holds the port, and basic field VALUE_1
 * holds the IP. onCreateView binds the views to one click listener, and onResume loads the stored
 * state. After the switch changes or a port is picked, refreshPortText and refreshUrlText rebuild
 * the port label and URL. The URL opens only while remote access is on and RouterSettings reports
 * no pending changes.
 */
package com.solsalix.unify.fragment.policy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.fragment.adapter.CustomListDialogAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class RouterRemoteSettingFragment extends ViewReadyFragment {

    private String logTag = "RouterRemoteSettingFragment";
    private LinearLayout remoteUrlLayout;
    private LinearLayout portLayout;
    private TextView portText;
    private TextView urlText;
    private TextView ipText;
    private Switch remoteSwitch;
    /**
     * Fixed four-entry port list. Index 0 is the default whenever the port setting is null, and
     * positions in the port dialog map straight to these indices.
     */
    private String portOptions[] = {"", "", "", ""};
    /**
     * Kept in a field so that both dialog callbacks can dismiss it.
     */
    private CustomDialog portDialog;
    /**
     * Built on the first showPortDialog call and reused afterwards. Each map holds the option
     * under "text" and its radio drawable under the "" key.
     */
    ArrayList<HashMap<String, Object>> portItems;
	private ActionBarConfig titleConfig;

    private View.OnClickListener clickListener;

    public RouterRemoteSettingFragment() {

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Set to true only in the URL branch, once all of its conditions hold.
                boolean canOpen = false;

                if (view.getId() == remoteSwitch.getId()) {

                    // The Switch has already toggled, so isChecked is the new state; it is stored
                    // as the string "true" or "false".
                    if (remoteSwitch.isChecked()) {
                        RouterSettings.getInstance().setToggleValue(RouterSettings.ToggleOption.VALUE_1, "true");
                    } else {
                        RouterSettings.getInstance().setToggleValue(RouterSettings.ToggleOption.VALUE_1, "false");
                    }
                    // Both refresh methods re-read the settings and store the default port if none
                    // is set yet.
                    refreshPortText();
                    refreshUrlText();

                } else if (remoteUrlLayout.getId() == view.getId()) {

                    String tempURL = RouterSettings.getInstance()
                            .getBasicValue(RouterSettings.BasicField.VALUE_1);
                    Logger.error(logTag,"isUrlValid","resp url is not valid: " + tempURL);

                    // The URL is opened only when remote access is on and no change is pending
                    if (tempURL != null && !tempURL.isEmpty()) {
                        // The comparison ignores case, so "TRUE" also counts as enabled. When
                        // remote access is off nothing happens; when it is on but changes are
                        // pending, a toast is shown instead.
                        String enable = RouterSettings.getInstance().getToggleValue(RouterSettings.ToggleOption.VALUE_1);
                        boolean remoteEnable = enable.equalsIgnoreCase("true")?true:false;
                        boolean pending = RouterSettings.getInstance().hasChanges();
                        if (remoteEnable == true) {
                            if (pending == false) {
                                canOpen = true;
                            } else {
                                showToast(getString(R.string.setting_not_apply_yet));
                            }
                        }
                    }

                    if (canOpen == true) {

                        // Opens the text currently shown in urlText, as last built by
                        // refreshUrlText, rather than building the URL again here.
                        Uri uri = Uri.parse(urlText.getText().toString());
                        // ACTION_VIEW lets the system pick an app that can show the http URI.
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);

                    }

                } else if (portLayout.getId() == view.getId()) {
                    showPortDialog();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            remoteUrlLayout = (LinearLayout) contentView.findViewById(R.id.remote_url_layout);
            remoteUrlLayout.setOnClickListener(clickListener);
            portLayout = (LinearLayout) contentView.findViewById(R.id.router_remote_port);
            portLayout.setOnClickListener(clickListener);
            ipText = (TextView) contentView.findViewById(R.id.ip);
            portText = (TextView) contentView.findViewById(R.id.remote_port);
            urlText = (TextView) contentView.findViewById(R.id.remote_url);
            remoteSwitch = (Switch) contentView.findViewById(R.id.remote_enable);
            remoteSwitch.setOnClickListener(clickListener);

            // Gives the singleton the current Activity as its context, replacing whatever was set
            // before.
            RouterSettings.getInstance().context = getActivity();

        } catch(Exception e) {
            // A failed lookup is only printed; the view is still returned with some fields unset.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_router_remote;
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        if(null == titleConfig) {
            titleConfig = new ActionBarConfig();
        }
        titleConfig.titleColor = getResources().getColor(R.color.white);
        titleConfig.backgroundColor = DeviceUtils.getThemeColor(getResources());
        titleConfig.title = getString(R.string.wifi_network);
        return titleConfig;
    }

	@Override
    public void onResume() {
        super.onResume();

        ipText.setText(RouterSettings.getInstance().getBasicValue(RouterSettings.BasicField.VALUE_1));
        String enable = RouterSettings.getInstance()
                .getToggleValue(RouterSettings.ToggleOption.VALUE_1);
        // Any value other than "true", ignoring case, shows the switch as off.
        if (enable.equalsIgnoreCase("true") == true) {
            remoteSwitch.setChecked(true);
        } else {
            remoteSwitch.setChecked(false);
        }
        refreshPortText();
        refreshUrlText();

    }

    /**
     * Reads the stored port; when it is null, writes portOptions[0] back, so later reads, the URL
     * and the dialog all see the same port.
     */
    protected void refreshPortText() {
        String port = RouterSettings.getInstance()
                .getToggleValue(RouterSettings.ToggleOption.VALUE_2);
        if (port == null) {
            port = portOptions[0];
            RouterSettings.getInstance().setToggleValue(RouterSettings.ToggleOption.VALUE_2,
                    portOptions[0]);
        }
        portText.setText(port);
    }

    private void refreshUrlText() {
        String ip = RouterSettings.getInstance().getBasicValue(RouterSettings.BasicField.VALUE_1);
        String port = RouterSettings.getInstance().getToggleValue(RouterSettings.ToggleOption.VALUE_2);
        if (port == null) {
            port = portOptions[0];
            RouterSettings.getInstance().setToggleValue(RouterSettings.ToggleOption.VALUE_2,
                    portOptions[0]);
        }
        if (ip != null && ip.isEmpty() == false) {
            urlText.setText("http://" + ip + ":" + port);
        }
    }

	
    protected void showPortDialog() {

        // The list and its markers are built from the stored port only the first time; the item
        // click handler later moves the markers, so the reused list stays in step with the
        // setting.
        if (portItems == null) {

            portItems = new ArrayList<HashMap<String, Object>>();

            String portSelected = RouterSettings.getInstance()
                    .getToggleValue(RouterSettings.ToggleOption.VALUE_2);

            if (portSelected == null) {
                portSelected = portOptions[0];
            }
            HashMap<String, Object> item;
            for ( int i = 0 ; i < portOptions.length ; i++ ) {
                item = new HashMap<String, Object>();
                item.put("text", portOptions[i]);
                // Each option equal to the stored port gets the selected drawable; if none match,
                // no item is marked.
                if (portOptions[i].equals(portSelected)) {
                    item.put("", R.drawable.radio_button_selected);
                } else {
                    item.put("", R.drawable.radio_button_unselected);
                }
                portItems.add(item);
            }
        }

        // A new adapter is made on every show over the same portItems, binding "text" to textView1
        // and the "" key to imageView1.
        CustomListDialogAdapter portAdapter = new CustomListDialogAdapter(
                getActivity(),
                portItems,
                new String[] {"text", ""},
                new int[] {R.id.textView1, R.id.imageView1});

        portDialog = DialogHelper.createListDialog(
                getActivity(),
                getString(R.string.close),
                getString(R.string.port),
                portAdapter,
                new CustomDialog.ClickListener() {

                    @Override
                    public void onViewClick(View v) {
                        // The close button only dismisses the dialog; the port setting is left as
                        // it was.
                        if ( portDialog != null )
                            portDialog.dismiss();
                    }

                    @Override
                    public void onItemClick2(AdapterView<?> parent, int position) {

                        try {

                            // The cast lets the handler swap in a new adapter so the moved marker
                            // shows.
                            ListView listView = (ListView) parent;

                            // Out-of-range positions fall back to the first port option
                            if ( position < portOptions.length ) {
                                RouterSettings.getInstance().setToggleValue(RouterSettings.ToggleOption.VALUE_2,
                                        portOptions[position]);
                            } else {
                                RouterSettings.getInstance().setToggleValue(RouterSettings.ToggleOption.VALUE_2,
                                        portOptions[0]);
                            }

                            // The choice is written before both refreshes, so the label and URL
                            // pick up the new port.
                            refreshPortText();
                            refreshUrlText();
                            if (portItems != null) {
                                // Position j in the list matches index j in portOptions, so only
                                // the clicked row gets the selected drawable.
                                for (int j = 0; j < portItems.size(); ++j) {
                                    HashMap<String, Object> item = portItems.get(j);
                                    if (position == j) {
                                        item.put("", R.drawable.radio_button_selected);

                                    } else {
                                        item.put("", R.drawable.radio_button_unselected);
                                    }
                                }

                                CustomListDialogAdapter securityAdapter = new CustomListDialogAdapter(getActivity(), portItems,
                                        new String[] {"text", ""},
                                        new int[] {R.id.textView1, R.id.imageView1});

                               listView.setAdapter(securityAdapter);
                            }
                            // Dismisses after a choice; if anything above throws, the error is
                            // printed and the dialog stays open.
                            portDialog.dismiss();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                    }
                }
        });
        // Back presses and outside touches do not close the dialog, so it closes only through the
        // close button or a choice.
        portDialog.setCancelable(false);
        portDialog.show();
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        // The navigation handlers below are left empty, so those bar actions do nothing on this
        // screen.
        return null;
    }

    @Override
    protected void onBottomLeftClick() {}

    @Override
    protected void onLeftClick() {}

    @Override
    protected void onOkClick() {}

    @Override
    protected void onRightClick() {}

    @Override
    protected void onBottomRightClick() {}
}
