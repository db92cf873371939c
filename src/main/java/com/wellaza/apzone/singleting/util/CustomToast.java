/*
 * Shows text through one shared Toast and hides it after the given milliseconds. Each call cancels
 * the pending hide, so the latest call's time wins and an earlier hide never cuts it short.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

public class CustomToast {

    public static final int SHOW_TIME_SHORT = 200;
    public static final int SHOW_TIME_NORMAL = 1000;
    public static final int SHOW_TIME_LONG = 2000;

    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * must have one.
     */
    private static Handler mHandler = new Handler();
    private static Toast mToast;

    private static Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };

    public static void showToast(Context context, String text, int time) {
        mHandler.removeCallbacks(mHideRunnable);
        if (mToast != null) {
            mToast.setText(text);
        } else {
            // The Toast is created with LENGTH_SHORT, so time can shorten the display but not
            // lengthen it. Later calls reuse this Toast, made with the first context.
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        mHandler.postDelayed(mHideRunnable, time);
        mToast.show();
    }

    public static void showToast(Context context, int resId, int time) {
        Resources resource = context.getResources();
        String text = resource.getString(resId);
        showToast(context, text, time);
    }
}
