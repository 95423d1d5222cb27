/*
 * Inflates the side menu, swallows touches that land on it, and turns clicks on its rows into
 * actions on the hosting activity. Depending on the row, a click stores a key, switches fragments,
 * starts a cloud storage query, or starts a logout. The host context is cast to BaseActivity,
 * BaseDialogActivity or MainActivity, so it must be a MainActivity for every row to work. The
 * cloud storage query is split across two methods: onClick sends OpenApi request 1605, and onEvent
 * takes the reply and chooses a fragment. The progress dialog is shown and hidden through the
 * handler for both the query and the logout.
 */
package com.solsalix.unify.fragment.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.fragment.FaqFragment;
import com.solsalix.unify.fragment.PushRegistrationTask;
import com.solsalix.unify.fragment.about.AboutFragment;
import com.solsalix.unify.fragment.about.AccessListFragment;
import com.solsalix.unify.fragment.about.CloudStoragePlanFragment;
import com.solsalix.unify.fragment.about.NotificationFragment;
import com.solsalix.unify.fragment.about.SubscriptionCurrentPlanFragment;
import com.solsalix.unify.fragment.setup.QrcodeRemindingFragment;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.service.GcmRegistrar;

import java.util.Collections;
import java.util.List;

/**
 * Also acts as the OpenApi event listener and as the action object given to the progress dialog.
 */
public class SideMenu extends FrameLayout implements OnClickListener, EventListener2, DialogActions.Action {
	/** Logger Tag */
	private final String mTag = "SideMenu";

	Context mContext;

	private LinearLayout mControlLayout, mSettingLayout, mOneClickLayout, mServiceLayout, mAddDeviceLayout, mAccessListLayout, mCloudStorageLayout,
			mAboutLayout, mLogoutLayout, mFaqLayout, mNotificationLayout;

	/** MenuClickListener */
	private View.OnClickListener mMenuClickListener = null;

	/**
	 * Created in initView, so posted runnables run on the thread that built the view.
	 */
	private Handler mHandler;
	/**
	 * Built with a 120000 ms value and this view as its action; it stays null if initView fails
	 * before the last step.
	 */
	DialogCallback mProgressDialog;

	private PushRegistrationTask mLogoutHelper;
	PushRegistrationTask.ResultCallback mLogoutCallback;
	String mSessionId;

	OpenApiHelper mOpenApiCtrl;
	/**
	 * Set only when a 1605 reply holds at least one record and never reset, so an empty or failed
	 * reply leaves the earlier plan in place.
	 */
	EventRecord2 mSubscription;

	public SideMenu(Context context) {
		super(context);
		initView();
	}

