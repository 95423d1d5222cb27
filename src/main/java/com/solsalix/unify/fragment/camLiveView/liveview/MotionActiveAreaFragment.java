/*
 * Lets the user edit a camera's motion-detection area and sensitivity over a still thumbnail.
 * onCreateView loads the mask text in PlaybackState.fileName into a MotionDetection grid, binds a
 * slider to PlaybackState.volume, and remembers both starting values. Slider moves write volume at
 * once, while the mask is written only in onDestroy, encoded for the device's CameraType.
 * onDestroy then sets locked to true exactly when either value differs from what was remembered.
 */
package com.solsalix.unify.fragment.camLiveView.liveview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.profile.CameraType;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.GlobalState;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.MotionDetection;
import com.drarano.omna.R;

import java.math.BigInteger;
import java.util.Locale;

public final class MotionActiveAreaFragment extends FragmentBaseEx
{
    private static String TAG = "LullabyPanel";
    private GlobalState cameraData;
    private DeviceInfo cameraInfo;
    private ImageView preview;
    private MotionDetection motionView;
    private TextView clearButton;
    private SeekBar sensitivitySlider;
    private PlaybackState cameraSettings;
    private int originalSensitivity;
    private TextView percentageText;
    private String originalMask;

    public MotionActiveAreaFragment() {
        this.originalSensitivity = 30;
        this.originalMask = "";
    }

    protected final int getLayoutId() {
        return R.layout.cam_motion_activearea;
    }

    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.cameraData = (GlobalState)this.getValue2("id_camera_data");
        this.cameraInfo = this.cameraData.currentDevice;
        this.cameraSettings = this.cameraData.playback;
        final View createView = super.onCreateView(inflater, container, savedInstanceState);
        motionView = (MotionDetection)this.contentView.findViewById(R.id.motionView);
        // The count of 5 matches the 5-cell rows and 25 cells that onDestroy and toApproMask read
        // back from getMaskString.
        motionView.setLandCount(5);
        motionView.setPortCount(5);
        motionView.setMask(this.cameraSettings.fileName);
        preview = (ImageView)this.contentView.findViewById(R.id.imageView);
        // The thumbnail is optional. With no bitmap under that key, the ImageView is left as the
        // layout set it; the local variable shadows the field of the same name.
        final Bitmap preview = (Bitmap)this.getValue2("id_camera_thumnail");
        if (preview != null) {
            this.preview.setImageBitmap(preview);
        }

