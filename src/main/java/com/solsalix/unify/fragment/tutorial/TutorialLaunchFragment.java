/*
 * Hosts the launch tutorial. It shows either a WebView loading the URL passed under "WebKey" or,
 * when "SHOW_URL_TUTOR" is false, a start panel whose button reports onResult(false) to the
 * listener. A loading dialog is raised at creation and dismissed when a page finishes, when a
 * timeout fires, or when the web view is not used. Each page start arms a Timer that, after
 * timeoutMillis, posts a message to timeoutHandler, which swaps in the local error page if loading
 * is still under 100 percent. A load error loads that same page and opens a one-button retry
 * dialog, guarded by loadFailed and errorDialog so it appears once per attempt.
 */
package com.solsalix.unify.fragment.tutorial;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class TutorialLaunchFragment extends Fragment
        implements DialogActions.Action
{

    private final String logTagName = "TutorialLaunch";
    /**
     * Per-page load limit in milliseconds; each page start schedules the timeout task this far
     * ahead.
     */
    protected long timeoutMillis = 60000L;
    /**
     * Message code that the timer task sends and timeoutHandler checks for.
     */
    protected int timeoutMessageWhat = 1;
    /**
     * Holds the timer of the latest page start. A new page start cancels the previous timer, and
     * onPageFinished cancels the current one.
     */
    protected Timer timeoutTimer;
    protected WebView webView;
    protected String url = "";
    protected View rootView;
    protected LinearLayout startLayout;
    protected Button startButton;
    private Bundle arguments;
    /**
     * Set in onCreateView. onConfirm is called once after creation, and onCancel2 is called when a
     * page finishes, when a timeout fires or when the web view is not shown.
     */
    protected DialogCallback loadingView;
    protected boolean showUrlTutorial;
    protected final String errorPageUrl = "file:///android_asset/page404/404.htm";
    /**
     * Set on the first load error so further errors, including any from the error page itself,
     * neither reload it nor open another dialog. loadContent clears it for each new attempt.
     */
    protected boolean loadFailed = false;
    /**
     * Non-null while the retry dialog is open; its click handler clears it after reloading.
     */
    CustomDialog errorDialog = null;

    /**
     * Receives onResult(true) when a finished page's URL ends with its only '#', and
     * onResult(false) from the start button.
     */
    public TutorialLaunchListener listener = null;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * timer's message is handled there and not on the Timer thread.
     */
    Handler timeoutHandler = new Handler() {
        public final void handleMessage(Message msg)
        {
            // The progress check makes a timeout that fires after the page has completed do
            // nothing.
            if ((msg.what == timeoutMessageWhat) && (TutorialLaunchFragment.this.webView != null) && (TutorialLaunchFragment.this.webView.getProgress() < 100))
            {
                if (TutorialLaunchFragment.this.loadingView != null) {
                    TutorialLaunchFragment.this.loadingView.onCancel2();
                }
                Logger.debug("TutorialLaunch", "handleMessage", "msg=MSG_PAGE_TIMEOUT");
                TutorialLaunchFragment.this.webView.loadUrl("file:///android_asset/page404/404.htm");
            }
        }
    };

    public TutorialLaunchFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        this.webView = ((WebView)this.rootView.findViewById(R.id.webContent));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMinimumFontSize(12);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        this.arguments = getArguments();
        // Arguments are required: a fragment created without a Bundle fails on this line.
        this.url = this.arguments.getString("WebKey");
        this.showUrlTutorial = this.arguments.getBoolean("SHOW_URL_TUTOR", false);
        Logger.info("TutorialLaunch", "getActionBarInfo", "getCfgUrl = " + this.url);

        String progressMessage = getString(R.string.progressLoadSettings);
        // This fragment is passed as the helper's DialogActions.Action, which is how run2 can be
        // called back.
        ui.LoadingDialogHelper helper = new ui.LoadingDialogHelper(getActivity(), this, 120000);
        helper.onMessage(progressMessage);
        this.loadingView = helper;
        this.loadingView.onConfirm();

        this.webView.setWebViewClient(new WebViewClient() {
            // Loads every navigated URL in this same WebView and returns true so the system does
            // not handle it elsewhere.
            public final boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops this page's timeout; purge drops the cancelled task from the timer's
                // queue.
                TutorialLaunchFragment.this.timeoutTimer.cancel();
                TutorialLaunchFragment.this.timeoutTimer.purge();

                if (TutorialLaunchFragment.this.loadingView != null) {
                    TutorialLaunchFragment.this.loadingView.onCancel2();
                }
                // indexOf finds the first '#', so only a URL whose sole '#' is its last character
                // counts. For example, "a/b#" gives 3 == 4 - 1, while "a#b#" gives 1, not 3.
                if ((TutorialLaunchFragment.this.listener != null) && (url.indexOf("#") == url.length() - 1))
                {
                    TutorialLaunchFragment.this.listener.onResult(true);
                }
                Logger.debug("TutorialLaunch", "initViews", "load WebView onPageFinished");
            }
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Cancels the previous page's timer so a chain of page starts leaves only the
                // newest timeout pending.
                if (TutorialLaunchFragment.this.timeoutTimer != null) {
                    TutorialLaunchFragment.this.timeoutTimer.cancel();
                }
                // Kept in a final local so the task cancels the timer it was scheduled on, even if
                // timeoutTimer has been replaced since.
                final Timer pageTimer = new Timer();
                TutorialLaunchFragment.this.timeoutTimer = pageTimer;

                TimerTask timeoutTask = new TimerTask() {
                    public final void run() {

                        Message timeoutMessage = new Message();
                        timeoutMessage.what = timeoutMessageWhat;
                        timeoutHandler.sendMessage(timeoutMessage);
                        // Cancelling after posting ends this one-shot timer's thread once it has
                        // fired.
                        pageTimer.cancel();
                        pageTimer.purge();
                    }
                };

                TutorialLaunchFragment.this.timeoutTimer.schedule(timeoutTask, TutorialLaunchFragment.this.timeoutMillis);
            }

            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error("TutorialLaunch", "initViews", "WebView onReceivedError, loadUrl path=file:///android_asset/page404/404.htm");

                if (!TutorialLaunchFragment.this.loadFailed) {
                    TutorialLaunchFragment.this.loadFailed = true;
                    TutorialLaunchFragment.this.webView.loadUrl("file:///android_asset/page404/404.htm");
                    try{
                        // A dialog is already showing, so only the error page load above happens.
                        if (errorDialog != null) return;

                        String title=getString(R.string.error_no_internet);
                        String content=getString(R.string.ERROR_NETWORK_CONTENT);
                        String buttonRight=getString(R.string.retry);


                        CustomDialog.ClickListener listener = new CustomDialog.ClickListener() {
                            @Override
                            public void onItemClick2(AdapterView<?> parent, int position) {


                            }

                            @Override
                            public void onViewClick(View view) {
                                // Dismisses the dialog before reloading. loadContent resets
                                // loadFailed, so if the retry also fails a fresh dialog opens,
                                // because errorDialog is cleared by then.
                                errorDialog.dismiss();
                                loadContent();
                                errorDialog = null;
                            }
                        };

                        CustomDialog.DialogConfig dialogConfig = new CustomDialog.DialogConfig() {{
                            layoutRes = R.layout.alert_dialog_view;
                            viewIds = new ArrayList<>();
                            viewIds.add(R.id.imageCancel);
                            viewIds.add(R.id.buttonLeft);
                            viewIds.add(R.id.buttonRight);
                            viewIds.add(R.id.buttonTop);
                            viewIds.add(R.id.buttonBottom);
                        }};

                        CustomDialog alertDialog = new CustomDialog(getActivity(), dialogConfig);
                        alertDialog.registerListeners(listener);
                        alertDialog.setCancelable(false);
                        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                            {
                                // Swallow the back key so the dialog stays open
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        });

                        ImageView imageView = (ImageView) alertDialog.findViewById(R.id.imageCancel);
                        TextView tvTitle = (TextView) alertDialog.findViewById(R.id.textTitle);
                        TextView tvMessage = (TextView) alertDialog.findViewById(R.id.textMessage);
                        LinearLayout layoutHorizontal = (LinearLayout) alertDialog.findViewById(R.id.layoutHorizontal);
                        Button left = (Button) alertDialog.findViewById(R.id.buttonLeft);
                        Button right = (Button) alertDialog.findViewById(R.id.buttonRight);
                        left.setTag(CustomDialog.ID_SECOND);
                        right.setTag(CustomDialog.ID_FIRST);

                        LinearLayout layoutVertical = (LinearLayout) alertDialog.findViewById(R.id.layoutVertical);
                        Button top = (Button) alertDialog.findViewById(R.id.buttonTop);
                        Button bottom = (Button) alertDialog.findViewById(R.id.buttonBottom);
                        top.setTag(CustomDialog.ID_SEVENTH);
                        bottom.setTag(CustomDialog.ID_EIGHTH);
                        if (title != null && !title.equals("")) {
                            tvTitle.setVisibility(View.VISIBLE);
                            tvTitle.setText(title);
                        }else {
                            tvTitle.setVisibility(View.GONE);
                        }

                        if (content != null && !content.equals("")) {
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(content);
                        }else {
                            tvMessage.setVisibility(View.GONE);
                        }

                        // Only the horizontal row with the right button is shown, labelled with
                        // the retry text; the close image and the vertical buttons stay hidden.
                        imageView.setVisibility(View.GONE);
                        layoutVertical.setVisibility(View.GONE);
                        layoutHorizontal.setVisibility(View.VISIBLE);
                        left.setVisibility(View.GONE);

                        if (buttonRight != null && !buttonRight.equals("")) {
                            right.setVisibility(View.VISIBLE);
                            right.setText(buttonRight);
                        } else {
                            right.setVisibility(View.GONE);
                        }


                        final float scale = getResources().getDisplayMetrics().density;
                        // Converts 300 density-independent pixels to physical pixels; for example,
                        // density 2.0 gives a 600 px wide dialog.
                        int w= (int) (scale * 300.0F);

                        alertDialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
                        alertDialog.getWindow().setGravity(Gravity.CENTER);

                        errorDialog = alertDialog;
                        errorDialog.show();
                    }catch(Exception exception){
                        exception.printStackTrace();
                    }

                }
            }
        });
        Logger.info("TutorialLaunch", "initViews", "WebView loadUrl,path=file:///android_asset/page404/404.htm");

        this.startLayout = ((LinearLayout)this.rootView.findViewById(R.id.layout_tutorial_get_start));
        this.startButton = ((Button)this.rootView.findViewById(R.id.btn_start));
        this.startButton.setOnClickListener(new View.OnClickListener() {
            // The start button only reports back; without a listener a tap does nothing.
            public void onClick(View v) {
                if (TutorialLaunchFragment.this.listener != null)
                    TutorialLaunchFragment.this.listener.onResult(false);
            }
        });

        // Loads the URL only when the web tutorial is shown; otherwise loadContent just dismisses
        // the loading dialog.
        loadContent();
        // Exactly one of the web view and the start panel is visible.
        this.webView.setVisibility(this.showUrlTutorial ? View.VISIBLE : View.GONE);
        this.startLayout.setVisibility(this.showUrlTutorial ? View.GONE : View.VISIBLE);

        return this.rootView;
    }

    @Override
    public final void run2()
    {
        try
        {
            // getString throws when the fragment is no longer attached; the catch keeps that from
            // escaping the callback.
            android.widget.Toast.makeText(getActivity(), getString(R.string.TimeOut), Toast.LENGTH_SHORT).show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called at creation and from the retry button. Clearing loadFailed last re-enables error
     * handling for the new attempt.
     */
    final void loadContent() {
        if (this.showUrlTutorial){
            this.webView.loadUrl(this.url);
        }else {
            this.loadingView.onCancel2();
        }

        this.loadFailed = false;
    }

    public static abstract interface TutorialLaunchListener
    {
        public abstract void onResult(boolean paramBoolean);
    }
}
