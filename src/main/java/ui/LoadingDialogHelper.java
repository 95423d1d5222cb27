/*
 * Wraps a non-cancelable loading dialog that counts down and then closes itself. Each attach
 * installs one new listener object as the dialog's show, dismiss and cancel listener. Showing the
 * dialog starts a CountDownTimer that can write prefix, remaining seconds and suffix into the
 * message view each second; when it runs out, the dialog is dismissed and the action runs.
 * Dismissing or canceling first stops the timer and clears the armed action. The updateMessage
 * overloads and onMessage re-attach listeners, so their text settings reach the ticks from the
 * next show.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.TextView;

import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;

public final class LoadingDialogHelper
    implements DialogCallback
{

    /**
     * Action run when the countdown ends; it is handed to each newly attached timeout listener.
     */
    DialogActions.Action listener;
    LoadingDialog dialog;
    Context context;
    TextView messageView;
    /**
     * Stored as given; when zero or negative, updateMessage writes no countdown text, while the
     * timer itself still uses the listener's default.
     */
    int timeout = 0;

    /**
     * timeoutMillis is the timeout in milliseconds. Zero or a negative value falls back to the 180000 ms
     * default in the timer listener.
     */
    public LoadingDialogHelper(Context context, DialogActions.Action action, int timeoutMillis)
    {
        this.context = context;
        listener = action;
        timeout = timeoutMillis;
        CustomDialog.DialogConfig config = new CustomDialog.DialogConfig();
        config.layoutRes = R.layout.loading_dialog_view2;
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = new LoadingDialog(context, config);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
            {
                // Swallow the search and back keys
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Stays null if the layout has no such view, and then updateMessage does nothing at all.
        messageView = (TextView)dialog.findViewById(R.id.loading_progress_text);
        // First attach passes no prefix, suffix or view, so ticks leave the text alone, but the
        // timeout still dismisses the dialog and runs the action.
        dialog.attachListeners(timeout, null, null, listener, null);
    }

    @Override
    public final void onMessage(String message)
    {
        messageView.setText(message);
        // Re-attaching with a null suffix means a plain message also switches off countdown text
        // for the next show.
        updateMessage(message, null);
    }

    public final void updateMessage(String message)
    {
        onMessage(message);
    }

    /**
     * prefix is placed before the remaining seconds and suffix after them. With a null suffix the text is left
     * alone, and the ticks skip updating it too.
     */
    public final void updateMessage(String prefix, String suffix)
    {
        if (dialog != null && messageView != null)
        {
            if (suffix != null && timeout > 0)
            {
                // Example: timeout 30000, prefix "Wait ", suffix " s" gives 30000 / 1000 = 30 and
                // the text "Wait 30 s".
                messageView.setText((new StringBuilder()).append(prefix).append(timeout / 1000).append(suffix).toString());
            }
            // Replaces all three listeners; a timer already running keeps the settings it started
            // with, because its ticks read fields of the listener that created it.
            dialog.attachListeners(timeout, prefix, suffix, listener, messageView);
        }
    }

    @Override
    public final void onConfirm()
    {
        if (dialog != null)
        {
            // Showing fires onShow, which starts the countdown.
            dialog.show();
        }
    }

    @Override
    public final void onCancel2()
    {
        if (dialog != null)
        {
            try
            {
                // Any exception from dismiss is logged and swallowed.
                dialog.dismiss();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return;
        }
    }

    @Override
    public final boolean isReady()
    {
        // True only while the dialog is on screen; false before it is shown and after it is
        // closed.
        return dialog == null ? false : dialog.isShowing();
    }

    /**
     * Holds the single countDownTimer that every attached listener starts and cancels.
     */
    private final class LoadingDialog extends CustomDialog
    {
        /**
         * One object serves as show, dismiss and cancel listener, holding the timeout, texts,
         * action and view captured when it was attached.
         */
        private final class DialogTimeoutListener
            implements android.content.DialogInterface.OnCancelListener, android.content.DialogInterface.OnDismissListener, android.content.DialogInterface.OnShowListener
        {

            int timeoutMillis = 180000;
            String suffix = "";
            String prefix = "";
            /**
             * callback is the configured action; activeListener is armed on show and cleared by
             * cancelTimer, so the action is only armed between a show and the next dismiss or
             * cancel.
             */
            DialogActions.Action activeListener = null;
            DialogActions.Action callback = null;
            TextView countdownView = null;

            @Override
            public void onShow(final DialogInterface dialogInterface)
            {
                // Stops a timer from an earlier show so two never run at once; this also clears
                // activeListener, which is re-armed just below.
                cancelTimer();
                activeListener = callback;
                // Counts down in one-second steps from timeoutMillis.
                countDownTimer = new CountDownTimer(timeoutMillis, 1000L) {

                    @Override
                    public void onFinish()
                    {
                        try
                        {
                            dialogInterface.dismiss();
                            if (activeListener != null)
                            {
                                // Runs only while activeListener is still armed, so an action
                                // cleared by a dismiss or cancel is never run.
                                activeListener.run2();
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        try
                        {
                            // Writes only when a view and both strings were given; with 12500 ms
                            // left, 12500 / 1000 = 12, so "Wait " and " s" show "Wait 12 s".
                            if (countdownView != null && prefix != null && suffix != null)
                            {
                                countdownView.setText((new StringBuilder()).append(prefix).append(millisUntilFinished / 1000L).append(suffix).toString());
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                cancelTimer();
            }

            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                cancelTimer();
            }

            /**
             * Called on show, dismiss and cancel; it stops the shared timer and disarms the
             * action, and cancel failures are only logged.
             */
            private void cancelTimer()
            {
                if (countDownTimer != null)
                {
                    try
                    {
                        countDownTimer.cancel();
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                activeListener = null;
            }

            public DialogTimeoutListener(int timeout, String prefix, String suffix, DialogActions.Action action, TextView textView)
            {
                // Example: 0 or -5 becomes 180000 ms, while 5000 stays 5000.
                timeoutMillis = timeout <= 0 ? 180000 : timeout;
                this.prefix = prefix;
                this.suffix = suffix;
                callback = action;
                countdownView = textView;
            }
        }


        /**
         * Lives on the dialog, not on a listener, so a newly attached listener can still cancel a
         * timer that an earlier one started.
         */
        private CountDownTimer countDownTimer;

        public final void attachListeners(int timeout, String prefix, String suffix, DialogActions.Action action, TextView textView)
        {
            DialogTimeoutListener timeoutListener = new DialogTimeoutListener(timeout, prefix, suffix, action, textView);
            // Each setter replaces the previous listener of that kind, so only the newest settings
            // apply to the next show.
            setOnShowListener(timeoutListener);
            setOnDismissListener(timeoutListener);
            setOnCancelListener(timeoutListener);
        }

        public LoadingDialog(Context context, com.drarano.framework.ui.dialog.CustomDialog.DialogConfig config)
        {
            super(context, config);
        }
    }

}
