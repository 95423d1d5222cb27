/*
 * Shows the account's client access entries in an expandable list split into an owned group and a
 * pending group, plus a switch that turns account access on or off. onCreateView wires the switch
 * and reads the OpenApiHelper and cached account data from the host store. It asks for user info
 * (1009) only when none is cached, and always starts the client list request (1059). Each reply
 * comes back through onEvent, keyed by the request code in errorCode; approve (1060) and revoke
 * (1061) replies trigger a fresh 1059 load. accessHandler applies the enabled flag to the switch
 * and to the list's visibility.
 */
package com.solsalix.unify.fragment.about;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Switch;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Label;
import com.drarano.framework.openapi.ApiResponse;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.adapter.AccessListAdapter;
import com.solsalix.unify.fragment.base.OfflineFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AccessListFragment extends OfflineFragment implements EventListener2, AccessListAdapter.AccessActionListener {
   private String logTag = "AccessListFragment";
   ActivityHost dataStore;
   ExpandableListView accessListView;
   AccessListAdapter accessAdapter;
   private ArrayList<Label> ownedAccessList;
   private ArrayList<Label> pendingAccessList;
   OpenApiHelper openApiCtrl;
   /**
    * The what value accessHandler acts on; the handler casts msg.obj to Boolean, so each sender
    * must pass a Boolean.
    */
   final int msgAccessChanged = 1001;
   /**
    * Flipped by the right action-bar button and copied into the adapter as its swipe setting,
    * including when a new adapter is built after a reload.
    */
   boolean editing = false;
   Handler mainHandler;
   /**
    * Cached under "AccountData" in the host store; the switch writes accessEnabled into it before
    * sending it with request 1054.
    */
   RouteInfo accountData;
   DialogCallback loadingDialog;
   private ActionBarConfig actionBarItem;
   private Switch accessSwitch;
   private View rootView;
   /**
    * True only while accessHandler sets the switch, so the change listener can tell its own
    * updates from the user's.
    */
   private boolean settingSwitch = false;

    @Override
   protected final ActionBarConfig getActionBarConfig() {
      // Created once and kept, because onRightClick edits rightText on this same instance;
      // onRightClick therefore expects this method to have run first.
      if (this.actionBarItem == null) {
         this.actionBarItem = new ActionBarConfig();
      }

      // These fields are reassigned on every call, not only when the instance is created.
      this.actionBarItem.titleColor = this.getResources().getColor(R.color.actionbar_text_color);
      this.actionBarItem.backgroundColor = DeviceUtils.getActionBarBackground(this.getResources());
      this.actionBarItem.title = this.getString(R.string.sidemenu_access_list);
      this.actionBarItem.rightText = this.getString(R.string.nav_right_edit);
      return this.actionBarItem;
   }

    @Override
   protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
      return null;
   }

   @Override
   protected final int getLayoutId() {
      return R.layout.fragment_access_list;
   }

    @Override
   protected final void onLeftClick() {
   }

    @Override
   protected final void onRightClick() {
      // Example: the first tap sets editing to true and the label to the done text; the second tap
      // restores the edit text.
      this.editing = !this.editing;
      if(this.editing) {
         this.actionBarItem.rightText = this.getString(R.string.btn_mainview_done);
      }else {
         this.actionBarItem.rightText = this.getString(R.string.nav_right_edit);
      }

      // Hands the changed config back through onItemClick3 so the bar can show the new label.
      this.onItemClick3(this.actionBarItem);
      // The adapter is null until the first 1059 reply arrives, so the toggle only reaches the
      // rows once the list exists.
      if(this.accessAdapter != null) {
         this.accessAdapter.setSwipeEnabled(this.editing);
         this.accessAdapter.notifyDataSetChanged();
      }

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
      this.rootView = super.onCreateView(inflater, container, savedInstanceState);
      // Created on the thread running onCreateView; onEvent posts SetAdapterRunnable through it.
      this.mainHandler = new Handler();
      this.accessListView = (ExpandableListView)this.rootView.findViewById(R.id.accessList_expandListV);
      // Hidden until the access flag is known; accessHandler then makes it VISIBLE or GONE.
      this.accessListView.setVisibility(View.INVISIBLE);
      this.accessSwitch = (Switch)this.rootView.findViewById(R.id.sthAccess);
      this.accessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
         public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Returns early for changes made by accessHandler, and before account data exists,
            // since there is nothing to update yet.
            if(AccessListFragment.this.settingSwitch || AccessListFragment.this.accountData == null) {
               return;
            }
            if(isChecked) {
                AccessListFragment.this.accountData.accessEnabled = true;
            } else {
                AccessListFragment.this.accountData.accessEnabled = false;
            }

            // Request code 1054 routes the reply to onEvent's update branch.
            AccessListFragment.this.openApiCtrl.updateAccountInfo(AccessListFragment.this.accountData, null, Integer.valueOf(1054));
         }
      });

      // Any exception in this block is only printed and the view is still returned, so later
      // fields can be left null.
      try {
         // The control gets a 60000 value and timeoutCallback; showLoading and onEvent use it
         // afterwards.
         this.loadingDialog = ((BaseActivity)this.getActivity()).createControl(this.getString(R.string.loading), 60000, this.timeoutCallback);
         this.openApiCtrl = (OpenApiHelper)this.getStore().getValue2("OpenApiCtrl");
         this.openApiCtrl.addListener(this);
         this.dataStore = this.getStore();
         this.accountData = (RouteInfo)this.dataStore.getValue2("AccountData");
         // With no cached data, user info is fetched and the 1009 branch caches it and sets the
         // switch; otherwise the cached flag is posted straight to accessHandler.
         if(this.accountData == null) {
            this.showSavingProgress();
            this.openApiCtrl.getUserInfo(Integer.valueOf(1009));
         } else {
            // weakHandler refers to accessHandler, so this sends msgAccessChanged with the cached
            // flag.
            Handler handler = this.weakHandler.get();
            handler.sendMessage(this.weakHandler.get().obtainMessage(msgAccessChanged, Boolean.valueOf(this.accountData.accessEnabled)));
         }

         // The client list loads whether or not account data was cached.
         this.showLoading();
         this.loadUserClients();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return this.rootView;
   }

    @Override
   public final void onResume() {
      super.onResume();
      // Pairs with removeListener in onPause so events reach the fragment again after it resumes.
      if(this.openApiCtrl != null) {
          this.openApiCtrl.addListener(this);
      }

   }


   /**
    * The null check covers a failed createControl in onCreateView.
    */
   private void showLoading() {
      if(this.loadingDialog != null) {
         this.loadingDialog.onConfirm();
      }

   }

   /**
    * Builds an ApiTask with 1059 as both its code and request code and no parameters; its reply
    * reaches onEvent's 1059 branch.
    */
   private void loadUserClients() {
      OpenApiHelper apiHelper = this.openApiCtrl;
      Integer requestCode = 1059;
      Logger.debug("OpenApiHelper", "getUserClient", "<< getUserClient >>");
      OpenApiHelper.ApiTask task = apiHelper.new ApiTask(1059, requestCode);
      // Uses the thread pool executor on newer platform versions.
      if(apiHelper.sdkVersion >= 11) {
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
         task.execute();
      }
   }

    /**
     * label.title is sent as the client id under "uc_id"; a null title leaves the map empty. The
     * reply arrives as 1060 and reloads the list on success.
     */
    @Override
   public final void onApprove(Label label) {
      this.showLoading();

      try {
          OpenApiHelper apiHelper = this.openApiCtrl;
          String clientId = label.title;
          Integer requestCode = 1060;
          Logger.debug("OpenApiHelper", "approveUserClient", "<< approveUserClient >>");
          OpenApiHelper.ApiTask task = apiHelper.new ApiTask(1060, requestCode);
          HashMap map = new HashMap<>();
          if(clientId != null) {
             map.put("uc_id", clientId);
          }
          // Same executor choice as loadUserClients.
          if(apiHelper.sdkVersion >= 11) {
             task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map);
          } else {
             task.execute(map);
          }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

    /**
     * Reject and delete send the same revoke call with 1061, so both land in one onEvent branch
     * and reload the list on success.
     */
    @Override
   public final void onReject(Label label) {
      this.showLoading();

      try {
          this.openApiCtrl.revokeUserClient(label.title, Integer.valueOf(1061));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

  @Override
   public final void onDelete(Label label) {
      this.showLoading();

      try {
          this.openApiCtrl.revokeUserClient(label.title, Integer.valueOf(1061));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

    @Override
   public final void onPause() {
      super.onPause();
      if(this.openApiCtrl != null) {
          this.openApiCtrl.removeListener(this);
      }

   }

    /**
     * errorCode carries the request code given when the call was made, and code holds the status;
     * only 200 counts as success. Request codes other than the five handled here are ignored.
     */
    @Override
   public final void onEvent(int index, Object data) {
      ApiResponse response = (ApiResponse)data;
      if(response.errorCode.intValue() == 1059) {
         if(response.code.intValue() == 200) {
            // Fresh lists on each 1059 reply, so a reload after approve or revoke replaces the
            // rows rather than adding to them.
            this.ownedAccessList = new ArrayList();
            this.pendingAccessList = new ArrayList();

            for(int i = 0; i < ((List)response.data).size(); ++i) {
               Label label = (Label)((List)response.data).get(i);
               // Example: labels with index 0, 2, 0 give two owned rows and one pending row.
               if(label.index == 0) {
                  this.ownedAccessList.add(label);
               } else {
                  this.pendingAccessList.add(label);
               }
            }

            // An empty owned group gets one placeholder label with the none text and index 1, so
            // the group still shows a row.
            if(this.ownedAccessList.size() <= 0) {
               Label none = new Label();
               none.text = this.getString(R.string.item_none);
               none.index = 1;
               this.ownedAccessList.add(none);
            }

            // The adapter also receives this device's Android id, and the current editing state is
            // applied so a reload during editing keeps swipe on.
            this.accessAdapter = new AccessListAdapter(this.getActivity(), this.ownedAccessList, this.pendingAccessList, DeviceHelper.getAndroidId(this.getActivity()), this);
            this.accessAdapter.setSwipeEnabled(this.editing);
            SetAdapterRunnable setAdapterTask = new SetAdapterRunnable(this);
            // Installing the adapter is posted to mainHandler rather than done inline here.
            this.mainHandler.post(setAdapterTask);
            this.loadingDialog.onCancel2();
         } else {
             // Example: a 500 status shows the failure text followed by "(500)".
             this.loadingDialog.onCancel2();
             ((BaseDialogActivity)this.getActivity()).showOkDialog(this.getString(R.string.oops), this.getString(R.string.operation_failed) + "(" + response.code + ")");
         }
      } else if(response.errorCode.intValue() == 1060) {
         if(response.code.intValue() == 200) {
            // The loading control stays up until the following 1059 reply arrives.
            this.loadUserClients();
         } else {
             this.loadingDialog.onCancel2();
             ((BaseDialogActivity)this.getActivity()).showOkDialog(this.getString(R.string.oops), this.getString(R.string.operation_failed) + "(" + response.code + ")");
         }
      } else if(response.errorCode.intValue() == 1061) {
         if(response.code.intValue() == 200) {
            this.loadUserClients();
         } else {
             this.loadingDialog.onCancel2();
             ((BaseDialogActivity)this.getActivity()).showOkDialog(this.getString(R.string.oops), this.getString(R.string.operation_failed) + "(" + response.code + ")");
         }
      } else if(response.errorCode.intValue() == 1009) {
         if(response.code.intValue() == 200) {
            this.accountData = (RouteInfo)response.data;
            // Stored so the next onCreateView skips the 1009 fetch.
            this.dataStore.putValue("AccountData", this.accountData);
             Handler handler = this.weakHandler.get();
            // weakHandler's referent and accessHandler are the same object, so the message is
            // built and sent on one handler.
            handler.sendMessage(this.accessHandler.obtainMessage(msgAccessChanged, Boolean.valueOf(this.accountData.accessEnabled)));
         } else {
            this.dismissProgress();
            Logger.info(this.logTag, "getUserInfo", "error = " + response.code);
         }
      } else if(response.errorCode.intValue() == 1054) {
         if(response.code.intValue() == 200) {
            // The reply nests a "data" map whose "access_list" value becomes msg.obj and is cast
            // to Boolean in accessHandler.
            HashMap mdata = (HashMap)response.data;
             HashMap accessData = (HashMap)mdata.get("data");
             Handler handler = this.weakHandler.get();
            handler.sendMessage(this.accessHandler.obtainMessage(msgAccessChanged, accessData.get("access_list")));
         } else {
            this.dismissProgress();
            Logger.info(this.logTag, "id_updateAccountInfo", "error = " + response.code);
         }
      }

   }

   /**
    * Passed to createControl alongside the 60000 value; when run, it only logs.
    */
   private DialogActions.Action timeoutCallback = new DialogActions.Action() {
       @Override
      public final void run2() {
         Logger.error(AccessListFragment.this.logTag, "DeviceConnecting", "Timeout");
      }
   };

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the fragment.
     */
    Handler accessHandler = new Handler() {
       @Override
      public final void handleMessage(Message msg) {
         switch(msg.what) {
         case msgAccessChanged:
            boolean enabled = ((Boolean)msg.obj).booleanValue();
            // settingSwitch stays true around setChecked so the switch listener returns early and
            // no 1054 update is sent for this change.
            AccessListFragment.this.settingSwitch = true;
            if(enabled) {
               AccessListFragment.this.accessListView.setVisibility(View.VISIBLE);
                AccessListFragment.this.accessSwitch.setChecked(true);
            } else {
                AccessListFragment.this.accessListView.setVisibility(View.GONE);
                AccessListFragment.this.accessSwitch.setChecked(false);
            }
            AccessListFragment.this.settingSwitch = false;
         // The case falls through to an empty default; no other what values are handled.
         default:
         }
      }
   };
    /**
     * accessHandler is also held by a strong field, so get() returns it for as long as the fragment is
     * reachable.
     */
    WeakReference<Handler> weakHandler = new WeakReference(this.accessHandler);
}
