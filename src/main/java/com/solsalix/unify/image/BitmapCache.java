/*
 * Eagerly created singleton with a static helper that decodes a drawable resource at 200 by 200,
 * rounds it and sets it as a CircleTimeSettingView background. Any exception is printed and
 * swallowed, so on failure the view keeps its previous background.
 */
package com.solsalix.unify.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.util.BitmapUtils;

import java.util.HashMap;

import ui.custom.view.circle.CircleTimeSettingView;

public final class BitmapCache {

    private static BitmapCache instance = new BitmapCache();
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    Handler handler = new Handler();

    public static BitmapCache getInstance() {
        return instance;
    }

    private BitmapCache() {
    }

    public static void loadCircleBackground(Context ctx, CircleTimeSettingView view, int resId) {

        try {
            Bitmap bm = BitmapUtils.decodeResource(ctx.getResources(), resId, 200, 200);
            Bitmap roundBg = BitmapFileUtils.makeRoundBitmap(bm);
            view.setBackgroundImage(roundBg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
