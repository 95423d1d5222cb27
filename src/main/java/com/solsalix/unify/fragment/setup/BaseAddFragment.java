/*
 * Base class for the add-device setup screens. It wires an optional leave button to a confirmation
 * dialog whose right button calls exitSetup. exitSetup picks a back-stack target from wizard
 * values kept in the shared store. It also sizes a CurveView to the screen, and makes itself the
 * callback of every fragment it adds with an animation. Its onResult gets a "FragmentDestroy"
 * string from those children and restarts the stored "max" and "spark" frame animations on the
 * views held weakly.
 */
package com.solsalix.unify.fragment.setup;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.CustomDialog.ClickListener;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.lang.ref.WeakReference;

import ui.custom.view.curve.CurveView;

public abstract class BaseAddFragment extends ViewReadyFragment implements FragmentCallback {

    /**
     * Kept as a field so the dialog's own click handler can dismiss it.
     */
    CustomDialog dialog;

    /**
     * Weak references, so these views are not kept alive by the fragment. When a reference is null
     * or cleared, onResult skips that animation.
     */
    WeakReference<ImageView> maxAnimRef;
    WeakReference<ImageView> sparkAnimRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Layouts without btnLeave get no exit prompt.
            View btnLeave = v.findViewById(R.id.btnLeave);
            if (btnLeave != null) {
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String title = getString(R.string.popup_title_exit_setup);
                        String message = getString(R.string.popup_msg_exit_setup);
                        String yesString = getString(R.string.pop_btn_yes);
                        String noString = getString(R.string.act_cancel);

                        // The host activity is cast to BaseDialogActivity to build the dialog,
                        // with "cancel" passed before "yes".
                        dialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, message, noString, yesString, false, false,
                                new ClickListener() {

                                    @Override
                                    public void onViewClick(View v) {

                                        // The dialog is dismissed on either button. Only
                                        // buttonRight goes on to leave the setup.
                                        dialog.dismiss();

                                        if (v.getId() == R.id.buttonRight) {

                                            try {

                                                exitSetup();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onItemClick2(AdapterView<?> parent, int position) {

                                    }
                                });

                        dialog.show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    protected void exitSetup() {

        try {

            // Reads the wizard state from the shared store. A missing entry leaves it null, and
            // then the device-page flag decides.
            SetupConfig wizardData = null;
            Object storedData = getValue2("id_wizard_data");
            if (storedData != null) {
                wizardData = (SetupConfig) storedData;
            }

            // Target order: a pending wizard goes to DeviceInfoFragment. Otherwise a true
            // "id_setup_from_device_page" flag goes to DeviceFragmentBubble. Anything else,
            // including a missing flag, goes to MainHome.
            if (wizardData != null && wizardData.pending) {
                popBackStackTo("DeviceInfoFragment");
            } else {

                boolean entryFromDevicePage = false;

                Object storedFlag = getValue2("id_setup_from_device_page");
                if (storedFlag != null) {
                    entryFromDevicePage = (Boolean) storedFlag;
                }
                if (entryFromDevicePage) {
                    popBackStackTo("DeviceFragmentBubble");
                } else {
                    popBackStackTo("MainHome");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The curve radius is the display height in pixels, e.g. 1920 on a 1080x1920 portrait screen.
     * The curve is drawn with a gradient in half-transparent white.
     */
    protected final void initCurveView(CurveView view) {

        Activity activity = getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        view.setRadius(metrics.heightPixels);
        view.gradientEnabled = true;
        view.setCurveColor(getResources().getColor(R.color.white_alpha_50));
    }

    @Override
    public final void addFragmentWithAnim(android.app.Fragment newFragment, String tag,
                                          int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {

        ((FragmentBaseEx)newFragment).callback = this;
        super.addFragmentWithAnim(newFragment, tag, enterAnim, exitAnim, popEnterAnim, popExitAnim);
    }

    @Override
    public void onResult(Fragment from, Object data) {

        try {

            // Only String commands are handled. instanceof is already false for null.
            if (data != null && data instanceof String) {

                String command = (String)data;
                if (command.equals("FragmentDestroy")) {

                    if (maxAnimRef != null) {

                        ImageView maxView = maxAnimRef.get();
                        if (maxView != null) {

                            AnimationDrawable anim = (AnimationDrawable) getValue2("id_anim_max");
                            if (anim != null) {

                                // AnimationDrawable.start does nothing while it is running, so
                                // stopping first makes start run again from the first frame.
                                if (anim.isRunning()) {
                                    anim.stop();
                                }

                                if (maxView != null) {

                                    // ImageView ignores setting the drawable it already shows.
                                    // Clearing it first makes the view take the stored drawable
                                    // again.
                                    maxView.setImageDrawable(null);
                                    maxView.setImageDrawable(anim);
                                    anim.start();
                                }

                                maxAnimRef = new WeakReference<ImageView>(maxView);
                            }
                        }
                    }

                    if (sparkAnimRef != null) {

                        ImageView sparkView = sparkAnimRef.get();
                        if (sparkView != null) {

                            // Same restart as above for the spark view, with the drawable stored
                            // under id_anim_spark.
                            AnimationDrawable anim = (AnimationDrawable) getValue2("id_anim_spark");
                            if (anim != null) {

                                if (anim.isRunning()) {
                                    anim.stop();
                                }

                                if (sparkView != null) {

                                    sparkView.setImageDrawable(null);
                                    sparkView.setImageDrawable(anim);
                                    anim.start();
                                }

                                sparkAnimRef = new WeakReference<ImageView>(sparkView);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
