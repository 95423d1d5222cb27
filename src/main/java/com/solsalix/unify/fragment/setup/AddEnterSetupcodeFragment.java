/*
 * Collects an eight-character setup code and checks it against the device before moving on. The
 * eight single-character boxes only display the code: focusing any of them moves focus to
 * editCodeAll. The text watcher on editCodeAll copies one character into each box and clears the
 * rest. On Next the boxes are joined into the code, which becomes the password of a
 * ConnectionManager configuration before checkConnection runs. The returned headers decide between
 * storing the code and advancing, or showing an error dialog.
 */
package com.solsalix.unify.fragment.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.drarano.framework.camera.control.ConnectionManager;
import com.drarano.framework.http.ConnectionConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ui.custom.view.curve.CurveView;

public final class AddEnterSetupcodeFragment extends BaseAddFragment
{
  public final String stepName = "EnterSetupcode";
  CurveView curveView;
  /**
   * These boxes each hold one character and are filled from editCodeAll through setCodeDigit.
   */
  EditText editCode1, editCode2, editCode3, editCode4, editCode5, editCode6, editCode7, editCode8;
  EditText editCodeAll;
  Button nextButton;
  SetupConfig wizardData;
  
  // The single-digit boxes hand focus over to the hidden field that holds the whole code
  View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        editCodeAll.requestFocus();
        
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, and typing goes into the hidden
        // field that now has focus.
        imm.showSoftInput(editCodeAll, InputMethodManager.SHOW_IMPLICIT);
      }
    }
  };
  
  /**
   * Maps a zero-based index to its box; indices outside 0 to 7 fall into the empty default and are
   * ignored, so the caller can pass text longer than eight characters.
   */
  private void setCodeDigit(int index, String digit) {
    switch (index) {
    case 0 : editCode1.setText(digit); break;
    case 1 : editCode2.setText(digit); break;
    case 2 : editCode3.setText(digit); break;
    case 3 : editCode4.setText(digit); break;
    case 4 : editCode5.setText(digit); break;
    case 5 : editCode6.setText(digit); break;
    case 6 : editCode7.setText(digit); break;
    case 7 : editCode8.setText(digit); break;
    default :
    }
  }

  /**
   * Returning false from onCreateActionMode stops the selection action mode from starting, so the
   * boxes offer no copy or paste menu.
   */
  ActionMode.Callback actionCallback = new ActionMode.Callback()
  {
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
      return false;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
      return false;
    }

    public void onDestroyActionMode(ActionMode mode)
    {
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
      return false;
    }
  };
  
  DebouncedClickListener nextClickListener = new DebouncedClickListener() {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.btnNext) {
        
        String code1 = editCode1.getText().toString();
        String code2 = editCode2.getText().toString();
        String code3 = editCode3.getText().toString();
        String code4 = editCode4.getText().toString();
        String code5 = editCode5.getText().toString();
        String code6 = editCode6.getText().toString();
        String code7 = editCode7.getText().toString();
        String code8 = editCode8.getText().toString();
        // All eight boxes must be filled, so a shorter code leaves the click with no effect.
        if ((code1.length() == 0) || (code2.length() == 0) || (code3.length() == 0) || (code4.length() == 0) || (code5.length() == 0) || (code6.length() == 0) || (code7.length() == 0) || (code8.length() == 0)) {
          return;
        }
        
        // Because the boxes mirror editCodeAll, this is its first eight characters; for example,
        // typing 12345678 yields 12345678.
        final String setupcode = code1 + code2 + code3 + code4 + code5 + code6 + code7 + code8;
        
        // The code becomes the password for a fixed admin user over HTTP to the host and port from
        // SetupConfig, and the config is installed before checkConnection so the check uses it.
        ConnectionConfig config = new ConnectionConfig();
        config.username = "admin";
        config.host = SetupConfig.softApHost();
        config.port = SetupConfig.softApPort();
        config.sslPort = 443;
        config.password = setupcode;
        config.mode = ConnectionConfig.ProtocolMode.HTTP;
        
        ConnectionManager.getInstance().setConfig(config);
        // The progress indicator stays up until onInfo runs, which dismisses it first in every
        // branch.
        showProgress("");
        
        ConnectionManager.getInstance().checkConnection(new ConnectionManager.PtzCallback() {
          @Override
          public void onInfo(Map<String, String> headers)
          {
            dismissProgress();
            
            // A null headers map is treated as no answer and gets the generic try-again message
            // instead of the setup-code error.
            if (headers != null) {
              // A 401 / Unauthorized in any header key or value means the setup code was rejected
              boolean isAuthError = false;
              Set keys = headers.keySet();
              Iterator itr = keys.iterator();
              String key, value;
              while (itr.hasNext()) {
                key = (String) itr.next();
                if ((key.contains("401") == true) || (key.contains("Unauthorized") == true)) {
                  isAuthError = true;
                  break;
                }
                // A value is checked only when its key had no match.
                value = headers.get(key);
                if ((value.contains("401") == true) || (value.contains("Unauthorized") == true)) {
                  isAuthError = true;
                  break;
                }
              }
              // Only on success is the code saved under id_pincode, before the pop to
              // WifiConnecting and the report of id_set_setupcode to the callback.
              if (isAuthError == false) {
                putValue("id_pincode", setupcode);
                
                popBackStackTo("WifiConnecting");
                
                if (callback != null) {
                  callback.onResult(AddEnterSetupcodeFragment.this, "id_set_setupcode");
                }
              }
              else {
                // getActivity can return null once the fragment is detached, and the dialog is
                // skipped in that case; the cast expects the host to be a BaseDialogActivity.
                BaseDialogActivity activity = (BaseDialogActivity) getActivity();
                if (activity != null)
                  activity.showOkDialog(getString(R.string.error_title), getString(R.string.setup_code_error));
              }
            }
            else {
              dismissProgress();
              
              BaseDialogActivity activity = (BaseDialogActivity) getActivity();
              if (activity != null)
                activity.showOkDialog(getString(R.string.error_title), getString(R.string.pop_msg_try_again));
            }
          }
        });
        
        
      }
    }
  };
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_add_enter_setupcode;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      curveView = (CurveView) contentView.findViewById(R.id.curveView);
      editCode1 = (EditText) contentView.findViewById(R.id.editCode1);
      editCode2 = (EditText) contentView.findViewById(R.id.editCode2);
      editCode3 = (EditText) contentView.findViewById(R.id.editCode3);
      editCode4 = (EditText) contentView.findViewById(R.id.editCode4);
      editCode5 = (EditText) contentView.findViewById(R.id.editCode5);
      editCode6 = (EditText) contentView.findViewById(R.id.editCode6);
      editCode7 = (EditText) contentView.findViewById(R.id.editCode7);
      editCode8 = (EditText) contentView.findViewById(R.id.editCode8);
      editCodeAll = (EditText) contentView.findViewById(R.id.editCodeAll);
      nextButton = (Button) contentView.findViewById(R.id.btnNext);
      
      initCurveView(curveView);
      nextButton.setOnClickListener(nextClickListener);
      
      // Hiding the cursors makes the boxes look like fixed slots, since typing actually lands in
      // editCodeAll.
      editCode1.setCursorVisible(false);
      editCode2.setCursorVisible(false);
      editCode3.setCursorVisible(false);
      editCode4.setCursorVisible(false);
      editCode5.setCursorVisible(false);
      editCode6.setCursorVisible(false);
      editCode7.setCursorVisible(false);
      editCode8.setCursorVisible(false);
      
      
      
      editCode1.setOnFocusChangeListener(focusListener);
      editCode2.setOnFocusChangeListener(focusListener);
      editCode3.setOnFocusChangeListener(focusListener);
      editCode4.setOnFocusChangeListener(focusListener);
      editCode5.setOnFocusChangeListener(focusListener);
      editCode6.setOnFocusChangeListener(focusListener);
      editCode7.setOnFocusChangeListener(focusListener);
      editCode8.setOnFocusChangeListener(focusListener);
      
      editCode1.setCustomSelectionActionModeCallback(actionCallback);
      editCode2.setCustomSelectionActionModeCallback(actionCallback);
      editCode3.setCustomSelectionActionModeCallback(actionCallback);
      editCode4.setCustomSelectionActionModeCallback(actionCallback);
      editCode5.setCustomSelectionActionModeCallback(actionCallback);
      editCode6.setCustomSelectionActionModeCallback(actionCallback);
      editCode7.setCustomSelectionActionModeCallback(actionCallback);
      editCode8.setCustomSelectionActionModeCallback(actionCallback);
      
      editCodeAll.addTextChangedListener(new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void afterTextChanged(Editable s) {
          // Each change rewrites every box; for example, text 123 fills boxes 1 to 3 and clears
          // boxes 4 to 8, and deleting a character clears its box the same way.
          String codeAll = editCodeAll.getText().toString();
          for (int i=0; i<codeAll.length(); ++i)
            setCodeDigit(i, Character.toString(codeAll.charAt(i)));
          for (int i=codeAll.length(); i<8; ++i)
            setCodeDigit(i, "");
        }
      });
      
      wizardData = (SetupConfig) getValue2("id_wizard_data");
      
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return view;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected BottomBarConfig getBottomBarConfig()
  {
    return null;
  }

  @Override
  protected void onOkClick()
  {

  }

  @Override
  protected void onBottomLeftClick()
  {

  }

  @Override
  protected void onBottomRightClick()
  {

  }
  
  @Override
  protected void onLeftClick()
  {

  }

  @Override
  protected void onRightClick()
  {

  }
}
