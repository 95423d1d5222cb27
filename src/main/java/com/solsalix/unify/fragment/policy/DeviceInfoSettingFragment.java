/*
 * Edits one property of a device on a single screen, with the device and property chosen through
 * bind before the view is built. onCreateView registers the fragment as a listener on the
 * OpenApiCtrl service, sets the title, text field and save button for the property, and wires the
 * save button to send the typed location as request 1082. handleBackPressed sends request 1067
 * when the name was changed. Replies arrive in onEvent, matched on the number in errorCode, which
 * dismisses the progress and leaves the screen on status 200. onDestroy unregisters the listener.
 */
package com.solsalix.unify.fragment.policy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.RoomList;

import java.util.HashMap;

import ui.custom.view.edittext.ClearableEditText;

public final class DeviceInfoSettingFragment extends ViewReadyFragment
        implements EventListener2 {

    /**
     * Only Camera, DeviceName and DeviceLocation configure the screen; UpperLight and LowerLight
     * keep the layout's defaults and save nothing.
     */
    public enum PropertyType {
        DeviceName, UpperLight, LowerLight, Camera, DeviceLocation
    }

    final String tag = "DeviceInfoCommSetting";
    SyncRequest device;
    TextView actionBarTitle;
    TextView saveButton;
    ClearableEditText propertyText;
    PropertyType property;
    /**
     * Assigned at the end of onCreateView; the location save sends nothing while it is still null.
     */
    ActivityHost host = null;
    OpenApiHelper openApi;

    public DeviceInfoSettingFragment() {
    }

    /**
     * Must be called before the view is created, because onCreateView switches on property and
     * reads device.
     */
    public void bind(SyncRequest device, PropertyType property) {
        this.device = device;
        this.property = property;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_device_info_one_property;
    }

    @Override
    protected com.drarano.framework.ui.BaseFragment.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // add onTouchListener
            contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on the content view, so touches are not
                    // passed on to views behind it.
                    return true;
                }
            });

            // init elements
            openApi = (OpenApiHelper) getStore().getService("OpenApiCtrl");
            // Every OpenApi event now reaches onEvent until onDestroy removes the listener.
            openApi.addListener(this);
            this.actionBarTitle = (TextView) this.contentView
                    .findViewById(R.id.action_bar_title);
            this.saveButton = (TextView) this.contentView
                    .findViewById(R.id.action_bar_save);

            this.propertyText = (ClearableEditText) this.contentView
                    .findViewById(R.id.PropertyText);
            // by property
            switch (property) {
            case Camera:
                this.actionBarTitle
                        .setText(this.getString(R.string.info_camera_name));
                break;
            case UpperLight:
                break;
            case LowerLight:
                break;
            case DeviceName:
                this.actionBarTitle.setText(this
                        .getString(R.string.item_device_name));
                // Prefilling the current nickname means handleBackPressed sees no change unless
                // the user edits it.
                this.propertyText.setText(device.nickname);
                InputFilter[] filterArray = new InputFilter[1];
                // Input is capped at 30 characters; longer typed or pasted text is cut off.
                filterArray[0] = new InputFilter.LengthFilter(30);
                this.propertyText.setFilters(filterArray);
                break;
            case DeviceLocation:
                this.actionBarTitle.setText(this
                        .getString(R.string.item_device_location));
                // Only the location case shows the save button here; for the other properties it
                // keeps the layout's visibility.
                this.saveButton.setVisibility(View.VISIBLE);
                this.propertyText.setHint(this
                        .getString(R.string.item_device_location));
                break;
            }
            this.saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (property) {
                    case DeviceLocation:
                        String deviceLocation = propertyText.getText()
                                .toString();
                        // With empty text or a null host no request is sent, but the keyboard
                        // below is still hidden.
                        if (!TextUtils.isEmpty(deviceLocation) && host != null) {
                            showSavingProgress();

                            // The same number is the request id that onEvent matches in
                            // resp.errorCode to recognise this reply.
                            Integer requestId = 1082;
                            Logger.info("OpenApiHelper", "addLocation", "<< addLocation >>");
                            OpenApiHelper.RequestTask task = openApi.new RequestTask(1082, requestId);
                            HashMap params = new HashMap<>();
                            params.put("room_type", deviceLocation);
                            // parallel executor is only available from API level 11
                            if (openApi.sdkVersion >= 11) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                            } else {
                                task.execute(params);
                            }
                        }
                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    case DeviceName:
                        break;
                    }
                }
            });
            // Set only after all the setup above, so a failure earlier leaves host null.
            host = getStore();
        } catch (Exception e) {
            // A setup failure is only printed; the view is still returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected void onOkClick() {
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    protected void onBottomLeftClick() {
    }

    @Override
    protected void onBottomRightClick() {
    }

    @Override
    public void handleBackPressed() {
        // Only a changed DeviceName is saved. The nickname is updated on the local device object
        // once the request succeeds, and leaving the screen waits for the 1067 response.
        boolean isChanged = false;
        String new_name = "";
        if (this.propertyText.getText() != null) {
            new_name = this.propertyText.getText().toString();
        }

        switch (property) {
        case DeviceName:
            // For example, with nickname "Kitchen", text "Kitchen" counts as unchanged and the
            // screen closes at once, while "Kitchen 2" sends a request and the screen stays open.
            isChanged = !(new_name.equals(device.nickname));
            break;
        }

        if (isChanged) {
            showSavingProgress();
            // Id 1067 is the value onEvent waits for in resp.errorCode before leaving the screen.
            openApi.setDeviceInfo(device.userId, new_name, device.title,
                    Integer.valueOf(1067));

        } else {
            super.handleBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (openApi != null) {
            // openApi is assigned only inside onCreateView, so it can still be null here.
            openApi.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(int event, Object data) {
        // The event number is not used; replies are told apart only by resp.errorCode, and data is
        // cast to ApiResponse whatever the event.
        ApiResponse resp = (ApiResponse) data;
        if (resp.errorCode.intValue() == 1067) {
            if (resp.code.intValue() == 200) {
                dismissProgress();
                if (property == PropertyType.DeviceName && this.propertyText.getText() != null) {
                    // The nickname is copied from the field only after status 200, so a failed
                    // save leaves the device object as it was.
                    device.nickname = this.propertyText.getText().toString();
                }
                // Calls the base version so this override does not compare and save again.
                super.handleBackPressed();
            } else {
                // error
                dismissProgress();
                // On failure the screen stays open, so pressing back again retries the save.
                Logger.error("DeviceInfoCommSetting", "", "Trace: save device info " + property
                        + " error:" + resp.code);
            }
        } else {
            if (resp.errorCode.intValue() == 1082) {
                dismissProgress();
                if (resp.code.intValue() == 200) {
                    // On status 200 the typed location is added to RoomList before leaving through
                    // goBack.
                    RoomList.addRoom(getActivity(), this.propertyText.getText()
                            .toString());
                    this.goBack();
                } else {
                    if (device != null) {
                        Logger.error("DeviceInfoCommSetting", "", "Trace: save device info "
                                + device.nickname + " error:" + resp.code);
                    }
                    // The toast shows the raw status, for example "Error:500".
                    showToast("Error:" + resp.code);
                }
            }
        }
    }

}
