/*
 * Lets the user edit a motion detection area as a 5x5 grid, a sensitivity percentage and one of
 * five durations, in one of two modes chosen by hasSavedState. With hasSavedState set, the area
 * comes from the settings map as a hexadecimal 10x10 bit mask and is shrunk to 5x5 for display. On
 * back it is expanded again and compared with the map; if it changed and the device is connected,
 * it is sent through devManager, and leaving waits for deviceResponseListener. Otherwise the
 * values are read from and written back into the PlaybackState given to setDeviceInfo: onDestroy
 * re-encodes the mask for the camera type and sets locked when anything changed. setDeviceInfo
 * must run before the view is created, because onCreateView and onDestroy read its objects.
 */
package com.solsalix.unify.fragment.policy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.solsalix.device.DeviceManager;
import com.drarano.solsalix.device.DeviceSession;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.MotionDetection;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class MotionDetectionAreaFragment extends ViewReadyFragment {
	final String tag = "MotionDetectionAreaFragment";
	/**
	 * cameraType picks the mask encoding in onDestroy and padMask, and deviceId addresses the
	 * set_setting request.
	 */
	private DeviceInfo camera;
	CustomDialog dialog;
	CustomDialog popupDialog;
	/**
	 * Working copy of the edited values: fileName holds the mask, volume the sensitivity percent
	 * and position the duration in seconds, while onDestroy sets locked.
	 */
	private PlaybackState setting;
	ActionBarConfig titleBar;
	private ImageView imageView;
	private TextView clearText;
	private SeekBar sensitivitySlider;
	private TextView percentageText;
	private Button button30;
	private Button button60;
	private Button button120;
	private Button button180;
	private Button button300;
	private MotionDetection motionView;
	/**
	 * Snapshot of setting.volume and setting.fileName taken in onCreateView when hasSavedState is
	 * false; onDestroy compares the edited values against them to decide locked.
	 */
	private int originalValue;
	private String originalMask;
	/**
	 * defaultMask replaces a missing or all-zero stored mask when the screen opens; blankMask,
	 * emptyMask and blankMaskLong are all-zero masks of different lengths that trigger that
	 * replacement.
	 */
	String defaultMask;
	String blankMask;
	String emptyMask;
	String blankMaskLong;
	/**
	 * true routes the screen through settings, devManager and the set_setting round trip; false
	 * works on setting only.
	 */
	boolean hasSavedState;
	/**
	 * Holds "mask" as an uppercase hexadecimal 10x10 bit string and "value" as an Integer
	 * sensitivity; read on open and overwritten in handleBackPressed before a send.
	 */
	HashMap<String, Object> settings;
	DeviceSession devManager;
	DeviceManager eventRegistry;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_motion_detection_area;
	}
	
	public MotionDetectionAreaFragment() {
		originalValue = 30;
		originalMask = "";
		defaultMask = "1111111111111111000000000";
		blankMask = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		emptyMask = "0000000000000000000000000";
		blankMaskLong = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		hasSavedState = false;
	}
	
	/**
	 * Both objects are kept by reference and edited in place, so the caller sees the changes made
	 * in onDestroy and by the slider.
	 */
	public void setDeviceInfo(final PlaybackState playbackState, final DeviceInfo deviceInfo) {
		this.camera = deviceInfo;
		this.setting = playbackState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Any failure while binding, such as a malformed stored mask in hexToMask or a missing
		// settings entry, is printed, and the view is still returned partly set up.
		try {
			imageView = (ImageView)contentView.findViewById(R.id.imageView);
			motionView = (MotionDetection)contentView.findViewById(R.id.motionView);
			// The grid is 5x5 in both orientations; every mask conversion in this class assumes 25
			// cells.
			this.motionView.setLandCount(5);
			this.motionView.setPortCount(5);

			clearText = (TextView)contentView.findViewById(R.id.txtClear);
			sensitivitySlider = (SeekBar)contentView.findViewById(R.id.sliderSensitivity);
			percentageText = (TextView) contentView.findViewById(R.id.textPercentage);
			button30 = (Button) contentView.findViewById(R.id.btn30);
			button60 = (Button) contentView.findViewById(R.id.btn60);
			button120 = (Button) contentView.findViewById(R.id.btn120);
			button180 = (Button) contentView.findViewById(R.id.btn180);
			button300 = (Button) contentView.findViewById(R.id.btn300);
			
			button30.setText("30"+ getString(R.string.secs));
			button60.setText("1"+ getString(R.string.min));
			button120.setText("2"+ getString(R.string.mins));
			button180.setText("3"+ getString(R.string.mins));
			button300.setText("5"+ getString(R.string.mins));
			clearText.setOnClickListener(this.clearClickListener);
			button30.setOnClickListener(this.durationClickListener);
			button60.setOnClickListener(this.durationClickListener);
			button120.setOnClickListener(this.durationClickListener);
			button180.setOnClickListener(this.durationClickListener);
			button300.setOnClickListener(this.durationClickListener);	
			
			if (this.hasSavedState) {
				Bitmap thumbnail = (getValue2("id_camera_thumnail") == null) ? null : ((Bitmap)getValue2("id_camera_thumnail"));
				imageView.setImageBitmap(thumbnail);
				
				String mask = (String) this.settings.get("mask");
				// An all-zero stored mask is shown as the full grid: fullMask's 25 F digits give
				// 100 set bits, which hexToMask turns into 25 ones.
				if (mask.equals(zeroMask())) {
					mask = fullMask();
				}
				this.motionView.setMask(hexToMask(mask));
				
				// The listener is attached only after setProgress, so the initial value does not
				// pass through it; the assignment below copies it into setting.volume by hand
				// instead.
				sensitivitySlider.setProgress(((Integer)this.settings.get("value")).intValue());
				sensitivitySlider.setOnSeekBarChangeListener(this.sensitivityListener);
				percentageText.setText(((Integer)this.settings.get("value")).intValue()+"%");
				
				this.setting.volume = (Integer)this.settings.get("value");
			} else {
				// Recorded before the default mask is substituted, so a screen opened on an empty
				// mask counts as changed when it closes.
				originalMask = this.setting.fileName;
				originalValue = this.setting.volume;
	
	            if (this.setting.fileName == null || this.setting.fileName.equals("") || this.setting.fileName.equals(this.blankMask) || this.setting.fileName.equals(this.emptyMask) || this.setting.fileName.equals(this.blankMaskLong)) {
	                this.setting.fileName = this.defaultMask;
	            }
	            this.motionView.setMask(this.setting.fileName);
	            Bitmap thumbnail = (Bitmap) getValue2("id_camera_thumnail");
	            if (thumbnail != null) {
	            	imageView.setImageBitmap(thumbnail);
	            }
	            sensitivitySlider.setProgress(this.setting.volume);
	            sensitivitySlider.setOnSeekBarChangeListener(this.sensitivityListener);
	            percentageText.setText(this.setting.volume+"%");
	            // performClick runs durationClickListener, so one button ends up highlighted; any
	            // position other than 60, 120, 180 or 300, including 0, falls back to the
	            // 30-second button.
	            if (this.setting.position == 60) {
	                this.button60.performClick();
	            } else if (this.setting.position == 120) {
	                this.button120.performClick();
	            } else if (this.setting.position == 180) {
	                this.button180.performClick();
	            } else if (this.setting.position == 300) {
	                this.button300.performClick();
	            } else {
	                this.button30.performClick();
	            }
			}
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
	protected void onBottomLeftClick() {
	}

	@Override
	protected void onBottomRightClick() {
	}

	@Override
	protected ActionBarConfig getActionBarConfig() {
		// The config object is created once and reused; its colors and title are refreshed on
		// every call.
		if (titleBar == null) {
			titleBar = new ActionBarConfig();
		}
		titleBar.titleColor = getResources().getColor(R.color.white);
		titleBar.backgroundColor = DeviceUtils.getTitleBarBackground(this.getResources());
		titleBar.title = getString(R.string.item_settings);
		return titleBar;
	}

	@Override
	protected void onLeftClick() {
	}

	@Override
	protected void onRightClick() {
	}
	
	/**
	 * Behaves as a radio group: clicking an unselected button clears and grays all five, then
	 * selects and whitens the clicked one; clicking the selected button changes nothing. onDestroy
	 * reads isSelected to derive setting.position.
	 */
	View.OnClickListener durationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Button btn = (Button) arg0;
			if (!btn.isSelected()) {
				button30.setSelected(false);
				button30.setTextColor(getResources().getColor(R.color.content_gray));
				button60.setSelected(false);
				button60.setTextColor(getResources().getColor(R.color.content_gray));
				button120.setSelected(false);
				button120.setTextColor(getResources().getColor(R.color.content_gray));
				button180.setSelected(false);
				button180.setTextColor(getResources().getColor(R.color.content_gray));
				button300.setSelected(false);
				button300.setTextColor(getResources().getColor(R.color.content_gray));
				btn.setSelected(true);
				btn.setTextColor(getResources().getColor(R.color.white));
			}
		}
	};
	
	View.OnClickListener clearClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Only the on-screen grid is cleared; what an empty grid becomes is decided later by
			// handleBackPressed and onDestroy.
			motionView.clearMask();
		}
	};
	
	SeekBar.OnSeekBarChangeListener sensitivityListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Every change, from the user or from setProgress, is written straight into
			// setting.volume, which both modes read when leaving; both branches then display the
			// same number.
			setting.volume = progress;
			if (hasSavedState) {
				percentageText.setText(progress+"%");
			} else {
				percentageText.setText(setting.volume+"%");
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	@Override
	public void goBack() {
        // Detaches deviceResponseListener so replies arriving after the screen closes no longer
        // call into this fragment; with a null eventRegistry there is nothing to detach.
        if (this.eventRegistry != null) {
            this.eventRegistry.removeListener(this.deviceResponseListener);
        }
        super.goBack();
    }

	@Override
	public void handleBackPressed() {
		if (this.hasSavedState) {
            String mask = this.motionView.getMaskString();
            // An all-zero 25-cell grid is replaced by all ones before encoding, so an empty area
            // is sent as a full one.
            if (mask.equals("0000000000000000000000000")) {
                mask = "1111111111111111111111111";
            }
            if (mask.equals(zeroMask())) {
                mask = fullMask();
            }
            // 5x5的mask展开成10x10，每格占2x2
            byte fivemask[] = new byte[100];
            // Cell i at row i/5 and column i%5 fills the 2x2 block of the row-major 10x10 array
            // that starts at row*20+col*2, plus the same two columns one fine row lower, ten
            // positions on. For i=7 (row 1, column 2) that is indices 24, 25, 34 and 35. A
            // character other than '0' or '1' leaves its block at the array default of 0.
            for (int i = 0; i < mask.length(); i++) {
                int col = i % 5;
                int row = i / 5;
                final int basePos = ((row*10) + col) * 2;
                int basePos2 = basePos + 10;
                switch (mask.charAt(i)) {
                    case '0':
                        fivemask[basePos] = 0;
                        fivemask[basePos+1] = 0;
                        fivemask[basePos2] = 0;
                        fivemask[basePos2 + 1] = 0;
                        break;
                    case '1':
                        fivemask[basePos] = 1;
                        fivemask[basePos+1] = 1;
                        fivemask[basePos2] = 1;
                        fivemask[basePos2 + 1] = 1;
                        break;
                }
            }
            // The 100 cells become a 100-character bit string, which binaryToHex reads four bits
            // per digit into 25 hex digits; upper-casing matters because the comparison below uses
            // case-sensitive equals on the stored mask.
            String b = "";
            for (int i = 0; i < fivemask.length; i++) {
                String tmp = "0";
                if (fivemask[i] == 1) {
                    tmp = "1";
                }
                b += tmp;
            }
            String hex = binaryToHex(b).toUpperCase();
            HashMap<String, Object> currentSettings = this.settings;
            boolean dataChanged;
            final int value = this.setting.volume;
            // When both the mask and the sensitivity match the map, nothing is sent and the screen
            // simply closes.
            dataChanged = !(currentSettings.get("mask").equals(hex) && ((Integer) currentSettings.get("value")).intValue() == value);
            if (dataChanged) {
                // The map is updated before the request, so it holds the new values even if the
                // device later answers with an error code.
                this.settings.put("mask", hex);
                this.settings.put("value", Integer.valueOf(this.setting.volume));
                // When connected, leaving the screen waits for the set_setting response in
                // deviceResponseListener. When not connected, nothing is sent and the screen
                // closes at once.
                if (this.devManager.isConnected()) {
                    this.showProgress("");
					// One setting entry of type 27 carries the new mask and value in its metadata;
					// deviceResponseListener acts on the reply whose first setting has that same
					// type.
					ArrayList<DeviceSession.Setting> settings = new ArrayList<DeviceSession.Setting>();
					DeviceSession.Setting maskSetting = new DeviceSession.Setting();
					maskSetting.name = "SXC_SETTING_TYPE_MOTION_MASK";
					maskSetting.type = 27;
					maskSetting.idx = 0;
					maskSetting.uid = 0;
					maskSetting.metadata.put("mask", this.settings.get("mask"));
					maskSetting.metadata.put("value", this.settings.get("value"));
					settings.add(maskSetting);
					this.devManager.setSetting(this.camera.deviceId, settings);
                } else {
                    this.goBack();
                }
            } else {
                this.goBack();
            }
            return;
        } else if (!this.motionView.getMaskString().contains("1")) {
            String content = getString(R.string.SETTING_ACCESSORY_CAM_MOTION_POPUP_CONTENT);
            // Avoids stacking a second popup while one is still showing.
            if (popupDialog == null || !popupDialog.isShowing()) {
                try {
					popupDialog = ((BaseActivity) this.getActivity()).createPage(getString(R.string.pop_btn_ok), getString(R.string.SETTING_ACCESSORY_CAM_MOTION), content, new CustomDialog.ClickListener() {
					    @Override
					    public void onItemClick2(AdapterView<?> adapterView, final int n) {
					    }
					    
					    @Override
					    public void onViewClick(final View view) {
					        // The dialog's button is recognized by the tag
					        // CustomDialog.ID_SEVENTH; it only dismisses the popup and leaves the
					        // user on this screen.
					        if((Integer)view.getTag() == CustomDialog.ID_SEVENTH) {
					            popupDialog.dismiss();
					        }
					    }
					});
					popupDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            return;
        }
        // Only a non-empty grid in PlaybackState mode reaches the default back handling; its
        // values are written into setting later, in onDestroy.
        super.handleBackPressed();
	}
	
	@Override
	public void onDestroy() {
		String strMask = this.motionView.getMaskString();
		
		// strMask is used only for camera types other than NIPCA and APPRO; those two re-read the
		// raw grid, so an empty grid reaches their encoders unchanged.
		if (!strMask.contains("1")) {
			strMask = "1111111111111111111111111";
		}
		
		// Writes back only in PlaybackState mode; in saved mode the values already went into
		// settings in handleBackPressed.
		if (!this.hasSavedState) {
			String tempMask;
			int tempPosition;
			// Each cell becomes two hex digits, FF when set and 00 when clear; at every fifth cell
			// (i%5 == 0) the finished 10-digit row is appended six times and the buffer is
			// cleared. Five rows of six copies give a 300-digit mask, and a top row of 10000
			// yields FF00000000 six times.
			if (camera.cameraType == CameraType.NIPCA) {
				tempMask = this.motionView.getMaskString();
				String maskToBeSaved = "";
                StringBuilder column = new StringBuilder();
                int col = 0;
                int i = 1;
                while (true) {
                    if (i >= 26) {
                        break;
                    }
                    col = i % 5;
                    if (tempMask.charAt(i - 1) == '1') {
                        column.append("FF");
                    } else {
                        column.append("00");
                    }
                    if (col == 0) {
                        for (int k = 0; k < 6; k++) {
                            maskToBeSaved += column;
                        }
                        column.delete(0, column.length());
                    }
                    i++;
                }
                tempMask = maskToBeSaved;
            } else if (camera.cameraType == CameraType.APPRO) {
                tempMask = convertMaskForAPPro(this.motionView.getMaskString());
            } else {
            	tempMask = strMask;
            }
			
            // Locale.ENGLISH keeps the upper-casing independent of the device language; a null
            // from an encoder is stored as null.
            setting.fileName = tempMask != null ? tempMask.toUpperCase(Locale.ENGLISH) : tempMask;
            // Must run after fileName is assigned, because it pads that value in place.
            padMask();
            
            // The previous duration is kept before being overwritten so the change check below can
            // compare it.
            tempPosition = this.setting.position;
            // The highlighted button decides the stored duration; with none selected, 30 is
            // stored.
            if (button60.isSelected()) {
                this.setting.position = 60;
            } else if (button120.isSelected()) {
                this.setting.position = 120;
            } else if (button180.isSelected()) {
                this.setting.position = 180;
            } else if (button300.isSelected()) {
                this.setting.position = 300;
            } else {
                this.setting.position = 30;
            }
            // locked becomes true when the sensitivity, the mask string or the duration differs
            // from its value when the screen opened, or when no original mask was recorded;
            // otherwise it is cleared.
            if (originalValue != this.setting.volume || originalMask == null || !originalMask.equals(this.setting.fileName) || tempPosition != this.setting.position) {
                this.setting.locked = true;
            } else {
            	this.setting.locked = false;
            }
		}

        super.onDestroy();
	}

	/**
     * 如果当前的camera是Alpha，那么把mask后面补0达到25位
     */
    private void padMask() {
        // Masks of 25 or more characters are left unchanged; a 20-character mask, for example,
        // gets five trailing zeros.
        if (this.camera.cameraType == CameraType.ALPHA) {
            String mask = this.setting.fileName;
            int maskLength = mask.length();
            if (maskLength < 25) {
            	int tmp = 25 - maskLength;
            	for(int i = 0; i < tmp; i++) {
            		this.setting.fileName+="0";
            	}
            }
        }
    }

    /**
     * 把25位的mask字符串转换成APPro摄像头使用的十六进制格式
     * @param mask
     * @return
     */
    private static String convertMaskForAPPro(final String mask) {
        String result = "";
        StringBuilder binStr = new StringBuilder();
        try {
	        // Each cell becomes six bits, except the last cell of each row (i%5 == 0), which
	        // becomes eight, so a row is 4*6+8 = 32 bits or eight hex digits and the grid is 160
	        // bits. A row of 10001 gives 111111 000000 000000 000000 11111111, which is fc0000ff.
	        for (int i = 1; i < 26; i++) {
	            int col = i % 5;
	            if (mask.charAt(i - 1) == '1') {
	                if (col == 0) {
	                    binStr.append("11111111");
	                } else {
	                    binStr.append("111111");
	                }
	            } else if (col == 0) {
	                binStr.append("00000000");
	            } else {
	                binStr.append("000000");
	            }
	        }
	        String hex = binaryToHex(binStr.toString());
	        // Each 8-digit row is written three times, and the last row four times, giving 16 rows
	        // and 128 hex digits. A mask shorter than 25 characters throws inside the try, and the
	        // method returns whatever result holds, which is empty if the failure came before this
	        // loop.
	        for (int i = 0; i < 5; i++) {
	        	String tmp = hex.substring(i*8, (i*8)+8);
	        	int k = 3;
	        	if (i == 4) {
	        		k = 4;
	        	}
	        	for (int j = 0; j < k; j++) {
	        		result+=tmp;
	        	}
	        }
        }catch(Exception e) {
        	e.printStackTrace();
    		Logger.error("MotionDetectionAreaFragment", "convertMaskStringForAPPro", "Exception: " + e.getMessage());
        }
        return result;
    }
	
	private static String binaryToHex(final String binaryStr) {
		String returnStr = "";
		try {
            int iTotal = -1;
            int iElement = -1;
            int iBinLength = -1;

            // Works only on a non-null string whose length is a multiple of four; anything else
            // returns an empty string. Each group of four bits becomes one lowercase digit, so
            // 00011010 gives 1a, and a character other than 0 or 1 makes BigInteger throw,
            // returning the digits converted so far.
            if (binaryStr != null && binaryStr.length() % 4 == 0) {
                iBinLength = binaryStr.length();
                iTotal = iBinLength / 4;
                String[] strHex = new String[iTotal];
                for (int i = 0; i < iTotal; i++) {
                    String strTemp = binaryStr.substring(i * 4, (i * 4) + 4);
                    BigInteger bi = new BigInteger(strTemp, 2);
                    iElement = Integer.parseInt(bi.toString());
                    if (iElement >= 0 && iElement <= 9) {
                        strHex[i] = String.valueOf(iElement);
                    } else if (iElement >= 10 && iElement <= 15) {
                        strHex[i] = (new String[]{"a", "b", "c", "d", "e", "f"})[iElement - 10];
                    }
                    returnStr = returnStr + strHex[i];
                }
            }
		}catch(Exception e) {
			e.printStackTrace();
    		Logger.error("MotionDetectionAreaFragment", "binary_to_hex", "Exception: " + e.getMessage());
		}
		return returnStr;
    }
	
	// 把十六进制的10x10 mask转换成25位的5x5 mask，2x2中任一格为1则为1
	private static String hexToMask(String hexStr) {
		String returnStr = "";
		// Printing the parsed value in binary drops leading zeros, so the string is left-padded
		// with zeros to four bits per hex digit; 25 digits give the 100 bits the loop indexes.
		// Fewer digits make charAt throw, and an empty or non-hex string throws in the BigInteger
		// constructor.
		BigInteger temp = new BigInteger(hexStr, 16);
		String base = temp.toString(2);
		String paddedBits = String.format("%"+ hexStr.length() * 4 + "s", base).replace(" ", "0");
        // Uses the same 2x2 block positions as the expansion in handleBackPressed, so encoding and
        // decoding line up; for cell 7 it checks bits 24, 25, 34 and 35.
        for (int i = 0; i < 25; i++) {
            int col = i % 5;
            int row = i / 5;
            final int basePos = ((row*10) + col) * 2;
            int basePos2 = basePos + 10;
            returnStr+="0";
            if (paddedBits.charAt(basePos) == '1') {
            	returnStr = returnStr.substring(0, returnStr.length()-1)+"1";
            } else if (paddedBits.charAt(basePos+1) == '1' || paddedBits.charAt(basePos2) == '1' || paddedBits.charAt(basePos2 + 1) == '1') {
            	returnStr = returnStr.substring(0, returnStr.length()-1)+"1";
            }
        }
        return returnStr;
    }
	
	/**
	 * 25 F digits decode to 100 set bits, the hex form of a full 10x10 grid, used in place of an
	 * all-zero mask.
	 */
	private static String fullMask() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i <25; i++) {
			sb.append("F");
		}
		return sb.toString();
	}
	
	/**
	 * 25 zero digits match both an empty mask in the hex form from settings and an empty
	 * 25-character grid string.
	 */
	private static String zeroMask() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i <25; i++) {
			sb.append("0");
		}
		return sb.toString();	
	}
	
	DeviceManager.DeviceListener deviceResponseListener = new DeviceManager.DeviceListener() {
		@Override
		public void onDeviceResponse(DeviceSession deviceSession, String deviceId, DeviceSession.EventType eventType, Object data, boolean flag) {
	        Logger.info(MotionDetectionAreaFragment.this.tag, "onDevRsp", "Dev id = " + deviceId + ", Type = " + eventType.name());
	        // Only data responses are handled, and only when the payload is a HashMap with a
	        // non-null "setting" list; just the first entry's type and metadata are read, so the
	        // list must not be empty.
	        if (eventType != DeviceSession.EventType.TYPE_DATA_RSP) {
	            return;
	        }
	        HashMap<?, ?> response = data instanceof HashMap ? (HashMap<?, ?>) data : null;
	        if (response != null) {
	        	String command = (String)response.get("command");
        		ArrayList<HashMap<String, Object>> rspSettings = (ArrayList<HashMap<String, Object>>)response.get("setting");
        		if (rspSettings == null) {
        			return;
        		}
        		HashMap<String, Object> firstSetting = rspSettings.get(0);
        		int settingType = (Integer) firstSetting.get("type");
        		HashMap<String, String> metadata = null;
        		Object metadataValue = firstSetting.get("metadata");
        		if (metadataValue != null) {
        			metadata = (HashMap<String, String>) firstSetting.get("metadata");
        		}
        			
        		// get_setting and get_status replies are only logged.
        		if (command.compareToIgnoreCase("get_setting") == 0) {
        			Logger.info(MotionDetectionAreaFragment.this.tag, "onDevRsp.get_setting rsp=", response.toString());
        		} else if (command.compareToIgnoreCase("set_setting") == 0) {
        			int rspCode = (Integer) response.get("code");
        			Logger.info(MotionDetectionAreaFragment.this.tag, "onDevRsp.set_setting rsp=", response.toString());
        			// A set_setting reply without metadata returns before dismissProgress, so the
        			// progress shown in handleBackPressed stays up.
        			if (metadata == null) {
        				return;
        			}
        			switch(settingType) {
        			case 27:
	        				MotionDetectionAreaFragment.this.dismissProgress();
	        				// Code 0 completes the leave that handleBackPressed deferred; any
	        				// other code shows an error dialog with the code appended, and
	        				// pressing its button (tag ID_SEVENTH) leaves the screen as well.
	        				if (rspCode == 0) {
	        		            MotionDetectionAreaFragment.this.goBack();
	        		        } else {
	        		            // Avoids stacking a second error dialog while one is still
	        		            // showing.
	        		            if (dialog == null || !dialog.isShowing()) {
								    dialog = ((BaseActivity)MotionDetectionAreaFragment.this.getActivity()).createPage(MotionDetectionAreaFragment.this.getString(R.string.pop_btn_ok), 
	        		            			MotionDetectionAreaFragment.this.getString(R.string.error_title), MotionDetectionAreaFragment.this.getString(R.string.pop_msg_system_error)+rspCode, new CustomDialog.ClickListener() {
						    					@Override
						    					public void onItemClick2(AdapterView<?> adapterView, final int n) {
						    					}
						    					
						    					@Override
						    					public void onViewClick(final View view) {
						    					    if((Integer)view.getTag() == CustomDialog.ID_SEVENTH) {
						    					    	MotionDetectionAreaFragment.this.goBack();
						    					        dialog.dismiss();
						    					    }
						    					}
	        		            			});
	        		            	dialog.show();
								}
	        		        }
        				break;
        			default:
        				break;
        			}
        		} else if (command.compareToIgnoreCase("get_status") == 0) {
        			Logger.info(MotionDetectionAreaFragment.this.tag, "onDevRsp.get_status rsp=", response.toString());
        		}
	        }
		}
	};
}
