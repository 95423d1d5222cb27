/*
 * Shows reset instructions after a failed setup and sends the user back to the PowerOn step. On
 * creation the title, description and picture are chosen from the wizard's setupName and
 * selectedMode. The OK button clears the stored binding-retry value and then pops the back stack.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

public final class AddFailedResetFragment extends BaseAddFragment
{
  public final String stepName = "FailedReset";
  TextView titleView;
  TextView descView;
  ImageView resetImage;
  CurveView curveView;
  Button okButton;
  SetupConfig wizardData;
  
  DebouncedClickListener clickListener = new DebouncedClickListener() {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.btnOK) {
        try {
          // Storing null clears id_binding_retry, and a failure here is only printed so the pop
          // below still runs.
          putValue("id_binding_retry", null);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        
        popBackStackTo("PowerOn");
      }
    }
  };
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_add_failed_reset;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      titleView = (TextView) contentView.findViewById(R.id.txtTitle);
      descView = (TextView) contentView.findViewById(R.id.txtDesc);
      resetImage = (ImageView) contentView.findViewById(R.id.img_reset);
      curveView = (CurveView) contentView.findViewById(R.id.curveView);
      okButton = (Button) contentView.findViewById(R.id.btnOK);
      
      initCurveView(curveView);
      okButton.setOnClickListener(clickListener);
      // If id_wizard_data is missing, the setupName access below throws, the exception is printed
      // and the screen keeps its layout's text.
      wizardData = (SetupConfig) getValue2("id_wizard_data");
      
      // Gateway replaces the title, description and picture, Plug replaces only the picture, and
      // any other setup name keeps the layout's defaults.
      if (wizardData.setupName.equalsIgnoreCase("Gateway"))
      {
        titleView.setText(getString(R.string.setup_reset_gateway_title));
        descView.setText(getString(R.string.setup_reset_gateway_desc));
        resetImage.setImageResource(R.drawable.add_devices_setup_zwave_dch_g022_reset);
      }
      else if (wizardData.setupName.equalsIgnoreCase("Plug"))
      {
        // contains is case-sensitive, unlike the equalsIgnoreCase checks above, so a mode holding
        // W245 gets its own picture and every other plug gets the other drawable.
        if (wizardData.selectedMode.contains("W245")) {
          resetImage.setImageResource(R.drawable.add_devices_setup_w245_reset);
        }
        else {
          resetImage.setImageResource(R.drawable.add_devices_setup_zwave_dsp_w215_reset_step1);
        }
      }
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
