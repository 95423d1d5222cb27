/*
 * Gives FragmentBaseEx fragments the same router time-out alert, created once through the host
 * BaseActivity and shown again on later calls. One button closes it, the other closes it and
 * returns to the CamLiveview back stack entry.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;

public abstract class RouterTimeoutDialogSupport extends FragmentBaseEx {

    protected Dialog timeoutDialog;

    protected final void showTimeoutDialog() {
        if (this.timeoutDialog == null) {
            // The cast requires a BaseActivity host; the anonymous listener refers back to this
            // fragment's timeoutDialog field.
            this.timeoutDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.no),
                    getString(R.string.yes), getString(R.string.alert), getString(R.string.router_time_out_errmsg),
                    new CustomDialog.ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // The Integer tag on the clicked view picks the action: ID_SECOND
                            // dismisses, ID_FIRST dismisses and pops back, anything else is
                            // ignored.
                            if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                                RouterTimeoutDialogSupport.this.timeoutDialog.dismiss();
                            } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                                RouterTimeoutDialogSupport.this.timeoutDialog.dismiss();
                                RouterTimeoutDialogSupport.this.popBackStackTo("CamLiveview");
                            }
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> adapterView, int pos) {
                        }
                    });
        }
        // Set before each show, so the alert closes only through its buttons or other non-touch
        // paths.
        this.timeoutDialog.setCanceledOnTouchOutside(false);
        this.timeoutDialog.show();
    }
}
