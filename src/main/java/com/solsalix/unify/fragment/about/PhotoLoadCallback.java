/*
 * Fills one DeviceItem's icon when the photo manager reports back. A loaded bitmap is stored as it
 * is. On failure, an icon resource chosen from the device's userName is decoded and rounded
 * instead. It only sets the field and does not redraw the adapter.
 */
package com.solsalix.unify.fragment.about;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarano.framework.scene.model.SyncRequest;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.fragment.adapter.DeviceItem;
import com.solsalix.unify.util.DeviceUtils;

final class PhotoLoadCallback implements PhotoManager.BitmapCallback {
    final ActivateDeviceFragment fragment;
    final DeviceItem item;
    final SyncRequest device;

    PhotoLoadCallback(ActivateDeviceFragment fragment, DeviceItem item, SyncRequest device) {
        this.fragment = fragment;
        this.item = item;
        this.device = device;
    }

    @Override
    public final void onLoaded(Bitmap bitmap, String url) {
        this.item.icon = bitmap;
    }

    @Override
    public final void onFailed(String url) {
        Bitmap fallback = BitmapFactory.decodeResource(this.fragment.getResources(), DeviceUtils.getDeviceIconRes(device.userName));
        this.item.icon = BitmapFileUtils.makeRoundBitmap(fallback);
    }
}
