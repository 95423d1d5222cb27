package com.solsalix.unify.fragment.playback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.image.request.ad;

/**
 * Puts a loaded home photo bitmap into the calendar background.
 */
final class HomePhotoCallback implements ad {
    final CalendarFragment calendarFragment;

    HomePhotoCallback(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void a(Bitmap bitmap) {
        try {
            // Null or recycled bitmaps are skipped. The blur is invalidated so the overlay shows
            // the new image.
            if (bitmap != null && !bitmap.isRecycled()) {
                calendarFragment.bgImageView.setImageBitmap(bitmap);
                calendarFragment.blurringView.invalidate();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void a() {

    }

    @Override
    public final void a(Drawable drawable) {

    }
}
