/*
 * Builds an editor for policyAction.condition. The on and off checkboxes write 1 or 0 into
 * condition.current. When condition.step is 2, a seek bar with maximum condition.maxValue writes
 * its raw progress there instead. A value label follows the seek bar thumb; it is placed once
 * after the first layout and again on every progress change. Setup order matters: the checkbox
 * listeners are attached before the first check is made, and the seek bar values are applied last,
 * so they override what the checkbox wrote.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.adapter.PolicyDeviceListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policyevent.model.EventItem;

/**
 * Edits one action's condition. Two checkboxes pick on (1) or off (0). A seek bar edits
 * condition.current, shown only when condition.step is 2.
 */
public final class PolicyActionDetailFragment extends ViewReadyFragment implements View.OnClickListener {
    
	//UI
	TextView nameText;
    SeekBar valueSeekBar;
    TextView valueText;
    CheckBox onCheckBox;
    CheckBox offCheckBox;
    RelativeLayout contentLayout;
    Button backButton;
    
    //Data
    public int policyIndex;
    public EventItem policyAction;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_policy_action_detail;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = super.onCreateView(inflater, container, savedInstanceState);
         try {
	         nameText = (TextView)contentView.findViewById(R.id.setting_policy_name_txtV);
	         valueSeekBar = (SeekBar)contentView.findViewById(R.id.barValue);
	         valueText = (TextView)contentView.findViewById(R.id.txtValue);
	         onCheckBox = (CheckBox)contentView.findViewById(R.id.policy_detail_check_on);
	         offCheckBox = (CheckBox)contentView.findViewById(R.id.policy_detail_check_off);
	         contentLayout = (RelativeLayout)contentView.findViewById(R.id.layoutContent);
	         backButton = (Button)contentView.findViewById(R.id.btnBack);
	         
	         // View widths are zero until the first layout pass, so the label is placed from this
	         // callback, which removes itself after one run.
	         valueSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	             @Override
	             public void onGlobalLayout() {
	                 int progress = valueSeekBar.getProgress();
	                 int max = valueSeekBar.getMax();
	                 int thumbOffset = valueSeekBar.getThumbOffset();
	                 // Thumb center in pixels is the usable track width times progress over max,
	                 // plus half the thumb width; with width 500, thumbOffset 20, progress 50, max
	                 // 100 and a 40-pixel thumb this gives 460*50/100 + 20 = 250.
	                 int thumbPos = (valueSeekBar.getWidth() - 2 * thumbOffset) * progress
	                         / max + valueSeekBar.getThumb().getIntrinsicWidth() / 2;
	                 valueText.setText(""+progress+" "+policyAction.condition.unit);
	                 int halfLabelWidth = valueText.getWidth() / 2;
	                 // Subtracts a share of the thumb offset that grows with progress, plus half
	                 // the label width, to center the label over the thumb; with the numbers above
	                 // and a 60-pixel label, X is the bar's X plus 250 - 10 - 30 = 210.
	                 valueText.setX(valueSeekBar.getX()+thumbPos-(progress*thumbOffset/max)-halfLabelWidth);
	                 ViewTreeObserver obs = valueSeekBar.getViewTreeObserver();
	                 // removeOnGlobalLayoutListener exists only from API 16, so older devices use
	                 // the deprecated name.
	                 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
	                     obs.removeOnGlobalLayoutListener(this);
	                 } else {
	                     obs.removeGlobalOnLayoutListener(this);
	                 }
	             }
	         });
	         valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	             @Override
	             public void onStopTrackingTouch(SeekBar seekBar) {
	
	             }
	
	             @Override
	             public void onStartTrackingTouch(SeekBar seekBar) {
	
	             }
	
	             @Override
	             public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                 // Progress below minValue is pushed back up. setProgress fires this listener
	                 // again with minValue, and that second call updates the label and stores the
	                 // value, so this path never stores a value under minValue.
	                 if (progress < policyAction.condition.minValue) {
	                     seekBar.setProgress(policyAction.condition.minValue);
	                     return;
	                 }
	                 int max = seekBar.getMax();
	                 int thumbOffset = seekBar.getThumbOffset();
	                 int thumbPos = (seekBar.getWidth() - 2 * thumbOffset) * progress
	                         / max + seekBar.getThumb().getIntrinsicWidth() / 2;
	                 valueText.setText(""+progress+" "+policyAction.condition.unit);
	                 int halfLabelWidth = valueText.getWidth() / 2;
	                 valueText.setX(seekBar.getX()+thumbPos-(progress*thumbOffset/max)-halfLabelWidth);
	                 // Stores the raw progress, unlike the checkboxes, which store only 1 or 0.
	                 policyAction.condition.current = progress;
	             }
	         });
	
	         onCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	             @Override
	             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                 // Checking one box unchecks the other; the other box's listener then sees
	                 // this box checked and leaves it alone.
	                 if(isChecked==true) {
	                	 /** 1:on, 0:off */
	                     policyAction.condition.current = 1;
	                     offCheckBox.setChecked(false);
	                 }
	                 else if(offCheckBox.isChecked() == false) {
	                     // Unchecking this box while the other is also unchecked checks it again,
	                     // so the user cannot leave both unchecked.
	                     buttonView.setChecked(true);
	                 }
	             }
	         });
	
	         offCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	             @Override
	             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                 if(isChecked==true) {
	                	 /** 1:on, 0:off */
	                     policyAction.condition.current = 0;
	                     onCheckBox.setChecked(false);
	                 }
	                 else if(onCheckBox.isChecked() == false) {
	                     // Same rule as the on box, the other way round.
	                     buttonView.setChecked(true);
	                 }
	             }
	         });
	
	         // This runs after the listeners are attached, so the listener writes the initial
	         // state back. A stored 0 stays 0. Any other value checks "on" and becomes 1; for
	         // example, 2 becomes 1. When the seek bar is used (step 2), the stored value is
	         // restored below.
	         final int storedCurrent = policyAction.condition.current;
	         if(policyAction.condition.current == 0) {
	             offCheckBox.setChecked(true);
	         }
	         else {
	             onCheckBox.setChecked(true);
	         }
	
	         // Nothing is saved on back, because every control has already written its value into
	         // policyAction.
	         backButton.setOnClickListener(new DebouncedClickListener() {
                 @Override
                 public void onDebouncedClick(View v) {
                     goBack();
                 }
             });
	         
	         if (policyAction != null) {
	        	 // The title comes from getDescription, called with the action's typeCode,
	        	 // policyIndex and the feature config; a null or empty result keeps the layout's
	        	 // own text.
	        	 String policyActionValue = PolicyDeviceListAdapter.getDescription(policyAction.typeCode, policyIndex, LiteConfig.getFeatureConfig());
	             if (policyActionValue != null && policyActionValue.length() > 0) {
	            	 nameText.setText(policyActionValue);
	             }

                 if(policyAction.condition.step == 2) {
                     policyAction.condition.current = storedCurrent;
                     // Set max before progress so the progress is not clamped to the previous max.
                     // A stored value of 0 or less starts the bar at condition.minValue.
                     valueSeekBar.setMax(policyAction.condition.maxValue);
                     if(policyAction.condition.current > 0) {
                         valueSeekBar.setProgress(policyAction.condition.current);
                     }
                     else {
                         valueSeekBar.setProgress(policyAction.condition.minValue);
                     }
                     contentLayout.setVisibility(View.VISIBLE);
                 }
                 else {
                     // For any step other than 2 the layout is hidden, and condition.current keeps
                     // the 0 or 1 written by the checkbox.
                     contentLayout.setVisibility(View.GONE);
                 }
             }
         } catch(Exception ex) {
        	 // An exception during setup is printed, and the partly built view is still returned.
        	 ex.printStackTrace();
         }
         return v;
    }



    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }
    
    @Override
    protected final com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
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

	/**
	 * No view in this class is given this listener, and clicks that reach it do nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
