package com.drarano.framework.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The session store an activity shares with its fragments (values kept while the app runs), and
 * the persistent values kept across starts (Serializable values in SharedPreferences).
 */
public class ActivityHost {

	static final String PREFS = "activity_host";

	protected final HashMap<String, Object> values = new HashMap<String, Object>();

	public synchronized Object get(String key) {
		return values.get(key);
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return get(key);
	}

	public Object getValue2(String key) {
		return get(key);
	}

	public Object getAttribute(String key) {
		return get(key);
	}

	public Object getObject(String key) {
		return get(key);
	}

	public Object getService(String key) {
		return get(key);
	}

	public Object getData(String key) {
		return get(key);
	}

	public void putValue(String key, Object value) {
		put(key, value);
	}

	public void setAttribute(String key, Object value) {
		put(key, value);
	}

	public void putData(String key, Object value) {
		put(key, value);
	}

	public static Object getPersistent(Context context, String key) {
		String text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
		if (text == null)
			return null;
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT))).readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** A null value removes the key. */
	public static void putPersistent(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(buf);
				out.writeObject((Serializable) value);
				out.close();
				editor.putString(key, Base64.encodeToString(buf.toByteArray(), Base64.DEFAULT));
			} catch (Exception e) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public static Object getPreference(Context context, String key) {
		return getPersistent(context, key);
	}

	public static Object getStoredValue(Context context, String key) {
		return getPersistent(context, key);
	}

	public static Object loadValue(Context context, String key) {
		return getPersistent(context, key);
	}

	public static Object getData(Context context, String key) {
		return getPersistent(context, key);
	}

	public static void putPreference(Context context, String key, Object value) {
		putPersistent(context, key, value);
	}

	public static void save(Context context, String key, Object value) {
		putPersistent(context, key, value);
	}

	public static void saveData(Context context, String key, Object value) {
		putPersistent(context, key, value);
	}

	public static void saveValue(Context context, String key, Object value) {
		putPersistent(context, key, value);
	}
}
