/*
 * Picasso target for the resized home photo: a usable bitmap becomes the calendar background, and
 * the blur view is invalidated so that its blur redraws from that bitmap.
 */
package com.solsalix.unify.fragment.playback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class HomePhotoCallback implements Target {
    final CalendarFragment calendarFragment;

    HomePhotoCallback(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        try {
            // Null or recycled bitmaps are skipped, and any error is only printed.
            if (bitmap != null && !bitmap.isRecycled()) {
                calendarFragment.bgImageView.setImageBitmap(bitmap);
                calendarFragment.blurringView.invalidate();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public final void onBitmapFailed(Drawable drawable) {

    }
}
