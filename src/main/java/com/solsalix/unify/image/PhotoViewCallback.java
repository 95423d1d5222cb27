/*
 * Receives the result of a PhotoManager file fetch and shows it in an ImageView. On success it
 * loads the file through Picasso, resized to width by height, into an ImageViewTarget. If that
 * setup throws, or the fetch fails, it shows the resId drawable decoded to the same size and
 * rounded.
 */
package com.solsalix.unify.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solsalix.cache.PhotoManager;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.util.BitmapUtils;

import java.io.File;

import ui.custom.view.bubble.ImageViewTarget;

public final class PhotoViewCallback implements PhotoManager.FileCallback {

    final BitmapCache bitmapCache;
    final ImageView imageView;
    final Context context;
    final int resId;
    final int width;
    final int height;

    public PhotoViewCallback(BitmapCache bitmapCache, ImageView imageView, Context context, int resId, int width, int height) {
        this.bitmapCache = bitmapCache;
        this.imageView = imageView;
        this.context = context;
        this.resId = resId;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onLoaded(File file, String key) {
        try {
            ImageViewTarget target = new ImageViewTarget(imageView, key, context.getResources(), resId);
            // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
            // keeps it reachable until the load completes.
            imageView.setTag(target);
            // Drops Picasso's memory-cached copy for this file, so a file rewritten at the same
            // path is read again.
            Picasso.with(context).invalidate(file);
            Picasso.with(context).load(file).resize(width, height).into(target);
            // Skips the placeholder fallback below once the Picasso load has been started.
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resId, width, height);
            imageView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bitmap));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onFailed(String key) {
        try {
            Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resId, width, height);
            imageView.setImageBitmap(BitmapFileUtils.makeRoundBitmap(bitmap));
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
