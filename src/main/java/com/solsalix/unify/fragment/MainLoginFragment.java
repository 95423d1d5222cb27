/*
 * Runs the first sign-in screen: it offers sign-in and sign-up, and when a stored user with
 * devices exists it logs in silently through a chain of OpenApi requests. onCreateView starts the
 * chain with getDeviceList(1007), and onEvent answers each reply with the next request: device
 * info (1008), site address (1023), then site information (1211). Each result is saved in the
 * shared session store, and the last step closes the loading dialog and calls navigateToMain. The
 * listener is removed on pause and added back on resume, and each resume after a pause restarts
 * the chain.
 */
package com.solsalix.unify.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.Contact;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import ui.custom.view.blur.BlurringView;

public final class MainLoginFragment extends BaseFragment
		implements View.OnClickListener, EventListener2 {

    FrameLayout signInLayout;
    TextView signInText;
    FrameLayout signUpLayout;
    TextView signUpText;
    ImageView backgroundImage;
	ImageView komfyImage;
    BlurringView blurringView;
    OpenApiHelper openApiController;
    /**
     * Stored user data loaded at view creation; when it lists devices it becomes the controller's
     * userAccount, whose account and deviceId later steps read.
     */
    RouteInfo selectedDevice;
    /**
     * Shared key-value store from getStore(); holds the OpenApi controller under "OpenApiCtrl" and
     * receives the device list, device info and site info by key.
     */
    ActivityHost sessionStore;
    ArrayList<DeviceEntry2> devices;
    ArrayList<SyncRequest> deviceInfos;
    /**
     * Set by the caller before the view is created; "MainSignin" in any letter case makes
     * onCreateView open the sign-in screen at once.
     */
    public String targetTag;

	/**
	 * Loading dialog shown while the silent login chain runs; each ending of the chain in onEvent,
	 * failed or finished, dismisses it with onCancel2.
	 */
	DialogCallback loadingDialog;
	int loadingMode = 0;
	/**
	 * Set on every pause so the next resume reloads the device list, because the listener is
	 * removed while paused.
	 */
	boolean needsRefresh = false;

	final String tag = "MainLogin";
    View rootView;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_login_main;
    }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Any exception in the setup below is only printed, so the view is still returned,
        // possibly with some click listeners not attached.
        try {
			loadingDialog = ((BaseActivity) this.getActivity()).createControl(
					this.getString(R.string.loading), loadingMode,
					new DialogActions.Action() {
						@Override
						public final void run2() {
							loadingDialog.onCancel2();
							String title = MainLoginFragment.this.getString(R.string.oops);
							String message = MainLoginFragment.this.getString(R.string.TimeOut);
							((BaseDialogActivity)getActivity()).showOkDialog(title, message);
						}
					});

            // register with the shared OpenApi controller
            sessionStore = this.getStore();
            openApiController = (OpenApiHelper)sessionStore.getValue("OpenApiCtrl");
            openApiController.addListener(this);

            selectedDevice = DeviceHelper.loadUserData(this.getActivity(), sessionStore);
            // Silent login runs only for a stored user with at least one device; otherwise the
            // session keys the chain fills, plus the notification ids, are set to null.
            if (selectedDevice != null
                    && selectedDevice.devices != null
                    && !selectedDevice.devices.isEmpty()) {
				loadingDialog.onConfirm();
                openApiController.userAccount = selectedDevice;
                openApiController.getDeviceList(1007);
            }
            else {
                // clear cached session data
                sessionStore.putValue("DeviceList", null);
                sessionStore.putValue("DeviceInfoFragment", null);
                sessionStore.putValue("id_from_notification", null);
                sessionStore.putValue("id_from_device", null);
                sessionStore.putValue("id_from_notification_fota", null);
            }

            this.backgroundImage = (ImageView)rootView.findViewById(R.id.bg_imageview);
            this.blurringView = (BlurringView)rootView.findViewById(R.id.blurring_view);
            blurringView.setVisibility(View.VISIBLE);
            blurringView.setBlurredView(this.backgroundImage);

            this.signInLayout = (FrameLayout)rootView.findViewById(R.id.login_signin_layout);
            this.signInText = (TextView)rootView.findViewById(R.id.txtSignIn);
            this.signInText.setOnClickListener(this);
            this.signInLayout.setOnClickListener(this);
            this.signUpLayout = (FrameLayout)rootView.findViewById(R.id.login_signup_layout);
            this.signUpText = (TextView)rootView.findViewById(R.id.txtSignUp);
            this.signUpText.setOnClickListener(this);
            this.signUpLayout.setOnClickListener(this);
			this.komfyImage = (ImageView) rootView.findViewById(R.id.komfy_imageview);
			this.komfyImage.setOnTouchListener(komfyTouchListener);

            // A caller that set targetTag to "MainSignin" skips this screen and goes straight to
            // sign-in.
            if (targetTag != null && targetTag.equalsIgnoreCase("MainSignin")) {
                SignInFragment signInFragment = new SignInFragment();
                switchFragment(signInFragment, "MainSignin");
            }
            else {
                // for account without any device
                Intent intent = getActivity().getIntent();
                boolean isNoDevice = intent.getBooleanExtra("IS_ACCOUNT_NO_DEVICE", false);
                if (isNoDevice) {
                    // The extra is removed so a later rebuild of this view from the same intent
                    // does not open the add-device screen again.
                    intent.removeExtra("IS_ACCOUNT_NO_DEVICE");
                }
                if (isNoDevice) {
                    SignupAddDeviceFragment signUpDevFragment = new SignupAddDeviceFragment();
                    signUpDevFragment.allowBack = true;
                    switchFragment(signUpDevFragment, "MainSignupAddDev");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		return rootView;
	}

	@Override
	protected final ActionBarConfig getActionBarConfig() {
		return null;
	}

	@Override
	public final void onDestroy() {
        super.onDestroy();

        if (openApiController != null)
            openApiController.removeListener(this);
    }

	@Override
	public final void onResume() {
        super.onResume();

        if (openApiController != null)
            openApiController.addListener(this);

		// After a pause the chain restarts with getDeviceList(1007), which ends in navigateToMain
		// once the site info reply arrives.
		if (needsRefresh) {
			needsRefresh = false;
			if (openApiController != null)
				openApiController.getDeviceList(1007);
		}
	}

	@Override
	public final void onPause() {
        super.onPause();

		needsRefresh = true;
        if (openApiController != null)
            openApiController.removeListener(this);
	}

	@Override
	protected final void onLeftClick() {

	}

	@Override
	protected final void onRightClick() {

	}

	@Override
	public final void onClick(View v) {
        // Both the sign-in text and its surrounding layout open sign-in, and likewise for sign-up,
        // so the whole button area reacts.
        if (v.getId() == R.id.txtSignIn
                || v.getId() == R.id.login_signin_layout) {
            SignInFragment signInFragment = new SignInFragment();
            switchFragment(signInFragment, "MainSignin");
        }
        else if (v.getId() == R.id.txtSignUp
                || v.getId() == R.id.login_signup_layout) {
            SignupFragment fragment = new SignupFragment();
            switchFragment(fragment, "MainSignup");
        }
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onEvent(int ids, Object object) {
		// Every event is cast to ApiResponse; the request id given when a call was made comes back
		// in errorCode and picks the step, while code 200 means success.
		OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) object;

		if (response.errorCode == 1007) {
			if (response.code == 200) {
				devices = (ArrayList<DeviceEntry2>) response.data;

				// filter the device list
				ArrayList<DeviceEntry2> filteredList = DeviceHelper.filterSupportedDevices(devices);
				// The unfiltered list is emptied and replaced; this relies on
				// filterSupportedDevices returning a separate list, since clearing the same list
				// would empty the result too.
				devices.clear();
				devices = filteredList;

				sessionStore.putValue("DeviceList", devices);

				List<Contact> contacts = new ArrayList<Contact>();
				// The push listener keeps its device list per signed-in account.
				GcmListener.setLoginDevices(this.getActivity(), openApiController.userAccount.account, devices);
				Logger.info(tag, "", "filter device count=" + devices.size());
				Logger.info(tag, "", "filter list:");
				// Each device becomes a Contact with mac in email, model in phone and did in name,
				// the form passed to getDeviceInfo; e.g. two supported devices give two contacts.
				for (DeviceEntry2 dev : devices) {

					Contact contact = new Contact();
					contact.email = dev.mac;
					contact.phone = dev.model;
					contact.name = dev.did;
					contacts.add(contact);

					Logger.info(tag, "",
							"device_model=" + dev.model + " device_name=" + dev.name +
									" mac=" + dev.mac + "" + dev.did);
				}
				openApiController.getDeviceInfo(contacts, 1008);
			} else {
				Logger.debug(tag, "", "cme=id_getDeviceList, errcode=" + response.code);

				loadingDialog.onCancel2();
			}
		} else if (response.errorCode == 1008) {
			if (response.code == 200) {
				// cache device info
				DeviceUtils.cacheDeviceInfo(response.data);
				deviceInfos = (ArrayList<SyncRequest>) response.data;
				sessionStore.putValue("DeviceInfoFragment", response.data);

				// get site info
				String server = openApiController.userAccount.deviceId;
				openApiController.fetchApiSiteAddress(server, 1023);
			} else {
				Logger.debug(tag, "", "cme=id_getDeviceInfo, errcode=" + response.code);
				loadingDialog.onCancel2();
            }
		} else if (response.errorCode == 1023) {
			// The 1023 reply's code is not checked: site information is requested next either way.
			openApiController.getSiteInformation(1211);
		} else if (response.errorCode == 1211) {
			// Site info is stored only on success, but the dialog is dismissed and navigateToMain
			// is called whatever the code.
			if (response.code == 200) {
				sessionStore.putValue("id_site_info", response.data);
            }
            // after get site info
            loadingDialog.onCancel2();
            ((BaseDialogActivity) getActivity()).navigateToMain();
		}

	}

	// counts consecutive quick taps on the logo image
	private View.OnTouchListener komfyTouchListener = new View.OnTouchListener() {
		Handler handler = new Handler();

		int tapCount = 0;

		long lastTapTime = 0;
		long downTime = 0; // time to touch down

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// press down
					downTime = System.currentTimeMillis();
					break;
				}
				case MotionEvent.ACTION_UP: {
					// release
					handler.removeCallbacksAndMessages(null);
					// A press held longer than the tap timeout is not a tap and resets the count,
					// so the next short tap starts again at 1.
					if(System.currentTimeMillis() - downTime > ViewConfiguration.getTapTimeout()) {
						// press timeout
						lastTapTime = 0;
						tapCount = 0;
						break;
					}

					// A tap extends the run only if it ends within the double-tap timeout of the
					// previous one; e.g. with a 300 ms timeout, three taps 150 ms apart give
					// tapCount 3, while a fourth 500 ms later restarts at 1.
					if (tapCount > 0
							&& System.currentTimeMillis() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
						tapCount++;
					} else {
						tapCount = 1;
					}

					// save last up time
					lastTapTime = System.currentTimeMillis();

					break;
				}
			}
			return true;
		}
	};
}
