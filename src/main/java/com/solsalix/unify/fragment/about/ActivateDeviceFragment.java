/*
 * Lets the user choose which devices belong to a group, limited by the group's profile priority.
 * setGroupInfo must run before onCreateView, because onCreateView only fills the list when
 * groupDeviceIds is set. onCreateView builds a DeviceItem for each cached device whose codes
 * contain 1000, marks those already in the group's tags, and starts a photo load for each.
 * OkClickListener works out additions and removals and sends them. onEvent sends the additions
 * after the removals succeed, then goes back and reports "id_data_changed" to callback. Failures
 * from either request open showErrorDialog.
 */
package com.solsalix.unify.fragment.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.adapter.ActivateDeviceAdapter;
import com.solsalix.unify.fragment.adapter.DeviceItem;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivateDeviceFragment extends ViewReadyFragment implements EventListener2, ActivateDeviceAdapter.SelectionListener {
   private TextView okButton;
   private TextView availableText;

   /**
    * Set only by setGroupInfo; its label names the group in add and delete calls, profile.priority
    * is the selection limit, and tags holds the current member ids.
    */
   EventRecord2 groupInfo;
   ArrayList<DeviceEntry2> deviceList;
   /**
    * Read from the store under "DeviceInfoFragment"; each entry with code 1000 becomes one row.
    */
   protected ArrayList<SyncRequest> deviceInfoList;

   OpenApiHelper openApiCtrl;
   private ActivateDeviceAdapter deviceAdapter;
   ListView deviceListView;

   private String logTag = "ActivateDeviceFragment";
   /**
    * Stays 1 when no group is set; otherwise it is replaced by the profile priority.
    */
   int maxDevices = 1;

   /**
    * The rows shown in the list and scanned by OkClickListener.
    */
   List<DeviceItem> activeDevices = new ArrayList<>();
   /**
    * Set by OkClickListener and cleared when the change finishes.
    */
   boolean processing = false;
   /**
    * The four lists below are refilled on each OK tap: the id lists go to the server, and the item
    * lists hold only devices not activated and drive local activation changes.
    */
   List<String> addIds = new ArrayList();
   List<DeviceItem> addItems = new ArrayList();
   List<String> removeIds = new ArrayList<>();
   List<DeviceItem> removeItems = new ArrayList<>();
   CustomDialog confirmDialog;
   /**
    * Alias of groupInfo.tags, assigned in setGroupInfo.
    */
   List<String> groupDeviceIds;
   /**
    * Read in onCreateView to show or hide the OK button; false hides it.
    */
   boolean okVisible = false;
   /**
    * When true, finishing or acknowledging an error also pops back to "MainHome" before goBack.
    */
   boolean returnHome = false;

   @Override
   protected final int getLayoutId() {
      return R.layout.fragment_activate_device;
   }

    @Override
   protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
      return null;
   }

    @Override
   protected final void onLeftClick() {
   }

    @Override
   protected final void onRightClick() {
   }

    @Override
   protected final void onOkClick() {
   }

    @Override
   protected final void onBottomLeftClick() {
   }

    @Override
   protected final void onBottomRightClick() {
   }

    @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = super.onCreateView(inflater, container, savedInstanceState);

      try {
          this.openApiCtrl = (OpenApiHelper)this.getValue2("OpenApiCtrl");
          this.openApiCtrl.addListener(this);
          this.deviceList = (ArrayList)this.getStore().getValue2("DeviceList");
          this.deviceInfoList = (ArrayList)this.getStore().getValue2("DeviceInfoFragment");
          this.okButton = (TextView)this.contentView.findViewById(R.id.btnOK);
          this.availableText = (TextView)this.contentView.findViewById(R.id.tvAvailable);
          this.deviceListView = (ListView)this.contentView.findViewById(R.id.lvActiveDevice);
          // Both lists are needed; groupDeviceIds stays null until setGroupInfo gets a non-null
          // group, and until then no rows are built.
          if(this.deviceInfoList != null && this.groupDeviceIds != null) {
              PhotoManager photoManager = (PhotoManager)this.getStore().getValue2("id_photo_manger");
              // Cleared so a recreated view does not add the same devices twice.
              this.activeDevices.clear();
              Iterator iterator = this.deviceInfoList.iterator();

              // The outer loop runs once: the inner loop drains the iterator and break then
              // leaves.
              while(true) {
                  while(iterator.hasNext()) {
                      SyncRequest device = (SyncRequest)iterator.next();
                      // Only devices whose codes include 1000 are offered.
                      if(device.codes.contains(1000)) {
                          DeviceItem item = new DeviceItem();
                          // description holds the value found in deviceList for the user id, and
                          // iconPath holds the device's description; OkClickListener later passes
                          // them to setActivationState and selectDevice.
                          item.id = device.userId;
                          item.name = device.nickname;
                          item.description = DeviceHelper.findValueByKey(this.deviceList, device.userId);
                          item.iconPath = device.description;
                          String photoUrl = DeviceUtils.getDeviceProperty(device, "photo_index");
                          // The callback writes the icon into this same item, whether the load
                          // succeeds or falls back.
                          photoManager.fetchBitmap(photoUrl, new PhotoLoadCallback(this, item, device));

                          // Matching ignores case and stops at the first hit, so one matching tag
                          // is enough to preselect the row.
                          for(int i = 0; i < this.groupDeviceIds.size(); ++i) {
                              if((this.groupDeviceIds.get(i)).equalsIgnoreCase(device.userId)) {
                                  item.selected = true;
                                  break;
                              }
                          }

                          this.activeDevices.add(item);
                      }
                  }
                  break;
              }
          }

          if(this.okVisible) {
              this.okButton.setVisibility(View.VISIBLE);
          } else {
              this.okButton.setVisibility(View.GONE);
          }

          // The count comes from the group's tags, not from the rows built above.
          int selectedCount = 0;
          if(this.groupDeviceIds != null) {
              selectedCount = this.groupDeviceIds.size();
          }

          if(this.groupInfo != null) {
              // Example: 3 tags and priority 5 show "3/5 are available".
              this.maxDevices = this.groupInfo.profile.priority;
              String countText = String.format("%d/%d", new Object[]{Integer.valueOf(selectedCount), Integer.valueOf(this.maxDevices)});
              this.availableText.setText(countText + " are available");
          }

          // Built once and reused if the view is recreated; it receives the active list and the
          // limit at creation.
          if(this.deviceAdapter == null) {
              this.deviceAdapter = new ActivateDeviceAdapter(this.getActivity(), this.activeDevices, this.maxDevices, (byte) 0);
              this.deviceAdapter.selectionListener = this;
          }

          this.deviceListView.setAdapter(this.deviceAdapter);
          this.okButton.setOnClickListener(new OkClickListener(this));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return view;
   }

    @Override
   public final void onResume() {
      super.onResume();
   }

   /**
    * A null group is ignored, leaving earlier values in place.
    */
   public final void setGroupInfo(EventRecord2 groupInfo) {
      if(groupInfo != null) {
         this.groupInfo = groupInfo;
         this.groupDeviceIds = groupInfo.tags;
      }

   }

   /**
    * Removes the listener added in onCreateView; onResume does not add it again.
    */
   @Override
   public final void onDestroy() {
      if(this.openApiCtrl != null) {
         this.openApiCtrl.removeListener(this);
      }

      super.onDestroy();
   }

    /**
     * Called by the adapter with the selected count. Example: 2 selected with a limit of 4 gives
     * "2/4" followed by the available_device string.
     */
    @Override
   public final void onSelectionChanged(int count) {
      Logger.debug(this.logTag, "getClickNum", "total num = " + count);
      String countText = String.format("%d/%d", new Object[]{Integer.valueOf(count), Integer.valueOf(this.maxDevices)});
      this.availableText.setText(String.format("%s%s", new Object[]{countText, this.getString(R.string.available_device)}));
      this.deviceAdapter.notifyDataSetChanged();
   }

    /**
     * errorCode holds the request code, 1610 for delete and 1609 for add; only status 200 counts
     * as success.
     */
    @Override
   public final void onEvent(int index, Object object) {
      ApiResponse response = (ApiResponse)object;
      if(response.errorCode.intValue() == 1610) {
         if(response.code.intValue() == 200) {
            // Removals always go first; when there is nothing to add, the delete reply finishes
            // the flow, otherwise it starts the add request.
            if(this.addIds.size() == 0) {
               this.processing = false;
               this.dismissProgress();
               // Finish sequence: clear processing, close the progress, optionally pop to
               // MainHome, go back, then report "id_data_changed".
               if(this.returnHome) {
                  this.popBackStackTo("MainHome");
               }

               this.goBack();
               if(this.callback != null) {
                  this.callback.onResult(this, "id_data_changed");
               }
            } else {
                this.openApiCtrl.addDevice(this.groupInfo.label, this.addIds, Integer.valueOf(1609));
            }
         } else {
             int code = response.code.intValue();
             Logger.error(this.logTag, "id_deleteDevice", "error = " + code);
             // The dialog shows the failing status code.
             this.showErrorDialog(code);
         }
      } else if(response.errorCode.intValue() == 1609) {
         if(response.code.intValue() == 200) {
            this.processing = false;
            this.dismissProgress();
            if(this.returnHome) {
               this.popBackStackTo("MainHome");
            }

            this.goBack();
            if(this.callback != null) {
               this.callback.onResult(this, "id_data_changed");
            }
         } else {
             int code = response.code.intValue();
             Logger.error(this.logTag, "id_addDevice", "error = " + code);
             this.showErrorDialog(code);
         }
      }

   }

   /**
    * Builds the failure alert from the error title, the failure text plus the code and the OK
    * text; for example, code 403 reads as the failure text followed by " (403)".
    */
   private void showErrorDialog(int code) {
      this.dismissProgress();
      // The dialog is built again for each failure, so its message shows the current error code.
      if(this.confirmDialog != null) {
         this.confirmDialog.dismiss();
         this.confirmDialog = null;
      }
      if(this.confirmDialog == null) {
         String title = this.getString(R.string.error_title);
         String message = this.getString(R.string.operation_failed) + " (" + code + ")";
         String ok = this.getString(R.string.pop_btn_ok);
         // Only the top button acts: it closes the dialog and leaves the screen, popping to
         // MainHome first when returnHome is set; callback is not notified on this path.
         this.confirmDialog = ((BaseDialogActivity)this.getActivity()).createAlertDialog(title, message, ok, "", true, false, new CustomDialog.ClickListener() {
             @Override
            public final void onViewClick(View view) {
               if(view.getId() == R.id.buttonTop) {
                   ActivateDeviceFragment.this.confirmDialog.dismiss();
                  if(ActivateDeviceFragment.this.returnHome) {
                      ActivateDeviceFragment.this.popBackStackTo("MainHome");
                  }

                   ActivateDeviceFragment.this.goBack();
               }

            }

             @Override
            public final void onItemClick2(AdapterView<?> parent, int index) {
            }
         });
      }

      this.confirmDialog.show();
   }

   /**
    * Looks up id in the store's DeviceList with an exact, case-sensitive match and stops at the
    * first entry with that id; returns true only when that entry's status is "1". A missing list
    * or an unknown id gives false.
    */
   final boolean isDeviceActivated(String id) {
       ArrayList deviceList = (ArrayList) this.getStore().getValue2("DeviceList");
      boolean activated = false;
      if(deviceList != null) {

         for(int i = 0; i < deviceList.size(); ++i) {
             DeviceEntry2 device = (DeviceEntry2)deviceList.get(i);
            if(device.deviceId.equals(id)) {
               if("1".equals(device.status)) {
                  activated = true;
               }
               break;
            }
         }
      }

      return activated;
   }
}
