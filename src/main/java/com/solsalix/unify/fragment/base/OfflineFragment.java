/*
 * Base fragment that adds an offline banner layer, back navigation driven by flags in the shared
 * store, and progress and toast helpers. The banner is inflated detached in onCreateView, attached
 * by toggleOfflineLayer and slid in by showOffline, which clears online so onResume shows it
 * again. The progress helpers post to one Handler, so show and dismiss calls run in call order and
 * share the single progressDialog field.
 */
package com.solsalix.unify.fragment.base;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.activity.MainActivity;

public abstract class OfflineFragment extends FragmentBaseEx {
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment.
     */
    public Handler handler = new Handler();
    RelativeLayout offlineLayout;
    TextView offlineText;
    protected DialogCallback progressDialog;
    protected int progressType = 0;
    boolean layerVisible = true;
    boolean online = true;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        try {
            if (view != null) {
                // Returning true consumes every touch on the root view, so touches there do not
                // pass to views beneath it.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

            // Inflated with no parent, so it stays unattached until toggleOfflineLayer adds it.
            // showOffline and onResume dereference offlineLayout and offlineText without checks,
            // so they need this step to have succeeded.
            offlineLayout = (RelativeLayout) layoutInflater.inflate(R.layout.offline_layout, null);
            if (offlineLayout != null) {
                offlineText = (TextView) offlineLayout.findViewById(R.id.main_no_wifi_msg_txtV);
            }
            this.offlineLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public final void setLayerVisible(boolean visible) {
        ViewGroup titleContainer = getTitleContainer();
        // The title container is shown or hidden only when no action bar config is provided; the
        // flag is stored either way.
        if (getActionBarConfig() == null) {
            if (visible) {
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.GONE);
            }
        }
        this.layerVisible = visible;
        titleContainer.postInvalidate();
    }

    @Override
    public void onItemClick3(BaseFragment.ActionBarConfig actionBarConfig) {
        super.onItemClick3(actionBarConfig);
        if (layerVisible) {
            setLayerVisible(true);
        }
    }

    @Override
    public void goBack() {
        Boolean logoutFlag = (Boolean) getStore().get("LOGOUT_MSG");
        Boolean networkFlag = (Boolean) getStore().get("NETWORK_STATUS_CONNECT");
        // LOGOUT_MSG takes precedence, and when it is set NETWORK_STATUS_CONNECT is not consulted.
        // A true logout flag resets the main view and opens login instead of going back; both
        // values must be Boolean or the cast throws.
        if (logoutFlag != null) {
            if (logoutFlag.booleanValue()) {
                ((MainActivity) getActivity()).resetFragmentView();
                ((MainActivity) getActivity()).navigateToLogin();
            } else {
                super.goBack();
            }
        } else if (networkFlag != null) {
            if (networkFlag.booleanValue()) {
                super.goBack();
            } else if (!((MainActivity) getActivity()).navigateHomeIfNeeded()) {
                super.goBack();
            }
        } else {
            super.goBack();
        }
    }

    public final void toggleOfflineLayer(boolean show) {
        try {
            if (this.offlineLayout != null) {
                // Adds the layer each time show is true. Any exception from adding or removing, such
                // as the view already having a parent, is swallowed.
                if (show) {
                    ((ViewGroup) this.contentView).addView(this.offlineLayout);
                } else {
                    ((ViewGroup) this.contentView).removeView(this.offlineLayout);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void showOffline() {
        this.online = false;
        toggleOfflineLayer(true);
        this.offlineText.setText(getString(R.string.solsalix_offline));
        this.offlineLayout.setVisibility(View.VISIBLE);
        // Posted so the layer has been laid out and getHeight returns its real size. It then
        // slides up from its own height to 0 over 500 ms, so a 120 px banner starts 120 px lower.
        this.offlineLayout.post(new Runnable() {
            @Override
            public final void run() {
                ObjectAnimator.ofFloat(OfflineFragment.this.offlineLayout, "translationY", new float[]{OfflineFragment.this.offlineLayout.getHeight(), 0.0f}).setDuration(500).start();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.callback != null) {
            this.callback.onResult(this, "FragmentDestroy");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (this.online) {
            // INVISIBLE keeps the banner's space in the layout, unlike the GONE set at creation.
            this.offlineLayout.setVisibility(View.INVISIBLE);
        } else {
            this.offlineText.setText(getString(R.string.solsalix_offline));
            this.offlineLayout.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    public final void showSavingProgress() {
        showProgress(getString(R.string.saving));
    }

    public final void showProgress(final String message) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The dialog is created once and reused, so message only takes effect on
                    // creation; later calls run onConfirm on the existing dialog with its first
                    // message.
                    if (OfflineFragment.this.progressDialog == null) {
                        OfflineFragment.this.progressDialog = ((BaseActivity) OfflineFragment.this.getActivity()).createControl(message, OfflineFragment.this.progressType, new DialogActions.Action() {
                            @Override
                            public final void run2() {
                                // Clearing the field on timeout lets the next showProgress create
                                // a fresh dialog. The host must be both a BaseActivity and a
                                // BaseDialogActivity.
                                OfflineFragment.this.progressDialog = null;
                                ((BaseDialogActivity) OfflineFragment.this.getActivity()).showOkDialog(OfflineFragment.this.getString(R.string.oops), OfflineFragment.this.getString(R.string.TimeOut));
                            }
                        });
                    }
                    OfflineFragment.this.progressDialog.onConfirm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final boolean isProgressShowing() {
        if (this.progressDialog == null) {
            return false;
        }
        return this.progressDialog.isReady();
    }

    public final void dismissProgress() {
        // Posted to the same handler as showProgress, so it runs after any show call queued before
        // it. The field is kept, so the next show reuses the same dialog.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (OfflineFragment.this.progressDialog != null) {
                        OfflineFragment.this.progressDialog.onCancel2();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void showToast(final String message) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    Toast.makeText(OfflineFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
