/*
 * Shows the "turn on Bluetooth" setup step: the inherited layout is inflated first, then the curve
 * view is set up and the Next button gets a debounced click listener. Pressing Next asks the
 * BleManager singleton to initialise against the host activity. If that succeeds,
 * DeviceConnectingFragment is pushed with slide animations. If it fails, an alert asking the user
 * to enable Bluetooth is shown. The alert is built once, kept in the dialog field and shown again
 * on each later failed attempt.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.ble.BleManager;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

import ui.custom.view.curve.CurveView;

public final class TurnOnBleFragment extends BaseAddFragment {
    public final String stepTag = "TurnOnBLE";
    CurveView curveView;
    ImageView turnOnBleImage;
    Button nextButton;
    /**
     * Built lazily on the first failed init and reused afterwards, so repeated taps do not stack
     * new dialogs.
     */
    CustomDialog dialog;
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int viewId = v.getId();
            // Clicks from any view other than btnNext are ignored.
            if (viewId == R.id.btnNext) {
                String titleText;
                String messageText;
                String okText;
                final TurnOnBleFragment fragment;
                // The boolean result alone picks the branch: true moves to the connecting step,
                // false raises the enable-Bluetooth alert.
                boolean success = BleManager.getInstance().init(TurnOnBleFragment.this.getActivity());
                DeviceConnectingFragment deviceConnectingFragment;
                if (success) {
                    deviceConnectingFragment = new DeviceConnectingFragment();
                    TurnOnBleFragment.this.addFragmentWithAnim(deviceConnectingFragment, "DeviceConnecting", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                } else {
                    // Bluetooth is not available: ask the user to enable it
                    fragment = TurnOnBleFragment.this;
                    titleText = fragment.getString(R.string.error_title);
                    messageText = fragment.getString(R.string.text_set_enable_bluetooth);
                    okText = fragment.getString(R.string.pop_btn_ok);
                    // The strings are resolved on every failed tap but only used when the dialog
                    // is first created.
                    if (fragment.dialog == null) {
                        // The cast requires the host activity to be a BaseDialogActivity; any
                        // other host makes this throw a ClassCastException out of the click
                        // handler.
                        fragment.dialog = ((BaseDialogActivity) fragment.getActivity()).createAlertDialog(titleText, messageText, okText, "", true, false, new CustomDialog.ClickListener() {
                            @Override
                            public final void onViewClick(View view) {
                                // Only buttonTop dismisses the alert; clicks on other views in the
                                // dialog leave it open.
                                if (view.getId() == R.id.buttonTop) {
                                    fragment.dialog.dismiss();
                                }
                            }

                            @Override
                            public final void onItemClick2(AdapterView<?> adapterView, int i) {
                            }
                        });
                    }
                    // Runs on every failed init, whether the dialog was just created or reused.
                    fragment.dialog.show();
                }
            }
        }
    };
    public TurnOnBleFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_turn_on_ble;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any failure while finding or wiring views is printed and swallowed, so the view is still
        // returned but Next may have no listener.
        try {
            // contentView is filled by super.onCreateView, so these lookups must come after that
            // call.
            curveView = (CurveView) contentView.findViewById(R.id.curveView);
            turnOnBleImage = (ImageView) contentView.findViewById(R.id.img_turn_on_ble);
            nextButton = (Button) contentView.findViewById(R.id.btnNext);

            initCurveView(curveView);
            nextButton.setOnClickListener(clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
