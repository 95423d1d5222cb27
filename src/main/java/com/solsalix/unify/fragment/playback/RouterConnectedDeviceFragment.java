/*
 * Shows one connected router client with its host name, IP and MAC, its visited-host history, and
 * a button that blocks or unblocks it. onCreateView fills the views from selectedDevice, points
 * the shared RouterController at routerHandler and works out whether the MAC is already in the MAC
 * filter or WLAN ACL. onResume then shows either a placeholder row for a blocked device or starts
 * a refresh; the refresh result arrives in routerHandler as message 200, which renders the DNS
 * history. The block button opens a confirmation dialog, whose OK path edits the RouterSettings
 * singleton's lists, shows a reboot progress dialog and applies the settings on a background
 * thread.
 */
package com.solsalix.unify.fragment.playback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.request.router.RouterController;
import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.Vector;

public final class RouterConnectedDeviceFragment extends ViewReadyFragment {
    RouterController routerControl;
    private final String logTag = "RouterConDevFragment";
    /**
     * Reports busy while a reboot progress dialog exists and is ready, so callers holding it
     * through getBusyChecker can tell that a reboot is running.
     */
    protected RouterStatusFragment.BusyChecker busyChecker = new RouterStatusFragment.BusyChecker() {
        @Override
        public final boolean isBusy() {
            return RouterConnectedDeviceFragment.this.rebootProgressDialog != null && RouterConnectedDeviceFragment.this.rebootProgressDialog.isReady();
        }
    };
    /**
     * Read in onCreateView and the action bar title; its position indexes the wireless value
     * table, while its mac is used for the filter lookups.
     */
    RouterStatusFragment.RouterEntry selectedDevice = null;
    protected CustomDialog alertDialog;
    /**
     * Guards onResume from rebuilding the history list on every resume; onCreateView resets it so
     * a recreated view is filled again.
     */
    private boolean historyShown = false;
    /**
     * Set once in onCreateView and chooses the add or the remove path in showRebootDialog.
     */
    private boolean blocked = false;
    private TextView hostNameView = null;
    private TextView ipView = null;
    private TextView macView = null;
    private Button blockButton = null;
    private LinearLayout historyList = null;

