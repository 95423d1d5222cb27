/*
 * Runs the SD card storage settings page, which reaches the camera by one of two paths chosen by
 * useOpenApi. On the OpenAPI path, onCreateView either queries the cloud subscription or calls
 * refreshRecordState, which reads the recording switch and then chains SdCardStatusCallback for
 * card usage. On the socket path it registers deviceListener and asks for the service level; that
 * reply selects the local or cloud views and sets localMode or cloudMode. Views, dialogs and flags
 * such as formatting sit in package fields shared with the listener classes, and reply handlers
 * post most view updates to handler.
 */
package com.solsalix.unify.fragment.policy;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.RecordingController;
import com.drarano.framework.camera.control.NetworkController;
import com.drarano.framework.camera.control.RecordSchedule;
import com.drarano.framework.http.HttpResult;
import com.drarano.framework.http.ResultListener;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceManager.DeviceListener;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.device.DeviceSession.EventType;
import com.drarano.solsalix.device.DeviceSession.Setting;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * SD card settings page.
 *
 */
public final class StorageSettingFragment extends ViewReadyFragment
implements View.OnClickListener, NetworkController.NetworkCallback, EventListener2 {

    /**
     * Called by MotionOffDialogClickListener after its ID_SEVENTH button leaves the page;
     * doneCallback starts null, and the listener skips the call while it stays null.
     */
    public interface DoneCallback { void onDone(); }
    DoneCallback doneCallback = null;

    final String logTag                     = "StorageManagementSetting";
    /**
     * Values sent under the enable key by checkChangeListener; RecordStateCallback and
     * refreshRecordState compare the returned enable case-insensitively with "1".
     */
    final String enableValue                = "1";
    final String disableValue               = "0";

    String deviceId;
    /**
     * On the OpenAPI path, serviceLevelMode chooses between the cloud view and the SD view in
     * onCreateView. skipMotionAlert lets a user switch-on be sent to the camera without the motion
     * dialog.
     */
    boolean serviceLevelMode         = false;
    boolean skipMotionAlert          = false;
    /**
     * sdInfoLoaded is reset in onCreateView and is set together with sdInfoValid once
     * SdCardStatusCallback fills the usage views.
     */
    boolean sdInfoLoaded;
    boolean sdInfoValid;
    /**
     * Set in onRecordInfo; recordMode is only assigned there when no schedule arrives.
     */
    boolean recordEnabled;
    int recordMode;

    Switch recordSwitch;
    ImageView statusIcon;
    TextView planText;
    TextView statusText;
    TextView usagePercentText, totalSizeText, fullHintText;
    Button formatButton;
    ProgressBar sdUsageBar;
    LinearLayout sdCardSettingLayout;
    LinearLayout cnvrSettingLayout;
    LinearLayout planLayout;
    LinearLayout statusLayout;
    LinearLayout sdCardLayout;
    LinearLayout cnvrLayout;
    /**
     * Set only by the get_service_level reply. localMode gates the 0x20 status views and the panel
     * switch on usage events, and cloudMode gates showPlanInfo on the socket path.
     */
    private boolean localMode;
    private boolean cloudMode;

    DeviceManager deviceEventHub;
    DeviceSession deviceSession;
    DeviceSession serviceSession;
    OpenApiHelper openApiCtrl;
    CameraManager camController;

    /**
     * true selects the OpenAPI/HTTP path and false the socket path through deviceSession and
     * deviceListener. onCreateView, refreshRecordState, the format confirmation, onClick, onEvent
     * and ErrorDialogClickListener all branch on it.
     */
    boolean useOpenApi = true;

    /**
     * recordInfo holds the first item of a successful subscription reply from onEvent and stays
     * null until one arrives. cameraInfo supplies the user id sent with addDevice and
     * deleteDevice.
     */
    EventRecord2 recordInfo;
    SyncRequest cameraInfo;

    //Result code / Type
    final int statusNoCard      = 0;
    /**
     * Matched against the metadata status of a get_setting reply in deviceListener's 0x20 case;
     * each value selects which views change.
     */
    final int statusReady       = 1;
    final int statusUsage       = 2;
    final int statusNotInit     = 3;

    //Event
    final int eventFormat46     = 46;
    /**
     * Type numbers of socket event messages, switched on in deviceListener: 42, 45 and 46 open the
     * error dialog, 43 marks formatting, and 39 carries usage figures.
     */
    final int eventFormat42     = 42;
    final int eventFormat43     = 43;
    final int eventFormat45     = 45;
    final int eventUsage39      = 39;
    /**
     * Shared with the listeners: FormatClickListener skips the confirmation while it is true.
     * SdCardStatusCallback sets and clears it, and the format confirmation and the socket status
     * and event replies set it.
     */
    boolean formatting = false;

    /**
     * stream_type values in a get_service_level reply: 1 selects the SD views and 2 the cloud
     * views.
     */
    final int streamTypeLocal = 1;
    final int streamTypeCloud = 2;

    /**
     * deviceCaps is read in onCreateView and in the service-level reply, so it has to be set
     * before the view is built.
     */
    DeviceSpec.CameraSettings deviceCaps;
    PlaybackState recordConfig;

    ActionBarConfig actionBarConfig;

    /**
     * motionOffDialog is rebuilt on each user switch-on, and formatDialog and formatHintDialog are
     * built once and reused. fullDialog is replaced only when it is absent or not showing.
     */
    CustomDialog motionOffDialog;

    CustomDialog formatDialog;
    CustomDialog formatHintDialog;
    CustomDialog fullDialog;

    /**
     * Binds views, locks the switch until the camera reports its state, and starts the first query
     * for the chosen path. All setup runs in one try, so an exception at any step skips the
     * remaining steps, but the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedState) {
        final View v = super.onCreateView(inflater, viewGroup, savedState);

        try {
            // Initialize all view controls.
            recordSwitch            = (Switch)contentView.findViewById(R.id.check1);
            statusIcon              = (ImageView) contentView.findViewById(R.id.check2);
            sdUsageBar              = (ProgressBar) contentView.findViewById(R.id.pbSDCardUsed);
            planText                = (TextView) contentView.findViewById(R.id.detial_plan);
            statusText              = (TextView) contentView.findViewById(R.id.detial_status);
            usagePercentText        = (TextView) contentView.findViewById(R.id.txtPercent);
            totalSizeText           = (TextView) contentView.findViewById(R.id.totalsize);
            fullHintText            = (TextView) contentView.findViewById(R.id.hint_sd_full);
            formatButton            = (Button)contentView.findViewById(R.id.btnFormat);
            planLayout              = (LinearLayout)contentView.findViewById(R.id.PlanLayout);
            statusLayout            = (LinearLayout)contentView.findViewById(R.id.StatusLayout);

            // Initialize Local recording switch
            recordSwitch.setClickable(false);
            // Clickable, checked and enabled all start false; a reply handler opens them once the
            // camera's real state is known.
            recordSwitch.setChecked(false);
            recordSwitch.setEnabled(false);
            // Attached before any state arrives; the reply handlers detach it around their own
            // setChecked so that no request is sent.
            recordSwitch.setOnCheckedChangeListener(checkChangeListener);

            // SD card status icon
            statusIcon.setVisibility(View.INVISIBLE);

            sdCardSettingLayout     = (LinearLayout)contentView.findViewById(R.id.sdcard_allsetting_layout);
            cnvrSettingLayout       = (LinearLayout)contentView.findViewById(R.id.cnvr_allsetting_layout);

            sdCardLayout   = (LinearLayout)contentView.findViewById(R.id.SDCardLayout);
            cnvrLayout     = (LinearLayout)contentView.findViewById(R.id.CNVRLayout);

            // Both rows start hidden and only the SD row is shown, only when the device supports
            // an SD card, before the OpenAPI branch below shows it anyway.
            sdCardLayout.setVisibility(View.GONE);
            cnvrLayout.setVisibility(View.GONE);

            if (deviceCaps.supportSdCard){
                sdCardLayout.setVisibility(View.VISIBLE);
            }

            // Taps on the SD row go to onClick, which acts for that row only on the socket path.
            sdCardLayout.setOnClickListener(this);

            sdCardSettingLayout.setVisibility(View.GONE);
            cnvrSettingLayout.setVisibility(View.GONE);

            formatButton.setOnClickListener(new FormatClickListener(this));

            // Use OpenAPI to control SD card recording, entering, and formatting.
            if (useOpenApi)
            {
                // OpenApiCtrl is fetched from the shared value store and this fragment registers
                // for its events; onDestroy unregisters it.
                openApiCtrl = (OpenApiHelper) getValue2("OpenApiCtrl");
                openApiCtrl.registerListener(this);

                // Reset so that the flag turns true only after this view's first SD reply.
                sdInfoLoaded = false;

                // With serviceLevelMode the cloud panel is shown and the subscription is queried.
                // Otherwise the SD panel is shown and the recording state is read, which also
                // chains the card status request.
                if (serviceLevelMode){
                    statusIcon.setVisibility(View.VISIBLE);
                    sdCardLayout.setVisibility(View.VISIBLE);
                    cnvrSettingLayout.setVisibility(View.VISIBLE);
                    requestCloudStatus();
                }
                else{
                    statusIcon.setVisibility(View.INVISIBLE);
                    sdCardLayout.setVisibility(View.VISIBLE);
                    sdCardSettingLayout.setVisibility(View.VISIBLE);
                    refreshRecordState();
                }
            }

            // Use socket to control SD card recording, entering, and formatting.
            else
            {
                openApiCtrl = (OpenApiHelper) getValue2("OpenApiCtrl");
                openApiCtrl.registerListener(this);
                // The socket path also listens for device replies; the answer to the service-level
                // query chooses local or cloud and starts the matching request.
                deviceEventHub.addListener(deviceListener);
                queryServiceLevel();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Shows progress and asks for the subscription with the value 77015. onEvent acts only on
     * responses whose errorCode equals that value and dismisses the progress there.
     */
    protected void requestCloudStatus(){
        showProgress("");
        openApiCtrl.querySubscription(true, Integer.valueOf(77015));
    }

    /**
     * get local recording state from camera to update local recording state.
     */
    protected void refreshRecordState() {
        // The reply handlers dismiss this progress. On the OpenAPI path that happens after a
        // non-200 reply or, after a 200, in SdCardStatusCallback. On the socket path it happens in
        // the 0x20 get_setting reply, and the request is only sent while the session is connected.
        showProgress("");
        if (useOpenApi) {
            camController.getEvents(new ResultListener() {
                @Override
                public void onResult(final HttpResult result) {
                    // Any result code other than 200 leaves the switch locked, skips the SD
                    // status request and only dismisses the progress.
                    if (result.resultCode == 200) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean enabled = ((String) ((Map) result.data).get("enable")).equalsIgnoreCase("1");
                                // The listener is detached around setChecked, so loading the state
                                // does not send it back to the camera.
                                recordSwitch.setOnCheckedChangeListener(null);
                                recordSwitch.setChecked(enabled);
                                recordSwitch.setOnCheckedChangeListener(checkChangeListener);

                                recordSwitch.setClickable(true);
                                recordSwitch.setEnabled(true);
                                // Card status is requested only after the switch is set, and
                                // SdCardStatusCallback dismisses the progress shown above.
                                camController.getRecordings(new SdCardStatusCallback(StorageSettingFragment.this));
                            }
                        });
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }
                }
            });
        }
        else if (deviceSession != null && deviceSession.isConnected()) {
            // get config from device.
            ArrayList<Setting> list = new ArrayList<DeviceSession.Setting>();
            // One setting entry of type 0x0020 named camera; deviceListener reads the get_setting
            // reply for it in its 0x20 case.
            Setting setting = new Setting();
            setting.uid = 0;
            setting.idx = 0;
            setting.type = 0x0020;
            setting.name = "camera";
            list.add(setting);
            if (deviceSession.isConnected())
                deviceSession.getSetting(deviceId, list);
        }
    }

    /**
     * Sends the service-level request only when deviceSession is connected, though it goes out
     * through serviceSession. The get_service_level reply in deviceListener then sets localMode or
     * cloudMode. With no connection nothing is sent, and the views stay as onCreateView left them.
     */
    private void queryServiceLevel(){
        if (deviceSession != null && deviceSession.isConnected()) {
            serviceSession.getServiceLevel(deviceId);
        }
    }

    /**
     * Fills the plan rows from recordInfo. source goes to the plan text, and startTime is
     * multiplied by 1000 into milliseconds and formatted into the status text with a 12-hour
     * pattern, so startTime 1500 becomes 1500000 ms. With no recordInfo the plan reads none and
     * the status row is hidden.
     */
    private void showPlanInfo(){
        if (recordInfo != null){
            planText.setText(recordInfo.source);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            sdf.format(System.currentTimeMillis());
            statusText.setText(sdf.format(Long.valueOf(recordInfo.startTime * 1000L)));

            Logger.info(logTag, "Expire_date", recordInfo.startTime + "");
        }
        else{
            planText.setText(getString(R.string.item_none));
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the two-button format confirmation, which is built once and cached in formatDialog, so
     * later calls reuse its listener. ID_SECOND only closes it. ID_FIRST closes it, labels the
     * button as formatting, sends the format request on the active path and hides the full-card
     * hint.
     */
    protected void showFormatConfirm(){
        try{
            if (formatDialog == null){
                formatDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.act_cancel),
                        getString(R.string.pop_btn_ok), getString(R.string.pop_title_format_sdcard),
                        getString(R.string.pop_msg_format_sdcard), new CustomDialog.ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                if ((Integer)v.getTag() == CustomDialog.ID_SECOND)
                                {
                                    formatDialog.dismiss();
                                }
                                else if ((Integer)v.getTag() == CustomDialog.ID_FIRST)
                                {
                                    formatDialog.dismiss();
                                    formatButton.setText(getString(R.string.btn_white_formatting));
                                    if ((useOpenApi)) {
                                        showProgress("");
                                        formatButton.setText(getString(R.string.btn_white_formatting));
                                        // Set before the request, so FormatClickListener ignores
                                        // further clicks while recording is off until a status
                                        // reply clears it; formatCallback dismisses the progress.
                                        formatting = true;
                                        camController.getThumbnails(formatCallback);
                                    }
                                    else {// socket send cmd
                                        ArrayList<Setting> list = new ArrayList<Setting>();
                                        Setting setting = new Setting();
                                        setting.uid = 0;
                                        setting.idx = 0;
                                        // 514 equals 0x0202, the type that the set_setting reply
                                        // in deviceListener logs as an SD format.
                                        setting.type = 514;
                                        setting.name = "camera";

                                        HashMap<String, Object> metadata = new HashMap<String, Object>();
                                        metadata.put("value", 1);

                                        setting.metadata = metadata;
                                        list.add(setting);

                                        Logger.info(logTag, "SD_FORMAT_GEN2", list.toString());
                                        deviceSession.setSetting(deviceId, list);
                                    }
                                    fullHintText.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {
                            }
                        });
            }
            formatDialog.setCanceledOnTouchOutside(false);
            formatDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes this fragment from OpenApiCtrl and deviceListener from the device hub before the
     * superclass teardown, so neither keeps calling into the finished page; each step is skipped
     * when its object is null.
     */
    @Override
    public void onDestroy() {
        if (openApiCtrl != null){
            openApiCtrl.unregisterListener(this);
        }

        if (deviceEventHub != null){
            deviceEventHub.removeListener(deviceListener);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_storage_setting;
    }

    /**
     * Creates the config once and rewrites its colors and title on every call.
     */
    @Override
    protected ActionBarConfig getActionBarConfig() {
        if (actionBarConfig == null) {
            actionBarConfig = new ActionBarConfig();
        }

        actionBarConfig.titleColor = getResources().getColor(R.color.actionbar_text_color);
        actionBarConfig.backgroundColor = DeviceUtils.getThemeColor(getResources());
        actionBarConfig.title = getString(R.string.sdcard_setting);
        return actionBarConfig;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onRightClick() {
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
    public void handleBackPressed() {
        super.handleBackPressed();
    }

    /**
     * NetworkController.NetworkCallback
     */
    @Override
    public void onRecordInfo(RecordSchedule status) {
        // A schedule is stored under id_camera_recordinfo and its recordEnabled copied; any
        // exception after that is logged, with recordEnabled already set. A null schedule restores
        // recordMode and recordEnabled from recordConfig, which must be set then because that
        // branch has no catch.
        if (status != null)
        {
            try
            {
                putValue("id_camera_recordinfo",status);

                recordEnabled = status.recordEnabled;
                // recordEnabled is mirrored into recordConfig.fullscreen. The null branch below
                // reads it back from there.
                recordConfig.fullscreen = recordEnabled;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.error(logTag, "getRecordingStatus", e.getMessage());
            }
        }
        else{
            recordMode = recordConfig.zoom;
            recordEnabled = recordConfig.fullscreen;
        }
    }

    /*
     *  UI event listener
     */
    @Override
    public void onClick(View v) {
        // Both rows act only on the socket path. The SD row sets service level 1 and, when
        // recordInfo is known, calls deleteDevice for its label with cameraInfo's user id. The
        // set_service_level reply then triggers a new service-level query.
        if (v.getId() == R.id.SDCardLayout){
            if (!useOpenApi){
                serviceSession.setServiceLevel(deviceId, 1);
                if (recordInfo != null){
                    List<String> users = new ArrayList<String>();
                    users.add(cameraInfo.userId);
                    openApiCtrl.deleteDevice(recordInfo.label, users, 1610);
                }
            }
        }
        else if (v.getId() == R.id.CNVRLayout){

            if (!useOpenApi){
                if (recordInfo != null){
                    // The CNVR row joins only while tags has fewer entries than profile.priority.
                    // For example, 2 tags with priority 3 set service level 2 and call addDevice.
                    // With 3 tags and a user id not in tags the FULL dialog opens, and with the
                    // user already in tags nothing happens.
                    if (recordInfo.tags.size() < recordInfo.profile.priority.intValue()){
                        serviceSession.setServiceLevel(deviceId, 2);
                        List<String> users = new ArrayList<String>();
                        users.add(cameraInfo.userId);
                        openApiCtrl.addDevice(recordInfo.label, users, 1609);
                    }
                    else{
                        if (!recordInfo.tags.contains(cameraInfo.userId)){
                            // A new dialog is built only when none is showing, so repeated taps do
                            // not stack dialogs.
                            if (fullDialog == null || !fullDialog.isShowing()){
                                fullDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok), "FULL.", null, new FullDialogClickListener(this));
                                fullDialog.show();
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     *  OpenAPI response listener
     */
    @Override
    public void onEvent(int eventId, Object data) {
        // Every OpenAPI event is cast to ApiResponse, and only those whose errorCode is 77015, the
        // value requestCloudStatus sends, are handled. A 200 keeps the first item, if there is
        // one, as recordInfo, and the plan is shown on the OpenAPI path or in cloud mode. Progress
        // is dismissed for any 77015 response.
        OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) data;
        if (response.errorCode.intValue() == 77015){
            if (response.code.intValue() == 200){
                List<EventRecord2> items = (List<EventRecord2>) response.data;
                if (items != null && items.size() > 0) {
                    // A null or empty list keeps the previous recordInfo, so showPlanInfo may show
                    // an earlier plan or none.
                    recordInfo = items.get(0);
                }

                if (useOpenApi){
                    showPlanInfo();
                }
                else{
                    if (cloudMode){
                        showPlanInfo();
                    }
                }
            }
            dismissProgress();
        }
    }

    // UI
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Either sends a user switch-on to the motion dialog or sends the new state to the camera.
        // Sending locks the switch and shows saving progress, and RecordStateCallback unlocks it.
        // Handlers that only display the camera's state detach this listener first.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == recordSwitch.getId()){
                // isPressed separates a user touch from a programmatic setChecked, such as the
                // setChecked(false) below. Only a user turning the switch on, without
                // skipMotionAlert, gets the motion dialog.
                if ((!skipMotionAlert) && (isChecked) && (buttonView.isPressed())){
                    try
                    {
                        // The dialog is rebuilt on every switch-on, and the screen is held in
                        // sensor portrait while it shows; MotionOffDialogClickListener releases
                        // the orientation.
                        motionOffDialog = ((BaseDialogActivity)getActivity()).createAlertDialog(getString(R.string.pop_btn_motion_off),
                            getString(R.string.pop_btn_motion_off_cont),
                            getString(R.string.pop_btn_setup_now),
                            getString(R.string.pop_btn_later), true,false,
                            new MotionOffDialogClickListener(StorageSettingFragment.this));
                        //button color
                        Button btn_bottom = (Button)motionOffDialog.findViewById(R.id.buttonBottom);
                        btn_bottom.setBackgroundColor(Color.TRANSPARENT);
                        btn_bottom.setTextColor(getResources().getColor(R.color.dlink_orange));

                        if(motionOffDialog!= null) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            motionOffDialog.show();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Runs even if building the dialog failed, so this branch always ends with the
                    // switch turned off.
                    buttonView.setChecked(false);
                }
                else{
                    // Every change that does not open the motion dialog lands here and is sent,
                    // including the programmatic setChecked(false) above.
                    if (camController == null)
                        Logger.error(logTag, "setSDRecording", "mCamController is null");
                    else {
                        showSavingProgress();
                        recordSwitch.setEnabled(false);
                        recordSwitch.setClickable(false);
                        Map<String, Object> config = new HashMap<String, Object>();
                        String enable = (isChecked)?enableValue:disableValue;
                        config.put("enable", enable);
                        CameraManager controller = camController;
                        RecordStateCallback callback = new RecordStateCallback(StorageSettingFragment.this);
                        // Send the recording setting to the camera on a worker thread.
                        // The request runs on its own thread. RecordStateCallback posts back to the
                        // handler.
                        RecordingController.getInstance().setSDCardRecording(config, callback);
                    }
                }
            }
        }
    };

    /*
     *  Network listener
     */
    ResultListener formatCallback = new ResultListener() {
        // Handles the reply to the OpenAPI format request. It returns early, with the progress
        // still up, when the fragment is detached or the result is null. With code 200 and data
        // present, the data is cast to Integer: 200 reads the recording state again, which also
        // refreshes card status, and any other value opens the error dialog on the handler.
        // Exceptions, such as non-Integer data, are printed and dropped.
        @Override
        public void onResult(HttpResult result) {
            try {
                if (getActivity() == null || result == null) {
                    return;
                }

                dismissProgress();

                // A non-200 code only dismisses the progress; formatting stays true until a later
                // status reply clears it.
                if (result.resultCode == 200) {
                    if (result.data != null) {
                        Logger.debug(logTag, "onCmdRcv", "Trace: CMD_SETSDFORMAT");
                        int statusCode = ((Integer)result.data).intValue();
                        if (statusCode == 200) {//success
                            handler.post(new Runnable() {//refresh record state
                                @Override
                                public void run() {
                                    try {
                                        refreshRecordState();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An error dialog already on screen is kept, so repeated
                                        // failures show a single dialog.
                                        if  ((fullDialog == null) || (!fullDialog.isShowing())){
                                            fullDialog= ((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok),
                                                    getString(R.string.error_title) + "", null, new ErrorDialogClickListener(StorageSettingFragment.this));
                                            fullDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    DeviceListener deviceListener = new DeviceListener() {
        // Dispatches socket replies by command string: get_setting, set_setting,
        // get_service_level, set_service_level and event. Only TYPE_DATA_RSP with a HashMap config
        // is read; other types are only logged.
        @Override
        public void onDeviceResponse(DeviceSession session, String deviceId, EventType type, Object config, boolean blockSleep) {
            Logger.info(logTag, "onDevRsp", "Dev id = " + deviceId + ", Type = " + type.name());

            if (type == EventType.TYPE_DATA_RSP){
                HashMap<String, Object> message = null;
                if (config instanceof HashMap<?, ?>) {
                    message = (HashMap<String, Object>)config;
                }
                if (message == null)
                    return;

                String command = (String)message.get("command");
                if (command.compareToIgnoreCase("get_setting") == 0){
                    int code = (Integer)message.get("code");
                    Logger.info(logTag, "onDevRsp.get_setting rsp=", message.toString());
                    // Only code 0 replies are parsed, and only the first setting entry is used.
                    if (code == 0){
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)message.get("setting");
                        HashMap<String, Object> event = list.get(0);
                        int type_value = (Integer)event.get("type");

                        if (event.get("metadata") != null){
                            final HashMap<String, Object> metadata = (HashMap<String, Object>)event.get("metadata");
                            switch(type_value){
                                case 0x20://SD card status
                                    // For any 0x20 reply with metadata, the status is read and the
                                    // progress dismissed, but the views change only in localMode,
                                    // which the get_service_level reply sets.
                                    final int status = (Integer)metadata.get("status");
                                    dismissProgress();

                                    if (localMode){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skipped once the fragment is detached, because the
                                                // posted run can happen after the page has closed.
                                                if (getActivity() != null){
                                                    if (code == 0){
                                                        switch(status){
                                                            case statusNoCard:
                                                                sdCardSettingLayout.setVisibility(View.GONE);
                                                                cnvrSettingLayout.setVisibility(View.VISIBLE);
                                                                statusText.setText(getString(R.string.value_no_sdcard));
                                                                break;
                                                            case statusReady:
                                                                // The ready status swaps in
                                                                // FormatRetryClickListener, which opens the
                                                                // confirmation without checking formatting.
                                                                formatButton.setVisibility(View.VISIBLE);
                                                                formatButton.setEnabled(true);
                                                                formatButton.setOnClickListener(new FormatRetryClickListener(StorageSettingFragment.this));
                                                                break;
                                                            case statusUsage:
                                                                // total and free are integers in the same unit, and
                                                                // the size shown is total divided by 1024. For
                                                                // example, total 30720 and free 7680 give (30720 -
                                                                // 7680) / 30720 * 100 = 75% and 30 GB. A total of 0
                                                                // gives NaN, which the int cast turns into 0%.
                                                                double total = (Integer)metadata.get("total");
                                                                double free = (Integer)metadata.get("free");

                                                                int percent = (int)((total - free) / total * 100);

                                                                totalSizeText.setText(String.format("%d GB", (int)(total / 1024)));
                                                                usagePercentText.setText(String.format("%d%%", percent));

                                                                sdUsageBar.setProgress(percent);

                                                                break;
                                                            case statusNotInit:
                                                                // Marks formatting and disables the button; a later
                                                                // ready status enables the button again.
                                                                formatting = true;
                                                                statusText.setText(getString(R.string.not_initialized));
                                                                formatButton.setText(getString(R.string.btn_white_formatting));
                                                                formatButton.setEnabled(false);
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                            }
                        }
                    }
                }
                else if (command.compareToIgnoreCase("set_setting") == 0){
                    Logger.info(logTag, "onDevRsp.set_setting rsp=", message.toString());
                    int code = (Integer)message.get("code");
                    // A successful set_setting reply only logs the format entry; no views change
                    // here.
                    if (code == 0){//success
                        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)message.get("setting");
                        if (list != null){
                            HashMap<String, Object> event = list.get(0);
                            int type_value = (Integer)event.get("type");
                            switch(type_value){
                                case 0x0202://SD format
                                    Logger.info(logTag, "SD_FORMAT", event.toString());
                                    break;
                            }
                        }
                    }

                }
                else if (command.compareToIgnoreCase("get_service_level") == 0){
                    // stream_type 1 shows the SD panel and reads the recording state when SD is
                    // supported. 2 shows the cloud panel and queries the subscription when cloud
                    // recording or CNVR is supported. These view changes run on the delivering
                    // thread, not through handler, and other values or unsupported features leave
                    // localMode and cloudMode as they were.
                    int stream_type = (Integer)message.get("stream_type");

                    switch(stream_type){
                        case streamTypeLocal:
                            if (deviceCaps.supportSdCard)
                            {
                                refreshRecordState();
                                statusIcon.setVisibility(View.INVISIBLE);
                                sdCardSettingLayout.setVisibility(View.VISIBLE);
                                cnvrSettingLayout.setVisibility(View.GONE);
                                cloudMode = false;
                                localMode = true;
                            }
                            break;
                        case streamTypeCloud:
                            if ((deviceCaps.supportCloudRecording) || (deviceCaps.supportCnvr))
                            {
                                requestCloudStatus();
                                statusIcon.setVisibility(View.VISIBLE);
                                sdCardSettingLayout.setVisibility(View.GONE);
                                cnvrSettingLayout.setVisibility(View.VISIBLE);
                                cloudMode = true;
                                localMode = false;
                            }
                            break;
                    }
                }
                else if (command.compareToIgnoreCase("set_service_level") == 0){
                    // A successful service-level change is followed by a new query, whose reply
                    // redraws the panels.
                    int result = (Integer)message.get("code");
                    if (result == 0){//success
                        queryServiceLevel();
                    }
                }
                else if (command.compareToIgnoreCase("event") == 0){
                    final HashMap<String, Object> event = (HashMap<String, Object>)message.get("event");

                    // Compared with deviceId.equals, so deviceId has to be set before any event
                    // arrives.
                    if (StorageSettingFragment.this.deviceId.equals(event.get("device_id"))){
                        int eventType = (Integer)event.get("type");
                        switch (eventType){
                            // Cases 46, 42 and 45 open the same error dialog with the code
                            // appended to the title, only when none is showing. Unlike case 39,
                            // they touch views directly on the delivering thread rather than
                            // through handler.
                            case eventFormat46:
                                if  ((fullDialog == null) || (!fullDialog.isShowing())){
                                    fullDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok),
                                            getString(R.string.error_title)+ "format 46", null, new ErrorDialogClickListener(StorageSettingFragment.this));
                                    fullDialog.show();
                                }
                                break;
                            case eventFormat42:
                                if  ((fullDialog == null) || (!fullDialog.isShowing())){
                                    fullDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok),
                                            getString(R.string.error_title)+ "format 42", null, new ErrorDialogClickListener(StorageSettingFragment.this));
                                    fullDialog.show();
                                }
                                break;
                            case eventFormat43:
                                // Marks formatting and disables the button without changing the
                                // status text.
                                formatting = true;
                                formatButton.setEnabled(false);
                                formatButton.setText(getString(R.string.btn_white_formatting));
                                break;
                            case eventFormat45:
                                if  ((fullDialog == null) || (!fullDialog.isShowing())){
                                    fullDialog = ((BaseActivity) getActivity()).createPage(getString(R.string.pop_btn_ok),
                                            getString(R.string.error_title)+ "format 45", null, new ErrorDialogClickListener(StorageSettingFragment.this));
                                    fullDialog.show();
                                }
                                break;
                            case eventUsage39:
                                // Usage follows the same formula as the 0x20 usage status; in
                                // localMode the format button is also hidden and the SD panel
                                // shown.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //disk info
                                        HashMap<String, Object> metadata = (HashMap<String, Object>)event.get("metadata");
                                        double total = (Integer)metadata.get("total");
                                        double free = (Integer)metadata.get("free");
                                        int percent = (int)((total - free) / total * 100);

                                        totalSizeText.setText(String.format("%d GB", (int)(total / 1024)));
                                        usagePercentText.setText(String.format("%d%%", percent));

                                        sdUsageBar.setProgress(percent);

                                        //UI update
                                        if (localMode){
                                            formatButton.setVisibility(View.GONE);
                                            sdCardSettingLayout.setVisibility(View.VISIBLE);
                                            cnvrSettingLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }
            }
        }
    };

}
