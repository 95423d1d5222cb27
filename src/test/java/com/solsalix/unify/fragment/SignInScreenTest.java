package com.solsalix.unify.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.util.DeviceUtil;
import com.drarano.omna.R;
import com.solsalix.unify.activity.LoginActivity;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.AppConstants;
import com.solsalix.unify.config.LiteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudStandIn;

/** The sign-in screen (LoginActivity, TO_FRAGMENT=MainSignin) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {
	CloudStandIn cloud;
	LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty("omna.cloud.url", cloud.url());
		cloud.addDevice(cloud.addAccount("ann@example.com", "secret1", true),
				new JSONObject().put("did", "1001").put("model", "DCS-5020L").put("mac", "b0:c5:54:0a:1b:2c"));
		cloud.addAccount("new@example.com", "secret3", false);
		LiteConfig.getInstance().loadConfig(DeviceUtil.readAsset("cfg_devices.json", RuntimeEnvironment.getApplication()));
		activity = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("TO_FRAGMENT", "MainSignin")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// bounded by real time (20 s), so a loaded machine's slower replies still land
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end && !done.getAsBoolean();) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	void signIn(String email, String password) {
		SignInFragment f = (SignInFragment) activity.getFragmentManager().findFragmentByTag("MainSignin");
		assertNotNull(f);
		((EditText) f.rootView.findViewById(R.id.email_edittext)).setText(email);
		((EditText) f.rootView.findViewById(R.id.password_edittext)).setText(password);
		f.rootView.findViewById(R.id.login_signin_btn).performClick();
	}

	/** The alert on screen: the last shown dialog with a message view. */
	static Dialog alert() {
		Dialog alert = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.textMessage) != null)
				alert = d;
		return alert;
	}

	static String dialogMessage() {
		return alert() == null ? null : String.valueOf(((TextView) alert().findViewById(R.id.textMessage)).getText());
	}

	@Test
	public void rightPasswordOpensMainScreen() throws Exception {
		signIn("ann@example.com", "secret1");
		waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	/** The account saved by that sign-in logs in by itself when the login screen opens again. */
	@Test
	public void savedAccountSignsInAutomatically() throws Exception {
		rightPasswordOpensMainScreen();
		RouteInfo stored = (RouteInfo) ActivityHost.getPersistent(activity, "UserData");
		assertNotEquals("secret1", stored.password);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ((List<?>) again.store.getValue("DeviceList")).size());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		signIn("ann@example.com", "wrong12");
		waitFor(() -> activity.getString(R.string.error_invalid_email_password).equals(dialogMessage()));
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void unverifiedAccountCanResendTheMail() throws Exception {
		signIn("new@example.com", "secret3");
		waitFor(() -> activity.getString(R.string.pop_msg_account_not_verified).equals(dialogMessage()));
		alert().findViewById(R.id.buttonRight).performClick();
		waitFor(() -> cloud.accounts.get("new@example.com").verificationMails == 1);
	}

	@Test
	public void forgotPasswordOpensItsPage() throws Exception {
		activity.getFragmentManager().findFragmentByTag("MainSignin").getView().findViewById(R.id.login_forgot_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) activity.getFragmentManager().findFragmentByTag("MainForgetPsw").getView().findViewById(R.id.webContent);
		assertEquals(AppConstants.defaultUrl, shadowOf(web).getLastLoadedUrl());
	}
}
