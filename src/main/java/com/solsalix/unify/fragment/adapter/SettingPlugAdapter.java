/*
 * Lists the sockets of one device, built from a SyncRequest and the stored "DeviceList" by
 * DeviceUtils.toDeviceInfoList. Each socket's power state is kept in its extras under key 16. The
 * constructor registers as a device listener and asks for the type-16 setting of every socket.
 * onDeviceResponse writes the returned values into the socket whose status and listenPort match
 * the reply's uid and idx, then calls RefreshListener to redraw. Tapping a socket's power frame
 * sends the opposite value through setSetting, and the display changes only when the set_setting
 * reply arrives. Tapping the row opens SensorEditFragment with this adapter as its callback. When
 * that fragment reports "FragmentDestroy", photos are fetched again. The shortcuts list is shared
 * state: replies and photo callbacks change it, and getView reads it.
 */
package com.solsalix.unify.fragment.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.policy.SensorEditFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SettingPlugAdapter extends BaseAdapter implements BaseFragment.FragmentCallback, DeviceManager.DeviceListener
{
  private final String TAG = "SettingPlugAdapter";

  public DeviceManager deviceManager;

  Context context;

  /**
   * Holds only the holder of the row bound most recently; each getView call replaces it.
   */
  ViewHolder viewHolder;

  List<DeviceInfo> shortcuts;

  /**
   * Looked up once in the constructor. While it is null or disconnected, no settings are requested
   * and power taps send nothing.
   */
  private DeviceSession deviceHandle;

  /**
   * Ends up as the group of the last socket in shortcuts, and is used as the target of getSetting.
   */
  private String deviceId;

  private PhotoManager photoManager;

  /**
   * The request given to the constructor, handed on to SensorEditFragment as its deviceInfo.
   */
  private SyncRequest device;

  private List<DeviceEntry2> devices;

  /**
   * Called after every power-state or icon change. This adapter never calls notifyDataSetChanged
   * itself, so redrawing depends on this listener.
   */
  RefreshListener refreshListener;

  public SettingPlugAdapter(Context context, SyncRequest data, RefreshListener refreshListener)
  {
    this.context = context;
    //load data
    this.devices = ((ArrayList)((MainActivity)context).store.getValue("DeviceList"));
    shortcuts = DeviceUtils.toDeviceInfoList(data,devices);
    this.deviceManager=((DeviceManager)((MainActivity)context).store.getValue("devmgr"));
    // The session comes from the group of the entry at index 1 plus the request's description. The
    // shortcuts list therefore needs at least two entries, or get throws
    // IndexOutOfBoundsException.
    deviceHandle=deviceManager.getDevice(this.shortcuts.get(1).group, data.description);
    // Registered before syncSettings below, so the adapter is already listening when the
    // get_setting request goes out.
    this.deviceManager.addListener(this);
    this.refreshListener=refreshListener;
    device=data;
    photoManager=(PhotoManager)((MainActivity)context).store.getValue("id_photo_manger");
    // Runs last because it reads deviceHandle and shortcuts, which are assigned above.
    syncSettings();
  }

  /**
   * Builds one type-16 Setting per socket and sends them all in one getSetting call. For example,
   * three sockets give one request holding three settings. Nothing is sent without a connected
   * session.
   */
  private void syncSettings()
  {
    if ((this.deviceHandle != null) && (this.deviceHandle.isConnected()))
    {
    	ArrayList<DeviceSession.Setting> sendCommands = new ArrayList<DeviceSession.Setting>();
      for (DeviceInfo s : this.shortcuts)
      {
    	  DeviceSession.Setting setting = new DeviceSession.Setting();
    	  
        setting.type = 16;
        setting.uid = s.status;
        setting.idx = s.listenPort;
        setting.name = s.deviceId;
        // Overwritten on each pass, so the request goes to the group of the last socket.
        this.deviceId = s.group;
        sendCommands.add(setting);
      }
      
      this.deviceHandle.getSetting(this.deviceId, sendCommands);
    }
  }

  /**
   * Only TYPE_DATA_RSP events are handled; every event is logged. The payload is a map with
   * "command" and "code", and a "setting" list whose entries hold "type", "uid", "idx" and an
   * optional "metadata" map.
   */
  public final void onDeviceResponse(DeviceSession sender, String devId, DeviceSession.EventType eventCode, Object eventObj, boolean eventResult)
  {
    Logger.info("SettingPlugAdapter", "onDevRsp", new StringBuilder("Dev id = ").append(devId).append(", Type = ").append(eventCode.name()).toString());

    switch (eventCode)
    {
    case TYPE_DATA_RSP:
      HashMap<String, Object> data = null; 

      // A payload that is not a HashMap leaves data null, and the event is ignored.
      if ((eventObj instanceof HashMap)) {
        data = (HashMap<String, Object>)eventObj;
      }
      if (data == null)
      {
        break;
      }

      String cmdCode = (String)data.get("command");

      Object setting = data.get("setting");
      if (setting == null)
      {
        break;
      }
      ArrayList<HashMap<String, Object>> settings = (ArrayList)data.get("setting");
      for (HashMap setObj : settings)
      {
        HashMap metaData = null;

        int type = ((Integer)setObj.get("type")).intValue();
        if (setObj.get("metadata") != null)
        {
          metaData = (HashMap)setObj.get("metadata");
        }

        // Commands are compared without regard to case, so "GET_SETTING" also matches.
        if (cmdCode.compareToIgnoreCase("get_setting") == 0)
        {
          int code = ((Integer)data.get("code")).intValue();
          Logger.info("SettingPlugAdapter", "onDevRsp.get_setting rsp=", data.toString());

          switch (type)
          {
          case 16:
            // Only code 0 updates state; any other code leaves the sockets and the display as they
            // were.
            if (code == 0)
            {
              int uid = ((Integer)setObj.get("uid")).intValue();
              int idx = ((Integer)setObj.get("idx")).intValue();
              // The get_setting path reads "value" from metaData, so a reply for type 16 must
              // carry a metadata map.
              int curPower = ((Integer)metaData.get("value")).intValue();
              // Matches by uid against status and by idx against listenPort. A reply with uid 3
              // and idx 1 updates every socket whose status is 3 and listenPort is 1.
              for (DeviceInfo s : this.shortcuts)
              {
                if ((s.status != uid) || (s.listenPort != idx))
                  continue;
                s.extras.put(16, curPower);
              }
              // Refreshes once per successful entry, even when no socket matched.
              this.refreshListener.refresh();
            }
            break;
          }
        }
        else if (cmdCode.compareToIgnoreCase("set_setting") == 0)
        {
          int code = ((Integer)data.get("code")).intValue();
          Logger.info("SettingPlugAdapter", "onDevRsp.set_setting rsp=", data.toString());
          // A set_setting entry without metadata returns from the whole method, so the entries
          // after it are not processed.
          if (metaData == null)
            return;
          switch (type)
          {
          case 16:
            if (code == 0)
            {
              int uid = ((Integer)setObj.get("uid")).intValue();
              int idx = ((Integer)setObj.get("idx")).intValue();
              for (DeviceInfo s : this.shortcuts)
              {
                if ((s.status != uid) || (s.listenPort != idx)) {
                  continue;
                }
                // A reply without "value" keeps the socket's previous state.
                if (metaData.get("value") == null)
                  continue;
                s.extras.put(16, metaData.get("value"));
              }
              this.refreshListener.refresh();
            }
            break;
          }
        }
        else if (cmdCode.compareToIgnoreCase("get_status") == 0)
        {
          // get_status replies are only logged.
          Logger.info("SettingPlugAdapter", "onDevRsp.get_status rsp=", data.toString());
        }
      }

      break;
    }
  }

  /**
   * Only the exact string "FragmentDestroy" does anything; any other result is ignored. Exceptions
   * thrown here are printed, not passed on.
   */
  public final void onResult(Fragment fromFragment, Object results)
  {
    try
    {
      if ((results == null) || (!(results instanceof String)) || (!((String)results).equals("FragmentDestroy")))
        return;
      // Starts asynchronous fetches, whose callbacks refresh again once they finish. The refresh
      // right after shows the state at this moment.
      loadPhotos();
      this.refreshListener.refresh();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final int getCount()
  {
    return shortcuts.size();
  }

  public final Object getItem(int position)
  {
    return shortcuts.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View view, ViewGroup parent)
  {
	  DeviceInfo curItem = shortcuts.get(position);

		LayoutInflater inflater = LayoutInflater.from(context);

		viewHolder = new ViewHolder();
		if (view == null)
		{
			view = inflater.inflate(R.layout.setting_plug_item, null);
			viewHolder.plugImage = (ImageView) view
					.findViewById(R.id.imgPlug);
			viewHolder.maskImage = (ImageView) view
					.findViewById(R.id.imgMask);
			viewHolder.plugName = (TextView) view.findViewById(R.id.tvPlug);
			viewHolder.nextImage = (ImageView) view.findViewById(R.id.imgNext);
			viewHolder.settingFrame = (FrameLayout)view.findViewById(R.id.flPlugSetting);
			viewHolder.settingLayout = (LinearLayout)view.findViewById(R.id.llPlugSetting);
			viewHolder.divider = view.findViewById(R.id.line);
			view.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		// The row's label is the socket's deviceId.
		viewHolder.plugName.setText(curItem.deviceId);
	      //set power image
	      if(curItem.extras.get(16)!=null)
	      {
	        // 1 shows the on image and any other value shows off. A socket whose power state has
	        // not been read yet shows the offline image.
	        int powerStatus=(Integer)curItem.extras.get(16);
	        if(powerStatus==1)
	        {
	          viewHolder.maskImage.setImageResource(R.drawable.oneclick_list_btn_on);
	        }
	        else
	        {
	          viewHolder.maskImage.setImageResource(R.drawable.oneclick_list_btn_off);
	        }
	      }
	      else
	      {
	        viewHolder.maskImage.setImageResource(R.drawable.control_index_offline);
	      }

		// icon is filled in by loadPhotos. Until then, a round copy of the resource chosen by the
		// MAC address is used.
		if (curItem.icon != null)
		{
			viewHolder.plugImage.setImageBitmap(curItem.icon);
		} else
		{

			viewHolder.plugImage
					.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(
							context.getResources(), DeviceUtils.getIconResIdByMac(curItem.macAddress))));
			
		}
		
		// The last divider is GONE, so unlike INVISIBLE it takes no space.
		if(position==shortcuts.size()-1)
		{
			viewHolder.divider.setVisibility(View.GONE);	
		}
		else
		{
			viewHolder.divider.setVisibility(View.VISIBLE);
		}

		  //set setting button
		viewHolder.settingFrame.setOnClickListener(new PlugClickListener(curItem,deviceHandle));
		// Both views get their own listener with the same socket and session; PlugClickListener
		// chooses the action by view id.
		viewHolder.settingLayout.setOnClickListener(new PlugClickListener(curItem,deviceHandle));

		return view;
  }

  
  /**
   * Runs one fetch per socket, keyed by its firmware. Each result is applied to every socket with
   * equal firmware, so sockets that share firmware share one icon, and each callback refreshes the
   * list. The firmware of each socket must be non-null for the equals check.
   */
  public void loadPhotos(){
	    for (final DeviceInfo deviceInfo : shortcuts) {
	      String fetchedFirmware=deviceInfo.firmware;
	      // Captured per pass, so a failed fetch builds the fallback from this socket's MAC and
	      // uses it for all sockets with the same firmware.
	      final String fetchedMac=deviceInfo.macAddress;
	      photoManager.fetchBitmap(fetchedFirmware, new PhotoManager.BitmapCallback() {

	        @Override
	        public void onLoaded(Bitmap bitmap, String fetchedFirmware) {
	          for (DeviceInfo d : shortcuts) {
	            if (d.firmware.equals(fetchedFirmware)) {
	              d.icon = bitmap;
	            }
	          }
	          refreshListener.refresh();
	        }

	        @Override
	        public void onFailed(String fetchedFirmware) {
	          for (DeviceInfo d : shortcuts) {
	            if (d.firmware.equals(fetchedFirmware)) {
	              d.icon = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(context.getResources(),DeviceUtils.getIconResIdByMac(fetchedMac)));
	            }
	          }
	          refreshListener.refresh();
	        }
	      });
	    }
	  }

  /**
   * Implemented by the owner to redraw the list after the adapter changes socket data.
   */
  public interface RefreshListener {
	    public void refresh();
	  }
  
  private final class ViewHolder
	{
		ImageView plugImage;

		ImageView maskImage;

		TextView plugName;

		ImageView nextImage;
		
		FrameLayout settingFrame;
		
		LinearLayout settingLayout;

		View divider;
	}
  
	/**
	 * Keeps the socket and session it was created with. Repeated taps are filtered by
	 * DebouncedClickListener before onDebouncedClick runs.
	 */
	private final class PlugClickListener extends DebouncedClickListener
	{
		DeviceInfo device;

		DeviceSession session;

		PlugClickListener(DeviceInfo device, DeviceSession session)
		{
			this.device = device;
			this.session = session;
		}

		@Override
		public void onDebouncedClick(View view)
		{
			switch (view.getId())
			{
			case R.id.flPlugSetting:
				if (session != null && session.isConnected())
				{
					ArrayList<DeviceSession.Setting> sendCommands = new ArrayList<DeviceSession.Setting>();
			    	  DeviceSession.Setting setting = new DeviceSession.Setting();
					setting.uid = device.status;
					setting.idx = device.listenPort;
					setting.type = 16;
					setting.name = device.deviceId;
					// A known state is flipped: 0 becomes 1 and any other value becomes 0, so a
					// socket at 1 is sent 0. With no state read yet, the setting goes out without
					// a value.
					if(device.extras.get(16)!=null)
					{
						int curPow=(Integer)device.extras.get(16);
						if(curPow==0)
						{
							curPow=1;
						}
						else
						{
							curPow=0;
						}
						setting.metadata.put("value",curPow);
					}
					sendCommands.add(setting);
					// The local state stays unchanged here; it is updated only when the
					// set_setting reply comes back with code 0.
					session.setSetting(device.group, sendCommands);

				}
				break;
			case R.id.llPlugSetting:
				SensorEditFragment sensorEditFragment = new SensorEditFragment();
				sensorEditFragment.deviceData = device;
				sensorEditFragment.deviceInfo = SettingPlugAdapter.this.device;
				// Setting the callback is what lets onResult run when the editor closes.
				sensorEditFragment.callback = SettingPlugAdapter.this;
				sensorEditFragment.showResetButton = false;
				((MainActivity) SettingPlugAdapter.this.context).addFragment(sensorEditFragment, "SensorEditFragment", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
				break;
		
			}
		}
	}
 

}
