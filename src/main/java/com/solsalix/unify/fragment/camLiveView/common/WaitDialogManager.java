/*
 * Keeps one app-wide wait indicator in a static field, created through the hosting BaseActivity.
 * showWaitView calls showWaitViewWithTimeout with a timeout of 0. That method replaces any current
 * indicator and adds a timeout action that shows a "TimeOut" dialog, then passes on to
 * showWaitViewWithCallback, which creates, updates or hides the indicator. The context passed in
 * must be a BaseActivity, because every path casts it.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.omna.R;

public final class WaitDialogManager {
    private static String logTag = "MyDialog";
    private static DialogCallback waitView;
    /**
     * The timeoutMillis parameters of the methods below shadow this field.
     */
    public static int timeoutMillis = 180000;
    private static Dialog timeoutDialog;

    public static void showWaitView(Context context, boolean show, String list) {
        showWaitViewWithTimeout(context, show, list, 0);
    }

    public static void showWaitViewWithTimeout(final Context context, boolean show, String message, int timeoutMillis) {
        // Reset before creating new one
        if (waitView != null) {
            if (waitView.isReady()) {
                waitView.onCancel2();
            }
            waitView = null;
        }
        DialogActions.Action callback = new DialogActions.Action() {
            @Override
            public final void run2() {
                // Clearing the reference first lets the next show call build a new indicator
                // instead of reusing the expired one.
                waitView = null;
                // Kept in a static field so the OK click handler can dismiss this dialog.
                timeoutDialog = ((BaseActivity) context)
                        .createPage(context.getString(R.string.alert_button_ok), context.getString(R.string.TimeOut),
                                context.getString(R.string.TimeOut), new CustomDialog.ClickListener() {

                            @Override
                            public final void onItemClick2(AdapterView<?> adapterView, int position) {
                            }

                            @Override
                            public final void onViewClick(View v) {
                                if (timeoutDialog != null) {
                                    timeoutDialog.dismiss();
                                }
                            }

                        });
                timeoutDialog.show();
            }
        };
        showWaitViewWithCallback(context, show, message, timeoutMillis, callback);
    }

    public static void showWaitViewWithCallback(final Context context, boolean mShow, String message,
                                                int timeoutMillis, DialogActions.Action callback) {

        try {
            if (mShow) {
                if (waitView == null) {
                    waitView = ((BaseActivity) context).createControl(message, timeoutMillis, callback);
                } else {
                    waitView.onMessage(message == null ? "" : message);
                }
                // Calls onConfirm only when isReady reports false, so repeated show calls do not
                // call it again.
                if (!waitView.isReady()) {
                    waitView.onConfirm();
                }
            } else {
                if (waitView != null) {
                    if (waitView.isReady()) {
                        waitView.onCancel2();
                    }
                    waitView = null;
                }
            }
        } catch (Exception ex) {
            Logger.error(logTag, "showWaitView", "Exception: " + ex.getMessage());
            // Dropping the reference after any failure makes the next show call create a new
            // indicator.
            waitView = null;
            ex.printStackTrace();
        }

    }
}
