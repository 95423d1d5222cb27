/*
 * Shows the router's three event-notification switches and the e-mail address that notifications
 * go to, all kept in the shared RouterSettings singleton. onCreateView finds the views and
 * attaches one click listener to the e-mail row and to each switch. onResume then loads WLAN
 * options VALUE_3, VALUE_4 and VALUE_2 into the switches and ACL option VALUE_8 into the e-mail
 * text. A switch click writes "1" or "0" back to its WLAN option, and first pushes the e-mail
 * settings screen when getDisplayEmail yields the placeholder text. The listener relies on the
 * view fields that onCreateView assigns.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

public final class RouterEventSettingFragment extends ViewReadyFragment {

    private LinearLayout emailLayout;

    private TextView emailAccountText;

    private Switch newDeviceSwitch;

    private Switch failDeviceSwitch;

    private Switch newFirmwareSwitch;

    /**
     * Raw address from ACL option VALUE_8, re-read in every onResume; it stays empty until then,
     * so getDisplayEmail returns the placeholder before the first resume.
     */
    private String emailAddress;

	/**
	 * Created on the first call and reused; its colour and title are overwritten on every call.
	 */
	private ActionBarConfig titleConfig;

    private View.OnClickListener clickListener;

    public RouterEventSettingFragment() {

        emailLayout = null;
        emailAddress = "";
        // Created in the constructor so it already exists when onCreateView attaches it; it picks
        // a branch by comparing the clicked view's id with each stored view's id.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(view.getId() == emailLayout.getId()){

                    addFragment(new EmailSettingFragment(),"RouterEmailSettingFragment");

                }else if(newDeviceSwitch.getId() == view.getId()){

                    // Without a configured address, open the e-mail settings first
                    String email = getDisplayEmail();
                    // Matches when the stored address has no "@", because getDisplayEmail then
                    // returns this same string. The switch value is still written below, so the
                    // toggle takes effect while the e-mail screen opens.
                    if (email.equalsIgnoreCase(getString(R.string.contents_email))){
                        addFragment(new EmailSettingFragment(),"RouterEmailSettingFragment");
                    }

                    // A Switch toggles before its click listener runs, so isChecked here is the
                    // state just chosen.
                    boolean checked = newDeviceSwitch.isChecked();
                    RouterSettings.getInstance().setWlanValue(RouterSettings.WlanOption.VALUE_2,
                            checked?"1":"0");

                }else if(failDeviceSwitch.getId() == view.getId()){

                    String email = getDisplayEmail();
                    if (email.equalsIgnoreCase(getString(R.string.contents_email))){
                        addFragment(new EmailSettingFragment(),"RouterEmailSettingFragment");
                    }

                    boolean checked = failDeviceSwitch.isChecked();
                    // The mapping is not in field order: the fail switch uses VALUE_4, the
                    // firmware switch VALUE_3 and the new-device switch VALUE_2, matching the
                    // reads in onResume.
                    RouterSettings.getInstance().setWlanValue(RouterSettings.WlanOption.VALUE_4,
                            checked?"1":"0");

                }else if(newFirmwareSwitch.getId() == view.getId()){

                    String email = getDisplayEmail();
                    if (email.equalsIgnoreCase(getString(R.string.contents_email))){
                        addFragment(new EmailSettingFragment(),"RouterEmailSettingFragment");
                    }

                    boolean checked = newFirmwareSwitch.isChecked();
                    RouterSettings.getInstance().setWlanValue(RouterSettings.WlanOption.VALUE_3,
                            checked?"1":"0");

                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Lookups go through contentView, the base-class field, not through the returned view.
            emailLayout = (LinearLayout) contentView.findViewById(R.id.email_layout);

            newDeviceSwitch = (Switch) contentView.findViewById(R.id.new_device_switch);

            failDeviceSwitch = (Switch) contentView.findViewById(R.id.fail_device_switch);

            newFirmwareSwitch = (Switch) contentView.findViewById(R.id.new_firmware_switch);

            emailAccountText = (TextView) contentView.findViewById(R.id.email_account);

            newDeviceSwitch.setOnClickListener(clickListener);
            failDeviceSwitch.setOnClickListener(clickListener);
            newFirmwareSwitch.setOnClickListener(clickListener);
            emailLayout.setOnClickListener(clickListener);

            // Hands the current Activity to the singleton as its context; each fragment that does
            // this replaces the previous one.
            RouterSettings.getInstance().context = getActivity();

        } catch(Exception e) {
            // A failed lookup is only printed; the view is still returned and the remaining fields
            // stay unset.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_router_event;
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        if(null == titleConfig) {
            titleConfig = new ActionBarConfig();
        }
        titleConfig.titleColor = getResources().getColor(R.color.white);
        titleConfig.backgroundColor = DeviceUtils.getThemeColor(getResources());
        titleConfig.title = getString(R.string.event_notification);
        return titleConfig;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reading again on each resume makes an address saved in EmailSettingFragment appear on
        // return.
        emailAddress = RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_8);
        // Only the exact string "1" checks a switch; any other value leaves it unchecked.
        newFirmwareSwitch.setChecked(RouterSettings.getInstance().getWlanValue(RouterSettings.WlanOption.VALUE_3).equals("1")?true:false);
        failDeviceSwitch.setChecked(RouterSettings.getInstance().getWlanValue(RouterSettings.WlanOption.VALUE_4).equals("1")?true:false);
        newDeviceSwitch.setChecked(RouterSettings.getInstance().getWlanValue(RouterSettings.WlanOption.VALUE_2).equals("1")?true:false);
        emailAccountText.setText(getDisplayEmail());

    }

    private String getDisplayEmail() {
        String email = null;
        // For example, a null value or one without "@" shows the placeholder, while any value
        // containing "@" is shown as stored.
        if (emailAddress == null || !emailAddress.contains("@")) {
            email = getString(R.string.contents_email);
        } else {
            email = emailAddress;
        }
        return email;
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
