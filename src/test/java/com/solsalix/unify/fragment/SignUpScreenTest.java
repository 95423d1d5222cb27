package com.solsalix.unify.fragment;

import static com.solsalix.unify.fragment.SignInScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.activity.LoginActivity;
import com.solsalix.unify.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.cloud.CloudStandIn;

/** The sign-up screen, opened from the login screen's Sign up, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpScreenTest {
	CloudStandIn cloud;
	LoginActivity activity;
	SignupFragment signup;

	@Before
	public void setUp() throws Exception {
		cloud = new CloudStandIn().start();
		System.setProperty("omna.cloud.url", cloud.url());
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.txtSignUp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		signup = (SignupFragment) activity.getFragmentManager().findFragmentByTag("MainSignup");
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void newAccountIsCreatedAndSignedIn() throws Exception {
		((EditText) signup.rootView.findViewById(R.id.FirstNameText)).setText("Cleo");
		((EditText) signup.rootView.findViewById(R.id.UserNameText)).setText("cleo@example.com");
		((EditText) signup.rootView.findViewById(R.id.PasswordText)).setText("secret4");
		signup.rootView.findViewById(R.id.checkEULA).performClick();
		signup.rootView.findViewById(R.id.SignUpTextView).performClick();
		waitFor(() -> SignInScreenTest.alert() != null
				&& activity.getString(R.string.pop_msg_account_not_verified).equals(SignInScreenTest.dialogMessage()));
		assertEquals("secret4", cloud.accounts.get("cleo@example.com").password);
		assertFalse(cloud.accounts.get("cleo@example.com").verified);
		SignInScreenTest.alert().findViewById(R.id.buttonLeft).performClick();
		waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void mistypedConfirmPasswordCreatesNoAccount() throws Exception {
		((EditText) signup.rootView.findViewById(R.id.FirstNameText)).setText("Cleo");
		((EditText) signup.rootView.findViewById(R.id.UserNameText)).setText("cleo@example.com");
		((EditText) signup.rootView.findViewById(R.id.PasswordText)).setText("secret4");
		((EditText) signup.rootView.findViewById(R.id.ConfirmPasswordText)).setText("secret5");
		signup.rootView.findViewById(R.id.checkEULA).performClick();
		signup.rootView.findViewById(R.id.SignUpTextView).performClick();
		waitFor(() -> activity.getString(R.string.sign_up_password_not_match).equals(SignInScreenTest.dialogMessage()));
		assertFalse(cloud.accounts.containsKey("cleo@example.com"));
	}

	/** Taps the hint text on the first letter of word; the page it opens loads its URL. */
	String tapHint(String word, String tag) throws Exception {
		TextView hint = (TextView) signup.rootView.findViewById(R.id.txtHint);
		hint.measure(1000, 1000);
		hint.layout(0, 0, 1000, 1000);
		Layout layout = hint.getLayout();
		int offset = hint.getText().toString().indexOf(word) + 1;
		float x = layout.getPrimaryHorizontal(offset) + 0.5f, y = layout.getLineTop(layout.getLineForOffset(offset)) + 1;
		long now = SystemClock.uptimeMillis();
		hint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		WebFragmentHolder page = new WebFragmentHolder(activity.getFragmentManager().findFragmentByTag(tag));
		return shadowOf(page.webView()).getLastLoadedUrl();
	}

	@Test
	public void termsAndPrivacyOpenTheirPages() throws Exception {
		assertEquals("http://docs.cloud.example/privacy_and_tos/webview_terms_of_use.html",
				tapHint(activity.getString(R.string.terms_of_use), "MainTermsOfUse"));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		SystemClock.sleep(600);
		assertEquals("http://docs.cloud.example/privacy_and_tos/webview_privacy_policy.html",
				tapHint(activity.getString(R.string.privacy_policy), "MainPrivacyPolicy"));
	}

	static final class WebFragmentHolder {
		final android.app.Fragment f;

		WebFragmentHolder(android.app.Fragment f) {
			this.f = f;
		}

		WebView webView() {
			return (WebView) f.getView().findViewById(R.id.webContent);
		}
	}
}
