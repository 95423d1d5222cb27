/*
 * Receives the home photo file from PhotoManager and hands it to Picasso, resized to the screen
 * size and center-cropped, with HomePhotoCallback as the target. A failure sets the default home
 * image instead, and both paths end by invalidating the blur view.
 */
package com.solsalix.unify.fragment.playback;

import android.util.DisplayMetrics;

import com.squareup.picasso.Picasso;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.cache.PhotoManager;

import java.io.File;

final class HomePhotoSyncListener implements PhotoManager.FileCallback {
    final CalendarFragment calendarFragment;

    HomePhotoSyncListener(CalendarFragment fragment) {
        this.calendarFragment = fragment;
    }

    @Override
    public final void onLoaded(File file, String key) {
        Logger.info("CalendarFragment", "syncHomePhoto", "success file=" + key);
        HomePhotoCallback homePhotoCallback = new HomePhotoCallback(calendarFragment);
        // Skipped when the fragment has no activity, since both the display size and Picasso need
        // one.
        if (calendarFragment.getActivity() != null) {
            // The view tag keeps a strong reference to the target, which Picasso holds only
            // weakly, so it is not collected before the bitmap arrives.
            calendarFragment.bgImageView.setTag(homePhotoCallback);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            calendarFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Picasso.with(calendarFragment.getActivity())
                    .load(file)
                    .resize(displayMetrics.widthPixels, displayMetrics.heightPixels)
                    .centerCrop()
                    .into(homePhotoCallback);
        }
    }

    @Override
    public final void onFailed(String key) {
        Logger.info("CalendarFragment", "syncHomePhoto", "failure file=" + key);
        try {
            calendarFragment.bgImageView.setImageResource(R.drawable.default_home);
            calendarFragment.blurringView.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
