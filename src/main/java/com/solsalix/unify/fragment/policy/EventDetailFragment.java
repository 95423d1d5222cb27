/*
 * Shows one policy event condition and lets the user edit it. The item must be assigned, with a
 * non-null condition, before the view is created. In slider mode (condition step 2) a seek bar
 * picks a threshold between lowerBound and upperBound. A label showing the value follows the
 * thumb. The Over and Under checkboxes choose the comparison direction, and exactly one of them
 * stays checked. Every edit is written straight back into the shared item.condition: the slider
 * writes defaultValue and the checkboxes write minValue. The back button returns to the previous
 * screen.
 */
package com.solsalix.unify.fragment.policy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solsalix.unify.fragment.policyevent.model.EventItem;

public final class EventDetailFragment extends ViewReadyFragment implements android.view.View.OnClickListener {
    TextView titleText, valueText;
    SeekBar valueSeekBar;
    CheckBox overCheck, underCheck;
    RelativeLayout contentLayout;
    Button backButton;
    /**
     * Passed as the second argument to PolicyDeviceListAdapter.getDescription when the title is
     * built.
     */
    public int unit;
    /**
     * Edited in place: changes to condition.defaultValue and condition.minValue land on the same
     * object the caller passed in.
     */
    public EventItem item;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_policy_event_detail;
    }

    @Override
    public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            titleText = (TextView) rootView.findViewById(R.id.setting_policy_name_txtV);
            valueSeekBar = (SeekBar) rootView.findViewById(R.id.barValue);
            valueText = (TextView) rootView.findViewById(R.id.txtValue);
            overCheck = (CheckBox) rootView.findViewById(R.id.policy_detail_check_over);
            underCheck = (CheckBox) rootView.findViewById(R.id.policy_detail_check_under);
            contentLayout = (RelativeLayout) rootView.findViewById(R.id.layoutContent);
            backButton = (Button) rootView.findViewById(R.id.btnBack);
            // In slider mode, progress 0 stands for lowerBound. For example, bounds 16..30 give a
            // max of 14, so progress 5 means 21.
            if (item.condition.step == 2) {
                valueSeekBar.setMax(item.condition.upperBound - item.condition.lowerBound);
            }
            // With operator 2 only the Over choice is offered.
            if (item.condition.operator == 2) {
                underCheck.setVisibility(View.GONE);
            }
            // The widths used to place the value label are 0 until the first layout pass. This
            // one-shot listener positions the label once real sizes exist, then unregisters
            // itself.
            valueSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public final void onGlobalLayout() {
                    int progress = valueSeekBar.getProgress();
                    int maxWidth = valueSeekBar.getMax();
                    int center = valueSeekBar.getWidth();
                    int diff = valueSeekBar.getThumbOffset() * 2;
                    int thumbcenter = valueSeekBar.getThumb().getIntrinsicWidth() / 2;
                    // Maps progress to a pixel offset along the track. With width 300, thumbOffset
                    // 10, thumb width 20, max 14 and progress 7: (300-20)*7/14 + 10 = 150. Integer
                    // division truncates.
                    final int w = ((center - diff) * progress / maxWidth) + thumbcenter;
                    final int value = item.condition.lowerBound + progress;
                    final String str = value + " " + item.condition.unit;
                    valueText.setText(str);
                    final int halfWidth = valueText.getWidth() / 2;
                    // Centers the label over the thumb. It subtracts the share of the thumb offset
                    // for this progress (10*7/14 = 5 in the example) and half the label's own
                    // width.
                    valueText.setX(w + valueSeekBar.getX() - (valueSeekBar.getThumbOffset() * progress / maxWidth) - halfWidth);
                    android.view.ViewTreeObserver obs = valueSeekBar.getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists from API 16. Older devices need the
                    // deprecated removeGlobalOnLayoutListener.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });
            valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Repeats the layout-listener placement so the label tracks the thumb while
                    // dragging. It also runs for programmatic setProgress calls, since fromUser is
                    // ignored.
                    final int maxWidth = seekBar.getMax();
                    final int center = seekBar.getWidth();
                    final int diff = seekBar.getThumbOffset() * 2;
                    final int thumbcenter = seekBar.getThumb().getIntrinsicWidth() / 2;
                    final int w = ((center - diff) * progress / maxWidth) + thumbcenter;
                    final int value = item.condition.lowerBound + progress;
                    final String str = value + " " + item.condition.unit;
                    valueText.setText(str);
                    final int halfWidth = valueText.getWidth() / 2;
                    valueText.setX(w + seekBar.getX() - (seekBar.getThumbOffset() * progress / maxWidth) - halfWidth);
                    // Stores the absolute value (lowerBound + progress), not the raw progress.
                    item.condition.defaultValue = value;
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Over and Under act like radio buttons. minValue 2 means over and 3 means under, the
            // same codes loadPolicyItems derives from GreaterThan and LessThan.
            overCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        item.condition.minValue = 2;
                        // Clearing the other box fires its listener with false. That listener sees
                        // this box checked and leaves things alone, so there is no loop.
                        underCheck.setChecked(false);
                    } else {
                        // Unchecking the only selected box re-checks it, so one direction is
                        // always chosen.
                        if (!underCheck.isChecked())
                            buttonView.setChecked(true);
                    }
                }
            });
            underCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        item.condition.minValue = 3;
                        overCheck.setChecked(false);
                    } else {
                        if (!overCheck.isChecked())
                            buttonView.setChecked(true);
                    }
                }
            });
            // The listeners are already attached, so this also writes minValue back. Any value
            // other than 3, including 0, becomes 2.
            if (item.condition.minValue == 3) {
                underCheck.setChecked(true);
            } else {
                overCheck.setChecked(true);
            }
            backButton.setOnClickListener(new com.solsalix.unify.fragment.click.DebouncedClickListener() {
                @Override
                public final void onDebouncedClick(android.view.View v) {
                    goBack();
                }
            });
            if (item != null) {
                // A non-empty description replaces the layout's default title.
                final String sub_title = PolicyDeviceListAdapter.getDescription(item.typeCode, unit, LiteConfig.getFeatureConfig());
                if (sub_title != null && sub_title.length() > 0)
                    titleText.setText(sub_title);

                if (item.condition.step == 2) {
                    // A positive saved defaultValue wins; otherwise the configured current value
                    // is used. Both are shifted by lowerBound into progress units.
                    // onProgressChanged fires only if the progress actually changes.
                    if (item.condition.defaultValue > 0)
                        valueSeekBar.setProgress(item.condition.defaultValue - item.condition.lowerBound);
                    else
                        valueSeekBar.setProgress(item.condition.current - item.condition.lowerBound);
                    // The value area is shown only in slider mode.
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            // Any setup failure is logged, and the partly wired view is still returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected final com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        // No bottom bar; the bar and title-bar handlers below do nothing.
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
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    @Override
    public final void onClick(View v) {
    }
}
