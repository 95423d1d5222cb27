/*
 * Shows and saves a camera's motion-detection on/off setting, either through the cloud camera
 * service (useCloud true) or through a direct device session. onCreateView wires the views and
 * requests the current state. The answer arrives in onStatusChanged (cloud) or onDeviceResponse
 * (local), which fill motionEnabled and lastEnabled and set the switch inside a Runnable posted to
 * the handler. Toggling the switch changes only motionEnabled and motionSettings, and nothing is
 * sent until handleBackPressed compares the two flags and issues a save. Cloud save results come
 * back as Integer codes through messageHandler, while local results come back through
 * onDeviceResponse, which is registered only between onResume and onPause.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.WifiController;
import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MotionDetectionFragment extends ViewReadyFragment implements WifiController.WifiStatusCallback, EventListener2, DeviceManager.DeviceListener
{
  boolean initialized;
  private RelativeLayout motionDetectionLayout;
  private RelativeLayout settingLayout;
  private Switch motionSwitch;
  CustomDialog dialog;
  DeviceManager deviceObserver;
  BaseFragment.ActionBarConfig titleBarConfig;
  CameraManager motionService;
  PlaybackState motionSettings;
  DeviceInfo cameraInfo;
  /**
   * Current switch state, null until a status arrives or the switch is toggled. It is assigned
   * only through Boolean.valueOf or autoboxing, so it holds the cached TRUE or FALSE instances.
   */
  Boolean motionEnabled;
  /**
   * State as last loaded from the camera. handleBackPressed compares it by reference with
   * motionEnabled, which works because both hold the cached Boolean instances, and two nulls also
   * count as unchanged.
   */
  Boolean lastEnabled;
  /**
   * savedValue, savedType and savedLevel are copied back into motionSettings fileName,
   * selectedPreset and volume when a cloud save fails.
   */
  String savedValue;
  int savedType;
  int savedLevel;
  DeviceSpec.CameraSettings deviceInfo;
  ResultListener listener;
  boolean hasLocalSettings;
  /**
   * Set once a cloud status of 0 or 1 arrives. Until then the switch listener leaves
   * motionSettings and the settings row alone.
   */
  boolean settingsLoaded;
  Object mask;
  /**
   * Built from the last local get_setting reply with keys mask and value. It is handed by
   * reference to the area screen and read back by handleBackPressed to send the local save.
   */
  HashMap<String, Object> settingMap;
  final String logTag = "MotionDetectionFragment";
  /**
   * Chooses the cloud path (camera service) over the local device session in onCreateView, the
   * settings click and handleBackPressed.
   */
  boolean useCloud = true;
  DeviceSession device;
  String defaultMask = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
  private boolean readOnly;
  /**
   * Set before a cloud save starts, and the save callback posts the success code only while it is
   * true.
   */
  boolean refreshPending;
  boolean responseReceived;
  /**
   * Codes carried in Message.obj for messageHandler: 1001 means the save succeeded and 1002 that
   * it failed.
   */
  public final int successMsg = 1001;
  public final int errorMsg = 1002;
  /**
   * True when the settings row replaces the switch row. Then status 0 or an unknown status leaves
   * that row visible, and the value is also passed to setWifiConnection.
   */
  boolean available = false;
  @SuppressWarnings("deprecation")
  CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
  {
    // Only records the choice, and nothing is sent here. Once settings are loaded, checking
    // selects preset 1 and shows the settings row, and unchecking selects preset 0 and hides it.
    // setChecked calls from the load callbacks also land here when they change the state.
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      motionEnabled = isChecked;
      if (isChecked)
      {
        if (settingsLoaded)
        {
          motionSettings.selectedPreset = 1;
          settingLayout.setVisibility(View.VISIBLE);
        }
        if (hasLocalSettings)
        {
          return;
        }
      }
      else if (settingsLoaded)
      {
        motionSettings.selectedPreset = 0;
        settingLayout.setVisibility(View.GONE);
        return;
      }
    }
  };
  DebouncedClickListener settingClickListener = new DebouncedClickListener()
  {
    public final void onDebouncedClick(View v)
    {
      // The switch shares this listener but has a different id, so only the settings row opens the
      // area screen, and switch changes go through switchListener.
      if (v.getId() == R.id.SettingLayout)
      {
        MotionDetectionAreaFragment areaFragment = new MotionDetectionAreaFragment();
        if (MotionDetectionFragment.this.useCloud) {
          areaFragment.setDeviceInfo(MotionDetectionFragment.this.motionSettings, MotionDetectionFragment.this.cameraInfo);
        } else {
          // Local mode also hands over the fetched settingMap. The same map object is shared, so
          // handleBackPressed later sends whatever it holds at that time.
          areaFragment.hasSavedState = true;
          areaFragment.settings = MotionDetectionFragment.this.settingMap;
          areaFragment.setDeviceInfo(MotionDetectionFragment.this.motionSettings, MotionDetectionFragment.this.cameraInfo);
        }
        addFragmentWithAnim(areaFragment, "MotionDetectionAreaFragment", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
      }
    }
  };
  Handler messageHandler = new Handler()
  {
    @SuppressWarnings("deprecation")
    public final void handleMessage(Message message)
    {
      // Messages that arrive after the fragment is detached are ignored, since the dialogs need
      // the activity. The code is unboxed from message.obj, so obj must be an Integer.
      if (MotionDetectionFragment.this.getActivity() != null) {
        switch ((Integer)message.obj)
        {
          case 1002: 
            // Failure shows an error dialog with an empty message, whose button leaves the screen.
            MotionDetectionFragment.this.showError("");
            break;
          case 1001: 
          {
            // No second dialog is created if one is already showing. The success dialog's button
            // dismisses progress and then the dialog through DialogClickListener.
            if ((MotionDetectionFragment.this.dialog == null) || (!MotionDetectionFragment.this.dialog.isShowing()))
            {
              MotionDetectionFragment.this.dialog = ((BaseActivity)MotionDetectionFragment.this.getActivity()).createPage(MotionDetectionFragment.this.getString(R.string.pop_btn_ok), MotionDetectionFragment.this.getString(R.string.success), null, new DialogClickListener(MotionDetectionFragment.this));
              MotionDetectionFragment.this.dialog.show();
            }
            // Leaves through the base back handling, not the overridden handleBackPressed, so the
            // save is not issued again.
            MotionDetectionFragment.this.refreshSettings();
          }
        }
      }
    }
  };
  
  protected final BaseFragment.ActionBarConfig getActionBarConfig()
  {
    // Created once and reused, while the colours and title are refreshed on every call.
    if (this.titleBarConfig == null) {
      this.titleBarConfig = new BaseFragment.ActionBarConfig();
    }
    this.titleBarConfig.titleColor = getResources().getColor(R.color.white);
    this.titleBarConfig.backgroundColor = DeviceUtils.getBackgroundColor(getResources());
    this.titleBarConfig.title = getString(R.string.item_md);
    return this.titleBarConfig;
  }
  
  protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig()
  {
    return null;
  }
  
  protected final int getLayoutId()
  {
    return R.layout.fragment_device_setting_motion_detection;
  }
  
  protected final void onBottomLeftClick() {}
  
  protected final void onBottomRightClick() {}
  
  protected final void onLeftClick() {}
  
  protected final void onOkClick() {}
  
  protected final void onRightClick() {}
  
  @SuppressWarnings("deprecation")
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {	
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Any setup failure is only printed. The view is still returned, and the progress shown above
    // is dismissed.
    try
    {
      showProgress("");
      this.motionDetectionLayout = ((RelativeLayout)this.rootView.findViewById(R.id.MotionDetectionLayout));
      this.settingLayout = ((RelativeLayout)this.rootView.findViewById(R.id.SettingLayout));
      this.motionSwitch = ((Switch)this.rootView.findViewById(R.id.sthMotionDetection));
      this.settingLayout.setVisibility(View.GONE);
      this.settingLayout.setOnClickListener(this.settingClickListener);
      this.motionSwitch.setOnClickListener(this.settingClickListener);
      this.motionSwitch.setOnCheckedChangeListener(this.switchListener);
      // deviceInfo must already be set here; a null throws and ends in the catch below with
      // progress dismissed.
      if ((this.deviceInfo.motionCapable) && (!this.deviceInfo.localOnly)) {
        this.readOnly = true;
      }
      if (useCloud) {
        // In cloud mode, a device whose cached cloud info has setting groups shows the settings
        // row instead of the switch row.
        if (DeviceHelper.hasDeviceInfo(getStore(), Integer.parseInt(this.cameraInfo.solsalixNo))) {
          this.available = true;
          motionDetectionLayout.setVisibility(android.view.View.GONE);
          settingLayout.setVisibility(android.view.View.VISIBLE); 
        }
        // The reply arrives in onStatusChanged, which dismisses the progress shown above.
        this.motionService.getWifiStatus(this);
      } else {
    	  // local mode: request the motion setting from the device directly
    	  available = true;
    	  motionDetectionLayout.setVisibility(android.view.View.GONE);
          settingLayout.setVisibility(android.view.View.VISIBLE); 
    	  
          ArrayList<DeviceSession.Setting> allSettings = new ArrayList<DeviceSession.Setting>();
          DeviceSession.Setting setting = new DeviceSession.Setting();
          allSettings.add(setting);

          // A single setting of type 27 with uid and idx 0 is requested. The reply is handled by
          // the get_setting branch of onDeviceResponse, which dismisses the progress.
          setting.uid = 0;
          setting.idx = 0;
          setting.type = 27;
          setting.name = "camera";
          if (this.device.isConnected()) {
            this.device.getSetting(this.cameraInfo.deviceId, allSettings);
          } else {
            // With no session no reply will come, so progress is closed here. settingMap then
            // stays null, which later makes back leave without saving.
            dismissProgress();
          }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      dismissProgress();
    }
    
    return view;
  }
  
  @SuppressWarnings("deprecation")
  private void showError(String message) {
	    // Only one dialog is shown at a time, so if one is already showing, the error is dropped.
	    if ((this.dialog == null) || (!this.dialog.isShowing()))
	    {
	      this.dialog = ((BaseActivity)getActivity()).createPage(getString(R.string.pop_btn_ok), getString(R.string.error_title), message, new CustomDialog.ClickListener()
	      {
	        public final void onItemClick2(AdapterView adapterView, int position) {}
	        
	        public final void onViewClick(View view)
	        {
	          // The button tagged ID_SEVENTH leaves the screen through goBack, then closes the
	          // dialog.
	          if (((Integer)view.getTag()).intValue() == CustomDialog.ID_SEVENTH)
	          {
	            MotionDetectionFragment.this.goBack();
	            MotionDetectionFragment.this.dialog.dismiss();
	          }
	        }
	      });
	      this.dialog.show();
	    }
	  }
  
  public final void onEvent(int eventType, Object arg1) {}
  
  public void onStatusChanged(final int status)
  {
    // The status is applied inside a Runnable posted to the fragment's handler, so the view
    // changes run on that handler's thread.
    this.handler.post(new Runnable()
    {
      public final void run()
      {
          // Status 0 means off and 1 means on. Both set settingsLoaded before setChecked so that
          // switchListener, which fires only when the checked state changes, also updates
          // selectedPreset and the settings row.
          if (status == 0)
          {
            MotionDetectionFragment.this.motionEnabled = Boolean.valueOf(false);
            MotionDetectionFragment.this.lastEnabled = Boolean.valueOf(false);
            MotionDetectionFragment.this.settingsLoaded = true;
            MotionDetectionFragment.this.motionSwitch.setChecked(false);
            if (!available) {
            	MotionDetectionFragment.this.settingLayout.setVisibility(View.GONE);
            }
          }
          else if (status == 1)
          {
            MotionDetectionFragment.this.motionEnabled = Boolean.valueOf(true);
            MotionDetectionFragment.this.lastEnabled = Boolean.valueOf(true);
            MotionDetectionFragment.this.settingsLoaded = true;
            MotionDetectionFragment.this.motionSwitch.setChecked(true);
            MotionDetectionFragment.this.settingLayout.setVisibility(View.VISIBLE);
          }
        	else
        	{
          // Any other status leaves motionEnabled, lastEnabled and settingsLoaded untouched, so on
          // a first load both flags stay null and back with no toggle counts as unchanged.
          MotionDetectionFragment.this.motionSwitch.setChecked(false);
          if (!available) {
          	MotionDetectionFragment.this.settingLayout.setVisibility(View.GONE);
          }
    	}
        MotionDetectionFragment.this.dismissProgress();
      }
    });
  }
  
  @SuppressWarnings("deprecation")
  public void onDeviceResponse(DeviceSession device, String devid, DeviceSession.EventType eventType, Object response, boolean peer)
  {
    Logger.info(logTag, "onDevRsp", "Dev id = " + devid + ", Type = " + eventType.name());
    // Only data responses carrying a HashMap are handled; all others are just logged.
    if (eventType == DeviceSession.EventType.TYPE_DATA_RSP)
    {
      HashMap responseMap = null;
      if ((response instanceof HashMap)) {
        responseMap = (HashMap)response;
      }
      if (responseMap != null)
      {
        String command = (String)responseMap.get("command");
        ArrayList settings = (ArrayList)responseMap.get("setting");
        if (settings != null)
        {
          // Only the first entry of the setting list is read, and its type must be present as an
          // Integer.
          HashMap setting = (HashMap)settings.get(0);
          final int settingType = (Integer)setting.get("type");
          HashMap metadata = null;
          if (setting.get("metadata") != null) {
            metadata = (HashMap)setting.get("metadata");
          }
          if (command.compareToIgnoreCase("get_setting") == 0)
          {
            Logger.info(logTag, "onDevRsp.get_setting rsp=", responseMap.toString());
            if (metadata != null) {
              switch (settingType)
              {
              default: 
                break;
              case 27: 
                Logger.info(logTag, "testmotionMask", String.valueOf(metadata.get("mask")));
                Logger.info(logTag, "testmotionMask", String.valueOf(metadata.get("value")));
                // Any nonzero value counts as enabled, so a value of 2 turns the switch on. Mask
                // and value are stored here on the calling thread before the view update is
                // posted.
                final int value = (Integer)metadata.get("value");
                this.mask = metadata.get("mask");
                this.settingMap = new HashMap<String, Object>();
                this.settingMap.put("mask", metadata.get("mask"));
                this.settingMap.put("value", metadata.get("value"));
                this.handler.post(new Runnable()
                {
                  public final void run()
                  {
                    if (value == 0)
                    {
                      MotionDetectionFragment.this.motionEnabled = Boolean.valueOf(false);
                      MotionDetectionFragment.this.lastEnabled = Boolean.valueOf(false);
                      MotionDetectionFragment.this.motionSwitch.setChecked(false);
                    }
                    else
                    {
                      MotionDetectionFragment.this.motionEnabled = Boolean.valueOf(true);
                      MotionDetectionFragment.this.lastEnabled = Boolean.valueOf(true);
                      MotionDetectionFragment.this.motionSwitch.setChecked(true);
                    }
                    MotionDetectionFragment.this.dismissProgress();
                  }
                });
              }
            }
          }
          else if (command.compareToIgnoreCase("set_setting") == 0)
          {
              // The result code is read before the metadata check, so it must be present.
              int rc = ((Integer)responseMap.get("code")).intValue();
              Logger.info(logTag, "onDevRsp.set_setting rsp=", responseMap.toString());
            if (metadata != null) {
              switch (settingType)
              {
              default: 
                break;
              case 27: 
                dismissProgress();

                // Code 0 leaves the screen. Any other code is appended to the error text, so a
                // code of 5 ends the message with 5.
                if (rc == 0) {
                  goBack();
                } else {
                  showError(getString(R.string.pop_msg_system_error) + rc);
                }
              }
            }
          }
          else if (command.compareToIgnoreCase("get_status") == 0)
          {
            Logger.info(logTag, "onDevRsp.get_status rsp=", responseMap.toString());
          }
        }
      }
    }
  }
  
  public final void onPause()
  {
    super.onPause();
    // Device replies are received only between onResume and onPause. With no deviceObserver,
    // neither step does anything.
    if (this.deviceObserver != null) {
      this.deviceObserver.removeListener(this);
    }
  }
  
  public final void onResume()
  {
    super.onResume();
    if (this.deviceObserver != null) {
      this.deviceObserver.addListener(this);
    }
  }
  
  public final void refreshSettings()
  {
    // Calls the base class back handling directly, skipping the save logic in this class's
    // handleBackPressed.
    super.handleBackPressed();
  }
  
  /**
   * Leaving the screen is where changes are saved. In cloud mode, an unchanged switch on an
   * unlocked setting leaves at once. In local mode, a disconnected device or one with no loaded
   * setting also leaves at once. Otherwise the screen stays until the save callback reports
   * back.
   */
  @SuppressWarnings("deprecation")
  public final void handleBackPressed()
  {
    if (this.useCloud)
    {
      // A locked setting goes through the save path even when the switch did not change.
      if ((this.lastEnabled == this.motionEnabled) && (!this.motionSettings.locked)) {  super.handleBackPressed();
      } else {
        showSavingProgress();
        Boolean enabled = this.motionEnabled;
        
        this.refreshPending = true;
        // Without cloud motion support, or without deviceInfo, the state is sent with
        // setWifiConnection. Otherwise a key-value map goes to setWifiSettings.
        if ((this.deviceInfo == null) || (!this.deviceInfo.cloudMotion))
        {
          this.motionService.setWifiConnection(enabled.booleanValue(), this.motionSettings.volume, this.motionSettings.fileName, this.motionSettings.position, this.available, new WifiController.WifiStatusCallback()
          {
            public final void onStatusChanged(final int status)
            {
              MotionDetectionFragment.this.handler.post(new Runnable()
              {
                public final void run()
                {
                  // -1 means failure: the saved snapshot is restored and code 1002 is posted. Any
                  // other status is success and posts 1001 while refreshPending is set.
                  if (-1 == status)
                  {
                    MotionDetectionFragment.this.motionSettings.volume = MotionDetectionFragment.this.savedLevel;
                    MotionDetectionFragment.this.motionSettings.fileName = MotionDetectionFragment.this.savedValue;
                    MotionDetectionFragment.this.motionSettings.selectedPreset = MotionDetectionFragment.this.savedType;
                    MotionDetectionFragment.this.dismissProgress();
                    MotionDetectionFragment.this.messageHandler.sendMessage(MotionDetectionFragment.this.messageHandler.obtainMessage(0, Integer.valueOf(1002)));
                  }
                  else
                  {
                    MotionDetectionFragment.this.responseReceived = true;
                    if (MotionDetectionFragment.this.refreshPending) {
                      MotionDetectionFragment.this.messageHandler.sendMessage(MotionDetectionFragment.this.messageHandler.obtainMessage(0, Integer.valueOf(1001)));
                    }
                  }
                  // listener must be set. It receives motionEnabled in both cases, and that value
                  // is not rolled back on failure, so it reports the attempted state.
                  MotionDetectionFragment.this.listener.onResult(MotionDetectionFragment.this.motionEnabled);
                }
              });
            }
          });
          return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (enabled.booleanValue()) {
          // ALPHA cameras use the motion keys with one/zero values. Other types use the enable,
          // sensitivity, mask and PIR keys with yes/no values.
          if (this.cameraInfo.cameraType == CameraType.ALPHA)
          {
            params.put(WifiController.motionEnableKey, WifiController.oneValue);
            // Sensitivity is sent as text, so volume 3 becomes "3". fileName is sent as the block
            // set or mask.
            params.put(WifiController.motionSensitivityKey, this.motionSettings.volume + "");
            params.put(WifiController.motionBlockSetKey, this.motionSettings.fileName);
            params.put(WifiController.motionTimeoutKey, this.motionSettings.position);
          }
          else
          {
            params.put(WifiController.enableKey, WifiController.yesValue);
            params.put(WifiController.sensitivityKey, this.motionSettings.volume + "");
            params.put(WifiController.maskKey, this.motionSettings.fileName);
            params.put(WifiController.pirKey, WifiController.yesValue);
          }
        }
        else {
        	// Disabling sends only the enable flag, plus the PIR flag on non-ALPHA cameras.
        	if (this.cameraInfo.cameraType == CameraType.ALPHA) {
            params.put(WifiController.motionEnableKey, WifiController.zeroValue);
          } else {
        	  params.put(WifiController.enableKey, WifiController.noValue);
        	  params.put(WifiController.pirKey, WifiController.noValue);
        	}
      	}
        this.motionService.setWifiSettings(params, new WifiController.WifiSettingsCallback()
        {
          public final void onSaveResult(Map<String, String> result)
          {
            // A null result is the failure case and triggers the same rollback. Any non-null map
            // counts as success regardless of its content.
            if (result == null)
            {
              MotionDetectionFragment.this.motionSettings.volume = MotionDetectionFragment.this.savedLevel;
              MotionDetectionFragment.this.motionSettings.fileName = MotionDetectionFragment.this.savedValue;
              MotionDetectionFragment.this.motionSettings.selectedPreset = MotionDetectionFragment.this.savedType;
              MotionDetectionFragment.this.dismissProgress();
              MotionDetectionFragment.this.messageHandler.sendMessage(MotionDetectionFragment.this.messageHandler.obtainMessage(0, Integer.valueOf(1002)));
            }
            else
            {
              MotionDetectionFragment.this.responseReceived = true;
              if (MotionDetectionFragment.this.refreshPending) {
                MotionDetectionFragment.this.messageHandler.sendMessage(MotionDetectionFragment.this.messageHandler.obtainMessage(0, Integer.valueOf(1001)));
              }
            }
            MotionDetectionFragment.this.listener.onResult(MotionDetectionFragment.this.motionEnabled);
          }
        });
        return;
      }
    }
    else if (this.device.isConnected() && this.settingMap != null)
    {
    	// The reply is handled by the set_setting branch of onDeviceResponse, which dismisses this
    	// progress and leaves on code 0.
    	showProgress("");
    	ArrayList<DeviceSession.Setting> allSettings = new ArrayList<DeviceSession.Setting>();
    	DeviceSession.Setting setting = new DeviceSession.Setting();
      allSettings.add(setting);
      
      setting.name = "SXC_SETTING_TYPE_MOTION_MASK";
      setting.type = 27;
      setting.idx = 0;
      setting.uid = 0;
      // Mask and value are sent as they are in settingMap at this moment. The switch listener
      // never writes to this map.
      setting.metadata.put("mask", settingMap.get("mask"));
      setting.metadata.put("value", this.settingMap.get("value"));
      this.device.setSetting(this.cameraInfo.deviceId, allSettings);
    }
    else
    {
      // Local mode with no connected session or no fetched settingMap leaves without saving.
      super.handleBackPressed();
    }
  }
  
  /**
   * Receives motionEnabled after each cloud save attempt, whether it succeeds or fails.
   */
  public interface ResultListener
  {
    void onResult(Boolean enabled);
  }

}
