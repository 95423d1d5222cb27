/*
 * Feeds a RecyclerView of device shortcuts drawn as circles. An entry whose name is "" is drawn as
 * an add-device tile that opens QrcodeRemindingFragment. Other entries show the deviceId, a badge
 * and a photo that is fetched asynchronously. One shared click listener tells the two apart by the
 * container's tag: null means the add tile, otherwise the tag is the DeviceInfo, and only camera
 * entries open a live view. The constructor registers the adapter as a device listener. Its
 * responses are only logged, and tapping the add tile unregisters it.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.DialogHelper;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.camLiveView.liveview.CamLiveViewFragment;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.setup.QrcodeRemindingFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ui.custom.view.circle.view.CircleView;

public final class ShortcutAdapter extends RecyclerView.Adapter implements DeviceManager.DeviceListener
{
  private String TAG = "ShortcutAdapter";

  public DeviceManager deviceManager;

  public boolean editable = false;

  public List<DeviceInfo> shortcuts;

  Context context;

  private PhotoManager photoManager;

  /**
   * One listener serves every row. onBindViewHolder sets the container's tag to null for the add
   * tile and to the DeviceInfo for a device.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public final void onClick(View v)
    {
      	if (v.getTag() == null)
      	  {
      	    QrcodeRemindingFragment qrcodeFragment = new QrcodeRemindingFragment() ;

      	    ((MainActivity)context).addFragment(qrcodeFragment, "QrcodeReminding", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);

      	    // Leaving for the QR flow unregisters the adapter; no other path in this code removes
      	    // it.
      	    if (deviceManager != null) {
      	      deviceManager.removeListener(ShortcutAdapter.this);
      	    }
      	  }
      	  else
      	  {
      	    DeviceInfo shortcut = (DeviceInfo)v.getTag();

      	    // Taps on entries that are not cameras do nothing.
      	    if (AppConstants.CategoryKind.CAMERA == DialogHelper.getCategoryKind(shortcut.macAddress))
      	    {
      	      SyncRequest device = (SyncRequest)shortcut.extras.get(DeviceInfo.deviceInfoKey);
      	      // A camera entry whose SyncRequest is missing or not enabled is ignored.
      	      if ((device == null) || (!device.enabled))
      	      {
      	        return;
      	      }
      	      
      	      // The detail state is built and filled in (static save path and selected index,
      	      // connection from "OpenApiCtrl"), and stored under "id_camera_data" before the live
      	      // view fragment is created.
      	      GlobalState state = DeviceHelper.createDeviceDetail((MainActivity)context, ((MainActivity)context).store, device);
      	      
      	      GlobalState.setSavePath(DeviceUtils.getSavePath(context));
      	      GlobalState.setSelectedIndex(DeviceUtils.getDefaultSelectedIndex(context.getResources()));
      	      state.connection = ((OpenApiHelper)((MainActivity)context).store.getValue("OpenApiCtrl"));
      	      ((MainActivity)context).store.putValue("id_camera_data", state);

      	      CamLiveViewFragment camLiveViewFragment = new CamLiveViewFragment(state);
      	      
      	      ((MainActivity)context).addFragment(camLiveViewFragment, "CamLiveview", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
      	    }
      	  }
    }
  };

  /**
   * The requested circle size in pixels; setCircleSize caps it at maxWidth.
   */
  private int itemWidth;

  private int maxWidth;

  public ShortcutAdapter(Context context, List<DeviceInfo> shortcuts, int circleSize, int maxSize)
  {
    this.shortcuts = shortcuts;
    this.context = context;
    this.itemWidth = circleSize;
    this.maxWidth = maxSize;
    // The store must hold "devmgr", because addListener below is called on it.
    this.deviceManager = ((DeviceManager)((MainActivity)context).store.getValue("devmgr"));
    this.photoManager = ((PhotoManager)((MainActivity)context).store.getValue("id_photo_manger"));	
    this.deviceManager.addListener(this);
  }

  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new ShortcutViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcut_item, parent, false));
  }

  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    DeviceInfo shortcut = this.shortcuts.get(position);
    ShortcutAdapter.ShortcutViewHolder vh = (ShortcutAdapter.ShortcutViewHolder)holder;
    // name must be non-null; the empty name marks the add tile.
    if (shortcut.name.equals(""))
    {
      setCircleSize(vh.circleView, this.itemWidth, this.maxWidth);
      Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.schedule_add);
      // The add icon is drawn at a third of the bitmap's own width and height.
      vh.circleView.setImageWithSize(bmp, bmp.getWidth() / 3, bmp.getHeight() / 3);
      vh.label.setText(R.string.adddev_add_device);
      vh.container.setTag(null);
      vh.container.setOnClickListener(this.clickListener);
      vh.badge.setVisibility(View.GONE);
      vh.circleView.setEventBitmap(null);
      // Clearing the bound entry makes any photo callback still pending from an earlier binding
      // drop its result.
      vh.boundShortcut = null;
    }
    else
    {
      vh.badge.setVisibility(View.VISIBLE);
      // Set before the fetch starts, so the callbacks can check that this holder still shows this
      // shortcut.
      vh.boundShortcut = shortcut;
      if (AppConstants.CategoryKind.CAMERA == DialogHelper.getCategoryKind(shortcut.macAddress))
      {
        vh.badge.setImageResource(R.drawable.shortcut_device_camera);
        // Only an offline camera gets the offline overlay; every other entry has the overlay
        // cleared.
        if (!shortcut.online)
        {
        	vh.circleView.setEventBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.control_index_offline));
        }
        else
        {
        	vh.circleView.setEventBitmap(null);
        }
      }
      else
      {
        vh.circleView.setEventBitmap(null);
      }
     
      setCircleSize(vh.circleView, this.itemWidth, this.maxWidth);
        
      	String fetchedFirmware=shortcut.firmware;
      	
      	// Loads by firmware. A recycled holder may be bound to another entry by the time a result
      	// arrives, so each callback compares boundShortcut by reference first.
      	photoManager.fetchBitmap(fetchedFirmware, new PhotoManager.BitmapCallback(){

			@Override
			public void onLoaded(Bitmap bitmap,
					String fetchedFirmware) {
				if (vh.boundShortcut != shortcut) return;
				vh.circleView.setImageBitmap(bitmap);
			}

			@Override
			public void onFailed(String fetchedFirmware) {
				if (vh.boundShortcut != shortcut) return;
				// On failure, a round copy of the resource chosen by the MAC address is shown
				// instead.
				vh.circleView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
						DeviceUtils.getIconResIdByMac(shortcut.macAddress))));
				
			}
      		
      	});
      
      
      vh.label.setText(shortcut.deviceId);
      vh.container.setTag(shortcut);
      vh.container.setOnClickListener(this.clickListener);
    }
  }

  public final int getItemCount()
  {
    return this.shortcuts.size();
  }

  /**
   * Sizes or zero fall back to defaultSize, and larger ones are cut to it. With defaultSize 100:
   * 120 gives 100, 0 gives 100, and 80 stays 80. The margin is 5dp on each side, which is 10px at
   * density 2.0.
   */
  private void setCircleSize(CircleView circleView, int size, int defaultSize)
  {
    int margin = (int)(5.0F * this.context.getResources().getDisplayMetrics().density);
    if (size >= defaultSize)
      size = defaultSize;
    else if (size <= 0)
      size = defaultSize;
    // WRAP_CONTENT is overwritten by the fixed width and height below.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(margin, 0, margin, 0);
    layoutParams.width = size;
    layoutParams.height = size;
    circleView.setLayoutParams(layoutParams);
    circleView.setVisibility(View.VISIBLE);
  }

  /**
   * Parses TYPE_DATA_RSP payloads in the same shape as the plug settings list, but only logs them;
   * no shortcut changes here.
   */
  public final void onDeviceResponse(DeviceSession sender, String devId, DeviceSession.EventType eventCode, Object eventObj, boolean eventResult)
  {
    Logger.info(this.TAG, "onDevRsp", new StringBuilder("Dev id = ").append(devId).append(", Type = ").append(eventCode.name()).toString());
    switch (eventCode)
    {
    case TYPE_DATA_RSP:
      HashMap<String, Object> data = null;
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
      for (HashMap setObj :settings)
      {
        HashMap metaData = null;

        ((Integer)setObj.get("type")).intValue();
        if (setObj.get("metadata") != null)
        {
          Object temp = setObj.get("metadata");
          metaData = (HashMap)temp;
        }

        if (cmdCode.compareToIgnoreCase("get_setting") == 0)
        {
          ((Integer)data.get("code")).intValue();
          Logger.info(TAG, "onDevRsp.get_setting rsp=", data.toString());
        }
        else if (cmdCode.compareToIgnoreCase("set_setting") ==0)
        {
          ((Integer)data.get("code")).intValue();
          Logger.info(TAG, "onDevRsp.set_setting rsp=", data.toString());
          // A set_setting entry without metadata ends the method, so the entries after it are not
          // logged.
          if (metaData == null)
            return;
        }
        else if (cmdCode.compareToIgnoreCase("get_status") ==0)
        {
          Logger.info(TAG, "onDevRsp.get_status rsp=", data.toString());
        }
      }
    }
  }

  final class ShortcutViewHolder extends RecyclerView.ViewHolder
  {
    CircleView circleView;

    LinearLayout container;

    ImageView badge;

    TextView label;

    /**
     * The shortcut this holder shows now, or null for the add tile; the photo callbacks use it to
     * ignore stale results.
     */
    DeviceInfo boundShortcut;

    ShortcutViewHolder(View v)
    {
      super(v);
      this.circleView = ((CircleView)v.findViewById(R.id.cvShortcut));
      this.label = ((TextView)v.findViewById(R.id.tvShortcut));
      this.container = ((LinearLayout)v.findViewById(R.id.llShortcut));
      this.badge = ((ImageView)v.findViewById(R.id.imgShortcut));
    }
  }
}
