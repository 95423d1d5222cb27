/*
 * Lets the user pick one discovered device from a list and type a pincode, then stores both for
 * the next setup step. On view creation loadWizardData reads the wizard settings and the device
 * data stored under shared keys. Depending on the mode it fills either a BleDevice list or a
 * DeviceInfo list and binds the matching adapter. Tapping a row sets selectedIndex, which both
 * adapters read to mark the chosen row. The Next handler saves the chosen device and the pincode
 * with putValue, pops back to the named step and gives the callback a result key that depends on
 * the mode.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.ble.BleDevice;
import com.solsalix.unify.device.DeviceInfo;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.util.ArrayList;
import java.util.List;

import ui.custom.view.curve.CurveView;

public final class AddEnterPincodeFragment extends BaseAddFragment
{
  public final String stepName = "EnterPincode";
  CurveView curveView;
  ListView listView;
  EditText pincodeInput;
  Button nextButton;
  BaseAdapter adapter;
  SetupConfig wizardData;
  /**
   * Only one of these two lists is filled, chosen by the wizard mode in loadWizardData, and
   * selectedIndex indexes whichever one is in use.
   */
  List<BleDevice> discoveredDevices = new ArrayList<BleDevice>();
  List<DeviceInfo> bleDevices = new ArrayList<DeviceInfo>();
  /**
   * -1 means no row is chosen, and the Next handler ignores clicks until a row is tapped or
   * loadWizardData finds exactly one device and preselects it.
   */
  int selectedIndex = -1;
  String nextStep = "DeviceConnecting";
  
  DebouncedClickListener nextClickListener = new DebouncedClickListener() {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.btnNext) {
        
        String pincode = pincodeInput.getText().toString();
        // A selection and a non-empty pincode are both required, otherwise the click does nothing;
        // for example, three devices listed with none tapped leaves selectedIndex at -1.
        if ((selectedIndex < 0) || (pincode.length() <= 0)) {
          return;
        }
        
        // This mode check matches the one in loadWizardData, so selectedIndex is applied to the
        // list that was actually filled.
        if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode) == true)
          putValue("id_discover_device", discoveredDevices.get(selectedIndex));
        else
          putValue("id_discover_device", bleDevices.get(selectedIndex));
        
        putValue("id_pincode", pincode);
        
        // The device and the pincode are stored before popping and before the callback, so both
        // keys already hold the new values when the result key is reported.
        popBackStackTo(nextStep);
        
        if (callback != null) {
          if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode) == true)
            callback.onResult(AddEnterPincodeFragment.this, "id_manual_unlock_device");
          else
            callback.onResult(AddEnterPincodeFragment.this, "id_manual_sign_in");
        }
        
      }
    }
  };
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_add_enter_pincode;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      // Views are looked up in contentView after the base onCreateView has run; any exception here
      // is printed and the view is still returned.
      curveView = (CurveView) contentView.findViewById(R.id.curveView);
      listView = (ListView) contentView.findViewById(R.id.listDevice);
      pincodeInput = (EditText) contentView.findViewById(R.id.editPincode);
      nextButton = (Button) contentView.findViewById(R.id.btnNext);
      
      initCurveView(curveView);
      
      listView.setOnItemClickListener(new DeviceClickListener());
      listView.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
      listView.setDividerHeight(1);
      
      nextButton.setOnClickListener(nextClickListener);
      // This runs after listView is found because it ends by binding the adapter to it.
      loadWizardData();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return view;
  }
  
  private void loadWizardData() {
    wizardData = (SetupConfig) getValue2("id_wizard_data");
    // The same key may hold a single device or a list of devices.
    Object data = getValue2("id_discover_device");
    if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode) == true) {
      if (data instanceof BleDevice) {
        discoveredDevices.add((BleDevice)data);
      }
      else if (data instanceof ArrayList) {
        List<?> devices = (List<?>) data;
        for (int i=0; i<devices.size(); ++i)
          ((List) discoveredDevices).add(devices.get(i));
      }
      // With exactly one device the row is preselected, so the user only has to type the pincode.
      if (discoveredDevices.size() == 1)
        selectedIndex = 0;
      
      adapter = new DeviceAdapter(getActivity(), discoveredDevices);
    }
    else if ((wizardData.label.equalsIgnoreCase(SetupConfig.gatewayMode) == true) || (((wizardData.flags & SetupConfig.FLAG_DA) > 0))) {
      bleDevices.add((DeviceInfo) data);
      
      if (bleDevices.size() == 1)
        selectedIndex = 0;
      
      adapter = new BleDeviceAdapter(getActivity(), bleDevices);
    }
    // If neither branch matched, adapter is still null and the list shows no rows.
    listView.setAdapter(adapter);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected BottomBarConfig getBottomBarConfig()
  {
    return null;
  }

  @Override
  protected void onOkClick()
  {
  }

  @Override
  protected void onBottomLeftClick()
  {

  }

  @Override
  protected void onBottomRightClick()
  {

  }
  
  @Override
  protected void onLeftClick()
  {

  }

  @Override
  protected void onRightClick()
  {

  }
  
  private final class DeviceClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // A valid tap stores the position and redraws every row, so the check mark moves to the
      // tapped row.
      if ((position >= 0) && (position <= discoveredDevices.size())) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
      }
    }
  }
  
  public final class DeviceAdapter extends BaseAdapter
  {
    List<BleDevice> devices;
    LayoutInflater inflater;
    
    public DeviceAdapter(Context context, List<BleDevice> devices) {
      inflater = LayoutInflater.from(context);
      this.devices = devices;
    }
    
    @Override
    public int getCount()
    {
      return ((devices == null) ? 0 : devices.size());
    }

    @Override
    public Object getItem(int position)
    {
      // Returns null for a missing list or a position past the end instead of throwing.
      return (((devices == null) || (position >= devices.size())) ? null : devices.get(position));
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    final class DeviceViewHolder {
      public ImageView checkbox;
      public TextView deviceName;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
      // Unlike getItem, this reads the list directly and relies on the ListView passing only
      // positions below getCount.
      BleDevice entry = devices.get(position);
      
      DeviceViewHolder holder;
      // A new row is inflated and its child views cached in the tag only when no recycled row is
      // given; otherwise the cached holder is reused.
      if (view == null)
      {
        holder = new DeviceViewHolder();
        view = inflater.inflate(R.layout.fragment_add_ble_device_item, null);

        holder.checkbox = (ImageView) view.findViewById(R.id.imgCheckbox);
        holder.deviceName = (TextView) view.findViewById(R.id.txtDeviceName);
        view.setTag(holder);
      }
      else
      {
        holder = (DeviceViewHolder) view.getTag();
      }

      holder.deviceName.setText(entry.deviceName);
      // INVISIBLE rather than GONE keeps the checkbox space, so the row text stays aligned whether
      // or not the row is selected.
      if (selectedIndex == position)
        holder.checkbox.setVisibility(View.VISIBLE);
      else
        holder.checkbox.setVisibility(View.INVISIBLE);
      
      return view;
    }
  }
  
  public final class BleDeviceAdapter extends BaseAdapter
  {
    List<DeviceInfo> devices;
    LayoutInflater inflater;
    
    public BleDeviceAdapter(Context context, List<DeviceInfo> devices) {
      inflater = LayoutInflater.from(context);
      this.devices = devices;
    }
    
    @Override
    public int getCount()
    {
      return ((devices == null) ? 0 : devices.size());
    }

    @Override
    public Object getItem(int position)
    {
      return (((devices == null) || (position >= devices.size())) ? null : devices.get(position));
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    final class BleViewHolder {
      public ImageView checkbox;
      public TextView deviceName;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
    	DeviceInfo entry = devices.get(position);
      
    	BleViewHolder holder;
      if (view == null)
      {
        holder = new BleViewHolder();
        view = inflater.inflate(R.layout.fragment_add_ble_device_item, null);

        holder.checkbox = (ImageView) view.findViewById(R.id.imgCheckbox);
        holder.deviceName = (TextView) view.findViewById(R.id.txtDeviceName);
        view.setTag(holder);
      }
      else
      {
        holder = (BleViewHolder) view.getTag();
      }

      // Each row shows the name followed by the identifier in parentheses; for example, name Hub
      // and identifier 42 gives Hub (42).
      holder.deviceName.setText(entry.name + " (" + entry.identifier + ")");
      if (selectedIndex == position)
        holder.checkbox.setVisibility(View.VISIBLE);
      else
        holder.checkbox.setVisibility(View.INVISIBLE);
      
      return view;
    }
  }
}
