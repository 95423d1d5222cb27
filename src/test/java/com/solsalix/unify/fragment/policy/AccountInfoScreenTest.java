package com.solsalix.unify.fragment.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.MpnrspManager;
import com.solsalix.unify.fragment.view.AccountScreenHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/** The account screen (AccountInfoFragment, opened from the settings page) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoScreenTest {
	AccountScreenHost host;
	AccountInfoFragment screen;

	@Before
	public void setUp() throws Exception {
		// The page opens once the home has loaded the account (its control page's last request, getUserInfo, whose reply the
		// page also takes as its own: landing after a back press, it put back the name being saved).
		host = new AccountScreenHost();
		AccountScreenHost.waitFor(() -> MpnrspManager.getInstance().get("AccountData") != null);
		// As the sign-in screen does: the account and its password are kept.
		host.api.userAccount.password = host.acct.password;
		DeviceHelper.saveUserData(host.activity, MpnrspManager.getInstance(), host.api.userAccount);
		screen = new AccountInfoFragment();
		host.activity.addFragment(screen, "AccountInfo", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
		AccountScreenHost.waitFor(() -> screen.getView() != null && "Ann".equals(text(R.id.account_name_txtV)));
		assertEquals("ann@example.com", text(R.id.account_email_txtV));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	String text(int id) {
		return ((TextView) screen.getView().findViewById(id)).getText().toString();
	}

	/** The done button answers the release of a touch. */
	void done() {
		long now = SystemClock.uptimeMillis();
		screen.getView().findViewById(R.id.account_edit_done_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void nameIsEditedAndSavedOnBack() throws Exception {
		screen.getView().findViewById(R.id.account_name_layout).performClick();
		((EditText) screen.getView().findViewById(R.id.account_edit_name_editV)).setText("Ann Lee");
		screen.handleBackPressed();
		AccountScreenHost.waitFor(() -> "Ann Lee".equals(host.acct.name) && "Ann Lee".equals(text(R.id.account_name_txtV)));
	}

	@Test
	public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
		screen.getView().findViewById(R.id.account_password_layout).performClick();
		((EditText) screen.getView().findViewById(R.id.account_edit_oldpasswd_editV)).setText("wrong1");
		((EditText) screen.getView().findViewById(R.id.account_edit_newpasswd_editV)).setText("newsecret2");
		((EditText) screen.getView().findViewById(R.id.account_edit_confirmpasswd_editV)).setText("newsecret2");
		done();
		Thread.sleep(100);
		AccountScreenHost.idle();
		assertEquals("secret1", host.acct.password);
		((EditText) screen.getView().findViewById(R.id.account_edit_oldpasswd_editV)).setText("secret1");
		done();
		AccountScreenHost.waitFor(() -> "newsecret2".equals(host.acct.password));
	}

	/** A picture picked from the album is uploaded to the cloud, set as the account's photo, listed and shown. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoPickedFromTheAlbumIsUploadedAndListed() throws Exception {
		shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// A picture in the phone's gallery.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri picked = host.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File file;
		try (Cursor c = host.activity.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(host.activity.getContentResolver()).registerInputStream(picked, new FileInputStream(file));
		ImageView photo = (ImageView) screen.getView().findViewById(R.id.account_photo_ImgV);
		photo.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		AccountScreenHost.waitFor(() -> !host.acct.photo.isEmpty() && host.acct.photos.containsKey(host.acct.photo));
		AccountScreenHost.waitFor(() -> !screen.photoManager.entries.isEmpty());
		assertEquals(host.acct.photo, screen.photoManager.entries.keySet().iterator().next());
		// Then downloaded from the cloud and shown: the account's photo is the red picture.
		AccountScreenHost.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) photo.getDrawable()).getBitmap()));
	}

	/** A picture taken with the phone's camera, written by the camera app through the app's file provider, is uploaded as the account's photo. */
	@Test
	public void photoTakenWithTheCameraIsUploaded() throws Exception {
		shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// As on a phone, the public picture folder lies in external storage (Robolectric keeps it apart).
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// FileProvider keeps the storage roots of its first use for the process: an earlier test's folders.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		screen.getView().findViewById(R.id.account_photo_ImgV).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(host.activity.getPackageName() + ".fileprovider", output.getAuthority());
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(host.activity).receiveResult(capture, Activity.RESULT_OK, null);
		AccountScreenHost.waitFor(() -> !host.acct.photo.isEmpty() && host.acct.photos.containsKey(host.acct.photo));
	}

	static boolean isRed(Bitmap b) {
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(p) > 200 && Color.green(p) < 50 && Color.blue(p) < 50;
	}
}
