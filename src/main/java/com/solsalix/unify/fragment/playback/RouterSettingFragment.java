/*
 * Lists the user's routers on a rotating circle and opens RouterStatusFragment for the one tapped.
 * The data comes from two chained requests. The device list reply is filtered, stored under
 * "DeviceList" and used to request device info, whose reply is stored under "DeviceInfoFragment".
 * startHideAnimation rebuilds filteredDeviceList from those store entries, so it always shows what
 * was last stored. It runs in onBubbleReady, after each reply and on a unit change broadcast. Slot
 * 0 of that list holds null and the circle's lower bound is 1. onItemClick joins the tapped entry
 * to its DeviceEntry2 by id to build a DeviceSpec.
 */
package com.solsalix.unify.fragment.playback;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.profile.DeviceSpec;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.receiver.ForwardingReceiver;
import com.solsalix.unify.receiver.IntentHandler;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import ui.custom.view.bubble.BaseBubbleFragment;
import ui.custom.view.circle.CircleLayout;
import ui.custom.view.circle.view.CircleView;

/**
 * 
 * @Description The class process user's router setting 
 *
 */
public final class RouterSettingFragment extends BaseBubbleFragment implements 
		EventListener2, FragmentCallback {
    
	/**
	 * Override methods.
	 */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_router;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        // Keeps the inflated view in rootView3; onBubbleReady later overwrites it with the view it
        // receives.
        rootView3 = super.onCreateView(inflater, container, savedInstanceState);
        return rootView3;
    }

    @Override
    protected void onBubbleReady(View rootView) {
    	rootView3 = rootView;
        circleLayout3 = (CircleLayout) rootView.findViewById(R.id.main_circle_layout);
        circleLayout3.setCircleBackgroundResource(R.drawable.panel_router);
        bubbleView = rootView.findViewById(R.id.bubble_animation_view);
    	attachCircleLayout(circleLayout3);
    	
    	deviceNameView = (TextView) rootView.findViewById(R.id.device_name);
    	shortNameView = (TextView) rootView.findViewById(R.id.short_name);
    	
    	policyInfoLayout = (LinearLayout) rootView.findViewById(R.id.setting_policy_info_layout);
    	// Hidden while the bubble animation runs; markAnimationFinished makes it visible.
    	policyInfoLayout.setVisibility(View.INVISIBLE);
    	
		// The filter lists only UNIT_CHANGE, and for that action the handler rebuilds the router
		// list from the store.
		final IntentFilter filter = new IntentFilter("com.solsalix.unify.action.UNIT_CHANGE");
		// The receiver is built and registered once, on the first onBubbleReady call.
		if (unitChangeReceiver == null) {
			unitChangeReceiver = new ForwardingReceiver(new IntentHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleIntent(Intent intent) {
					
						String action = intent.getAction();

					if("com.solsalix.unify.action.UNIT_CHANGE".equals(action)) {
						startHideAnimation();						
							
					}
					else if ("com.solsalix.unify.action.STATUS_CHANGE".equals(action)){
				    HashMap<Object,Object> meta;				    
				    meta = (HashMap<Object,Object>)intent.getSerializableExtra("metadata");
				    Logger.info(logTag, "onBroadcastReceive", "meta = " + meta);
				    
					}
				}
			});
			// Registered with LocalBroadcastManager, so it only receives broadcasts sent inside
			// this app; onDestroy unregisters it.
			LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(unitChangeReceiver, filter);
		}
    	
    	// Expects the store to hold the shared OpenApiHelper under "OpenApiCtrl".
    	openApiCtrl = (OpenApiHelper) this.getStore().getValue("OpenApiCtrl");
    	openApiCtrl.addListener(this);
    	
    	this.dataStore = getStore();
    	// Builds the list from stored data first, so routers already known appear without waiting
    	// for a request.
    	startHideAnimation();
    	
    	if (filteredDeviceList.isEmpty() == true)
    	{
    		// Requests are made only when the stored data yields no routers. This progress is
    		// cleared by the startHideAnimation run after the device list fails or after the
    		// device info reply arrives.
    		showProgress("");
    		// request the device list
    		openApiCtrl.getDeviceList(Integer.valueOf(1007));
    	}
    	
    	
    }
    
    
    
    
    @Override
    protected ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    ///////////////////////////////////////////////////////////////////
    //
    // Local variable
    //
    ///////////////////////////////////////////////////////////////////
    protected View rootView3;
    protected CircleLayout circleLayout3;
    protected LinearLayout policyInfoLayout;
    protected TextView deviceNameView;
    protected TextView shortNameView;
    
    private OpenApiHelper openApiCtrl ;
    
    private ActivityHost dataStore;
    
    /**
     * Holds the supported devices from the last device list reply; it is the only source of each
     * router's MAC.
     */
    private ArrayList<DeviceEntry2> deviceList;
	
	private ArrayList<SyncRequest> deviceInfoList;
	
	/**
	 * Router-category entries with a null placeholder at index 0. It stays null until the first
	 * startHideAnimation runs.
	 */
	private ArrayList<SyncRequest> filteredDeviceList;
	
	private ForwardingReceiver unitChangeReceiver;	
	
	String logTag = "RouterFragmentBubble";
	
	///////////////////////////////////////////////////////////////////
    //
    // Local method
    //
    ///////////////////////////////////////////////////////////////////
	
	// rebuilds the router list from the stored device info and refreshes the circle
	@SuppressWarnings("unchecked")
	void startHideAnimation()
	{
		
		// The progress is shown and dismissed within this one call, and that dismissal also clears
		// any progress shown earlier.
		showProgress("");
		
		// Unchecked casts of whatever the store holds. A missing key gives null, and a null info
		// list yields an empty router list below.
		this.deviceInfoList = (ArrayList<SyncRequest>) dataStore.getValue("DeviceInfoFragment");
		this.deviceList = (ArrayList<DeviceEntry2>) dataStore.getValue("DeviceList");
		
		
		ArrayList<SyncRequest> deviceCategoryList = this.deviceInfoList;
		
    	
    	
    	this.filteredDeviceList = new ArrayList<SyncRequest>();
    	//filtered
    	
    	filteredDeviceList.clear();
		if (deviceCategoryList != null) {			
			for (SyncRequest sync : deviceCategoryList) {				
				// Only entries whose userName maps to the router category (DEVICE) are kept.
				if(AppConstants.CategoryKind.DEVICE == DialogHelper.getCategoryKind(sync.userName)){
					filteredDeviceList.add(sync);
				}
			}
		}
		
		if (filteredDeviceList.isEmpty() == false)
		{
			if (filteredDeviceList.size() > 0)
			{
				// Inserts a placeholder so that routers start at index 1. For 2 routers the list
				// is [null, A, B] and the bounds are 1 to 2. When no router is found the bounds
				// keep their earlier values.
				filteredDeviceList.add(0, null);
			}
			
			circleLayout3.setMinIndex(1);
			circleLayout3.setMaxIndex(filteredDeviceList.size()-1);
		}
				
    	
    	// Redrawing makes the circle call onItemIndexChanged for each slot against the new list.
    	this.circleLayout3.refreshItems();
    	dismissProgress();
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// openApiCtrl is null until the first onBubbleReady, so the first resume registers nothing
		// here.
		if (this.openApiCtrl !=null)
			this.openApiCtrl.addListener((EventListener2)this);		
	}
	
	
	
    ///////////////////////////////////////////////////////////////////
    //
    // Listener
    //
    ///////////////////////////////////////////////////////////////////
	
	@Override
	protected void hideBubble() {
		super.hideBubble();

		if(filteredDeviceList !=null){
			// Counts include the placeholder. For 2 routers (size 3) the start item is 2, and for
			// 1 router (size 2) it is 1, the single router.
			if (filteredDeviceList.size() > 2) {
				circleLayout3.setCurrentItem(2);
			} else if (filteredDeviceList.size() > 1) {
				circleLayout3.setCurrentItem(1);
			} else {
				circleLayout3.setCurrentItem(0);
			}
		}
	}
	
    @Override
    protected void markAnimationFinished() {
        super.markAnimationFinished();
        policyInfoLayout.setVisibility(View.VISIBLE);
    }
    
    

    @Override
    protected void onItemClick(CircleView itemView) {
    	
    	Logger.debug(logTag, "onBubbleItemClick", "AddPage");
        RouterStatusFragment subFragment = null;
        int index = itemView.getIndex();
    	// The placeholder slot, an out-of-range index and a disabled router all return without
    	// opening anything.
    	SyncRequest item = (index >= 0 && index < filteredDeviceList.size()) ? filteredDeviceList.get(index) : null;
	    if (item == null){       
	        return;
	    }
	    if (!item.enabled.booleanValue()){
	        return;
	    }
	    
    	// In this case, and when no DeviceEntry2 matches below, subFragment is still null when it
    	// reaches addFragment.
    	if (filteredDeviceList == null || filteredDeviceList.isEmpty() || deviceList == null || deviceList.isEmpty()) {

        } else {
            if (index >= 0 && index < filteredDeviceList.size()) {
            	
            	DeviceSpec deviceFeature = null;
                DeviceEntry2 device;
                SyncRequest deviceInfo = null;
                //find response data by ID(uid)
               
            	deviceInfo = filteredDeviceList.get(index);                

                //find device list status by ID(uid)
                for (int i = 0; i < deviceList.size(); i++) {
                    device = deviceList.get(i);
                    // The first device whose deviceId equals the entry's userId is used, and the
                    // loop stops there.
                    if(device.deviceId.equals(deviceInfo.userId)) {
                    	
                    	deviceFeature = new DeviceSpec();	
                    	
                    	deviceFeature.setNickname(deviceInfo.nickname);
                    	deviceFeature.setAvatarUrl(deviceInfo.avatarUrl);
                    	deviceFeature.setUserName(deviceInfo.userName);
                    	// the cloud record holds the router's password in avatarUrl and its model in userName
                    	deviceFeature.password = deviceInfo.avatarUrl;
                    	deviceFeature.token = deviceInfo.userName;
                    	deviceFeature.userId = deviceInfo.userId;
                    	// RouterStatusFragment keys the router's tunnel by this id
                    	deviceFeature.deviceId = deviceInfo.userId;
                    	// The MAC is the only value taken from DeviceEntry2; every other field
                    	// comes from the SyncRequest.
                    	deviceFeature.macAddress = device.mac;    
                    	deviceFeature.setCity(deviceInfo.city);
                    	deviceFeature.countryCode = deviceInfo.country;
                    	deviceFeature.countryCode = deviceInfo.country;
                    	deviceFeature.setPhone(deviceInfo.phone);
                    	deviceFeature.addressLine = deviceInfo.address;
                    	deviceFeature.addressLine = deviceInfo.address;
                    	deviceFeature.zipCode = deviceInfo.zipCode;
                    	deviceFeature.timezone = deviceInfo.timezone;
                    	deviceFeature.setEnabled(deviceInfo.enabled);
                    	deviceFeature.languageCode = deviceInfo.language;
                    	deviceFeature.regionCode = deviceInfo.region;
                    	// the router record names its tunnel server in hardwareVersion, as DeviceInfoFragment reads it
                    	deviceFeature.hardwareVersion = deviceInfo.hardwareVersion;
                    	deviceFeature.visibleFlag = deviceInfo.visible;

            			// Set for any matched entry; only enabled entries reach this point.
            			deviceFeature.status = DeviceSpec.CameraStatus.ONLINE;
            			

                        break;
                    }
                }

                if (deviceFeature == null) {
                    Logger.info(logTag, "saveRouterDatas", "Cannot get selected device and feasture");
                } else {
                	subFragment = new RouterStatusFragment();                   

                	subFragment.setRouterInfo(deviceInfo, deviceFeature);
                	// This fragment becomes the sub-fragment's FragmentCallback; onResult here
                	// does nothing.
                	subFragment.callback = this;                    
                }
                
                
            }
        }    
        
        addFragment(subFragment, "RouterStatusFragment");
    }
    
    
    
    @Override
    protected void onItemSelected(CircleView itemView, String id) {
    	deviceNameView.setText("");
    	shortNameView.setText("");
    	int index = itemView.getIndex();
    	// index > 0 skips the placeholder, so slot 0 leaves both labels blank.
    	if(index > 0 && index < filteredDeviceList.size()){
	    	SyncRequest item = filteredDeviceList.get(index);
	    	if (item != null){
	    	// The name label shows userName and the short-name label shows nickname.
	    	deviceNameView.setText(item.userName);
	    	shortNameView.setText(item.nickname);
	    	}
	    }
    }
    
    
  	@Override
  	public void onResult(Fragment fragment, Object data) {
  		
  	}
        
    

    @Override
    public void onItemIndexChanged(CircleView itemView, String id, int oldIndex, int newIndex) {    	

        int maxW, maxH;
        // The panel image is drawn at half the circle's maximum item size, so a maximum of 200x160
        // gives 100x80.
        maxW = circleLayout3.getCircleViewMaxWidth();
        maxH = circleLayout3.getCircleViewMaxHeight();
       
        // Slots outside the list are locked and cleared of both bitmaps.
        if (newIndex < 0 || filteredDeviceList.size() <= newIndex) {
        	itemView.setCanMove(false);
            itemView.setImageBitmap(null);
            itemView.setEventBitmap(null);
        } else {
        	
        	itemView.setCanMove(true);
        	SyncRequest item = filteredDeviceList.get(newIndex);
	    	// The placeholder slot is in range but null, so it is made movable and gets no images.
	    	if (item != null){
	    		
    			Bitmap panelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.panel_router);
	            itemView.setImageWithSize(panelBitmap, maxW/2, maxH/2);
	    	
		    	if (itemView != null){
		    		try{
		    			if (getActivity() != null){
		    				if (item == null){
		    			
			    				itemView.setEventBitmap(null);
			    			
			    			} else {	    				
		    					 int resId;
		    					 Bitmap bt = null;
			    			     // Disabled routers get the offline marker and enabled ones have
			    			     // the marker cleared.
			    			     if (!item.enabled.booleanValue()) {
			    			    	 
			    			    	 resId = R.drawable.control_index_offline;
			    			    	 bt = BitmapFactory.decodeResource(this.getResources(), resId);
			    			    	 itemView.setEventBitmap(bt);
			    			    	 
			    			    	 
			    			    } else {		    			    	 
			    			    	 itemView.setEventBitmap(null);
			    			    	 
			    			    }
			    			 }
		    			 }
		    			 
		    		}catch(Exception ex){	    			
		    			// An error while setting the marker is only logged; the item is still made
		    			// movable below.
		    			Logger.error(logTag, "setCircleStatus",ex.getMessage());
		    		}
		        }
		    	// enable swipe circle view.
		    	itemView.setCanMove(true);
	    	}
        }        
    }
    


	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// The listener and the receiver are both released here rather than in onDestroyView.
		if (this.openApiCtrl !=null)
			this.openApiCtrl.removeListener((EventListener2)this);
		
		if (unitChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(unitChangeReceiver);
		}
	}
	
	
	
	
  	@SuppressWarnings("unchecked")
	@Override
	public void onEvent(int what, Object data) {

		try{
		
			ApiResponse response = (ApiResponse) data;

			// device list response
			if (response.errorCode.intValue() == 1007){
			
				if (response.code.intValue()== 200) {
					
					deviceList = (ArrayList<DeviceEntry2>) response.data;
					// This local filteredDeviceList holds DeviceEntry2 objects and is not the
					// field of the same name. Only the supported devices are kept and stored,
					// where startHideAnimation and onItemClick read them.
					ArrayList<DeviceEntry2> filteredDeviceList = DeviceHelper.filterSupportedDevices(deviceList);
					deviceList.clear();
					
					deviceList = filteredDeviceList;
					this.dataStore.putValue("DeviceList", deviceList);		
					
					
					Contact contact = null;

					ArrayList<Contact> categoryRequestContacts = new ArrayList<Contact>();
					Logger.info(logTag, "onOpenApiRcv", "filter device count=" + deviceList.size());

			    	{ 			                    
						Logger.info(logTag, "onOpenApiRcv", "filter list:");					
						
						for (DeviceEntry2 device : deviceList) {
							// set device into contacts attribute
							contact = new Contact();
							contact.email = device.mac;
							contact.phone = device.model;
							contact.name = device.deviceId;
							categoryRequestContacts.add(contact);
						
							Logger.info(logTag, "onOpenApiRcv", "device_model="+ device.model + " device_name=" + device.deviceName 
									+ " mac=" + device.mac + " mydlinkno=" + device.deviceId); 					
								
			
						}
							
						// request the device info of the listed devices
				    	openApiCtrl.getDeviceInfo(categoryRequestContacts, Integer.valueOf(1008));
				    	
				    }
	    		}
				else
				{
					Logger.debug(logTag, "onOpenApiRcv", "cmd=id_getDeviceList, errcode=" + response.code);
					// On a failed device list the circle is rebuilt from stored data, which also
					// clears the progress.
					startHideAnimation();
				}
	    		
			}
			
			// device info response
			else if (response.errorCode.intValue() == 1008){
				if (response.code.intValue()== 200) {
					// A successful reply is saved both through DeviceUtils and in the store under
					// the key startHideAnimation reads.
					DeviceUtils.saveDeviceInfo(response.data);	
					deviceInfoList = (ArrayList<SyncRequest>) response.data;	
			        this.dataStore.putValue("DeviceInfoFragment", response.data);
				}
				else
				{
					Logger.debug(logTag, "onOpenApiRcv", "cmd=id_getDeviceInfo, errcode=" + response.code);
				}
	    		
				// Runs on success and on failure alike, so the progress from onBubbleReady is
				// always cleared.
				startHideAnimation();
			}
			
			
		}catch(Exception ex){
			// Exceptions are only printed here, and the progress is not dismissed on this path.
			ex.printStackTrace();
		}
	}
  	
  	
}
