/*
 * Lets the user pick an alarm event type from a checklist and start or stop that alarm on the
 * selected device through its DeviceSession. onCreateView wires the list and the two buttons,
 * fetches the DeviceManager stored as "devmgr" and prepares one DeviceSession.Setting from
 * selectedDevice. A list click records the chosen type name in selectedName. The Test and Stop
 * handlers reuse that single request, replacing its metadata before sending. They send nothing
 * unless a session for selectedDevice exists and is connected. getActionBarConfig and onCreateView
 * both read selectedDevice without a null check.
 */
package com.solsalix.unify.fragment.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.CheckListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policyevent.model.EventTypes;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Description The class process user's sensor alarm
 *
 */
public final class SensorAlarmFragment  extends ViewReadyFragment {    
	
		
	final String logTag = "SensorAlarm";
	
	/**
	 * Empty until onCreateView sets it to the name of the row the adapter starts with.
	 */
	String selectedName = "";
	CheckListAdapter adapter;
	ListView	alarmListView;
	Button		testButton;
	Button		stopButton;
	/**
	 * Replaced in onCreateView once selectedDevice is available.
	 */
	DeviceSession.Setting request = new DeviceSession.Setting();
	
	
	ActionBarConfig titleBarConfig;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)	{
			// The adapter's selectedPosition decides which row shows as checked, and
			// notifyDataSetChanged redraws the rows.
			adapter.selectedPosition = position;
			adapter.notifyDataSetChanged();
			
			// Looked up at the same position in the same name list the adapter was built from, so
			// the name matches the checked row.
			selectedName = (String) EventTypes.getEventTypeNames(getActivity()).get(position);
		}
	};
	
	@Override	
	protected ActionBarConfig getActionBarConfig() {
		
		// Created once and refreshed on every call.
		if (this.titleBarConfig == null){
			this.titleBarConfig = new ActionBarConfig();
		}
		
		this.titleBarConfig.titleColor = this.getResources().getColor(R.color.white);
		
		this.titleBarConfig.backgroundColor = DeviceUtils.getBackgroundColor(this.getResources());
		
		this.titleBarConfig.title = this.selectedDevice.deviceId;
		
		
		return this.titleBarConfig;
		
	}
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		try{
		
			// consume touches so they don't reach the views below
			this.contentView.setOnTouchListener(new View.OnTouchListener(){
	
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Returning true consumes every touch on the content view.
					return true;
				}		
			
			});
									
		
			alarmListView = (ListView)this.contentView.findViewById(R.id.AlarmListView);
			testButton = (Button)this.contentView.findViewById(R.id.btnTest);
			stopButton = (Button)this.contentView.findViewById(R.id.btnStop);
			
			alarmListView.setOnItemClickListener(this.itemClickListener);
			testButton.setOnClickListener(this.buttonClickListener);
			stopButton.setOnClickListener(this.buttonClickListener);
			
			
			
			
			// May be null; both button handlers check it before use.
			deviceManager = (DeviceManager)this.getValue2("devmgr");		
			
			
			request = new DeviceSession.Setting();
			request.uid = this.selectedDevice.status;
			request.idx = this.selectedDevice.listenPort;
			request.type = 0x13;   
			request.name = "alarm";
			request.metadata = new HashMap<>();
			
			adapter = new CheckListAdapter(this.getActivity(), EventTypes.getEventTypeNames(this.getActivity()), 0);
			alarmListView.setAdapter(adapter);
			// Initialised from the adapter's starting position, so the default matches the row
			// shown as checked.
			selectedName = (String) EventTypes.getEventTypeNames(this.getActivity()).get(adapter.selectedPosition);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		
		return view;
	}
	
	@Override
	protected BottomBarConfig getBottomBarConfig() {
		return null;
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
	
	
	
	DeviceManager 			deviceManager;
	DeviceInfo				selectedDevice;
	

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_sensor_alarm;
	}
	
	DebouncedClickListener buttonClickListener = new DebouncedClickListener(){

		@Override
		public void onDebouncedClick(View v) {
			int eventMask = 0;
			
			if (v.getId() == R.id.btnTest){
				if(deviceManager != null){				
					
					// The session is looked up by the device's group and host; if none exists or
					// it is not connected, the tap does nothing.
					DeviceSession session = deviceManager.getDevice(SensorAlarmFragment.this.selectedDevice.group, SensorAlarmFragment.this.selectedDevice.host);				
					
					if(session !=null){
						
						if(session.isConnected()){
							
							ArrayList<DeviceSession.Setting> settings = new ArrayList<DeviceSession.Setting>();						
							
							
							// The type sent is the name's position plus one, so the name at index
							// 2 is sent as 3.
							eventMask = EventTypes.indexOfEventType(selectedName);							
							eventMask+=1;
							
							
							// Cleared because the same request object is shared with Stop, whose
							// metadata would otherwise carry over.
							request.metadata.clear();
							request.metadata.put("type", eventMask);
							request.metadata.put("volume", 1);
							settings.add(request);						
							
							
							// The list holds only this one setting, which is sent for the device's
							// group.
							session.setSetting(selectedDevice.group, settings);						
							
						}
					}
				}
			}
			else if (v.getId() == R.id.btnStop){
				if(deviceManager != null){		
					
					DeviceSession session = deviceManager.getDevice(SensorAlarmFragment.this.selectedDevice.group, SensorAlarmFragment.this.selectedDevice.host);				
					
					if(session !=null){
						
						if(session.isConnected()){
							
							ArrayList<DeviceSession.Setting> settings = new ArrayList<DeviceSession.Setting>();
							
							request.metadata.clear();							
							// Stop sends only a volume of 0, with no type entry.
							request.metadata.put("volume", 0);
							settings.add(request);
							
							session.setSetting(selectedDevice.group, settings);
							
						}
					}
				}
			}
			
			
			
		}
		
	};
	
	


}
