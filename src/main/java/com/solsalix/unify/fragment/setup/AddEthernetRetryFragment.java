/*
 * Offers two ways to go on after an Ethernet attempt: the WPS button pushes a SelectWpsFragment
 * with slide animations, and the Retry button pops the back stack to the PowerOn step. Both
 * buttons share one debounced listener that tells them apart by view id.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;

import ui.custom.view.curve.CurveView;

public final class AddEthernetRetryFragment extends BaseAddFragment
{
  public final String stepName = "EthernetRetry";
  CurveView curveView;
  Button wpsButton;
  Button retryButton;
  SetupConfig wizardData;
  
  DebouncedClickListener clickListener = new DebouncedClickListener() {
    @Override
    public void onDebouncedClick(View v) {
      if (v.getId() == R.id.btnWps) {
        SelectWpsFragment wpsFragment = new SelectWpsFragment();
        // SelectWPS is the tag this new step carries on the back stack.
        addFragmentWithAnim(wpsFragment, "SelectWPS",
            R.anim.slide_right_in, R.anim.slide_right_out,
            R.anim.slide_right_back_in, R.anim.slide_right_back_out);
      }
      else if (v.getId() == R.id.btnRetry) {
        // Retry returns to the PowerOn step and drops the screens stacked above it.
        popBackStackTo("PowerOn");
      }
    }
  };
  
  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_add_ethernet_retry;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      // A failed lookup or missing wizard data is printed here and the view is still returned.
      curveView = (CurveView) contentView.findViewById(R.id.curveView);
      wpsButton = (Button) contentView.findViewById(R.id.btnWps);
      retryButton = (Button) contentView.findViewById(R.id.btnRetry);
      
      initCurveView(curveView);
      wpsButton.setOnClickListener(clickListener);
      retryButton.setOnClickListener(clickListener);
      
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
