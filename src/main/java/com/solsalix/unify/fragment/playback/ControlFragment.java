/*
 * Shows a screen of tappable circles that open bubble fragments, and on each resume runs a chain
 * of OpenApiHelper requests whose results go into the shared ActivityHost store. onResume
 * registers this fragment as a listener, calls the loading dialog and asks for the device list.
 * onEvent matches each response by its errorCode tag and by pendingRequestTask, stores the data,
 * then sends the next request: device info, user service, push enable or close, user info, and the
 * photo list. Opening a bubble hides this view and removes the listener; the bubble's
 * "FragmentDestroy" result through onResult shows the view again and re-registers.
 */
package com.solsalix.unify.fragment.playback;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.ClientInfo;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SectionList;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.service.GcmRegistrar;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public final class ControlFragment extends ViewReadyFragment implements EventListener2, FragmentCallback {
	
	private View controlView;
	private TextView alertNumText;
	private String TAG = "ControlFragment";
	private OpenApiHelper openApiCtrl;
	private com.drarano.framework.ui.ActivityHost dataStore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		controlView = super.onCreateView(inflater, container, savedInstanceState);
		// All six circles share one debounced listener, which tells them apart by view id.
		controlView.findViewById(R.id.view_circle_layout).setOnClickListener(this.bubbleClickListener);
		controlView.findViewById(R.id.plug_circle_layout).setOnClickListener(this.bubbleClickListener);
		controlView.findViewById(R.id.sensor_circle_layout).setOnClickListener(this.bubbleClickListener);
		controlView.findViewById(R.id.other_circle_layout).setOnClickListener(this.bubbleClickListener);
		controlView.findViewById(R.id.scheduler_circle_layout).setOnClickListener(this.bubbleClickListener);
		controlView.findViewById(R.id.router_circle_layout).setOnClickListener(this.bubbleClickListener);
		
        showActionBar(false);
        // The menu button is looked up in contentView, an inherited field, not in controlView; a
        // tap asks the parent callback to open the drawer.
        menuButton = (ImageButton) contentView.findViewById(R.id.btnMenu);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                callback.onResult(ControlFragment.this, "opendrawer");
            }
        });
        
        this.alertNumText = (TextView) controlView.findViewById(R.id.control_alert_num_txtV);
        
        // The loading dialog is created once here and reused by every step of the onEvent chain;
        // its action closes it and shows an "oops" time-out dialog.
        loadingDialog = ((BaseActivity) getActivity()).createControl("", this.dialogType, new DialogActions.Action() {
            @Override
            public final void run2()
            {
            	loadingDialog.onCancel2();
                String title = getString(R.string.oops);
                String message = getString(R.string.TimeOut);
                ((BaseDialogActivity)getActivity()).showOkDialog(title, message);
            }
        });
        
        // If the store lookup throws, the exception is only printed and openApiCtrl can stay null;
        // onResume then sends no requests and the click handler skips its listener calls.
        try {
        	dataStore = getStore();
    		DeviceHelper.loadUserData(getActivity(), dataStore);
        	
	    	openApiCtrl = (OpenApiHelper) dataStore.getData("OpenApiCtrl");
	        
	        photoManager = (PhotoManager) dataStore.getData("id_photo_manger");	        
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
		return controlView;
	}
	
	@Override
	protected BottomBarConfig getBottomBarConfig() {
		return null;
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
	protected int getLayoutId() {
		return R.layout.fragment_control;
	}

	@Override
	protected void onLeftClick() {
		
	}

	@Override
	protected void onRightClick() {
		
	}
	
	protected com.solsalix.unify.fragment.click.DebouncedClickListener bubbleClickListener = new com.solsalix.unify.fragment.click.DebouncedClickListener(){
        @Override
        public final void onDebouncedClick(View v) {
        	// viewReady is false while a bubble is shown, so taps on the hidden circles are
        	// ignored until onResult restores it.
        	if (viewReady) {
	            int id = v.getId();
	            
	            if (openApiCtrl != null) {
	            	// The listener is removed before any bubble opens, so this fragment's request
	            	// chain stops reacting while the bubble is on top.
	            	openApiCtrl.removeListener(ControlFragment.this);
	            }
	            
	            ((MainActivity)getActivity()).setPageEnabled(false);
	            if (id == R.id.view_circle_layout) {
	            	setControlVisible(false);
	            	// Each bubble branch hides this view, gives the bubble the tapped circle's
	            	// bounds, and sets the callback so the bubble's results come back to onResult.
	            	BubbleViewFragment f = new BubbleViewFragment();
	            	f.captureStartBounds(v);
	            	f.callback = ControlFragment.this;
	            	addFragment(f, "ViewFragmentBubble");
	            } else if (id == R.id.plug_circle_layout) {
	            	setControlVisible(false);
	            	PlugFragment f = new PlugFragment();
	            	f.captureStartBounds(v);
	            	f.callback = ControlFragment.this;
	            	addFragment(f, "PlugFragmentBubble");
	            } else if (id == R.id.sensor_circle_layout) {
	            	setControlVisible(false);
	            	SensorFragment f = new SensorFragment();
	            	f.captureStartBounds(v);
	            	f.callback = ControlFragment.this;
	            	addFragment(f, "SensorFragmentBubble");
	            } else if (id == R.id.scheduler_circle_layout) {
	            	setControlVisible(false);
	            	PolicySettingFragment f = new PolicySettingFragment();
	            	f.captureStartBounds(v);
	            	f.callback = ControlFragment.this;
	            	addFragment(f, "ScheduleFragmentBubble");
				} else if (id == R.id.router_circle_layout) {
					setControlVisible(false);
					RouterSettingFragment f = new RouterSettingFragment();
					f.captureStartBounds(v);
					f.callback = ControlFragment.this;
					addFragment(f, "RouterFragmentBubble");
				} else {
					// No bubble opens for this circle, so events and the page are restored.
					if (openApiCtrl != null) {
						openApiCtrl.addListener(ControlFragment.this);
					}
					((MainActivity)getActivity()).setPageEnabled(true);
				}
        	}
        }
    };
	
    /**
     * Set in onPause and cleared in onResume; onResult reads it so a bubble closing while paused
     * does not re-register the listener.
     */
    boolean paused = false;
    
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        
        if (this.openApiCtrl != null) {
        	this.openApiCtrl.removeListener(this);
        }
    }
	
	@Override
	public void goBack() {
		// With a parent callback, back is forwarded to it as "goBack"; otherwise the base class
		// handles it.
		if (callback != null) {
			callback.onResult(this, "goBack");
		} else {
			super.goBack();
		}
	}
	
	@Override
	public void onResult(Fragment fragment, Object data) {
		try {
			// Paging is re-enabled for any result from a child, not only for "FragmentDestroy".
			if (getActivity() != null)
				((MainActivity)getActivity()).setPageEnabled(true);
			
			if (data != null) {
				if (data instanceof String) {
					if (((String)data).equals("FragmentDestroy")) {
						setControlVisible(true);
						if (openApiCtrl != null && !paused) {
							// Removing before adding keeps the listener from being registered
							// twice when it is already present.
							openApiCtrl.removeListener(this);
							openApiCtrl.addListener(this);
						}
					}
				}
			}
		} catch(Exception ex){
			Logger.error(TAG,"onFragmentCallback", "exception = " + ex.getMessage());
		}
    }
	
	private void setControlVisible(boolean visible) {
		// viewReady follows visibility, so clicks are accepted exactly while the circles are
		// visible.
		viewReady = visible;
		if (visible) {
			controlView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the layout's space, unlike GONE.
			controlView.setVisibility(View.INVISIBLE);
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
    	// The alert count is cleared and hidden on every resume; nothing here shows it again.
    	this.alertNumText.setText("");
    	this.alertNumText.setVisibility(View.GONE);
    	        
        if (paused) {
            paused = false;
        }        
        // The chain that onEvent follows (device list, device info, push, user info, photos) starts here.
        if (this.openApiCtrl != null) {
        	this.openApiCtrl.addListener(this);
        	// onConfirm is called before the first request; onCancel2 is called on failed steps,
        	// after the device info step and after the photo step.
        	this.loadingDialog.onConfirm();
        	// The tag 1007 comes back as response.errorCode and selects the first branch in
        	// onEvent; the returned task becomes the one responses must match.
        	this.pendingRequestTask = this.openApiCtrl.getDeviceList(Integer.valueOf(1007));
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (this.openApiCtrl != null) {
        	// Removed again on destroy, in case the listener was added after the last onPause.
        	this.openApiCtrl.removeListener(this);
        }        
    }
    
    /**
     * Holds the list filtered to supported devices, not the raw response.
     */
    ArrayList<DeviceEntry2>  devices;
    ArrayList<SyncRequest> deviceInfos;
    /**
     * The latest request in the chain; any response carrying a different task is ignored.
     */
    AsyncTask<?, ?, ?> pendingRequestTask;
    DialogCallback loadingDialog;
    int dialogType = 0;
    private ImageButton menuButton;
    PhotoManager photoManager;
    
    // Each response of the pending request triggers the next request in the chain.
    @Override
    public final void onEvent(int event, Object obj) {
    	ApiResponse response = (ApiResponse)obj;
        Object filterList;
        // Tag and task must both match, so if onResume runs twice, the first getDeviceList
        // response no longer equals pendingRequestTask and is dropped.
        if ((response.errorCode == 1007) && (response.task.equals(this.pendingRequestTask))) {
        	if (response.code == 200) {
        		this.devices = (ArrayList<DeviceEntry2>)response.data;        		
        		// Only supported devices are kept; the filtered list is what gets stored and
        		// queried next. The response list stays whole for the other pages listening.
        		filterList = DeviceHelper.filterSupportedDevices(this.devices);
        		this.devices = (ArrayList<DeviceEntry2>) filterList;
        		
        		dataStore.putValue("DeviceList", this.devices);
        		
        		List<Contact> list = new ArrayList<Contact>();        		
        		Logger.info(TAG, "onOpenApiRcv", "filter device count=" + this.devices.size());
        		
        		Logger.info(TAG, "onOpenApiRcv", "filter list:");
        		for (DeviceEntry2 entry : this.devices) {
        			// Contact only carries device values here: email holds the MAC, phone the
        			// model, name the solsalix number.
        			Contact contact = new Contact();
                    contact.email = entry.mac;
                    contact.phone = entry.model;
                    contact.name = entry.solsalixNo;
                    list.add(contact);
                    
                    Logger.info(TAG, "onOpenApiRcv", "device_model=" + entry.model + " device_name=" + entry.name + " mac=" + entry.mac + " mydlinkno=" + entry.solsalixNo);
        		}
        		
        		// The contact list built above is sent as the device info request with tag 1008.
        		this.pendingRequestTask = this.openApiCtrl.getDeviceInfo(list, Integer.valueOf(1008));
        	} else {
        		// On a non-200 reply the dialog is closed and no further request is sent, so the
        		// chain ends here.
        		this.loadingDialog.onCancel2();
        		Logger.debug(TAG, "onOpenApiRcv", "cme=" + "id_getDeviceList" + ", errcode=" + response.code);
        	}
        } else if ((response.errorCode == 1008) && (response.task.equals(this.pendingRequestTask))) {
        	if (response.code == 200) {
            	// The raw response data is cached before the null check; deviceInfos then falls
            	// back to an empty list so findDeviceByMac can loop over it.
            	DeviceUtils.cacheDeviceList(response.data);
            	this.deviceInfos = ((ArrayList<SyncRequest>)response.data);
            	
        		if(this.deviceInfos == null) {        			
                    this.deviceInfos = new ArrayList<SyncRequest>();
        		} 
            	
        		this.dataStore.putValue("DeviceInfoFragment", this.deviceInfos);
        		DeviceUtils.cacheDeviceInfos(getStore(), this.deviceInfos);        		
                this.pendingRequestTask = this.openApiCtrl.getUserService(Integer.valueOf(1204));
                
                ((MainActivity)getActivity()).refreshDevices();
        		
                // The dialog closes here while the user service, push, user info and photo steps
                // keep running; the photo step calls onCancel2 again.
                this.loadingDialog.onCancel2();
            	
        	} else {
        		this.loadingDialog.onCancel2();
        		Logger.debug(this.TAG, "onOpenApiRcv", "cme=" + "id_getDeviceInfo" + ", errcode=" + response.code);
        	}
        } else if ((response.errorCode == 1204) && (response.task.equals(this.pendingRequestTask))) {
        	if (response.code == 200) {
        		// The store keeps its previous "UserServiceInfo" unless the data is a SectionList.
        		if ((response.data != null) && ((response.data instanceof SectionList))) {
            		SectionList temp = (SectionList)response.data;

                    this.dataStore.putValue("UserServiceInfo", temp);
            	}
        		
        		// The current push token is saved under "gcm_token" in the "solsalix_gcm"
        		// preferences.
        		SharedPreferences settings = getActivity().getSharedPreferences("solsalix_gcm", 0);
        		String gcmYunServerID = GcmRegistrar.getInstance().getToken();
        		settings.edit().putString("gcm_token", gcmYunServerID).apply();
        		List<ClientInfo> infoList = new ArrayList<ClientInfo>();
                
                String deviceID = GcmRegistrar.getInstance().getToken();                
                Object ret = ActivityHost.getData(getActivity(), "PushNotification");
            	boolean status;
            	
            	// Push counts as on when no "PushNotification" value exists: ret null gives status
            	// true, platformCode 1 and an enablePushNotify request tagged 1015.
            	if (ret == null) {
            		status = true;
            	} else {
            		status = ((Boolean)ret).booleanValue();	        		
            	}
            	
                int platformCode;
                
                if (status) {
	                platformCode = 1;
                } else {
                    platformCode = 0;
                }
                
                ClientInfo info = new ClientInfo();
                info.platformCode = platformCode;
                info.appVersion = "0";
                info.deviceId = deviceID;
                info.platform = "android";
                infoList.add(info);
                
                if (status) {
                	this.pendingRequestTask = this.openApiCtrl.enablePushNotify(infoList, Integer.valueOf(1015));
                } else {
                	this.pendingRequestTask = this.openApiCtrl.closePushNotify(infoList, Integer.valueOf(1016));
                }        		
            } else {    
            		this.loadingDialog.onCancel2();
        	   		Logger.debug(TAG, "getUserService", "error = " + response.code);
            }
        } else if (((response.errorCode == 1015) 
        		|| (response.errorCode == 1016)) && (response.task.equals(this.pendingRequestTask))) {
        	// The push reply's code is not checked; either tag moves the chain on to user info.
        	this.pendingRequestTask = this.openApiCtrl.getUserInfo(Integer.valueOf(1009));
        } else if ((response.errorCode == 1009) && (response.task.equals(this.pendingRequestTask))) {
        	if (response.code == 200) {
	    		RouteInfo data = (RouteInfo)response.data;
	            this.dataStore.putValue("AccountData", data);
	        } else {
        		// A failed user info reply is only logged; the chain still continues to the photo
        		// list.
        		Logger.debug(TAG, "getUserInfo", "error = " + response.code);
	        }
        	
        	this.pendingRequestTask = this.openApiCtrl.getPhotoList(
        			Integer.valueOf(1064));
        	
        } else if ((response.errorCode == 1064) && (response.task.equals(this.pendingRequestTask))) {
        	if (response.code == 200) {
        		List list = (List)response.data;
        		// On success the photo manager's entries are replaced by the entries converted
        		// from the response list.
        		photoManager.replaceEntries(DeviceUtils.toPhotoEntries(list), true);
            } else {
                Logger.debug(TAG, "getPhotoList", "error = " + response.code);
            }	        	
        	
        	loadingDialog.onCancel2();
             	
             // When the launch came from a notification, "id_from_device" holds a MAC that is
             // matched against deviceInfos to decide whether to open a live view.
             Object isFromNotification = getValue2("id_from_notification");
        	
             if ((isFromNotification != null) && (((Boolean)isFromNotification).booleanValue())) {
	             Logger.debug(TAG, "IsFromNotification", "start");
	             
	             Object fromDevice = getValue2("id_from_device");
	             if (fromDevice != null) {
	                 SyncRequest dei = findDeviceByMac((String)fromDevice);
	                 int ck;
	                 // An unmatched MAC gives UNKNOWN, which is not CAMERA, so the non-camera path
	                 // runs.
	                 if (dei == null) {
	                 	ck = AppConstants.CategoryKind.UNKNOWN;
	                 } else {
	                 	ck = DialogHelper.getCategory(dei.userName);
	                 }	                     
	                 
	                 boolean isCamera = ck == AppConstants.CategoryKind.CAMERA;
	                 Logger.debug(TAG, "IsCamera", String.valueOf(isCamera));
	                 
	                 if (getActivity() != null) {
	                     if (isCamera) {
	                    	 // The notification flag is cleared before the live view opens, so a
	                    	 // later photo response does not open it again.
	                    	 putValue("id_from_notification", null);
	                         GlobalState gs = DeviceHelper.createDeviceDetail(getActivity(), getStore(), dei);
	                        	GlobalState.setSavePath(DeviceUtils.getSavePath(getActivity()));
	                        	gs.connection = openApiCtrl;
	                            putValue("id_camera_data", gs);
	                         	BaseFragment fragment = new CamLiveViewFragment(gs);                        
	                    		fragment.callback = this;                        		
	                    		
	                    		addFragment(fragment, "CamLiveview");
	                     } else {
	                         ((BaseActivity) getActivity()).putValue("service", null);
	                     }
	                 }
	             } else {                 
	                 putValue("id_from_notification", null);
	             }
             }
        	
        	((MainActivity) getActivity()).clearLaunchingFlag();
        } 
    }

     /**
      * Compares the MAC to each entry's userId ignoring case and returns the first match, or null;
      * it reads deviceInfos, which the 1008 step sets.
      */
     private SyncRequest findDeviceByMac(String macAddr) {    
    	 SyncRequest foundDevice = null;
    	 
    	for (SyncRequest info : deviceInfos) {
    		if (macAddr.equalsIgnoreCase(info.userId)) {
    			return info;
    		}
    	}
    	
    	return foundDevice;
     }
}