        this.clearButton = (TextView)this.contentView.findViewById(R.id.txtClear);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                motionView.clearMask();
            }
        });
        this.sensitivitySlider = (SeekBar)this.contentView.findViewById(R.id.sliderSensitivity);
        // The initial progress is set before the listener is attached, so no callback can reach
        // percentageText before it is assigned further down.
        this.sensitivitySlider.setProgress(this.cameraSettings.volume);
        this.sensitivitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Sensitivity goes into the shared settings on every change, so volume is already
                // current before onDestroy runs.
                cameraSettings.volume = progress;
                percentageText.setText(cameraSettings.volume + "%");
            }

            public final void onStartTrackingTouch(final SeekBar seekBar) {
            }

            public final void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        // These captured values are what onDestroy compares against to decide locked.
        this.originalMask = this.cameraSettings.fileName;
        this.originalSensitivity = this.cameraSettings.volume;
        this.percentageText = (TextView)this.contentView.findViewById(R.id.textPercentage);
        this.percentageText.setText(this.cameraSettings.volume + "%");
        return createView;
    }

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
        final BaseFragment.ActionBarConfig actionBarConfig = new BaseFragment.ActionBarConfig();
        actionBarConfig.backgroundColor = GlobalState.getSelectedIndex();
        actionBarConfig.titleColor = GlobalState.getAccentColor();
        actionBarConfig.title = this.getString(R.string.camrea_setting_active_area);
        return actionBarConfig;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    public final void onDestroy() {
        String maskString = this.motionView.getMaskString();
        // Each camera type gets its own mask encoding. Types other than NIPCA and APPRO keep the
        // grid string exactly as returned.
        if (this.cameraInfo.cameraType == CameraType.NIPCA) {
            // each 5-cell row becomes "FF"/"00" per cell, repeated 6 times
            final String maskString2 = this.motionView.getMaskString();
            maskString = "";
            final StringBuilder sb = new StringBuilder();
            // Cells run 1 to 25, so i % 5 is 0 after every fifth cell, closing a row. The input
            // needs at least 25 characters, or charAt throws here with no catch. Example: row
            // 10010 gives FF0000FF00, and the whole output is 5 × 6 × 10 = 300 characters.
            for (int i = 1; i < 26; ++i) {
                final int n = i % 5;
                if (maskString2.charAt(i - 1) == '1') {
                    sb.append("FF");
                }
                else {
                    sb.append("00");
                }
                if (n == 0) {
                    for (int j = 0; j < 6; ++j) {
                        maskString += sb;
                    }
                    // Emptying the builder starts the next row from nothing.
                    sb.delete(0, sb.length());
                }
            }
        }
        else if (this.cameraInfo.cameraType == CameraType.APPRO) {
            maskString = toApproMask(this.motionView.getMaskString());
        }

        if (maskString != null) {
            // A fixed Locale.ENGLISH keeps the result independent of the device locale, and it
            // turns toApproMask's lower-case hex digits into upper case.
            maskString = maskString.toUpperCase(Locale.ENGLISH);
        }

        this.cameraSettings.fileName = maskString;
        // Because the stored form is compared, an untouched mask counts as unchanged only if
        // re-encoding reproduces the stored text exactly.
        if (this.originalSensitivity == this.cameraSettings.volume && this.originalMask.equals(this.cameraSettings.fileName)) {
            this.cameraSettings.locked = false;
        }
        else {
            this.cameraSettings.locked = true;
        }

        super.onDestroy();
    }

    /**
     * Encodes 25 grid cells as bits: 6 per cell, but 8 for the fifth cell of each row, giving 32
     * bits or 8 hex digits per row. Example: row 10000 gives 111111 followed by 26 zeros, which is
     * fc000000. After the row repetition below, the result is 16 rows, or 128 hex digits.
     */
    private static String toApproMask(final String inputStr) {

        String result = "";
        StringBuilder mask = new StringBuilder();
        // Any exception, such as an input shorter than 25 characters or a hex string too short for
        // the substrings, is logged and leaves result as the empty string.
        try {
            for (int i = 1; i < 26; i++) {
                int count = i % 5;
                char motionDetectFlag = inputStr.charAt(i - 1);

                if (motionDetectFlag == '1') {
                    if (count == 0) {
                        mask.append("11111111");
                    } else {
                        mask.append("111111");
                    }
                } else {
                    if (count == 0) {
                        mask.append("00000000");
                    } else {
                        mask.append("000000");
                    }
                }

            }

            String hex = binaryToHex(mask.toString());
            String rowHex = "";
            String tail = "";

            // each 8-digit hex row is repeated 3 times, the last one 4 times
            for (int row = 0; row < 5; row++) {
                // Row r takes hex digits 8r to 8r+7 of the 40-digit string.
                rowHex = hex.substring(row * 8, row * 8 + 8);

                int maskCount = row == 4 ? 4 : 3;
                for (int j = 0; j < maskCount; j++) {
                    tail += rowHex;
                }
            }

            result = tail;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "convertMaskStringForAPPro", "Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Turns each 4 binary digits into one hex digit, so the output is a quarter of the input
     * length; for example 11111100 becomes fc. Null input, or a length not divisible by 4, returns
     * an empty string.
     */
    private static String binaryToHex(String binary){
        String out = "";

        try {

            if (binary == null || binary.length() % 4 != 0)
                return out;

            int binaryLen = binary.length();
            int hexLen = binaryLen / 4;

            for(int index = 0; index < hexLen; index++) {
                int start = index * 4;
                int end = start + 4;

                String data = binary.substring(start, end);

                // Each 4-bit group is 0 to 15, so toString(16) gives exactly one lower-case digit,
                // which keeps row offsets aligned. A non-binary character throws
                // NumberFormatException, which is caught, and the digits produced so far are
                // returned.
                BigInteger bigInt = new BigInteger(data, 2);
                String hex = bigInt.toString(16);
                out += hex;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "binary_to_hex", "Exception: " + ex.getMessage());
        }

        return out;
    }

}
