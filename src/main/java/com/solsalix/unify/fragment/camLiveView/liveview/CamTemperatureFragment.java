/*
 * Edits the temperature range and unit directly in the shared playback state, which the detection
 * screen reads back when it resumes. In that state showControls selects Celsius when true, and
 * offsetX and offsetY hold the lower and upper bounds. The unit buttons convert both bounds in
 * place and relabel them. Tapping either bound opens a dialog with two number pickers whose ranges
 * depend on the unit, and Done writes both values back. Nothing is sent to the camera from this
 * screen.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.solsalix.unify.fragment.camLiveView.common.CameraUtils;
import com.drarano.omna.R;

public final class CamTemperatureFragment extends FragmentBaseEx implements View.OnClickListener {

    private CustomDialog dialog;
    private GlobalState globalState;
    private PlaybackState playbackState;

    private Button celsiusButton;
    private Button fahrenheitButton;
    private TextView lowerBoundText;
    private TextView upperBoundText;

    public CamTemperatureFragment() {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.cam_temperature;
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // This is the same global data object the detection screen uses, so edits here are visible
        // there without being passed back.
        globalState = (GlobalState) getValue2("id_camera_data");
        playbackState = globalState.playback;

        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);

        celsiusButton = (Button) contentView.findViewById(R.id.buttonCelcius);
        fahrenheitButton = (Button) contentView.findViewById(R.id.buttonFahrenheit);
        lowerBoundText = (TextView) contentView.findViewById(R.id.textLowerBound);
        upperBoundText = (TextView) contentView.findViewById(R.id.textUpperBound);

        celsiusButton.setOnClickListener(this);
        fahrenheitButton.setOnClickListener(this);
        lowerBoundText.setOnClickListener(this);
        upperBoundText.setOnClickListener(this);

        // Exactly one unit button is selected, matching showControls.
        celsiusButton.setSelected(playbackState.showControls);
        fahrenheitButton.setSelected(!playbackState.showControls);
        updateLabels(playbackState.offsetX, playbackState.offsetY);

        return onCreateView;
    }

    @Override
    public final void onClick(final View v) {
        int id = v.getId();

        if (id == R.id.buttonCelcius) {
            // Converts only when the unit actually changes, so tapping the active unit again does
            // nothing; both bounds are rounded to whole degrees with Math.round.
            if (playbackState.showControls == false) {
                playbackState.showControls = true;
                celsiusButton.setSelected(true);
                fahrenheitButton.setSelected(false);
                // convert the stored bounds from Fahrenheit to Celsius
                playbackState.offsetX = Math.round(CameraUtils.fahrenheitToCelsius(playbackState.offsetX));
                playbackState.offsetY = Math.round(CameraUtils.fahrenheitToCelsius(playbackState.offsetY));
                updateLabels(playbackState.offsetX, playbackState.offsetY);
            }
        } else if (id == R.id.buttonFahrenheit) {
            if (playbackState.showControls == true) {
                playbackState.showControls = false;
                celsiusButton.setSelected(false);
                fahrenheitButton.setSelected(true);
                // convert the stored bounds from Celsius to Fahrenheit
                playbackState.offsetX = Math.round(CameraUtils.celsiusToFahrenheit(playbackState.offsetX));
                playbackState.offsetY = Math.round(CameraUtils.celsiusToFahrenheit(playbackState.offsetY));
                updateLabels(playbackState.offsetX, playbackState.offsetY);
            }
        } else if (id == R.id.textLowerBound || id == R.id.textUpperBound) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_temperaturepicker,
                    null);
            final NumberPicker pickerFrom = (NumberPicker) dialogView
                    .findViewById(R.id.pickerFrom);
            // Blocking descendant focus stops the pickers' text fields from taking keyboard focus.
            pickerFrom.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Wrapping is turned off before setValue so that a stored value outside the range is
            // clamped to the nearest end rather than wrapped.
            pickerFrom.setWrapSelectorWheel(false);

            if (playbackState.showControls) {
                // celcius max = 44
                pickerFrom.setMinValue(0);
                pickerFrom.setMaxValue(44);
                pickerFrom.setValue(playbackState.offsetX);
            } else {
                // fahrenheit max =  112
                pickerFrom.setMinValue(32);
                pickerFrom.setMaxValue(112);
                pickerFrom.setValue(playbackState.offsetX);
            }

            // The two pickers are set up independently; each upper range sits one degree above the
            // matching lower range.
            final NumberPicker pickerTo = (NumberPicker) dialogView
                    .findViewById(R.id.pickerTo);
            pickerTo.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickerTo.setWrapSelectorWheel(false);
            if (playbackState.showControls) {
                // celcius minimum = 1
                // celcius maximum = 45
                pickerTo.setMinValue(1);
                pickerTo.setMaxValue(45);
                pickerTo.setValue(playbackState.offsetY);
            } else {
                // fahrenheit minimum = 33
                // fahrenheit maximum = 113
                pickerTo.setMinValue(33);
                pickerTo.setMaxValue(113);
                pickerTo.setValue(playbackState.offsetY);
            }

            // ID_FIRST is the Done button and ID_SECOND is Cancel; Cancel leaves playbackState
            // unchanged.
            dialog = ((BaseActivity) getActivity()).createPageFromView(dialogView,
                    getString(R.string.set_temp_range_unit),
                    getString(R.string.cancel), getString(R.string.done), new CustomDialog.ClickListener() {
                        @Override
                        public void onViewClick(final View view) {
                            if ((Integer) view.getTag() == CustomDialog.ID_SECOND) {
                                dialog.dismiss();
                            } else if ((Integer) view.getTag() == CustomDialog.ID_FIRST) {
                                // The labels and the stored bounds take the same picker values, so
                                // the screen and the shared state agree after Done.
                                updateLabels(pickerFrom.getValue(), pickerTo.getValue());
                                playbackState.offsetX = pickerFrom.getValue();
                                playbackState.offsetY = pickerTo.getValue();
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onItemClick2(final AdapterView<?> parent, final int position) {
                            // do nothing
                        }
                    }, false);
            dialog.show();
        }

    }

    /**
     * Formats each bound as "value unit", with the unit text chosen by the current showControls;
     * for example, 10 and 30 in Celsius become "10 " and "30 " each followed by the celsius
     * string.
     */
    private void updateLabels(final int selectedFrom, final int selectedTo) {
        String unit = "";
        if (playbackState.showControls) {
            unit = getString(R.string.celsius);
        } else {
            unit = getString(R.string.fahrenheit);
        }
        String temperatureFrom = "" + selectedFrom + " " + unit;
        String temperatureTo =
                "" + selectedTo + " " + unit;
        lowerBoundText.setText(temperatureFrom);
        upperBoundText.setText(temperatureTo);
    }

    /**
     * No bottom bar here; saving happens on the detection screen after the user goes back.
     */
    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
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
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        BaseFragment.ActionBarConfig config = new BaseFragment.ActionBarConfig();
        config.backgroundColor = GlobalState.getSelectedIndex();
        config.titleColor = GlobalState.getAccentColor();
        config.title = getString(R.string.set_temp_range_unit);
        return config;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    public final void onDestroy() {
        // The picker dialog is dismissed so it does not outlive the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
