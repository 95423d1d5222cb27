/*
 * Shows a list of hardware versions for the device being set up and moves to the power-on step
 * when one is picked. onCreateView wires the list and the leave button, then populateList fills
 * the shared items list from the keys of hwVersions and hands it to HwVersionAdapter. Tapping a
 * row sets selectedIndex, which getView reads to show the check mark, and ItemClickListener writes
 * the choice and flags into the SetupConfig stored under "id_wizard_data". The leave button asks
 * for confirmation and pops the back stack to the screen the setup was started from.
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

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Lets the user pick the hardware version of the device being set up.
public final class SelectHwVersionFragment extends ViewReadyFragment {

    @SuppressWarnings("unused")
    public final String tag = "SelectHwVersion";
    View leaveButton;
    CustomDialog exitDialog;
    HwVersionAdapter adapter;
    /**
     * Only its keys are used: each key becomes one row, in HashMap iteration order rather than
     * sorted order.
     */
    HashMap<String, Object> hwVersions;
    ListView listView;
    String modelName;
	/**
	 * The adapter is given this same list object, so clearing and refilling it here is what the
	 * list view shows after notifyDataSetChanged.
	 */
	List<String> items = new ArrayList<String>();
    SetupConfig wizardData;
    /**
     * Row index of the current choice; -1 means nothing is picked, so no row shows a check mark.
     */
    int selectedIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_select_hwversion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v ;
        v = super.onCreateView(inflater, container, savedInstanceState);
        // Any exception while wiring views or filling the list is printed, and the inflated view
        // is still returned.
        try {
            listView = (ListView) rootView.findViewById(R.id.listHwVersion);
            leaveButton = rootView.findViewById(R.id.btnLeave);
            listView.setOnItemClickListener(new ItemClickListener());
            // A one-pixel divider in the dark gray color separates the rows.
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
            listView.setDividerHeight(1);
            leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final SelectHwVersionFragment host = SelectHwVersionFragment.this;
                    String id_setup_title_exit = host.getString(R.string.popup_title_exit_setup);
                    String id_setup_content_exit = host.getString(R.string.popup_msg_exit_setup);
                    String btn_yes = host.getString(R.string.pop_btn_yes);
                    String cancel = host.getString(R.string.act_cancel);

                    // The right button carries the "yes" text and the left one "cancel", which is
                    // why only buttonRight leads to leaving.
                    host.exitDialog = ((BaseDialogActivity) host.getActivity()).createAlertDialog(id_setup_title_exit, id_setup_content_exit, cancel, btn_yes,
                            false, false, new CustomDialog.ClickListener() {
                            @Override
                            public final void onViewClick(View v) {
                                // The dialog is closed for either button before the id is checked,
                                // so cancel simply dismisses it.
                                host.exitDialog.dismiss();
                                final int id = v.getId();
                                try {
                                    // The right button confirms leaving the setup.
                                    if (id == R.id.buttonRight) {
                                        final SelectHwVersionFragment fragment = host;
                                        try {
                                            // A missing flag counts as false, so setup begun
                                            // anywhere other than the device page returns to
                                            // MainHome.
                                            Object value = fragment.getValue2("id_setup_from_device_page");
                                            boolean bFromDevice = false;
                                            if (value != null) {
                                                bFromDevice = ((Boolean) value).booleanValue();
                                            }
                                            if (bFromDevice) {
                                                fragment.popBackStackTo("DeviceFragmentBubble");
                                            } else {
                                                fragment.popBackStackTo("MainHome");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int pos) {

                            }
                    });
                    host.exitDialog.show();
                }
            });
            // Runs after the list view is found, because populateList sets its adapter.
            populateList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Reads the wizard data here so the click listener can update it later; it must have been
     * stored under "id_wizard_data" before this screen opens.
     */
    private void populateList() {
        wizardData = (SetupConfig) getValue2("id_wizard_data");
        items.clear();
        for (String key : hwVersions.keySet()) {
            items.add(key);
        }
        adapter = new HwVersionAdapter(getActivity(), items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    public final class HwVersionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> hwVersions = new ArrayList<String>();

        public HwVersionAdapter(Context context, List<String> hwVersions) {
            inflater = LayoutInflater.from(context);
            // The list is shared, not copied, so changes to the fragment's items show up here.
            this.hwVersions = hwVersions;
        }

        @Override
        public final int getCount() {
            // A null list yields no rows instead of an exception.
            return hwVersions == null ? 0 : hwVersions.size();
        }

        @Override
        public final Object getItem(int position) {
            // Positions at or past the end return null rather than throwing.
            return hwVersions == null || position >= hwVersions.size() ? null
                    : hwVersions.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            final String item = this.hwVersions.get(position);
            ViewHolder holder;
            // A new row view and its holder are made only when no recycled view is passed in; a
            // recycled view brings its holder back through the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.fragment_add_ble_device_item, null);
                holder.checkBox = (ImageView) view.findViewById(R.id.imgCheckbox);
                holder.nameText = (TextView) view.findViewById(R.id.txtDeviceName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(item);
            // INVISIBLE keeps the check mark's space, so names stay aligned whether or not a row
            // is selected.
            if (selectedIndex == position) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        final class ViewHolder {
            public ImageView checkBox;
            public TextView nameText;
        }
    }

    private final class ItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The row is redrawn first so the check mark moves even when the selection then fails
            // the checks below.
            if (position >= 0 && position <= items.size()) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                // Only an index inside items reaches the wizard update, so items.get cannot go out
                // of range here.
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    wizardData.selectedMode = modelName;
                    wizardData.selectedHardware = items.get(selectedIndex);
                    // When findSelectedHardware returns null the user gets an error dialog and
                    // stays on this screen.
                    if (wizardData.findSelectedHardware() == null) {
                        ((BaseDialogActivity)getActivity()).showOkDialog(SelectHwVersionFragment.this.getString(R.string.error_title), SelectHwVersionFragment.this.getString(R.string.device_not_in_supporting_list));
                    } else {
						// A "Gateway" setup skips every flag change below. For any other setup, an
						// entry without capability 316 and a model name containing both "936" and
						// "W215" gets the workaround call and FLAG_DA.
						if (!wizardData.setupName.equals("Gateway")) {
							// Entries with capability 316 always get FLAG_DA; other entries get it
							// only when the model name contains "W215".
							if (!wizardData.selectedEntry.supportsFeature(316)) {
                        if (wizardData.selectedMode.contains("936"))
                            DeviceUtils.applyModelWorkaround();
                        if (wizardData.selectedMode.contains("W215")) {
                            // The flag is OR'd in, so flags already set in the wizard data are
                            // kept.
                            wizardData.flags |= SetupConfig.FLAG_DA;
                        }
                        
							} else {
								wizardData.flags |= SetupConfig.FLAG_DA;
							}
						}
						
						// The updated data is stored back before the next screen opens, so
						// PowerOnFragment reads the new selection and flags.
						putValue("id_wizard_data", wizardData);
                        // PowerOnFragment is shown with the "PowerOn" tag and slide-right
                        // animations for both entering and going back.
                        PowerOnFragment powerOnFragment = new PowerOnFragment();
                        showFragment(powerOnFragment, "PowerOn",
                                R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in,
                                R.anim.slide_right_back_out);
                    }
                }
            }
        }

    }

}
