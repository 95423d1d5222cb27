/*
 * Gives list fragments a router time-out alert with two buttons, built lazily on first use through
 * the host BaseActivity and reused on later calls. One button only closes the alert, while the
 * other closes it and pops the back stack to the CamLiveview entry.
 */
package com.solsalix.unify.fragment.camLiveView.playback;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.ui.FragmentBaseList;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;

public abstract class RouterTimeoutDialogFragment extends FragmentBaseList {

    protected Dialog timeoutDialog;

    protected final void showTimeoutDialog() {
        if (this.timeoutDialog == null) {
            // The host activity must be a BaseActivity, or the cast throws; the dialog keeps this
            // listener for its lifetime.
            this.timeoutDialog = ((BaseActivity) getActivity()).createPageWithExtra(getString(R.string.no),
                    getString(R.string.yes), getString(R.string.alert), getString(R.string.router_time_out_errmsg),
                    new CustomDialog.ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // Buttons are told apart by Integer view tags: ID_SECOND only
                            // dismisses, ID_FIRST also pops back, and other tags do nothing.
                            if (((Integer) view.getTag()).intValue() == CustomDialog.ID_SECOND) {
                                RouterTimeoutDialogFragment.this.timeoutDialog.dismiss();
                            } else if (((Integer) view.getTag()).intValue() == CustomDialog.ID_FIRST) {
                                RouterTimeoutDialogFragment.this.timeoutDialog.dismiss();
                                RouterTimeoutDialogFragment.this.popBackStackTo("CamLiveview");
                            }
                        }

                        @Override
                        public void onItemClick2(AdapterView<?> adapterView, int pos) {
                        }
                    });
        }
        // Applied on every show, so a touch outside never dismisses the alert.
        this.timeoutDialog.setCanceledOnTouchOutside(false);
        this.timeoutDialog.show();
    }
}
