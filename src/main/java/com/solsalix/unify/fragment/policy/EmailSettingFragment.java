/*
 * Edits the router's outgoing mail settings, which live as ACL values in the RouterSettings
 * singleton. The user picks a preset provider or Other, fills in the fields, and can send a test
 * mail to the router. onViewCreated wires the views and listeners, and onResume loads the stored
 * values once. Each text edit re-runs updateTestButton. The test button starts a worker thread
 * that posts MSG_TEST_RESULT to testHandler, while timeoutTask posts MSG_TEST_TIMEOUT after 30
 * seconds; whichever arrives while the progress is still up closes it and shows the result. The
 * shared selectedNameIndex indexes the four parallel provider arrays.
 */
package com.solsalix.unify.fragment.policy;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.request.RequestHelper;
import com.drarano.framework.request.router.RouterController;
import com.drarano.framework.request.RouterSettings;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.CustomDialog.ClickListener;
import com.drarano.framework.ui.dialog.DialogCallback;
import com.drarano.solsalix.net.Config;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.adapter.CustomListDialogAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.config.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class EmailSettingFragment extends ViewReadyFragment {

    RelativeLayout titleBar;
	TextView emailNameText;
	LinearLayout emailNameLayout;
	LinearLayout emailAddrLayout;
	EditText emailAddressInput;
	LinearLayout smtpMailLayout;
	TextView smtpServerTitle;
	EditText smtpServerInput;
	LinearLayout portLayout;
	TextView portTitle;
	EditText portInput;
	LinearLayout userNameLayout;
	TextView usernameTitle;
	EditText usernameInput;
	LinearLayout passwordLayout;
	TextView passwordTitle;
	EditText passwordInput;
	CheckBox securityCheckBox;
	Button testButton;
	Button leftButton2;
	Button rightButton2;
    /**
     * Log tag passed to every Logger call in this class.
     */
    private String tag;
    private final String usernamePrefix = "username@";
    /**
     * Message codes for testHandler: MSG_TEST_RESULT carries the router's reply string in obj, and
     * MSG_TEST_TIMEOUT carries nothing and is sent only by timeoutTask.
     */
    private final int MSG_TEST_RESULT = 300;
    private final int MSG_TEST_TIMEOUT = 99;
    DialogCallback testProgress;
    CustomDialog resultDialog;
    CustomDialog removeDialog;
    /**
     * True until the first onResume of this instance, so stored values are loaded into the fields
     * once and later resumes keep the user's edits.
     */
    boolean needsLoad;
    /**
     * Built lazily on the first tap of the provider row and kept afterwards, so each reopened
     * dialog shows the current radio mark; onDestroy clears it.
     */
    ArrayList<HashMap<String, Object>> nameList;
    CustomDialog nameDialog;
    /**
     * nameArray, domainArray, smtpServerArray and portArray run in parallel, so one index picks
     * the same provider in each. The last slot is the Other case: otherNameIndex is set to length
     * - 1, which is 4 for these five entries.
     */
    String nameArray[] = {
        "Gmail", "Hotmail", "Yahoo", "Sina", "Other"
    };
    String domainArray[] = {
        "gmail.com", "hotmail.com", "yahoo.com", "sina.com", "Other"
    };
    String smtpServerArray[] = {
        "smtp.gmail.com", "smtp.live.com", "smtp.mail.yahoo.com", "smtp.sina.com", "Other"
    };
    String portArray[] = {
        "587", "587", "587", "25", "Other"
    };
    /**
     * True when a sender address (VALUE_8) is already stored when the view is built; it sets the
     * right button's label and action and is not re-read afterwards.
     */
    boolean isConfigured;
    int selectedNameIndex;
    int otherNameIndex;
    /**
     * Looked up in onViewCreated; the test thread uses it for the base URL, the login and its log
     * tag.
     */
    RouterController routerCtrl;

    public EmailSettingFragment() {
        tag = "RTEmailSettingFgmt";
        needsLoad = true;
        isConfigured = false;
        selectedNameIndex = 0;
        otherNameIndex = 0;
        // Lets a tap anywhere on a row focus that row's EditText. It is created before the views
        // exist, but it reads the view fields only when a click fires, which is after
        // onViewCreated has assigned them.
        layoutClickListener = new View.OnClickListener() {


            public final void onClick(View view) {
                if (view.getId() == smtpMailLayout.getId())
                {
                    smtpServerInput.requestFocus();
                    return;
                }
                if (view.getId() == portLayout.getId())
                {
                    portInput.requestFocus();
                    return;
                }
                if (view.getId() == userNameLayout.getId())
                {
                    usernameInput.requestFocus();
                    return;
                }
                if (view.getId() == passwordLayout.getId())
                {
                    passwordInput.requestFocus();
                    return;
                }
                if (view.getId() == emailAddrLayout.getId())
                {
                    emailAddressInput.requestFocus();
                    return;
                } else
                {
                    return;
                }
            }

        };
        // Handler() with no Looper binds to the thread that constructs the fragment, so both
        // replies are handled there; the worker thread and timeoutTask only post messages to it.
        testHandler = new Handler() {
            public final void handleMessage(Message message) {
                // a reply that comes after the page has gone (onDestroy dropped the queued ones) finds no activity
                if (getActivity() == null) {
                    return;
                }
                switch (message.what) {
                    default:
                        break;
                    case MSG_TEST_RESULT:
                        // a reply after the timeout has already closed the progress dialog is not shown again
                        if (testProgress == null || !testProgress.isReady()) {
                            break;
                        }
                        String result = (String) message.obj;
                        dismissTestProgress();
                        // result is "" when the router is not connected or lacks the test token, and
                        // "timeout" when the request timed out. Neither contains "test ok", so
                        // both show failure.
                        if (result.contains("test ok"))
                        {
                            showTestResult(true);
                        } else
                        {
                            showTestResult(false);
                        }
                        break;

                    case MSG_TEST_TIMEOUT:
                        if (testProgress != null && testProgress.isReady()) {
                            // After dismissTestProgress the MSG_TEST_RESULT branch skips a late
                            // reply, so the user sees one failure dialog, not two.
                            testHandler.removeCallbacks(timeoutTask);
                            dismissTestProgress();
                            showTestResult(false);
                            Logger.debug(tag, "handleMessage", "Trace: Email test timeout.");
                        }
                        break;
                }
            }
        };
        // Posted 30 seconds after a test starts; it only sends MSG_TEST_TIMEOUT, so every decision
        // about the progress dialog stays in handleMessage.
        timeoutTask = new Runnable()
        {

            public final void run()
            {
                Message message = Message.obtain();
                message.what = MSG_TEST_TIMEOUT;
                testHandler.sendMessage(message);
            }
        };
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must be set before any dialog, save or updateTestButton compares selectedNameIndex
        // against it.
        otherNameIndex = nameArray.length - 1;
        routerCtrl = (RouterController) getValue2("id_router_ctrl");
        
        titleBar = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        // The page's own title bar is either hidden or given the action bar colour.
        if (DialogHelper.shouldHideTitleBar(getActivity()))
        {
        	titleBar.setVisibility(View.GONE);
        }
        else
        {
        	titleBar.setBackgroundColor(getResources().getColor(R.color.actionbar_background_color));
        }
        emailNameText = (TextView) view.findViewById(R.id.email_name_txt);
        // The label starts at the first provider, which matches selectedNameIndex's initial 0.
        emailNameText.setText(nameArray[0]);
        emailNameLayout = (LinearLayout) view.findViewById(R.id.email_name_layout);
        emailNameLayout.setOnClickListener(new View.OnClickListener() {


            public final void onClick(View view) {
                hideKeyboard();
                // For the Other slot the entry text is the localized string instead of nameArray's
                // literal.
                if (nameList == null)
                {
                    nameList = new ArrayList();
                    for (int i = 0; i < nameArray.length; i++)
                    {
                        HashMap entry = new HashMap();
                        if (i == otherNameIndex)
                        {
                            entry.put("text", getString(R.string.other));
                        } else
                        {
                            entry.put("text", nameArray[i]);
                        }
                        if (selectedNameIndex == i)
                        {
                            entry.put("pic", Integer.valueOf(R.drawable.radio_button_selected));
                        } else
                        {
                            entry.put("pic", Integer.valueOf(R.drawable.radio_button_unselected));
                        }
                        nameList.add(entry);
                    }

                }
                String keys[] = {
                    "text", "pic"
                };
                int viewIds[] = {
                    R.id.textView1, R.id.imageView1
                };
                // The adapter binds key "text" to textView1 and "pic" to imageView1, by position
                // in the two arrays.
                CustomListDialogAdapter adapter = new CustomListDialogAdapter(getActivity(), nameList, keys, viewIds);
                nameDialog = DialogHelper.createListDialog(getActivity(), getString(R.string.cancel), getString(R.string.email), adapter, new ClickListener() {

                    public final void onViewClick(View view1) {
                        nameDialog.dismiss();
                    }

                    public final void onItemClick2(AdapterView<?> adapterview, int i) {
                        ListView listview = (ListView) adapterview;
                        selectedNameIndex = i;
                        if (nameList != null)
                        {
                            for (int j = 0; j < nameList.size(); j++)
                            {
                                HashMap entry = nameList.get(j);
                                if (i == j)
                                {
                                    entry.put("pic", Integer.valueOf(R.drawable.radio_button_selected));
                                } else
                                {
                                    entry.put("pic", Integer.valueOf(R.drawable.radio_button_unselected));
                                }
                            }

                            String keys[] = {
                                "text", "pic"
                            };
                            int viewIds[] = {
                                R.id.textView1, R.id.imageView1
                            };
                            listview.setAdapter(new CustomListDialogAdapter(getActivity(), nameList, keys, viewIds));
                        }
                        // Each setText fires InputTextWatcher, and with the password now empty
                        // updateTestButton disables the test button.
                        smtpServerInput.setText("");
                        portInput.setText("");
                        usernameInput.setText("");
                        passwordInput.setText("");
                        securityCheckBox.setChecked(false);
                        if (selectedNameIndex == otherNameIndex)
                        {
                            emailNameText.setText(getString(R.string.other));
                            emailAddressInput.setText("");
                            setSmtpFieldsVisible(true);
                        } else
                        {
                            emailNameText.setText(nameArray[selectedNameIndex]);
                            emailAddressInput.setText((new StringBuilder()).append("username@").append(domainArray[selectedNameIndex]).toString());
                            setSmtpFieldsVisible(false);
                        }
                        nameDialog.dismiss();
                    }
                });
                nameDialog.show();
            }
        });
        emailAddrLayout = (LinearLayout) view.findViewById(R.id.email_addr_layout);
        smtpMailLayout = (LinearLayout) view.findViewById(R.id.smtp_mail_layout);
        portLayout = (LinearLayout) view.findViewById(R.id.port_layout);
        userNameLayout = (LinearLayout) view.findViewById(R.id.user_name_layout);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        emailAddrLayout.setOnClickListener(layoutClickListener);
        smtpMailLayout.setOnClickListener(layoutClickListener);
        portLayout.setOnClickListener(layoutClickListener);
        userNameLayout.setOnClickListener(layoutClickListener);
        passwordLayout.setOnClickListener(layoutClickListener);
        emailAddressInput = (EditText) view.findViewById(R.id.email_address_inputbox);
        smtpServerTitle = (TextView) view.findViewById(R.id.email_smtp_server_title);
        smtpServerInput = (EditText) view.findViewById(R.id.email_smtp_server_inputbox);
        portTitle = (TextView) view.findViewById(R.id.email_port_title);
        portInput = (EditText) view.findViewById(R.id.email_port_inputbox);
        usernameTitle = (TextView) view.findViewById(R.id.email_username_title);
        usernameInput = (EditText) view.findViewById(R.id.email_username_inputbox);
        passwordTitle = (TextView) view.findViewById(R.id.email_password_title);
        passwordInput = (EditText) view.findViewById(R.id.email_password_inputbox);
        securityCheckBox = (CheckBox) view.findViewById(R.id.email_sercurity_select);
        testButton = (Button) view.findViewById(R.id.email_test_button);
        leftButton2 = (Button) view.findViewById(R.id.btnLeft);
        rightButton2 = (Button) view.findViewById(R.id.btnRight);
        // Only the address field gets the focus colour listener.
        emailAddressInput.setOnFocusChangeListener(new FocusColorListener());
        emailAddressInput.addTextChangedListener(new InputTextWatcher());
        smtpServerInput.addTextChangedListener(new InputTextWatcher());
        portInput.addTextChangedListener(new InputTextWatcher());
        usernameInput.addTextChangedListener(new InputTextWatcher());
        passwordInput.addTextChangedListener(new InputTextWatcher());
        // The button stays disabled until updateTestButton finds the fields complete.
        testButton.setEnabled(false);
        testButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                sendTestMail();
            }
        });
        isConfigured = !RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_8).equals("");
        if (isConfigured)
        {
            rightButton2.setText(getString(R.string.remove));
        } else
        {
            rightButton2.setText(getString(R.string.cancel));
        }
        // Save writes to the RouterSettings singleton only and makes no network call. For Other
        // every value comes from the fields. For a preset the account name equals the address, and
        // the server and port come from the arrays; for example, Sina (index 3) stores
        // smtp.sina.com and port 25, while Gmail stores 587.
        leftButton2.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                if (selectedNameIndex == otherNameIndex) {
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_8, emailAddressInput.getText().toString());
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_9, smtpServerInput.getText().toString());
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_11, usernameInput.getText().toString());
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_13, portInput.getText().toString());
                    if (securityCheckBox.isChecked())
                    {
                        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_14, "true");
                    } else
                    {
                        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_14, "false");
                    }
                } else {
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_11, emailAddressInput.getText().toString());
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_8, emailAddressInput.getText().toString());
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_9, smtpServerArray[selectedNameIndex]);
                    RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_13, portArray[selectedNameIndex]);
                    // Port "25" stores "false" and any other port stores "true".
                    if (RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_13).equals("25"))
                    {
                        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_14, "false");
                    } else
                    {
                        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_14, "true");
                    }
                }
                // Both branches then store the recipient from the saved user data, the typed
                // password, a fixed subject and VALUE_10 "true". sendTestMail reads these stored
                // values, not the fields, so a test sends only what was last saved.
                RouteInfo userData = DeviceHelper.loadUserData(getActivity(), getStore());
                RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_6, userData.email);
                RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_12, passwordInput.getText().toString());
                RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_7, "Test mail from Android App");
                RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_10, "true");
                hideKeyboard();
                goBack();
            }
        });
        // When nothing is stored the button acts as Cancel and just leaves. Otherwise it opens a
        // confirm dialog: a tag of ID_FIRST clears the stored settings and leaves, ID_SECOND only
        // closes the dialog, and any other tag is ignored.
        rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                if (!isConfigured)
                {
                	hideKeyboard();
                	EmailSettingFragment.this.goBack();
                    return;
                } else
                {
                	removeDialog = ((BaseActivity)getActivity()).createPageWithExtra((new StringBuilder()).append(getString(R.string.alert_button_cancel)).toString(), (new StringBuilder()).append(getString(R.string.remove)).toString(), (new StringBuilder()).append(getString(R.string.alert)).toString(), (new StringBuilder()).append(getString(R.string.removeMesg)).toString(), new ClickListener() {
                        public final void onViewClick(View view)
                        {
                            if (((Integer)view.getTag()).intValue() == CustomDialog.ID_SECOND)
                            {
                            	removeDialog.dismiss();
                                return;
                            }
                            if (((Integer)view.getTag()).intValue() == CustomDialog.ID_FIRST)
                            {
                                clearMailSettings();
                                removeDialog.dismiss();
                                goBack();
                                return;
                            } else
                            {
                                return;
                            }
                        }

                        public final void onItemClick2(AdapterView<?> adapterview, int i) {
                        }
                    });
                    removeDialog.show();
                    return;
                }
            }
        });
        // The SMTP rows start hidden to match the default preset; onResume may show them again.
        setSmtpFieldsVisible(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (needsLoad)
        {
            needsLoad = false;
            String storedAddress = RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_8);
            // needsLoad limits this load to the first resume of this instance. With no stored
            // address only a toast is shown and the fields stay as onViewCreated left them.
            if (storedAddress == null || storedAddress.isEmpty())
            {
                Toast.makeText(getActivity(), R.string.ALERT_FULFULL_EMAIL_SETTING, Toast.LENGTH_SHORT).show();
            } else
            {
                String address = RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_8);
                if (address.equals(""))
                {
                    setSmtpFieldsVisible(false);
                } else
                {
                    int index = 0;
                    for (index = 0; index < domainArray.length - 1; index++)
                        if (address.contains((new StringBuilder()).append("@").append(domainArray[index]).toString()))
                        {
                            selectedNameIndex = index;
                            break;
                        }
                    selectedNameIndex = index;
                    emailNameText.setText(nameArray[index]);
                    emailAddressInput.setText(address);
                    if (index == domainArray.length - 1)
                    {
                        smtpServerInput.setText(RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_9));
                        portInput.setText(RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_13));
                        usernameInput.setText(RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_11));
                        securityCheckBox.setChecked("true".equals(RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_14)));
                        setSmtpFieldsVisible(true);
                    } 
                    else 
                    {
                    	if (!isValidEmail(address)) {
                    		setSmtpFieldsVisible(true);
                    	}
                    	else {
                    		setSmtpFieldsVisible(false);
                    	}
                    }
                }
                // The password is restored for every provider. updateTestButton runs after all
                // fields are set, so it sees the complete loaded state.
                passwordInput.setText(RouterSettings.getInstance().getAclValue(RouterSettings.AclOption.VALUE_12));
                updateTestButton();
            }
        }
    }

    /**
     * No bottom bar or action bar config is supplied and the framework click hooks below are
     * empty; the layout's own btnLeft and btnRight carry the actions.
     */
    @Override
    protected final BottomBarConfig getBottomBarConfig()
    {
        return null;
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.fragment_setting_email;
    }

    @Override
    protected final void onOkClick()
    {
    }

    @Override
    protected final ActionBarConfig getActionBarConfig()
    {
        return null;
    }

    @Override
    protected final void onLeftClick()
    {
    }

    @Override
    protected final void onRightClick()
    {
    }

    @Override
    protected final void onBottomLeftClick()
    {
    }

    @Override
    protected final void onBottomRightClick()
    {
    }

    @Override
    public final void onDestroy()
    {
        // Drops the pending timeoutTask and any queued replies before teardown. A reply the worker
        // posts later is caught by handleMessage's activity check.
        testHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (nameList != null)
        {
            nameList.clear();
        }
    }

    /**
     * Failures are only logged, and focus is cleared from
     * every input even when hiding fails.
     */
    protected final void hideKeyboard()
    {
        try
        {
            // Only the focused view provides a window token for hiding the soft keyboard;
            // "input_method" is the input method service name.
            View view = getActivity().getCurrentFocus();
            if (view != null)
            {
                ((InputMethodManager)getActivity().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Logger.error(tag, "hideKeyboard", exception.getMessage());
        }
        emailAddressInput.clearFocus();
        smtpServerInput.clearFocus();
        portInput.clearFocus();
        usernameInput.clearFocus();
        passwordInput.clearFocus();
    }

    // Valid address whose domain name matches the selected provider
    private boolean isValidEmail(String email)
    {
        boolean matches = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();
        if (matches)
        {
            String domain = email.substring(1 + email.indexOf("@"));
            if (domain.substring(0, domain.indexOf(".")).equalsIgnoreCase(nameArray[selectedNameIndex]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The password row is never hidden, since every provider
     * needs it. Showing the rows also sets the label to Other.
     */
    final void setSmtpFieldsVisible(boolean visible)
    {
        if (visible)
        {
            emailNameText.setText(getString(R.string.other));
            smtpMailLayout.setVisibility(View.VISIBLE);
            portLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.VISIBLE);
        } else
        {
            smtpMailLayout.setVisibility(View.GONE);
            portLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For Other the label, username, server, password and port must all be non-empty, and the
     * address is not checked. For a preset only the label, the password and an address that passes
     * isValidEmail for the selected provider are needed.
     */
    protected final void updateTestButton()
    {
        boolean canTest = false;
        if (selectedNameIndex == otherNameIndex)
        {
            if (!emailNameText.getText().toString().equals("") && !usernameInput.getText().toString().equals("") && !smtpServerInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("") && !portInput.getText().toString().equals(""))
            {
                canTest = true;
            }
        } else
        if (!emailNameText.getText().toString().equals("") && !passwordInput.getText().toString().equals("") && isValidEmail(emailAddressInput.getText().toString()))
        {
            canTest = true;
        }
        if (canTest)
        {
            testButton.setEnabled(true);
            return;
        } else
        {
            testButton.setEnabled(false);
            return;
        }
    }

    /**
     * The isReady guard makes a second call, such as a timeout followed by a late reply, do
     * nothing.
     */
    protected final void dismissTestProgress()
    {
        if (testProgress != null && testProgress.isReady())
        {
            testProgress.onCancel2();
        }
    }

    /**
     * The progress dialog is created with a 120000 argument, a 30 second local timeout is posted,
     * and the request itself waits up to 60000 ms. A reply slower than 30 seconds is therefore
     * reported as a failure by the timeout first.
     */
    protected final void sendTestMail()
    {
        testProgress = ((BaseActivity)getActivity()).createControl("", 120000, null);
        testProgress.onConfirm();
        // Removing any earlier timeout first means repeated taps leave only one pending
        // timeoutTask.
        testHandler.removeCallbacks(timeoutTask);
        testHandler.postDelayed(timeoutTask, 30000L);
        (new Thread()
        {


        	public final void run()
        	{
        		try
        		{
        			String result = "";
        			// The request goes to this base URL plus "/goform/form_emailsetting".
        			String baseUrl = routerCtrl.resolveUrl("");
        			Logger.info(routerCtrl.tag, "sendTestMail", (new StringBuilder()).append("commandStr:").append(baseUrl).toString());
        			HashMap params = new HashMap();
        			// The settings map is sent only when the router login answers "ok". Otherwise
        			// result stays "" and the handler shows failure.
        			if (routerCtrl.login())
        			{
        				RouterSettings routerSettings = RouterSettings.getInstance();
        				params.clear();
        				// option constants are 1-based indexes into the value array
        				params.put("settingsChanged", "1");
        				params.put("config.log_to_syslog", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_1]);
        				params.put("config.log_syslog_addr", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_2]);
        				// Apart from the stored ACL values, the log options, the mail action and
        				// SMTP auth are always sent as "true".
        				params.put("log_opt_system", "true");
        				params.put("log_opt_dropPackets", "true");
        				params.put("log_opt_SysActivity", "true");
        				params.put("config.smtp_email_addr", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_6]);
        				params.put("config.smtp_email_subject", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_7]);
        				params.put("config.smtp_email_from_email_addr", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_8]);
        				params.put("config.smtp_email_server_addr", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_9]);
        				params.put("config.smtp_email_acc_name", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_11]);
        				params.put("config.smtp_email_pass", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_12]);
        				params.put("config.smtp_email_action", "true");
        				params.put("config.smtp_email_port", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_13]);
        				params.put("config.smtp_email_secret", routerSettings.aclValues[-1 + RouterSettings.AclOption.VALUE_14]);
        				params.put("config.smtp_email_enable_smtp_auth", "true");
        				result = RequestHelper.requestWithTimeout((new StringBuilder()).append(baseUrl).append("/goform/form_emailsetting").toString(), params, 60000);
        				// A "timeout" reply also changes a Config field and is logged, then is
        				// posted like any other result.
        				if (result.equals("timeout"))
        				{
        					Config.sslPort = 4;
        					Logger.debug(routerCtrl.tag, "sendTestMail", "sendTestEmailByUrl->timeout");
        				}
        			}
        			Logger.info(tag, "sendTestMail", (new StringBuilder()).append("Trace: Test result = ").append(result).toString());
        			// The reply travels to the handler's thread in obj, which is read back as a
        			// String there.
        			Message message = testHandler.obtainMessage(MSG_TEST_RESULT, result);
        			testHandler.sendMessage(message);
        			return;
        		}
        		catch (Exception exception)
        		{
        			dismissTestProgress();
        			exception.printStackTrace();
        			return;
        		}
        	}
        }

        ).start();
    }

    private Handler testHandler;
    protected Runnable timeoutTask;
    private View.OnClickListener layoutClickListener;

    /**
     * Re-checks the test button after every edit, including programmatic setText calls. Errors are
     * only logged, so they do not interrupt typing.
     */
    public final class InputTextWatcher implements
            TextWatcher {

        public final void onTextChanged(CharSequence charsequence, int i1, int j1, int k1) {
        }

        public final void beforeTextChanged(CharSequence charsequence, int i1, int j1, int k1) {
        }

        public final void afterTextChanged(Editable editable) {
            try {
                updateTestButton();
            } catch (Exception exception) {
                exception.printStackTrace();
                Logger.error(tag, "afterTextChanged", exception.getMessage());
            }
        }
    }

    /**
     * Attached only to the address field. On
     * focus the cursor moves to the end of the text.
     */
    public final class FocusColorListener implements View.OnFocusChangeListener {

        /**
         * The text is black while focused and gray otherwise.
         */
        public final void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            if (hasFocus) {
                if (editText.getText() != null) {
                    String text = String.valueOf(editText.getText());
                    editText.setTextColor(Color.BLACK);
                    editText.setSelection(text.length());
                }
            } else
            {
                editText.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Static and touches only the singleton. It blanks the subject, address, server, account,
     * password and port, sets the security flag to "false", and sets three WLAN values to "0";
     * VALUE_6 and VALUE_10 are left as they were. Since VALUE_8 is then empty, a later page
     * computes isConfigured as false.
     */
    protected static void clearMailSettings()
    {
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_7, "");
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_8, "");
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_9, "");
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_11, "");
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_12, "");
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_13, "");
        RouterSettings.getInstance().setAclValue(RouterSettings.AclOption.VALUE_14, "false");
        RouterSettings.getInstance().setWlanValue(RouterSettings.WlanOption.VALUE_2, "0");
        RouterSettings.getInstance().setWlanValue(RouterSettings.WlanOption.VALUE_4, "0");
        RouterSettings.getInstance().setWlanValue(RouterSettings.WlanOption.VALUE_3, "0");
    }

    /**
     * Title and message are chosen by success, and there is one button that only dismisses.
     * resultDialog is replaced on each call.
     */
    protected final void showTestResult(boolean success)
    {
        String title;
        String buttonText;
        if (success)
        {
            title = getString(R.string.testSuccess);
        } else
        {
            title = getString(R.string.testFailed);
        }
        String message;
        if (success)
        {
            message = getString(R.string.testSuccessMesg);
        } else
        {
            message = getString(R.string.testFailedMesg);
        }
        buttonText = getString(R.string.doneSet);
        
        resultDialog = ((BaseActivity)getActivity()).createPage(buttonText, title, message, new ClickListener() {
        	
            public final void onViewClick(View w)
            {
            	resultDialog.dismiss();
            }
        	
            public final void onItemClick2(AdapterView<?> arg0, int arg1) {
            }

        });
        resultDialog.show();
    }

}
