package com.drarano.media.ui;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a snapshot bitmap to a JPEG file.
 */
public final class BitmapSaver {

	public enum FitMode {
		CENTER, FILL
	}

	/** Returns the bitmap written, or null when writing failed. */
	public final Bitmap saveBitmap(Bitmap bitmap, String path, FitMode mode, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			if (recycle) {
				bitmap.recycle();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