    /**
     * Only message 200 is acted on; every other what value returns without touching the UI. The
     * MAC used for the history lookup comes from the wireless table at selectedDevice.position,
     * not from selectedDevice.mac.
     */
    private Handler routerHandler = new Handler(){
        @Override
        public final void handleMessage(Message msg){
            switch(msg.what){
                case 200:
                    dismissProgress();

                    String mac = RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_2, selectedDevice.position);
                    showVisitedHistoryList(mac);
                    historyShown = true;

                    break;
                default:
                    return;
            }
        }
    };

    /**
     * One parsed history row; index is its position in the histories array and the whole entry is
     * kept as the row view's tag.
     */
    private final class HistoryEntry {
        int index;
        String name;
        String address;

        HistoryEntry(int index, String name, String address) {
            this.index = index;
            this.name = name;
            this.address = address;
        }
    }

    /**
     * Finds the DNS query entry whose host matches mac case-insensitively, trims its answers in
     * place, then adds one row per answer. If no entry matches, the single fallback string goes
     * through the same parsing as real answers.
     */
    private void showVisitedHistoryList(String mac) {
        RouterSettings settings = RouterSettings.getInstance();
        String[] histories = {getString(R.string.no_visited_history)};

        int index;
        // Empty-bodied search: index stops at the first match, or equals size when there is none.
        for (index = 0; index < settings.dnsQueries.size() && !settings.dnsQueries.elementAt(index).host.equalsIgnoreCase(mac); index++) {
        }

        if (index < settings.dnsQueries.size()) {
            // drop duplicated entries and keep at most 20 of them
            RouterSettings.DnsQueryEntry query = settings.dnsQueries.elementAt(index);
            Vector<String> visitedHistories = settings.dnsQueries.elementAt(index).answers;

            Vector<String> newVisitedHistories = new Vector<String>();

            // Keeps the first occurrence of each answer in its original order; for answers [a, b,
            // a, c] the result is [a, b, c].
            for (int j = 0; j < visitedHistories.size(); j++) {
                int k;
                // The inner scan stops at the first equal string, so k reaching the current size
                // means the answer is new.
                for (k = 0; k < newVisitedHistories.size()
                        && !newVisitedHistories.elementAt(k).toString().equals(visitedHistories.elementAt(j).toString()); k++) {
                }

                if (k == newVisitedHistories.size()) {
                    newVisitedHistories.addElement(visitedHistories.elementAt(j).toString());
                }

                // Checked after each add, so with 25 distinct answers only the first 20 are kept
                // and the rest are never looked at.
                if (newVisitedHistories.size() >= 20) {
                    break;
                }
            }

            // Writes the trimmed list back into the shared settings, so later callers see at most
            // 20 unique answers.
            query.answers = newVisitedHistories;

            if (settings.dnsQueries.elementAt(index).answers.size() != 0) {
                Vector<String> historyEntries = settings.dnsQueries.elementAt(index).answers;
                histories = historyEntries.toArray(new String[historyEntries.size()]);
            }
        }

        if (histories != null && histories.length != 0) {
            for (int i = 0; i < histories.length; i++) {
                // Each answer must be "address;name". Java's split drops trailing empty strings,
                // so "a;b" gives address a and name b, while "a;" yields one part and is rejected.
                String[] parser = histories[i].split(";");
                if (parser.length != 2) {
                    // data parser format fail
                    Logger.error(logTag, "showVisitedHistoryList", "data parser format fail: " + parser.toString());
                    // Stops at the first malformed answer; rows already added for earlier answers
                    // stay in the list.
                    return;
                }

                String address = parser[0];
                String name = parser[1];
                HistoryEntry histEntry = new HistoryEntry(i, name, address);
                ImportToList(historyList, histEntry);
            }
        }
    }

    private void ImportToList(LinearLayout layout, HistoryEntry ent) {
        // Inflated with attachToRoot false so the row can be filled in before addView attaches it.
        View row = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.router_connectionlist_item, layout, false);

        // find the views
        TextView name = (TextView) row.findViewById(R.id.device_name);
        TextView address = (TextView) row.findViewById(R.id.router_list_address);
        ImageView more = (ImageView) row.findViewById(R.id.imgDeviceMore);

        name.setText(ent.name);
        address.setText(ent.address);
        // The more icon is hidden because history rows have no further action.
        more.setVisibility(View.GONE);

        row.setTag(ent);

        layout.addView(row);
    }

    /**
     * Cancels only a dialog that exists and is ready, so calling it when nothing is showing is
     * harmless.
     */
    protected final void cancelRebootProgress() {
        if (rebootProgressDialog != null && rebootProgressDialog.isReady()) {
            rebootProgressDialog.onCancel2();
        }
    }

    /**
     * Also read by busyChecker; replaced each time a reboot starts.
     */
    protected DialogCallback rebootProgressDialog;
    /**
     * The substring of the reboot message that showRebootDialog swaps for "90".
     */
    protected final String defaultRebootSeconds = "60";

    /**
     * Asks for confirmation, then adds or removes the selected device in the MAC filter and WLAN
     * ACL, shows a reboot progress dialog and applies the settings with a reboot.
     */
    protected final void showRebootDialog() {
        // ID_SECOND only dismisses; ID_FIRST edits the filter lists, then starts the reboot.
        CustomDialog.ClickListener doReboot = new CustomDialog.ClickListener() {
            @Override
            public void onViewClick(View v) {
                if ((Integer) v.getTag() == CustomDialog.ID_SECOND) {
                    alertDialog.dismiss();
                } else if ((Integer) v.getTag() == CustomDialog.ID_FIRST) {
                    alertDialog.dismiss();

                    // Both counts are read before any edit and also serve as the slot index where
                    // a new entry is written.
                    int myMacFilterCount = RouterSettings.getInstance().getMacFilterCount();
                    int myWlanAclCount = RouterSettings.getInstance().getWlanAclCount();

                    if (!blocked) {
                        // Skipped when the MAC filter is already at its maximum count. The three
                        // lists are parallel: if the count is at or past their size a new entry is
                        // appended, otherwise the slot at the count is overwritten, so a count of
                        // 2 with five stored entries reuses index 2.
                        if (RouterSettings.getInstance().MAX_MACFILTER_COUNT > myMacFilterCount) {
                            RouterSettings settings = RouterSettings.getInstance();
                            String mac = RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_2, selectedDevice.position);
                            String name = RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_3, selectedDevice.position);

                            if (myMacFilterCount >= settings.macFilter.addresses.size()) {
                                settings.macFilter.addresses.add(mac);
                                settings.macFilter.hostnames.add(name);
                                settings.macFilter.enables.add("1");
                            } else {
                                settings.macFilter.addresses.set(myMacFilterCount, mac);
                                settings.macFilter.hostnames.set(myMacFilterCount, name);
                                settings.macFilter.enables.set(myMacFilterCount, "1");
                            }

                            // Comparing against the saved copy means that an edit that restores
                            // the saved state clears the flag; this comparison sets dirtyWireless.
                            if (!settings.macFilter.equals(settings.savedMacFilter))
                                settings.dirtyWireless = true;
                            else
                                settings.dirtyWireless = false;
                        }

                        // Same append-or-overwrite rule for the WLAN ACL, which has no host names.
                        if (RouterSettings.getInstance().MAX_WLANACL_COUNT > myWlanAclCount) {
                            RouterSettings settings = RouterSettings.getInstance();
                            String mac = RouterSettings.getInstance().getWirelessValue(RouterSettings.WirelessField.VALUE_2, selectedDevice.position);

                            if (myWlanAclCount >= settings.wlanAcl.addresses.size()) {
                                settings.wlanAcl.addresses.add(mac);
                                settings.wlanAcl.enables.add("1");
                            } else {
                                settings.wlanAcl.addresses.set(myWlanAclCount, mac);
                                settings.wlanAcl.enables.set(myWlanAclCount, "1");
                            }

                            // The WLAN ACL comparison sets dirtyMacFilter.
                            if (!settings.wlanAcl.equals(settings.savedWlanAcl))
                                settings.dirtyMacFilter = true;
                            else
                                settings.dirtyMacFilter = false;
                        }
                    } else {
                        // Unblock path: the first case-insensitive match of the device MAC is
                        // removed; index becomes -1 when no entry matches and nothing changes.
                        if (RouterSettings.getInstance().MAX_MACFILTER_COUNT > myMacFilterCount) {
                            RouterSettings settings = RouterSettings.getInstance();
                            String mac = selectedDevice.mac;
                            int index;
                            int myMacFilterCount2 = settings.getMacFilterCount();
                            for (index = 0; index < myMacFilterCount2; index++) {
                                if (mac.equalsIgnoreCase(settings.getMacFilterAddress(index))) {
                                    break;
                                }
                            }
                            if (index == myMacFilterCount2) {
                                index = -1;
                            }

                            if (index != -1) {
                                String address = settings.macFilter.addresses.get(index);
                                String name = settings.macFilter.hostnames.get(index);

                                boolean inWireless = false;
                                // The wireless table holds records of six fields with the MAC at
                                // offset 1, hence the start at 1 and the step of 6.
                                for (int i = 1; i < settings.wirelessValues.length; i += 6) {
                                    if (address.equalsIgnoreCase(settings.wirelessValues[i])) {
                                        inWireless = true;
                                        break;
                                    }
                                }

                                if (!inWireless) {    // not found
                                    boolean alreadyFound = false;

                                    // A MAC that already appears among the unwelcome events is not
                                    // written again.
                                    int myUnwelcomeCount = RouterSettings.getInstance().getUnwelcomeCount();

                                    for (int i = 0; i < myUnwelcomeCount; i++) {
                                        if (address.equalsIgnoreCase(RouterSettings.getInstance().getUnwelcomeEvent(i))) {
                                            alreadyFound = true;
                                            break;
                                        }
                                    }

                                    if (!alreadyFound) {
                                        // Writes a six-field record at the computed slot holding
                                        // the removed address and name, so a device absent from
                                        // the wireless table keeps an entry there.
                                        int backupIndex = (RouterSettings.WirelessField.VALUE_7 - 1) * settings.getWirelessCount();
                                        settings.wirelessValues[backupIndex] = "-  .  -  .  -  .  -";
                                        settings.wirelessValues[backupIndex + 1] = address;
                                        settings.wirelessValues[backupIndex + 2] = name;
                                        settings.wirelessValues[backupIndex + 3] = "temp";
                                        settings.wirelessValues[backupIndex + 4] = "temp";
                                        settings.wirelessValues[backupIndex + 5] = "temp";
                                    }
                                }

                                // All three parallel lists are trimmed at the same index so they
                                // stay aligned.
                                settings.macFilter.addresses.remove(index);
                                settings.macFilter.hostnames.remove(index);
                                settings.macFilter.enables.remove(index);

                                if (!settings.macFilter.equals(settings.savedMacFilter))
                                    settings.dirtyWireless = true;
                                else
                                    settings.dirtyWireless = false;
                            }
                        }

                        // Same lookup and removal for the WLAN ACL, independent of whether the MAC
                        // filter held the address.
                        if (RouterSettings.getInstance().MAX_WLANACL_COUNT > myWlanAclCount) {
                            RouterSettings settings = RouterSettings.getInstance();
                            String mac = selectedDevice.mac;
                            int index;
                            int myWlanAclCount2 = settings.getWlanAclCount();
                            for (index = 0; index < myWlanAclCount2; index++) {
                                if (mac.equalsIgnoreCase(settings.getWlanAclAddress(index))) {
                                    break;
                                }
                            }
                            if (index == myWlanAclCount2) {
                                index = -1;
                            }

                            if (index != -1) {
                                settings.wlanAcl.addresses.remove(index);
                                settings.wlanAcl.enables.remove(index);

                                if (!settings.wlanAcl.equals(settings.savedWlanAcl))
                                    settings.dirtyMacFilter = true;
                                else
                                    settings.dirtyMacFilter = false;
                            }
                        }
                    }

                    // Any earlier progress dialog is cancelled first, so only one drives
                    // busyChecker.
                    cancelRebootProgress();

                    // The action passed in pops the back stack to the RouterFragmentBubble entry
                    // when the dialog runs it.
                    rebootProgressDialog = ((BaseActivity) getActivity()).createControlByName(getString(R.string.rebooting), getString(R.string.seconds), new DialogActions.Action() {
                        @Override
                        public void run2() {
                            popBackStackTo("RouterFragmentBubble");
                        }
                    });

                    rebootProgressDialog.onConfirm();

                    final RouterConnectedDeviceFragment parent = RouterConnectedDeviceFragment.this;

                    // applySettings(true) runs off the UI thread. The catch only sees failures in
                    // creating or starting the thread; exceptions thrown inside run are not caught
                    // here.
                    try {
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                parent.routerControl.applySettings(true);
                            }
                        })).start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.error(logTag, "doSaveReboot", ex.getMessage());
                    }
                }
            }

            @Override
            public void onItemClick2(AdapterView<?> view, int position) {
            }
        };

        // String.replace swaps every occurrence of "60" in the message, not just the first.
        String mMessage = getString(R.string.ROUTER_REBOOT);
        mMessage = mMessage.replace(defaultRebootSeconds, "90");

        alertDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.alert_button_cancel),
                getString(R.string.alert_button_ok),
                getString(R.string.alert),
                mMessage,
                doReboot);

        alertDialog.show();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates contentView, so every findViewById below depends on this call
        // coming first.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            hostNameView = (TextView) contentView.findViewById(R.id.host_name);
            ipView = (TextView) contentView.findViewById(R.id.ip);
            macView = (TextView) contentView.findViewById(R.id.mac);
            historyList = (LinearLayout) contentView.findViewById(R.id.list_history);
            blockButton = (Button) contentView.findViewById(R.id.btn_block);

            hostNameView.setText(selectedDevice.name);
            ipView.setText(selectedDevice.ip);
            macView.setText(selectedDevice.mac);

            historyShown = false;

            routerControl = (RouterController) getValue2("id_router_ctrl");
            // Refresh results reach routerHandler only because of this assignment, so it must happen
            // before onResume calls refresh().
            routerControl.handler = routerHandler;
            String mac = selectedDevice.mac;
            // Local flag, copied to the field once the lookups finish; it stays false whenever
            // macFilter.enabled is "1", because the lists are then not searched.
            boolean blocked = false;
            if (!RouterSettings.getInstance().macFilter.enabled.equals("1")) {
                int macFilterCount = RouterSettings.getInstance().getMacFilterCount();
                int deviceWlanAclCount = RouterSettings.getInstance().getWlanAclCount();

                // The WLAN ACL is searched only when the MAC filter has no match.
                for (int i = 0; i < macFilterCount; i++) {
                    if (RouterSettings.getInstance().getMacFilterAddress(i).equalsIgnoreCase(mac)) {
                        blocked = true;
                        break;
                    }
                }
                if (!blocked) {
                    for (int i = 0; i < deviceWlanAclCount; i++) {
                        if (RouterSettings.getInstance().getWlanAclAddress(i).equalsIgnoreCase(mac)) {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            this.blocked = blocked;
            if (blocked) {
                blockButton.setText(getString(R.string.unblock_btn_txt));
            } else {
                blockButton.setText(getString(R.string.block_btn_txt));
            }
            // Attached last, so an exception earlier in setup leaves the button without a
            // listener.
            blockButton.setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Skipped while a progress dialog is up, which covers a refresh already in flight, and
        // once the history has been shown.
        if (!isProgressShowing() && !historyShown) {
            if (blocked) {
                // Blocked devices get a single placeholder row and no refresh.
                View emptyRow = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.router_empty_item, historyList, false);
                ((TextView) emptyRow.findViewById(R.id.txtEmpty)).setText(getString(R.string.no_visited_history));
                historyList.addView(emptyRow);
                historyShown = true;
            } else {
                showProgress(getResources().getString(R.string.refresh) + "...");
                // The old rows are cleared before refreshing, so the list shown by routerHandler is not
                // appended to stale entries.
                historyList.removeAllViews();
                routerControl.refresh();
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops any queued refresh result so routerHandler does not touch views after the fragment
        // is destroyed.
        this.routerHandler.removeCallbacksAndMessages(null);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the block button is wired to this listener; the id check keeps other views from
            // opening the dialog.
            if (v.getId() == blockButton.getId()) {
                showRebootDialog();
            }
        }
    };

    @Override
    protected final BottomBarConfig getBottomBarConfig() {
        // Null means this screen has no bottom bar configuration.
        return null;
    }

    /**
     * This screen does nothing on the OK and bottom-bar callbacks.
     */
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
        return R.layout.fragment_router_connected_device;
    }

    /**
     * The action bar's left and right clicks do nothing on this screen.
     */
    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {
    }

    /**
     * Created lazily and reused by getActionBarConfig.
     */
    private ActionBarConfig actionBarStyle = null;

    @Override
    protected final ActionBarConfig getActionBarConfig() {
        // The object is created once, but its colors and title are set again on each call, so the
        // title follows selectedDevice and is empty while it is null.
        if (actionBarStyle == null) {
            actionBarStyle = new ActionBarConfig();
        }

        actionBarStyle.titleColor = getResources().getColor(R.color.actionbar_text_color);
        actionBarStyle.backgroundColor = DeviceUtils.getBackgroundColor(getResources());
        actionBarStyle.title = (selectedDevice == null) ? "" : selectedDevice.name;
        return actionBarStyle;
    }

    /**
     * Lets the owning status screen ask whether this fragment is in the middle of a reboot.
     */
    public final RouterStatusFragment.BusyChecker getBusyChecker() {
        return busyChecker;
    }

}
