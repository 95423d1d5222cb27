/*
 * Drives email-and-password sign-in by checking the fields, asking the shared OpenApiHelper for a
 * user token, and then chaining requests for the device list, the site address and the site
 * information before it opens the main screen. Each request passes a number (1019, 1007, 1023,
 * 1211), and onEvent matches response.errorCode against that number to decide which step just
 * finished. Each successful step issues the next request, and one loading dialog stays up until
 * the chain fails or completes. The fragment adds itself as a controller listener on creation and
 * resume and removes itself on pause and destroy.
 */
package com.solsalix.unify.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.network.NetworkUtils;
import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.DeviceEntry2;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.service.GcmListener;
import com.solsalix.unify.util.DeviceUtils;

import java.util.List;
import java.util.Locale;

import ui.custom.view.blur.BlurringView;

/**
 * 登录界面
 */
public final class SignInFragment extends BaseFragment implements View.OnClickListener, EventListener2 {

    final String tag = "MainSignin";
    View rootView;
    ImageView bgImageView;
    BlurringView blurringView;
    EditText emailEdit;
    EditText passwordEdit;
    TextView signinButton;
    TextView forgotButton;
    /**
     * This is the host store from getStore; it supplies the "OpenApiCtrl" controller and receives
     * the site information under "id_site_info".
     */
    ActivityHost session;
    CustomDialog verifyExpiredDialog;
    CustomDialog notVerifiedDialog;
    DialogCallback loadingDialog;
    /**
     * dialogType is passed unchanged to every createControl call and is not reassigned in this
     * class.
     */
    int dialogType = 0;
    /**
     * It holds the stored credentials at creation, and a successful token response replaces it;
     * both resend buttons read its account and token.
     */
    RouteInfo userData;
    OpenApiHelper apiController;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_signin;
    }

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            session = getStore();
            // If the store has no "OpenApiCtrl" entry, addListener throws, the catch below prints
            // it, and all the remaining setup is skipped.
            this.apiController = (OpenApiHelper) session.get("OpenApiCtrl");
            this.apiController.addListener(this);

            userData = DeviceHelper.loadUserData(getActivity(), this.session);

            this.bgImageView = (ImageView) rootView.findViewById(R.id.bg_imageview);
            this.blurringView = (BlurringView) rootView.findViewById(R.id.blurring_view);
            this.blurringView.setVisibility(View.VISIBLE);
            blurringView.setBlurredView(bgImageView);

            emailEdit = (EditText) rootView.findViewById(R.id.email_edittext);
            passwordEdit = (EditText) rootView.findViewById(R.id.password_edittext);
            forgotButton = (TextView) rootView.findViewById(R.id.login_forgot_btn);
            signinButton = (TextView) rootView.findViewById(R.id.login_signin_btn);

            // The password field takes the email field's typeface so that both inputs render in
            // the same font.
            Typeface tf = emailEdit.getTypeface();
            passwordEdit.setTypeface(tf);

            forgotButton.setOnClickListener(this);
            signinButton.setOnClickListener(this);

            RouteInfo loadUserData = DeviceHelper.loadUserData(getActivity(), this.session);
            // The stored email and password fill the fields first.
            if (loadUserData != null) {
                emailEdit.setText(loadUserData.email);
                passwordEdit.setText(loadUserData.password);
            }

            if (userData != null && userData.savedAccounts != null) {
                if (userData != null && !userData.savedAccounts.isEmpty()) {
                    String email = userData.lastEmail;
                    String password = userData.password;
                    emailEdit.setText(email);
                    passwordEdit.setText(password);
                }
            }

            // On the button tagged ID_FIRST this dialog asks for a new verification email (request
            // 1001) and stops there; the button tagged ID_SECOND only closes it.
            verifyExpiredDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.pop_btn_ok), getString(R.string.pop_btn_resend), getString(R.string.pop_title_verify_expired),
                    getString(R.string.pop_msg_verify_expired), new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                            verifyExpiredDialog.cancel();
                            if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
                                return;
                            } else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
                                // If no user data has loaded, the resend is skipped and only the
                                // dialog closes.
                                if (userData != null)
                                    apiController.resendVerificationEmail(userData.account, userData.token, 1001);
                                return;
                            }

                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> parent, int position) {

                        }
                    });


            // After an optional resend, this dialog resumes sign-in by requesting the device list
            // (1007) under a new loading dialog, and onEvent picks up that response.
            notVerifiedDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.pop_btn_ok), getString(R.string.pop_btn_resend), getString(R.string.pop_title_account_not_verified),
                    getString(R.string.pop_msg_account_not_verified), new CustomDialog.ClickListener() {
                        @Override
                        public final void onViewClick(View view) {
                            notVerifiedDialog.cancel();
                            if ((Integer) view.getTag() != CustomDialog.ID_SECOND && (Integer) view.getTag() == CustomDialog.ID_FIRST) {
                                if (userData != null)
                                    apiController.resendVerificationEmail(userData.account, userData.token, 1001);
                            }

                            // the sign-in flow continues whichever button was pressed
                            loadingDialog = ((BaseActivity) getActivity()).createControl("", dialogType, new DialogActions.Action() {

                                // This action cancels and clears the loading dialog and shows a
                                // timeout alert.
                                @Override
                                public void run2() {
                                    loadingDialog.onCancel2();
                                    loadingDialog = null;
                                    showAlert(getString(R.string.oops), getString(R.string.TimeOut));
                                }
                            });
                            // onConfirm shows the loading dialog before the request, so onEvent or
                            // the timeout can dismiss it later.
                            loadingDialog.onConfirm();
                            apiController.getDeviceList(1007);
                        }

                        @Override
                        public final void onItemClick2(AdapterView<?> parent, int position) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

        }

        return rootView;

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removing the listener while paused stops onEvent from touching views and dialogs that
        // are not on screen.
        if (this.apiController != null)
            this.apiController.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.apiController != null)
            this.apiController.addListener(this);
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.login_forgot_btn) {

            if (NetworkUtils.isNetworkConnected(getActivity())) {

                try {
                    String openUrl = AppConstants.defaultUrl;

                    final Locale locale = Locale.getDefault();
                    String language = locale.getLanguage().toLowerCase();
                    String country = locale.getCountry().toLowerCase();

                    if (language.equals("zh") && country.equals("cn")) {
                        openUrl = "https://www.vendor-cn.example/request_password";
                    }

                    Bundle urlbundle = new Bundle();
                    urlbundle.putString("WebKey", openUrl);

                    ForgotPasswordFragment forgotFragment = new ForgotPasswordFragment();
                    forgotFragment.setArguments(urlbundle);
                    switchFragment(forgotFragment, "MainForgetPsw");


                    Logger.info(this.tag, "onForgotPasswordClick", "start intent, uriPath = " + openUrl);
                } catch (Exception e1) {
                    Logger.error(this.tag, "onForgotPasswordClick", "onForgotPasswordClick exception, msg = ");
                    Logger.error(this.tag, "onForgotPasswordClick", e1.getMessage());
                }
            }
        } else if (v.getId() == R.id.login_signin_btn) {
            // A code of 0 makes handleSignInError show the no-internet alert.
            if (!NetworkUtils.hasConnectedNetwork(getActivity())) {
                handleSignInError(0);
                return;
            }
            String errorMessage = null;
            String email = emailEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            if (email.length() == 0 || !email.contains("@") || !DeviceUtils.isValidEmail(email)) {
                errorMessage = getString(R.string.login_invalid_email);
            } else if (password.length() < 6) {
                errorMessage = getString(R.string.login_password_too_short);
            }
            if (errorMessage != null) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                return;
            }

            // The dialog is kept in loadingDialog so that each branch of onEvent can dismiss it.
            loadingDialog = ((BaseActivity) getActivity()).createControl(getString(R.string.loading), dialogType, new DialogActions.Action() {

                @Override
                public void run2() {
                    loadingDialog.onCancel2();
                    loadingDialog = null;
                    showAlert(getString(R.string.oops), getString(R.string.TimeOut));
                }
            });
            loadingDialog.onConfirm();
            // The 1019 request number is what onEvent looks for to handle the token response.
            this.apiController.getUserTokenByPassword("api.auto.vendor.example", email, password, 1019);
        }

    }


    /**
     * The null check covers the timeout action, which clears the field; this method cancels the
     * dialog but leaves the field set.
     */
    private void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.onCancel2();
    }

    /**
     * The host activity must be a BaseDialogActivity, or this cast throws.
     */
    protected final void showAlert(String title, String msg) {
        ((BaseDialogActivity) getActivity()).showOkDialog(title, msg);
    }

    /**
     * Codes map to messages: 0 shows no internet, 413 shows wrong email or password, 501 opens
     * ApproveDoneFragment instead of an alert, and any other code shows a generic failure.
     */
    private void handleSignInError(int errorCode) {
        switch (errorCode) {
            case 0: {
                showAlert(getString(R.string.oops), getString(R.string.error_no_internet));
            }
            break;
            case 413: {
                showAlert(getString(R.string.oops), getString(R.string.error_invalid_email_password));
            }
            break;
            case 501: {
                switchFragment(new ApproveDoneFragment(), "MainSigninApprove");
                break;
            }
            default: {
                showAlert(getString(R.string.oops), getString(R.string.operation_failed));
            }
            break;

        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.apiController != null)
            this.apiController.removeListener(this);
    }


    @Override
    public final void onEvent(int event, Object obj) {

        // The event argument is ignored, and obj is assumed to always be an ApiResponse.
        OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) obj;
        if (response.errorCode == 1019) {
            if (response.code == 200) {
                // The entered email and password are copied onto the returned data so that
                // saveUserData stores them and the next visit prefills the fields.
                userData = (RouteInfo) response.data;
                userData.lastEmail = emailEdit.getText().toString();
                userData.email = emailEdit.getText().toString();
                userData.password = passwordEdit.getText().toString();

                if (userData.verifyExpired) {
                    //if verification expired, show expired dialog
                    verifyExpiredDialog.show();
                    dismissLoading();
                    // In the expired case this blanks the controller's token, saves null under
                    // "UserData" and returns before saveUserData, so these credentials are not
                    // stored.
                    try {
                        //  Remove UserData
                        if (((BaseActivity) getActivity()).store != null) {
                            OpenApiHelper tmpApiController = (OpenApiHelper) ((BaseActivity) getActivity()).store.get("OpenApiCtrl");
                            if (tmpApiController != null && tmpApiController.userAccount != null && tmpApiController.userAccount.token != null) {
                                tmpApiController.userAccount.token = "";
                                ActivityHost.save(getActivity(), "UserData", null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }

                // The data is saved before the verified check, so an unverified account is still
                // stored.
                DeviceHelper.saveUserData(getActivity(), this.session, userData);
                if (!userData.verified) {

                    notVerifiedDialog.show();
                    dismissLoading();
                    return;
                }

                // A verified account goes straight on to the device list step.
                apiController.getDeviceList(1007);

            } else {
                dismissLoading();
                handleSignInError(response.code);
            }

        } else if (response.errorCode == 1007) {
            if (response.code == 200) {
                // The account is read from the controller's userAccount rather than from userData.
                String account = this.apiController.userAccount.account;
                // The push listener keeps its device list per signed-in account, as on the automatic sign-in.
                GcmListener.setLoginDevices(getActivity(), account, (List<DeviceEntry2>) response.data);
                // Request 1023 is handled below, and it immediately asks for the site information
                // (1211).
                this.apiController.fetchApiSiteAddress(account, 1023);
            } else {
                dismissLoading();
                showAlert(getString(R.string.oops), getString(R.string.operation_failed) + "(" + response.code + ")");
            }
        } else if (response.errorCode == 1023) {
            // This step checks no response code, so the chain goes on even if the site-address
            // lookup failed.
            apiController.getSiteInformation(1211);
        } else if (response.errorCode == 1211) {
            if (response.code == 200) {
                // Site information is stored only on code 200, but the loading dialog closes and
                // the main screen opens in either case.
                session.put("id_site_info", response.data);
            }
            dismissLoading();
            ((BaseDialogActivity) getActivity()).navigateToMain();
        }
    }

}
