package com.solsalix.unify.config;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.ActivityHost;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device-category lookups by model name, device names from the store, and the encryption of the
 * saved account fields.
 */
public final class DialogHelper {

	static boolean foreground;

	public static void setForeground(boolean value) {
		foreground = value;
	}

	/** Category of a model name, from the model lists in LiteConfig. */
	public static int getCategory(String model) {
		if (model == null)
			return AppConstants.CategoryKind.UNKNOWN;
		if (LiteConfig.isCamera(model))
			return AppConstants.CategoryKind.CAMERA;
		if (LiteConfig.isNvr(model))
			return AppConstants.CategoryKind.MULTI_CHANNEL;
		if (LiteConfig.isRouter(model) || LiteConfig.isPlug(model))
			return AppConstants.CategoryKind.DEVICE;
		if (LiteConfig.isSensor(model))
			return AppConstants.CategoryKind.SENSOR;
		if (LiteConfig.isNas(model))
			return AppConstants.CategoryKind.SINGLE_DEVICE;
		if (LiteConfig.isOther(model))
			return AppConstants.CategoryKind.CATEGORY_E;
		return AppConstants.CategoryKind.UNKNOWN;
	}

	public static int getCategoryKind(String model) {
		return getCategory(model);
	}

	public static int getCategoryId(String model) {
		return getCategory(model);
	}

	public static int typeOf(String model) {
		return getCategory(model);
	}

	/** Pager index of the first screen: playback for the plus app, live view otherwise. */
	public static int getPlusIndex(boolean isPlus) {
		return isPlus ? 1 : 0;
	}

	/** Nickname of the device with this cloud id among the store's device infos, or the id. */
	public static String getDeviceName(ActivityHost store, String deviceId) {
		Object infos = store.get("DeviceInfoFragment");
		if (infos instanceof List) {
			for (Object o : (List<?>) infos) {
				SyncRequest info = (SyncRequest) o;
				if (info.userId.equals(deviceId))
					return info.nickname;
			}
		}
		return deviceId;
	}

	/** The last snapshot saved for this model (files/snapshot/MODEL.jpg), or null. */
	public static Bitmap loadSnapshot(Context context, String model) {
		File file = new File(new File(context.getFilesDir(), "snapshot"), model + ".jpg");
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static String encrypt(String text) {
		return crypt(Cipher.ENCRYPT_MODE, text);
	}

	public static String decrypt(String text) {
		return crypt(Cipher.DECRYPT_MODE, text);
	}

	static String crypt(int mode, String text) {
		if (text == null || text.isEmpty())
			return text;
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(DialogHelper.class.getName().getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
			if (mode == Cipher.ENCRYPT_MODE)
				return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** The title bar is hidden in landscape, where the screen is short. */
	public static boolean shouldHideTitleBar(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	static CustomDialog createDialog(Context context, int layout, String title, CustomDialog.ClickListener listener, Integer... ids) {
		CustomDialog.DialogConfig config = new CustomDialog.DialogConfig();
		config.layoutRes = layout;
		config.viewIds = Arrays.asList(ids);
		CustomDialog dialog = new CustomDialog(context, config);
		((TextView) dialog.findViewById(R.id.textTitle)).setText(title);
		dialog.registerListeners(listener);
		return dialog;
	}

	/** A list to pick from, with a close button (buttonL). */
	public static CustomDialog createListDialog(Context context, String close, String title, ListAdapter adapter, CustomDialog.ClickListener listener) {
		CustomDialog dialog = createDialog(context, R.layout.dialog_list, title, listener, R.id.buttonL, R.id.listView);
		((Button) dialog.findViewById(R.id.buttonL)).setText(close);
		((ListView) dialog.findViewById(R.id.listView)).setAdapter(adapter);
		return dialog;
	}

	/** A text field (editInput) with cancel (buttonL) and done (buttonR). */
	public static CustomDialog createInputDialog(Context context, String cancel, String done, String title, String hint, CustomDialog.ClickListener listener) {
		CustomDialog dialog = createDialog(context, R.layout.dialog_input, title, listener, R.id.buttonL, R.id.buttonR, R.id.editInput);
		((Button) dialog.findViewById(R.id.buttonL)).setText(cancel);
		((Button) dialog.findViewById(R.id.buttonR)).setText(done);
		((TextView) dialog.findViewById(R.id.editInput)).setHint(hint);
		return dialog;
	}

	/** A password field (editInput) with a done button (btnDone). */
	public static CustomDialog createPasswordDialog(Context context, String done, String title, String hint, CustomDialog.ClickListener listener) {
		CustomDialog dialog = createDialog(context, R.layout.dialog_password, title, listener, R.id.btnDone, R.id.editInput);
		((Button) dialog.findViewById(R.id.btnDone)).setText(done);
		((TextView) dialog.findViewById(R.id.editInput)).setHint(hint);
		return dialog;
	}
}
