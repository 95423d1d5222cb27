/*
 * Fragment that shows url in a WebView with JavaScript and file access enabled. onCreateView opens
 * a loading dialog, installs WebClient and loads url. WebClient arms timeoutTimer at each page
 * start, and its TimeoutTask posts timeoutWhat to timeoutHandler, which swaps an unfinished page
 * for the local 404 page. errorDialog and errorShown are shared with WebClient and
 * ErrorDialogListener to keep a single error dialog.
 */
package com.solsalix.unify.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.util.DeviceUtils;

import java.util.Timer;

public class WebFragment extends FragmentBaseEx implements DialogActions.Action {
    private final String TAG = "WebBase";
    protected CustomDialog errorDialog = null;
    protected final String errorUrl = "file:///android_asset/page404/404.htm";
    protected boolean errorShown = false;
    protected View rootView;
    protected WebView webView;
    protected DialogCallback loadingDialog;
    protected Timer timeoutTimer;
    /**
     * Milliseconds from page start to the timeout message, here 60 seconds.
     */
    protected long timeoutMillis = 60000;
    protected int timeoutWhat = 1;
    /**
     * onCreateView and the retry button load whatever it holds at that time.
     */
    public String url = "";

    /**
     * Built with no Looper argument, so messages are handled on the thread that creates the
     * fragment.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The progress check skips pages that reached 100 after the timer fired. The loading
            // dialog is closed before the 404 page replaces the view.
            if (message.what == timeoutWhat && webView != null && webView.getProgress() < 100) {
                if (loadingDialog != null) {
                    loadingDialog.onCancel2();
                }
                Logger.debug(TAG, "handleMessage", "msg=MSG_PAGE_TIMEOUT");
                webView.loadUrl("file:///android_asset/page404/404.htm");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        webView = (WebView) rootView.findViewById(R.id.webContent);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The fragment is the dialog's action, so run2 shows a timeout toast when that fires. The
        // dialog is opened before the client is set and the url is loaded.
        this.loadingDialog = ((BaseActivity) getActivity()).createControl(getString(R.string.loading), 120000, this);
        this.loadingDialog.onConfirm();
        this.webView.setWebViewClient(new WebClient(this));
        Logger.info(TAG, "initViews", "WebView loadUrl,path=file:///android_asset/page404/404.htm");
        this.webView.loadUrl(this.url);
        return this.rootView;
    }

    @Override
    public final void handleBackPressed() {
        if (this.webView.canGoBack()) {
            // Walks back until a step is impossible, then goes to the earliest entry. With four
            // history entries and the last one shown, steps -1 to -3 succeed and -4 fails, so it
            // moves -3 to the first page. Only with no back history does it stop the page and
            // leave.
            int i = -1;
            while (true) {
                if (!this.webView.canGoBackOrForward(i)) {
                    break;
                }
                i--;
            }
            this.webView.goBackOrForward(i + 1);
            return;
        }
        this.webView.stopLoading();
        this.webView.onPause();
        super.handleBackPressed();
    }

    @Override
    protected void onLeftClick() {
    }

    /** Loads url again, as set by the subclass. */
    protected void loadUrl() {
        this.webView.loadUrl(this.url);
    }

    @Override
    protected BaseFragment.ActionBarConfig getActionBarConfig() {
        BaseFragment.ActionBarConfig actionBarConfig = new BaseFragment.ActionBarConfig();
        actionBarConfig.title = "";
        actionBarConfig.titleColor = getResources().getColor(R.color.actionbar_text_color);
        actionBarConfig.backgroundColor = DeviceUtils.getActionBarColor(getResources());
        return actionBarConfig;
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    protected final void onOkClick() {
    }

    @Override
    protected final void onBottomLeftClick() {
    }

    @Override
    protected final void onBottomRightClick() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    public final void run2() {
        try {
            Toast.makeText(getActivity(), getString(R.string.TimeOut), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
