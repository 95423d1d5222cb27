/*
 * Runs account sign-up: it validates the form, then chains four asynchronous requests through the
 * shared OpenApiHelper, each started from onEvent once the previous answer arrives with code 200.
 * The chain is redirect-site lookup (tag 1058), account creation (1000), password token fetch
 * (1019) and site information (1211); answers are told apart by response.errorCode, which carries
 * the tag given with the request. One progress dialog spans the chain and is cancelled on any
 * failure or at the end. The fragment registers as listener in onCreateView and onResume and
 * unregisters in onPause, so it only receives answers while registered.
 */
package com.solsalix.unify.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.log.Logger;
import com.drarano.framework.network.NetworkUtils;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.util.DeviceUtils;

import java.util.Locale;

import ui.custom.view.blur.BlurringView;

public final class SignupFragment extends BaseFragment
implements View.OnClickListener, EventListener2 {
	final String logTag = "MainSignup";
	View rootView;
	
	ImageView backgroundImage;
	BlurringView blurringView;
	EditText firstNameText, userNameText, passwordText, confirmPasswordText;
	TextView signUpButton, hintText;
	CheckBox eulaCheckBox, viewPasswordCheckBox;
	OpenApiHelper openApiCtrl;
	CustomDialog accountDialog;
	RouteInfo accountInfo;
	DialogCallback progressDialog;
	/**
	 * Passed unchanged to createControl for the progress dialog; nothing in this class changes it
	 * from 0.
	 */
	int dialogType = 0;
	/**
	 * onClick copies the validated form values here so the onEvent steps can reuse them; lastName
	 * is never changed in this class and is sent as the last-name argument of account creation.
	 */
	String userId = "", password = "", firstName = "", lastName = " ";
	/**
	 * Site used by the token request; onClick overwrites it before the redirect lookup and the
	 * 1058 answer replaces it with the redirected site.
	 */
	String apiSite = "api.cloud.example";
	/**
	 * Handed to the web fragments under the WebKey argument when the matching hint text is tapped.
	 */
	String termsUrl = "http://docs.cloud.example/privacy_and_tos/webview_terms_of_use.html";
	String privacyUrl = "http://docs.cloud.example/privacy_and_tos/webview_privacy_policy.html";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_signup;
	}

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater is, ViewGroup container,
		Bundle savedInstanceState) {
		rootView = super.onCreateView(is, container, savedInstanceState);
		try {
			// The helper comes from the shared store under OpenApiCtrl; if it is missing, the cast
			// or addListener throws and the catch below skips the rest of the view setup, leaving
			// later fields null.
			openApiCtrl = (OpenApiHelper) getStore().getValue("OpenApiCtrl");
			openApiCtrl.addListener(this);
			String pageTitle = getString(R.string.pop_title_account_not_verified);
			String pageMessage = getString(R.string.pop_msg_account_not_verified);
			String okText = getString(R.string.pop_btn_ok);
			String resendText = getString(R.string.pop_btn_resend);
			// Dialog shown at the end of the chain for an unverified account; both buttons close
			// it and lead to the main screen, and only the ID_FIRST button sends the resend
			// request first.
			accountDialog = ((BaseActivity)getActivity()).createPageWithExtra(okText, 
				resendText, pageTitle, pageMessage, new CustomDialog.ClickListener() {
					@Override
					public void onViewClick(View v) {
						accountDialog.cancel();
						if ((Integer)v.getTag() == CustomDialog.ID_SECOND) {
							((BaseDialogActivity)getActivity()).navigateToMain();
						} else if ((Integer)v.getTag() == CustomDialog.ID_FIRST) {
							// resend for the account that was just created
							if (accountInfo != null) {
								// Uses the site and token from the 1019 answer; 1001 is the tag
								// its answer will carry.
								openApiCtrl.resendVerificationMail(accountInfo.apiSite, accountInfo.accessToken, 1001);
							}
							((BaseDialogActivity)getActivity()).navigateToMain();
						}
					}

					@Override
					public void onItemClick2(AdapterView<?> parent, int position) {
					}
				});
			
			backgroundImage = (ImageView) rootView.findViewById(R.id.bg_imageview);
			blurringView = (BlurringView)rootView.findViewById(R.id.blurring_view);
			blurringView.setVisibility(View.VISIBLE);
			blurringView.setBlurredView(backgroundImage);
			firstNameText = (EditText)rootView.findViewById(R.id.FirstNameText);
			userNameText = (EditText)rootView.findViewById(R.id.UserNameText);
			passwordText = (EditText)rootView.findViewById(R.id.PasswordText);
			confirmPasswordText = (EditText)rootView.findViewById(R.id.ConfirmPasswordText);
			signUpButton = (TextView)rootView.findViewById(R.id.SignUpTextView);
			hintText = (TextView)rootView.findViewById(R.id.txtHint);
			eulaCheckBox = (CheckBox)rootView.findViewById(R.id.checkEULA);
			viewPasswordCheckBox = (CheckBox)rootView.findViewById(R.id.checkViewPassword);
			// Gives the password field the same typeface as the user name field so both look
			// alike.
			passwordText.setTypeface(userNameText.getTypeface());
			signUpButton.setOnClickListener(this);
			
			// Builds the consent line with the two link texts in bold; the touch handler finds
			// them again by plain-text search in the displayed text, which no longer holds the
			// tags.
			String txtHint = getString(R.string.agree) + "  <b>" + getString(R.string.terms_of_use) + 
				"</b>  " + getString(R.string.and) + "  <b>" + getString(R.string.privacy_policy) + "</b>";
			hintText.setText(Html.fromHtml(txtHint));
			hintText.setOnTouchListener(new View.OnTouchListener() {
				// Touches within 500 ms of the last handled one are ignored, so the down and up
				// events of one tap don't open two fragments.
				private long lastTouchTime = 0;

				@Override
				public boolean onTouch(View widget, MotionEvent event) {
					if (System.currentTimeMillis() - lastTouchTime >= 500) {
				    	lastTouchTime = System.currentTimeMillis();
						TextView widgetTextView = (TextView) widget;
						Layout layout = widgetTextView.getLayout();
						int x = (int) event.getX();
						int y = (int) event.getY();
						if (layout != null) {
							// Maps the touch point to a character offset: first the line at y,
							// then the offset within that line at x.
							int line = layout.getLineForVertical(y);
							int offset = layout.getOffsetForHorizontal(line, x);							
							Logger.debug(logTag, "index", String.valueOf(offset));

							// The URL travels in the WebKey argument, which TermsOfUseFragment
							// reads when building its action bar.
							if (isTextAtOffset(offset, getString(R.string.terms_of_use))) {
								Bundle bundle = new Bundle();
								bundle.putString("WebKey", termsUrl);
								TermsOfUseFragment termsOfUseFragment = new TermsOfUseFragment();
								termsOfUseFragment.setArguments(bundle);
								switchFragment(termsOfUseFragment, "MainTermsOfUse");
							} else if (isTextAtOffset(offset, getString(R.string.privacy_policy))) {
								Bundle bundle = new Bundle();
								bundle.putString("WebKey", privacyUrl);
								PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
								privacyPolicyFragment.setArguments(bundle);
								switchFragment(privacyPolicyFragment, "MainPrivacyPolicy");
							}
						}
					}
					// Returning false leaves the event unconsumed, so the TextView still does its
					// normal touch handling.
					return false;
				}
			});
			
			// The EULA box gates the sign-up button through onClick.
			eulaCheckBox.setOnClickListener(this);
			viewPasswordCheckBox.setOnClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * Finds the first occurrence of targetText in the displayed hint and tests offset against the
	 * half-open range from start to start plus length. For example, a target found at 9 with
	 * length 12 matches offsets 9 through 20 but not 21; a target absent from the text never
	 * matches.
	 */
	private boolean isTextAtOffset(int offset, String targetText) {
		int hintStart = hintText.getText().toString().indexOf(targetText);
		if (hintStart != -1) {
            int hintEnd = hintStart + targetText.length();
            return (hintStart <= offset && offset < hintEnd);
        }
		return false;
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.SignUpTextView) {
			BaseDialogActivity baseDialogActivity = (BaseDialogActivity)getActivity();
			// getActivity returns null once the fragment is detached, so the click is dropped
			// then.
			if (baseDialogActivity == null) {
				Logger.debug(logTag, "onClick", "Trace: Attached Activity is null");
				return;
			} else if (!NetworkUtils.hasConnectedNetwork(baseDialogActivity)) {
				showMessage(getString(R.string.oops), getString(R.string.error_no_internet));
				return;
			}
			try {
				String firstName, userId, password;
				// The password must have at least 6 characters; a five-character password fails
				// here before any other check.
				boolean isValid = (passwordText.getText() != null && passwordText.getText().toString().length() >= 6) ? true : false;
				if (!isValid) {
					showMessage(getString(R.string.oops), getString(R.string.sign_up_password_length_info));
					return;
				}
				// The confirmation is compared only when something was typed into it; an empty
				// confirmation passes.
				if (confirmPasswordText.getText().length() > 0 && !passwordText.getText().toString().equals(String.valueOf(confirmPasswordText.getText()))) {
					showMessage(getString(R.string.oops), getString(R.string.sign_up_password_not_match));
					return;
				}
				firstName = firstNameText.getText().toString();
				userId = userNameText.getText().toString();
				password = passwordText.getText().toString();
				// The user id must be non-empty, contain an @ and pass DeviceUtils.isValidEmail.
				if (userId.length() == 0 || !userId.contains("@") || !DeviceUtils.isValidEmail(userId)) {
					showMessage(getString(R.string.oops), getString(R.string.login_invalid_email));
					return;
				}
				// Only after all checks pass are the values stored in the fields the onEvent chain
				// reads.
				this.firstName = firstName;
				this.userId = userId;
				this.password = password;
				Logger.debug(logTag, "onClick", "Trace: <------ sign up --------->");
				Logger.info(logTag, "onClick", "Trace: first name = " + firstName);
				Logger.info(logTag, "onClick", "Trace: userId = " + userId);
				Logger.info(logTag, "onClick", "Trace: password = ******");
				Logger.info(logTag, "onClick", "Trace: <------ sign up --------->");
				// The action passed here clears the reference and shows the TimeOut message;
				// onEvent checks progressDialog for null before cancelling it, so a cleared dialog
				// is left alone.
				progressDialog = baseDialogActivity.createControl(getString(R.string.sign_up), dialogType, 
					new DialogActions.Action() {
						@Override
						public void run2() {
							progressDialog = null;
							showMessage(getString(R.string.oops), getString(R.string.TimeOut));
						}
					});
				progressDialog.onConfirm();
				// apiSite is reset before each attempt; the 1058 answer replaces it.
				apiSite = "rd-lab22-openapi.cloud.example";
				// look up the redirected API site; the answer arrives in onEvent
				Logger.debug("OpenApiHelper", "getRedirectApiSite", "<< getRedirectApiSite >>");
				// Tag 1058 comes back as response.errorCode in onEvent, where the chain continues.
				OpenApiHelper.RedirectApiSiteTask redirectTask = openApiCtrl.new RedirectApiSiteTask(Integer.valueOf(1058));
				// executeOnExecutor exists from API level 11 and runs the task on the shared
				// thread pool rather than the serial default.
				if (openApiCtrl.sdkVersion >= 11) {
					redirectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					redirectTask.execute(new String[0]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.error(logTag, "onClick", ex.getMessage());
			}
		} else if (v.getId() == R.id.checkEULA) {
			// The sign-up button follows the EULA box state; its starting state comes from the
			// layout.
			if (eulaCheckBox.isChecked())
				signUpButton.setEnabled(true);
			else 
				signUpButton.setEnabled(false);
		} else if (v.getId() == R.id.checkViewPassword) {
			if (viewPasswordCheckBox.isChecked()) {
                // Changing the input type toggles masking; the typeface is set again and the
                // cursor moved to the end so the field keeps its look and caret position.
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordText.setTypeface(userNameText.getTypeface());
                passwordText.setSelection(passwordText.getText().length());
            } else {
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordText.setTypeface(userNameText.getTypeface());
                passwordText.setSelection(passwordText.getText().length());
            }		
		}
	}
	
	/**
	 * Casts the host to BaseDialogActivity, so the fragment must be attached to one.
	 */
	protected void showMessage(String title, String message) {
		((BaseDialogActivity) getActivity()).showOkDialog(title, message);
	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected void onRightClick() {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (openApiCtrl != null) 
			openApiCtrl.removeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers after a pause; onCreateView has already registered once at creation.
		if (openApiCtrl != null)
			openApiCtrl.addListener(this);
	}
	
	@Override
	public void onEvent(int cmd, Object obj) {
		// Every event is cast to ApiResponse and dispatched on errorCode, the tag given when its
		// request was started.
		OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse)obj;
		if (response.errorCode == 1058) {
			if (response.code == 200) {
				// The redirect answer's data becomes the API site for the rest of the chain.
				apiSite = (String)response.data;
				String site = apiSite;
				String locale = getLocale();
				Logger.debug("OpenApiHelper", "createAccountTask", "<< createAccountTask >>");
				// userId and password are set from the form before this point, so creation is
				// mainly skipped when the returned site is null.
				if (userId != null && password != null && site != null) {
					// test servers use their own API site
					if (OpenApiHelper.serverType == OpenApiHelper.ServerType.EE_QA) {
						site = "eeqaapi.cloud.example";
					} else if (OpenApiHelper.serverType == OpenApiHelper.ServerType.QA_US) {
						site = "qa-us-openapi.cloud.example";
					}
					// The server-type override reaches only account creation; the later token
					// request still uses apiSite. The array order is userId, password, firstName,
					// lastName, site, locale, and tag 1000 routes the answer back here.
					OpenApiHelper.CreateAccountTask createTask = openApiCtrl.new CreateAccountTask(1000, Integer.valueOf(1000));
					if (openApiCtrl.sdkVersion >= 11) {
						createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[]{userId, password, firstName, lastName, site, locale});
					} else {
						createTask.execute(new String[]{userId, password, firstName, lastName, site, locale});
					}
				}
			} else {
				if (progressDialog != null)
					progressDialog.onCancel2();
				// Failures show the response code in brackets after the operation_failed text, for
				// example (500).
				String btnText = getString(R.string.operation_failed) + "(" + response.code + ")";
				showMessage(getString(R.string.oops), btnText);
			}
		} else if (response.errorCode == 1000) {
			if (response.code == 200) {
				// Account created: log in with the same credentials against apiSite to get a
				// token, tagged 1019.
				openApiCtrl.getUserTokenByPassword(apiSite, userId, password, 1019);
			} else {
				if (progressDialog != null)
					progressDialog.onCancel2();
				// Account creation failures show the raw response body instead of a code.
				String btnText = response.body + "";
				showMessage(getString(R.string.oops), btnText);
			}
		} else if (response.errorCode == 1019) {
			if (response.code == 200) {
				// The token answer becomes accountInfo, filled with the typed credentials and
				// saved through DeviceHelper before site information is requested.
				accountInfo = (RouteInfo)response.data;
				accountInfo.userId = userId;
				accountInfo.loginId = userId;
				accountInfo.password = password;
				DeviceHelper.saveUserData(getActivity(), getStore(), accountInfo);
				openApiCtrl.getSiteInformation(1211);
			} else {
				if (progressDialog != null)
					progressDialog.onCancel2();
				String btnText = getString(R.string.operation_failed) + "(" + response.code + ")";
				showMessage(getString(R.string.oops), btnText);
			}
		} else if (response.errorCode == 1211) {
			// Site information is stored only on success, but the dialog is closed and the flow
			// finishes either way; accountInfo was set by the 1019 step that started this request.
			if (response.code == 200)
				getStore().putValue("id_site_info", response.data);
			if (progressDialog != null)
				progressDialog.onCancel2();
			// Unverified accounts get the dialog built in onCreateView; verified ones go straight
			// to the main screen.
			if (!accountInfo.verified) {
				accountDialog.show();
			} else {
				((BaseDialogActivity)getActivity()).navigateToMain();
			}
		}
	}	
	
	/**
	 * Builds the locale sent with account creation: language plus country for Chinese and
	 * Brazilian Portuguese, language alone otherwise. A default of zh-TW gives zh_TW, pt-BR gives
	 * pt_BR, pt-PT gives pt and fr-FR gives fr; an empty language becomes en.
	 */
	private static String getLocale() {
		String locale = "";
		String language = "en";
		String country = "";
		try {
			language = Locale.getDefault().getLanguage();
			country = Locale.getDefault().getCountry();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (language == null || language.isEmpty())
			language = "en"; // set default language is "en" if unknown
		if (language.equals("zh")) {
			locale = language + "_" + country; // zh_CN (China) / zh_TW (Taiwan)
		} else if (language.equals("pt") && country.equals("BR")) {
			locale = language + "_" + country; // pt_BR (Brazil)
		} else {
			locale = language;
		}
		return locale;
	}
}
