/*
 * Collects the name and password of a manually entered Wi-Fi network during device setup, with
 * security and encryption chosen in child fragments that report back through onResult. At view
 * creation the wizard data picks one of three parameter holders: a string-valued settingsParams
 * map in BLE mode, an Integer-valued authParams map for devices with the FLAG_DA bit (isLegacy),
 * or a DeviceInfo profile otherwise. The child fragments get that holder and this fragment as
 * callback, change it, and then send a result string so the security and encryption rows are
 * redrawn. On Next the input is checked by rules that depend on the mode. A valid entry is then
 * either stored under "id_wifi_setting"-style keys before popping the back stack (BLE) or handed
 * to a WifiConnectingFragment (all other modes).
 */
package com.solsalix.unify.fragment.setup;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.profile.CameraType;
import com.drarano.framework.profile.DeviceInfo;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class WifiOtherFragment extends ViewReadyFragment 
	implements FragmentCallback
{
	/**
	 * Used as the first argument of every Logger call in this class.
	 */
	public final String tag = "WiFiOther";
	
	/**
	 * The view fields are bound in onCreateView, and the click listener and update methods assume
	 * they are set.
	 */
	RelativeLayout securityLayout;
	RelativeLayout encryptionLayout;
	LinearLayout   passwordLayout;
	Button         nextButton;
    EditText       ssidInput;
    EditText       passwordInput;
    TextView       securityText;
    TextView       encryptionText;
    TextView       enterPasswordText;
    /**
     * Read from "id_wizard_data"; its label selects BLE mode, its flags select isLegacy and its
     * deviceType selects the ALPHA rules.
     */
    SetupConfig    wizardData;
    /**
     * Created only when neither BLE mode nor isLegacy applies, and null in those two modes.
     */
    DeviceInfo     profile;
    /**
     * Created only in BLE mode; holds string codes under "mode", "security" and "encryption", plus
     * "ssid" and "key" once Next succeeds.
     */
    HashMap<String, Object> settingsParams;
    /**
     * Created only when isLegacy is true; holds Integer codes under "mode", "auth" and
     * "encryption", plus "ssid" and "passphrase" once Next succeeds.
     */
    HashMap<String, Object> authParams;
    /**
     * Handed to WifiEncryptionFragment so the chosen cipher name is written back into the
     * encryption field before onResult reads it.
     */
    ValueListener  encryptionListener;
    /**
     * Cipher name shown in the encryption row, such as TKIP, AES or WEP; null means none chosen
     * yet, and the update code then fills in a default.
     */
    String encryption;
    boolean isLegacy = false;

    /**
     * If set before onActivityCreated, it prefills the SSID box and is matched against scan
     * results and saved networks. This class never assigns the field; the assignments in the Next
     * handler go to a local of the same name.
     */
    String ssid;
    
    /**
     * Created on the first failed validation and reused on later failures.
     */
    CustomDialog dialog;
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_add_wifi_other;
	}

	@Override
	protected final BottomBarConfig getBottomBarConfig() {
		return null;
	}

	public interface ValueListener
	{
		public void onEncryptionChanged(String encryption);
	}
	
	/**
	 * The bar-button hooks of the base class are left empty; this screen navigates only through
	 * clickListener.
	 */
	@Override
	protected final void onOkClick()
	{}

	@Override
	protected final void onLeftClick()
	{}

	@Override
	protected final void onRightClick()
	{}

	@Override
	protected final void onBottomLeftClick()
	{}

	@Override
	protected final void onBottomRightClick()
	{}

	/**
	 * Shared by the security row, the encryption row and the Next button.
	 */
	DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public final void onDebouncedClick(View v)
		{		
			// Hides the soft keyboard and clears focus on both inputs before any dialog or new
			// fragment appears.
			View view = getActivity().getCurrentFocus();
			if (view != null) {
			    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			ssidInput.clearFocus();
			passwordInput.clearFocus();
			
			if (v.getId() == R.id.btnNext) {
			    String ssid = ssidInput.getText().toString();
			    boolean valid = true;
			    // An empty SSID fails in every mode, and the password is then never checked.
			    if (ssid == null || ssid.length() == 0) 
			    	valid = false;
			    else
			    {
			    String password = passwordInput.getText().toString();
			    
			    // valid starts true, so in BLE mode only a missing encryption entry turns it
			    // false; the listed codes keep it true, and the password length is not checked.
			    if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) 
			    {
			    	String encType;
			    	encType = (String) settingsParams.get("encryption");
			    	if (encType == null) {
			    		Logger.error(tag, "isDataValid", "Encryption is null");
			    		valid = false;
			    	} else {
			    		if (encType.equalsIgnoreCase("0"))
			    			valid = true;
			    		else if (encType.equalsIgnoreCase("1"))
			    			valid = true;
			    		else if (encType.equalsIgnoreCase("2"))
			    			valid = true;
			    		else if (encType.equalsIgnoreCase("3"))
			    			valid = true;
			    		else if (encType.equalsIgnoreCase("4"))
			    			valid = true;
			    	}
			    } 
			    else 
			    {
			    	if (isLegacy) {
			    		int encType;
			    		// The unboxing needs an "encryption" entry, which onCreateView seeds with
			    		// 0.
			    		encType = ((Integer)authParams.get("encryption")).intValue();
			    		if (encType == 0)
			    			valid = true;
			    		else if (encType == 1)
			    			valid = true;
			    		else if (encType == 2)
			    			valid = true;
			    		else if (encType == 3)
			    			valid = true;
			    		else if (encType == 4)
			    			valid = true;
			    	} else {
			    		// Only ALPHA devices have password rules in this mode; other device types
			    		// pass once the SSID is non-empty.
			    		if (wizardData.deviceType == CameraType.ALPHA) 
			    		{
			    			String encType;
			    			encType = profile.encryption;
			    			if (encType == null) {
			    				Logger.error(tag, "isDataValid", "Encryption is null");
			    				valid = false;
			    			} else {
			    				if (encType.equalsIgnoreCase("0")) 
			    				{ valid = true; }
			    				else if (encType.equalsIgnoreCase("1")) 
			    				{   	
			    					// For code "1" only lengths 5, 10, 13 or 26 pass; a
			    					// 10-character password passes and a 9-character one fails.
			    					if (password.length() == 5 || password.length() == 10
			                            || password.length() == 13 || password.length() == 26) {
			    						valid = true;
			    					} else {
			    						valid = false;
			    					}
			    				} 
			    				else if (encType.equalsIgnoreCase("3")) 
			    				{
			    					// Codes "3" and "6" need 8 to 63 characters: 7 fails, 8
			    					// passes, 64 fails. Any other code such as "2" leaves valid
			    					// true.
			    					if (password.length() < 8 || password.length() > 63) {
			    						valid = false;
			    					} else {
			    						valid = true;
			    					}
			    				}
			    				else if (encType.equalsIgnoreCase("6")) 
			    				{
			    					if (password.length() < 8 || password.length() > 63) {
			    						valid = false;
			    					} else {
			    						valid = true;
			    					}
			    				}
			    			}
			    		}
			    	}
			    }
			    }
			    
			    if (valid == false)
			    {
			    	String title,message,btnText;
			    	title = getString(R.string.format_error);
			    	message = getString(R.string.format_error_message);
			    	btnText = getString(R.string.pop_btn_ok);
			    	// The listener dismisses the dialog only when the top button is pressed.
			    	if (dialog == null) {
		    			dialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, message, 
		    					btnText, "", true, false, 
		    					new CustomDialog.ClickListener() {

		    						@Override
		    						public final void onViewClick(View clicked) {
		    							if (clicked.getId() == R.id.buttonTop) {
		    								dialog.dismiss();
		    							}
		    						}

		    						@Override
		    						public final void onItemClick2(AdapterView<?> parent, int position) {
		    						}
		    			});
		    			}
			    	dialog.show();
			    }
			    else 
			    {
		    		if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) 
		    		{
		    			try {
							// In BLE mode and for isLegacy the SSID is URL-encoded as UTF-8, while
							// the password is stored as typed. In the profile path both are stored
							// raw.
							ssid = URLEncoder.encode(ssidInput.getText().toString(),"utf-8");
							settingsParams.put("ssid", ssid);
			    			settingsParams.put("key", passwordInput.getText().toString());
			    			// Publishes the map for later screens, then returns to
			    			// "DeviceConnecting" when the wizard is pending and to "DeviceProfile"
			    			// otherwise.
			    			putValue("id_ble_wifi_setting", settingsParams);
			    			if (wizardData.pending) {
			    				popBackStackTo("DeviceConnecting");
			    			} else {
			    				popBackStackTo("DeviceProfile");
			    			}
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		} 
		    		else 
		    		{
		    			if (isLegacy) 
		    			{
		    				try {
								ssid = URLEncoder.encode(ssidInput.getText().toString(),"utf-8");
								authParams.put("ssid", ssid);
	    	    				authParams.put("passphrase", passwordInput.getText().toString());
	    	    				// The connecting fragment receives the authParams map itself, so
	    	    				// it sees the same object this fragment filled.
	    	    				Fragment fragment = new WifiConnectingFragment();
	    	    				((WifiConnectingFragment)fragment).connectRequested = true;
	    	    				((WifiConnectingFragment)fragment).scanResult = authParams;
	    	    				addFragmentWithAnim(fragment, "WifiConnecting", 
	    	    						R.anim.slide_right_in, R.anim.slide_right_out,
	    	    							R.anim.slide_right_back_in, R.anim.slide_right_back_out);
							} catch (Exception e) {
								e.printStackTrace();
							}
		    			} else {
		    				// The profile path writes the raw SSID and password into the profile
		    				// and names the SSID as the target network of the connecting fragment.
		    				profile.ssid = ssidInput.getText().toString();
		    				profile.key = passwordInput.getText().toString();
		    				Fragment fragment = new WifiConnectingFragment();
		    				((WifiConnectingFragment)fragment).connectRequested = true;
		    				((WifiConnectingFragment)fragment).selectedNetwork = profile;
		    				((WifiConnectingFragment)fragment).setTargetWifi(false, profile.ssid);
		    	    		addFragmentWithAnim(fragment, "WifiConnecting", 
		    	    				R.anim.slide_right_in, R.anim.slide_right_out,
		    						R.anim.slide_right_back_in, R.anim.slide_right_back_out);
		    			}
		    		}
			    }
			} 
			else 
			{
				// All three holders are passed, but only the one created for the current mode is
				// non-null.
				if (v.getId() == R.id.layoutSecurity) {
					Fragment fragment = new WifiSecurityFragment();
	    			((WifiSecurityFragment)fragment).wifiProfile = profile;
	    			((WifiSecurityFragment)fragment).securityParams = settingsParams;
	    			((WifiSecurityFragment)fragment).authParams = authParams;
	    			((WifiSecurityFragment)fragment).callback = WifiOtherFragment.this;
	    			addFragmentWithAnim(fragment, "WiFiSecurity", 
	    					R.anim.slide_right_in, R.anim.slide_right_out,
	    						R.anim.slide_right_back_in, R.anim.slide_right_back_out);
				}
				else if (v.getId() == R.id.layoutEncryption) {
					// Besides the holders, the encryption screen gets the current cipher name and
					// encryptionListener so it can report a new choice.
					Fragment fragment = new WifiEncryptionFragment();
	    		    ((WifiEncryptionFragment)fragment).deviceInfo = profile;
	    		    ((WifiEncryptionFragment)fragment).encryptionParams = settingsParams;
	    		    ((WifiEncryptionFragment)fragment).encryptionParamsAlt = authParams;
	    		    ((WifiEncryptionFragment)fragment).selectedEncryption = encryption;
	    		    ((WifiEncryptionFragment)fragment).encryptionListener = encryptionListener;
	    		    ((WifiEncryptionFragment)fragment).callback = WifiOtherFragment.this;
	    		    addFragmentWithAnim(fragment, "WiFiEncryption", 
	    		    		R.anim.slide_right_in, R.anim.slide_right_out,
	    		    			R.anim.slide_right_back_in, R.anim.slide_right_back_out);
				}
			}      
		}
	};
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The views below are looked up in contentView, which the base class provides, so the
		// super call must come first.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
        // Any exception in this block, such as missing wizard data, is printed and the view is
        // still returned, with the later fields left unset.
        try {
        	ssidInput = (EditText)contentView.findViewById(R.id.txtSSID);
        
        	securityText = (TextView)contentView.findViewById(R.id.txtSecurity);
        	securityLayout = (RelativeLayout)contentView.findViewById(R.id.layoutSecurity);
        	encryptionText = (TextView)contentView.findViewById(R.id.txtEncryption);
        	encryptionLayout = (RelativeLayout)contentView.findViewById(R.id.layoutEncryption);
        	
        	passwordLayout = (LinearLayout)contentView.findViewById(R.id.layoutPassword);
        	
        	enterPasswordText = (TextView)contentView.findViewById(R.id.txtEnterPassword);
        	passwordInput = (EditText)contentView.findViewById(R.id.txtPassword);
        	nextButton = (Button)contentView.findViewById(R.id.btnNext);
        
            securityLayout.setOnClickListener(clickListener);
            encryptionLayout.setOnClickListener(clickListener);
            nextButton.setOnClickListener(clickListener);
            
            wizardData = (SetupConfig)getValue2("id_wizard_data");
            // isLegacy is true when the FLAG_DA bit is set in flags.
            if ((wizardData.flags & SetupConfig.FLAG_DA) > 0)
            	isLegacy = true;
            
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
            	settingsParams = new HashMap<String, Object>();
            } else {
            	if (isLegacy) {
            		authParams = new HashMap<String, Object>();
            	} else {
            		profile = new DeviceInfo();
            	}
            }
            
            // Seeds defaults: "0" strings in BLE mode and 0 Integers for isLegacy. ALPHA profiles
            // get mode "1" and encryption "0", so they first show None with no password, and other
            // profiles get "infrastructure" and "none".
            if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
               settingsParams.put("mode", "0");
               settingsParams.put("security", "0");
               settingsParams.put("encryption", "0");
            } else {
            	if (isLegacy) {
            		authParams.put("mode", 0);
            		authParams.put("auth", 0);
            		authParams.put("encryption", 0);
            	} else {
            		if (wizardData.deviceType == CameraType.ALPHA) { 
            			profile.mode = "1";
            			profile.encryption = "0";
            		} else {
            			profile.mode = "infrastructure";
           				profile.encryptionMode = "none";
           			}
            	}
            }
            
            // Only stores the reported cipher; onResult with "id_wifi_encryption_change" then
            // applies it.
            encryptionListener = new ValueListener() {
           	 	@Override
           	 	public final void onEncryptionChanged(String encryption) {
           	 		WifiOtherFragment.this.encryption = encryption;
           	 	}
            };
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		Context activity = getActivity();
		
		// Prefills the SSID box from the field when it was set.
		if (ssid != null) {
			ssidInput.setText(ssid);
		}
		
		WifiManager mWifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = mWifiManager.getConnectionInfo();
		
		// Each scan result whose SSID, without quotes, equals the field sets a security type. WPA2
		// is tested before WPA because a WPA2 capability string also contains "WPA"; for example
		// "[WPA2-PSK-CCMP]" gives "WPA2", and a string with none of the three gives an empty type.
		List<ScanResult> apList = mWifiManager.getScanResults();
		if (apList != null) {
			Iterator<ScanResult> iter = apList.iterator();
			while (iter.hasNext()) {
				ScanResult ap = iter.next();
				if (ap.SSID.replace("\"", "").equals(ssid)) {
					String securityType = "";
	                if (ap.capabilities.contains("WPA2")) {
	                	securityType = "WPA2";
	                } else if (ap.capabilities.contains("WPA")){
	                	securityType = "WPA";
	                } else if (ap.capabilities.contains("WEP")){
	                	securityType = "WEP";
	                }
	                // The type is applied to the profile, and the labels are then redrawn through
	                // updateSecurityView.
	                DeviceUtils.applySecurityType(profile, securityType, wizardData.deviceType);
	                
	                Logger.debug(tag, "setDefaultSecurity", "securityType: " + securityType);
	                
	                updateSecurityView();
				}
			}
		}
		
		// The first saved network with the same unquoted SSID decides the default cipher: CCMP
		// gives AES, then TKIP, then WEP40 or WEP104 give WEP. If no cipher bit is set, encryption
		// keeps its value.
		if (wi != null) {
			WifiConfiguration wifiConfig = null;
			List<WifiConfiguration> configuredList = mWifiManager.getConfiguredNetworks();
			if (configuredList != null) {
				Iterator<WifiConfiguration> iter = configuredList.iterator();
				while (iter.hasNext()) {
					WifiConfiguration wc = iter.next();
					if (wc.SSID.replace("\"", "").equals(ssid)) {
						wifiConfig = wc;
						break;
					}
				}
			}
			if (wifiConfig != null) {
				/* gets the encryption type of access point */
				if (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP))
		        	encryption = "AES";
		        else if (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP))
		        	encryption = "TKIP";
		        else if (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) ||
		        		( wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)))
		        	encryption = "WEP";
				
				Logger.debug(tag, "setDefaultEncryption", "mEncryption: " +  encryption);
				
				updateEncryptionView();
			}
		}
	}

	/**
	 * Sets the security label and shows or hides the encryption and password rows from the profile
	 * alone.
	 */
	private void updateSecurityView()
	{
        // ALPHA codes map as "0" None, "1" WEP, "3" WPA and "6" WPA2; a null code or any other
        // code leaves the views as they are.
        if (wizardData.deviceType == CameraType.ALPHA) 
        {
        	String encrytType = profile.encryption;
				    	
        	if (encrytType == null)
            	return;
		
        	if (encrytType.equalsIgnoreCase("0")) 
        	{   
        		securityText.setText("None");
                encryptionLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
            }
        	else if (encrytType.equalsIgnoreCase("1")) 
        	{
        		securityText.setText("WEP");
                encryptionLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
        	}
        	else if (encrytType.equalsIgnoreCase("3")) 
            {
        		securityText.setText("WPA");
        		// WPA defaults the cipher to TKIP and WPA2 defaults it to AES, but only when none
        		// was chosen yet.
        		if (encryption == null) {
        			encryption = "TKIP";
        		}
        		encryptionLayout.setVisibility(View.VISIBLE);
        		encryptionText.setText(encryption);
                passwordLayout.setVisibility(View.VISIBLE);
            }
            else if (encrytType.equalsIgnoreCase("6")) 
            {
            	securityText.setText("WPA2");
                if (encryption == null) {
                    encryption = "AES";
                }
                encryptionLayout.setVisibility(View.VISIBLE);
                encryptionText.setText(encryption);
                passwordLayout.setVisibility(View.VISIBLE);
            }
        }
        else 
        {
        	// For other devices an auth of "WPA-PSK" shows WPA and any other non-null auth shows
        	// WPA2. The default cipher is also copied into profile.encryptionMode.
        	String authType = profile.auth;
        					
        	if (authType != null) {
        		if (authType.equalsIgnoreCase("WPA-PSK")) 
        		{
        			securityText.setText("WPA");
        			if (encryption == null) {
                    	encryption = "TKIP";
                    	profile.encryptionMode = encryption;
        			}
        			encryptionLayout.setVisibility(View.VISIBLE);
        			
        			encryptionText.setText(encryption);
                    passwordLayout.setVisibility(View.VISIBLE);
                }
                else 
                {
                	securityText.setText("WPA2");            
                    if (encryption == null) {
                    	encryption = "AES";
                        profile.encryptionMode = encryption;
                    }
                    encryptionLayout.setVisibility(View.VISIBLE);
                    encryptionText.setText(encryption);
                    passwordLayout.setVisibility(View.VISIBLE);
                }
            }
        	else 
        	{
        		// With no auth, an encryptionMode of "WEP" shows WEP with both rows; any other
        		// non-null mode shows None and hides them, and null changes nothing.
        		String encrytType = profile.encryptionMode;
        		if (encrytType != null) {
        			if (encrytType.equalsIgnoreCase("WEP")) 
            		{
                		securityText.setText("WEP");
                		encryptionLayout.setVisibility(View.VISIBLE);
                		passwordLayout.setVisibility(View.VISIBLE);
            		}
            	    else 
            	    {
            	    	securityText.setText("None");
             	       	encryptionLayout.setVisibility(View.GONE);
             	       	passwordLayout.setVisibility(View.GONE);
            	    }
        		}
        	}
        }

	}
	
	/**
	 * Shows the current cipher and, for devices other than ALPHA, copies it into
	 * profile.encryptionMode; ALPHA profiles keep their code.
	 */
	private void updateEncryptionView()
	{
		encryptionText.setText(encryption);
        if (wizardData.deviceType == CameraType.ALPHA) 
        {
        	// nothing to do here
        } 
        else 
        {
        	profile.encryptionMode = encryption;
        }
	}
	
	@Override
	public final void onResult(Fragment fragment, Object result) {
		try {
		    if (result != null && result instanceof String) {
		        String resultString = (String)result;
		        if (resultString.equals("id_wifi_security_change")) {
		        	// BLE security codes "0" to "4" set the labels; "5" and unknown codes change
		        	// nothing. For "3" and "4" the encryption row stays hidden if a cipher was
		        	// already chosen; if none was chosen, sec "4", for example, sets AES, stores
		        	// encryption "2" and shows the row.
		        	if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
		                String sec = (String)settingsParams.get("security");
		        		if (sec != null) {
		        		    if (sec.equalsIgnoreCase("0")) {
		        		    	securityText.setText("None");
		        	            encryptionLayout.setVisibility(View.GONE);
		        	            passwordLayout.setVisibility(View.GONE);
		        		    } else if (sec.equalsIgnoreCase("1")) {
		        		    	securityText.setText("WEP");
		                        encryptionLayout.setVisibility(View.GONE);
		                        passwordLayout.setVisibility(View.VISIBLE);
		                    }
		        		    else if (sec.equalsIgnoreCase("2")) {
		        		    	securityText.setText("WEP");
		                        encryptionLayout.setVisibility(View.GONE);
		                        passwordLayout.setVisibility(View.VISIBLE);
		                    }
		        		    else if (sec.equalsIgnoreCase("3")) {
		        		    	securityText.setText("WPA");
		                        encryptionLayout.setVisibility(View.GONE);
		                        passwordLayout.setVisibility(View.VISIBLE);
		                        if (encryption == null) {
		                        	encryption = "TKIP";
		                        	settingsParams.put("encryption", "3");
		                        	encryptionLayout.setVisibility(View.VISIBLE);
		                        	encryptionText.setText(encryption);
		                            passwordLayout.setVisibility(View.VISIBLE);
		                        }
		                    }
		        		    else if (sec.equalsIgnoreCase("4")) {
		        		    	securityText.setText("WPA2");            
		                        encryptionLayout.setVisibility(View.GONE);
		                        passwordLayout.setVisibility(View.VISIBLE);
		                        if (encryption == null) {
		                        	encryption = "AES";
		                        	settingsParams.put("encryption", "2");
		                        	encryptionLayout.setVisibility(View.VISIBLE);
		                        	encryptionText.setText(encryption);
		                            passwordLayout.setVisibility(View.VISIBLE);
		                        }
		                    }
		        		    else if (sec.equalsIgnoreCase("5")) {
	            		    }
		        		}
		        	} else {
		        		if (isLegacy) {
		        			int sec;
			                // Same mapping as the BLE branch with Integer auth codes; TKIP stores
			                // encryption 3 and AES stores 2. The unboxing needs an "auth" entry,
			                // which onCreateView seeds.
			                sec = (Integer)authParams.get("auth");
			        		if (sec == 0) {
			        			securityText.setText("None");
			        	        encryptionLayout.setVisibility(View.GONE);
			        	        passwordLayout.setVisibility(View.GONE);
			        		} else if (sec == 1) {
			        			securityText.setText("WEP");
			                    encryptionLayout.setVisibility(View.GONE);
			                    passwordLayout.setVisibility(View.VISIBLE);
			                }
			        		else if (sec == 2) {
			        			securityText.setText("WEP");
			                    encryptionLayout.setVisibility(View.GONE);
			                    passwordLayout.setVisibility(View.VISIBLE);
			                }
			        		else if (sec == 3) {
			        			securityText.setText("WPA");
			                    encryptionLayout.setVisibility(View.GONE);
			                    passwordLayout.setVisibility(View.VISIBLE);
			                    if (encryption == null) {
			                    	encryption = "TKIP";
			                    	authParams.put("encryption", 3);
			                    	encryptionLayout.setVisibility(View.VISIBLE);
		        		    		encryptionText.setText(encryption);	
		                            passwordLayout.setVisibility(View.VISIBLE);
			                    }
			                }
			        		else if (sec == 4) {
			        			securityText.setText("WPA2");            
			        			encryptionLayout.setVisibility(View.GONE);
			        			passwordLayout.setVisibility(View.VISIBLE);
			                    if (encryption == null) {
			                    	encryption = "AES";
			                        authParams.put("encryption", 2);
			                        encryptionLayout.setVisibility(View.VISIBLE);
		        		    		encryptionText.setText(encryption);
		                            passwordLayout.setVisibility(View.VISIBLE);
			                    }
			                }
		        		} else {
		        			// Profile mode redraws from the profile the security screen just
		        			// changed.
		        			updateSecurityView();
		        		}
		        	}
		        } else if (resultString.equals("id_wifi_encryption_change")) {
		        	// TKIP maps to encryption "3" and any other cipher to "2". A null encryption
		        	// throws here and is caught below, leaving the map unchanged.
		        	if (wizardData.label.equalsIgnoreCase(SetupConfig.bleMode)) {
		        		encryptionText.setText(encryption);
		        		if (encryption.equalsIgnoreCase("TKIP")) {
		        			settingsParams.put("encryption", "3");
		        		} else {
		        			settingsParams.put("encryption", "2");
		        		}
		        	} else {
		        		// Same mapping for isLegacy, stored as Integers 3 and 2.
		        		if (isLegacy) {
		        			encryptionText.setText(encryption);
		        			if (encryption.equalsIgnoreCase("TKIP")) {
		        				authParams.put("encryption", 3);
		        			} else {
		        				authParams.put("encryption", 2);
		        			}
		        		} else {
		        			// Profile mode shows the cipher and, for devices other than ALPHA,
		        			// copies it into the profile.
		        			updateEncryptionView();
		        		}
		        	}
		        }
		    }
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public final void onDestroy()
	{
		// Only delegates to the base class; the fields and dialog are not cleared here.
		super.onDestroy();
	}
}
