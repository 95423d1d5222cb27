/*
 * Drives a WebFragment's page loads: it keeps navigation in the same WebView and starts a fresh
 * timeout Timer at each page start. When the page finishes it stops that timer and the loading
 * dialog. On a load error it shows a local 404 page plus a retry dialog.
 */
package com.solsalix.unify.fragment.base;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;

import java.util.Timer;

final class WebClient extends WebViewClient {
    final WebFragment fragment;

    WebClient(WebFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loads every link in this WebView and returns true to mark the url as handled here.
        webView.loadUrl(url);
        return true;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        fragment.timeoutTimer.cancel();
        fragment.timeoutTimer.purge();
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.onCancel2();
        }
        Logger.debug("WebBase", "initViews", "load WebView onPageFinished");
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (fragment.timeoutTimer != null) {
            fragment.timeoutTimer.cancel();
        }
        fragment.timeoutTimer = new Timer();
        fragment.timeoutTimer.schedule(new TimeoutTask(this, fragment.timeoutTimer), fragment.timeoutMillis);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Logger.error("WebBase", "initViews", "WebView onReceivedError, loadUrl path=file:///android_asset/page404/404.htm");
        // Both checks keep repeated errors from stacking dialogs; ErrorDialogListener resets them.
        if (!fragment.errorShown && fragment.errorDialog == null) {
            fragment.webView.loadUrl("file:///android_asset/page404/404.htm");
            try {
                fragment.errorDialog = ((BaseDialogActivity) fragment.getActivity()).createAlertDialog(fragment.getString(R.string.error_no_internet), fragment.getString(R.string.ERROR_NETWORK_CONTENT), fragment.getString(R.string.act_cancel), fragment.getString(R.string.retry), false, false, new ErrorDialogListener(fragment));
                fragment.errorDialog.show();
                fragment.errorShown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