	public SideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mHandler = new Handler();
		// Any exception here is only printed, which leaves the fields assigned after the failing
		// line null.
		try {
			mContext = getContext();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.main_sidemenu, this);

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true; // 将事件消费掉！
				}
			});
			mControlLayout = (LinearLayout) findViewById(R.id.layoutControl);
			mSettingLayout = (LinearLayout) findViewById(R.id.layoutSetting);
			mOneClickLayout = (LinearLayout) findViewById(R.id.layoutOneClick);
			mServiceLayout = (LinearLayout) findViewById(R.id.layoutService);
			mAddDeviceLayout = (LinearLayout) findViewById(R.id.layoutAddDevice);
			mAccessListLayout = (LinearLayout) findViewById(R.id.layoutAccessList);
			mCloudStorageLayout = (LinearLayout) findViewById(R.id.layoutCloudStorage);
			mAboutLayout = (LinearLayout) findViewById(R.id.layoutAbout);
			mLogoutLayout = (LinearLayout) findViewById(R.id.layoutLogout);
			mFaqLayout = (LinearLayout) findViewById(R.id.layoutFaq);
			mNotificationLayout = (LinearLayout) findViewById(R.id.layoutNotification);

			mControlLayout.setOnClickListener(this);
			mSettingLayout.setOnClickListener(this);
			mOneClickLayout.setOnClickListener(this);
			mServiceLayout.setOnClickListener(this);

			mAddDeviceLayout.setOnClickListener(this);
			mAccessListLayout.setOnClickListener(this);
			mCloudStorageLayout.setOnClickListener(this);
			mAboutLayout.setOnClickListener(this);
			mLogoutLayout.setOnClickListener(this);
			mFaqLayout.setOnClickListener(this);
			mNotificationLayout.setOnClickListener(this);

			// Needs the context to be a BaseDialogActivity.
			mProgressDialog = ((BaseDialogActivity) mContext).createControl("", 120 * 1000, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showLoading() {
		mHandler.post(new Runnable() {
			public void run() {
				// The isReady guards pair the two methods: showLoading confirms only when isReady
				// is false, and hideLoading cancels only when it is true.
				if (mProgressDialog != null && !mProgressDialog.isReady()) {
					mProgressDialog.onConfirm();
				}
			}
		});
	}

	protected final void hideLoading() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isReady()) {
					mProgressDialog.onCancel2();
				}
			}
		});
	}

	public void setOnMenuClickListener(View.OnClickListener listener) {
		mMenuClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The outside listener runs first, before the row's own action.
		if (mMenuClickListener != null)
			mMenuClickListener.onClick(v);

		switch (v.getId()) {
		case R.id.layoutControl:
			((BaseActivity) mContext).putValue("control", null);
			break;
		case R.id.layoutSetting:
			((BaseActivity) mContext).putValue("setting", null);
			break;
		case R.id.layoutOneClick:
			((BaseActivity) mContext).putValue("oneclick", null);
			break;
		case R.id.layoutService:
			((BaseActivity) mContext).putValue("service", null);
			break;
		case R.id.layoutAddDevice:
			((MainActivity) mContext).store.put("id_setup_from_device_page", false);
			// switch to fragment
			((MainActivity) mContext).resetFragmentView();
			((BaseActivity) mContext).switchFragment(new QrcodeRemindingFragment(), "QrcodeReminding");
			break;
		case R.id.layoutAccessList:
			// switch to fragment
			((MainActivity) mContext).resetFragmentView();
			((BaseActivity) mContext).switchFragment(new AccessListFragment(), "AccessListFragment");
			break;
		case R.id.layoutCloudStorage:
			// The reply arrives in onEvent, which hides the dialog and removes this listener
			// again.
			showLoading();
			// OpenApi: 1605 queries the cloud storage subscription
			mOpenApiCtrl = (OpenApiHelper) ((MainActivity) mContext).store.get("OpenApiCtrl");
			mOpenApiCtrl.addListener(this);
			mOpenApiCtrl.sendRequest(false, Integer.valueOf(1605));
			break;
		case R.id.layoutAbout:
			// switch to fragment
			((MainActivity) mContext).resetFragmentView();
			((BaseActivity) mContext).switchFragment(new AboutFragment(), "AboutFragment");
			break;
		case R.id.layoutLogout:
			// Log out
			showLoading();
			((MainActivity) mContext).clearCachedFiles();
			GcmListener.logout(mContext);
			mOpenApiCtrl = (OpenApiHelper) ((MainActivity) mContext).store.get("OpenApiCtrl");
			// The GCM token is what gets passed to the task as the session id.
			mSessionId = GcmRegistrar.getToken();
			mLogoutCallback = new LogoutResultListener();
			mLogoutHelper = new PushRegistrationTask(mContext, mSessionId, mOpenApiCtrl, mLogoutCallback);
			mLogoutHelper.start();
			break;
		case R.id.layoutFaq:
			// open the FAQ web page
			if (NetworkUtils.isNetworkConnected(mContext)) {
				Bundle bundle = new Bundle();
				bundle.putString("WebKey", "http://www.company.example/app#FAQ");
				FaqFragment fragment = new FaqFragment();
				fragment.setArguments(bundle);
				((MainActivity) mContext).resetFragmentView();
				((BaseActivity) mContext).switchFragment(fragment, "MainFAQ");
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.no_internet_errmsg), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layoutNotification:
			((MainActivity) mContext).resetFragmentView();
			((BaseActivity) mContext).switchFragment(new NotificationFragment(), "NotificationFragment");
			break;
		}
	}

	protected final void clearUserData() {
		// If the host has no store, nothing is cleared.
		if (null == ((BaseActivity) mContext).store) {
			return;
		}

		OpenApiHelper openApi = (OpenApiHelper) ((BaseActivity) mContext).store.get("OpenApiCtrl");
		// The token is blanked and "UserData" is saved as null only when a helper, its userData
		// and its token all exist.
		if (null != openApi && null != openApi.userData && null != openApi.userData.token) {
			openApi.userData.token = "";
			ActivityHost.saveData(mContext, "UserData", null);
		}
	}

	/**
	 * Shows a timeout error dialog; any exception, such as a context that is not a
	 * BaseDialogActivity, is printed and ignored.
	 */
	@Override
	public final void run2() {
		// Error
		try {
			((BaseDialogActivity) mContext).showOkDialog(mContext.getString(R.string.error_title), mContext.getString(R.string.TimeOut));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onEvent(int event, Object result) {
		// The cast is unconditional, so every event must carry an ApiResponse; only those whose
		// errorCode is 1605 are handled.
		OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) result;
		if (response.errorCode == 1605) {
			if (response.code == 200) {
				@SuppressWarnings("unchecked")
				List<EventRecord2> tempList = (List<EventRecord2>) response.data;
				if (tempList != null && tempList.size() > 0) {
					// The records are sorted by their natural order and the first one is kept. For
					// example, a two-record reply keeps whichever record sorts lowest.
					Collections.sort(tempList);
					mSubscription = tempList.get(0);
				}
			} else {
				Logger.error(mTag, "id_querySubscription_g2", "error = " + response.code);
			}
			hideLoading();
			// Because the listener is removed here and added again on each click, one click gets
			// one reply.
			mOpenApiCtrl.removeListener(this);
			// This runnable is posted after the one from hideLoading, so the dialog is dismissed
			// before the fragment changes.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						((MainActivity) mContext).resetFragmentView();
						if (mSubscription != null) {
							SubscriptionCurrentPlanFragment subscriptionFragment = new SubscriptionCurrentPlanFragment();
							subscriptionFragment.plan = mSubscription;
							// A plan with priority 0 counts as checked.
							subscriptionFragment.subscriptionChecked = mSubscription.priority == 0;
							((BaseActivity) mContext).switchFragment(subscriptionFragment, "SubscriptionCurrentPlan");
						} else {
							((BaseActivity) mContext).switchFragment(new CloudStoragePlanFragment(), "CloudStorage");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Receives the push task's result; any value other than success, error or failure does nothing
	 * and leaves the loading dialog up.
	 */
	final class LogoutResultListener implements PushRegistrationTask.ResultCallback {
		@Override
		public final void onResult(int result) {
			if (result == PushRegistrationTask.RESULT_SUCCESS) {
				hideLoading();
				clearUserData();
				((BaseDialogActivity) mContext).navigateToLogin();
			} else if (result == PushRegistrationTask.RESULT_ERROR || result == PushRegistrationTask.RESULT_FAILURE) {
				// Only on error or failure is GCM unregistered first; after that, both branches
				// hide the dialog, clear user data and go to login.
				GcmRegistrar.getInstance().unregister(mContext, null);
				hideLoading();
				clearUserData();
				((BaseDialogActivity) mContext).navigateToLogin();
			}
		}
	}
}
