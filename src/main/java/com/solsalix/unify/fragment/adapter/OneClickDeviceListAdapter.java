/*
 * Binds a list of EventItem devices to list rows. On first display it fills each item's
 * EventCondition from the matching FeatureSetting and FunctionType in the LiteConfig feature
 * configuration. Each row shows the label, a round bubble bitmap, an icon picked from the function
 * name, a subtitle and a check mark that mirrors item.enabled, and tapping the row flips enabled
 * when clickable is set. In switch mode a toggle image flips condition.maxValue between 1 and 0.
 * Otherwise items with typeCode 19 get a detail area that opens a LocationFragment with this
 * adapter as its callback, and a "FragmentDestroy" result from it is passed on to destroyCallback.
 */
package com.solsalix.unify.fragment.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment.FragmentCallback;
import com.drarano.omna.R;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policy.LocationFragment;
import com.solsalix.unify.fragment.policyevent.model.EventCondition;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.fragment.policyevent.model.EventTypes;
import com.solsalix.unify.util.DeviceUtils;

import java.util.List;

public final class OneClickDeviceListAdapter extends BaseAdapter implements FragmentCallback {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared with the caller and edited in place (condition, enabled, maxValue), so the caller
	 * reads the user's choices back from this same list.
	 */
	public List<EventItem> devices;
	/**
	 * Optional; if it is still null when a fragment reports destruction, the notice is dropped.
	 */
	public DestroyCallback destroyCallback;
	private LiteConfig.FeatureConfig settings;
	private boolean clickable = true;
	private boolean showSwitch = false;


	public OneClickDeviceListAdapter(Context context, List<EventItem> devices, LiteConfig.FeatureConfig settings, boolean clickable, boolean showSwitch)
	{
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.devices = devices;
		this.settings = settings;
		this.clickable = clickable;
		this.showSwitch = showSwitch;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		final EventItem item = devices.get(position);
		// Opposite of showSwitch, so a row shows either the toggle or the typeCode 19 detail area,
		// never both.
		final boolean showDetailOption = !showSwitch;

		// The condition is built only once per item, so later binds reuse it and edits made
		// through the switch or the LocationFragment survive scrolling.
		if(item.condition == null){
			item.condition = new EventCondition();

			// Every setting whose settingId equals typeCode is applied, so with several matches
			// the later one overwrites the earlier fields.
			for(LiteConfig.FeatureConfig.FeatureSetting fs : settings.settings){
				if(fs.settingId == item.typeCode) {
					// For settingType 2 with at least three values, index 0 is the lower bound,
					// index 1 the upper bound and the last entry the current value; e.g. [10, 30,
					// 5, 20] gives 10, 30 and current 20.
					if(fs.settingType == 2 && fs.valueRange.size() >= 3){
						item.condition.lowerBound = fs.valueRange.get(0);
						item.condition.upperBound = fs.valueRange.get(1);
						item.condition.current = fs.valueRange.get(fs.valueRange.size() - 1);
					}

					for(LiteConfig.FeatureConfig.FunctionType ft : settings.functionTypes){
						if(fs.featureType == ft.functionId) {
							if (ft.unitName != null) {
								// "degree" in any case becomes °C and other names are upper-cased,
								// e.g. "percent" gives "PERCENT"; a null unit name leaves unit
								// unset.
								if (ft.unitName.equalsIgnoreCase("degree"))
									item.condition.unit = "\u00B0C";
								else
									item.condition.unit = ft.unitName.toUpperCase();
							}
							break;
						}
					}
					item.condition.operator = fs.dCondition;
					if(item.condition.operator == 1)
						item.condition.minValue = 2;
					// step copies settingType; step 0 later gates both the subtitle suffix and
					// opening the detail fragment.
					item.condition.step = fs.settingType;
				}
			}
			// init defaults
			if(item.typeCode == 19){
				// Set after the loop, so typeCode 19 always starts with default 6 whatever the
				// settings hold.
				item.condition.defaultValue = 6;
			}
		}

		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_setting_oneclick_device_list_item, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.setting_oneclick_add_time_item_layout);
			holder.deviceNameText = (TextView) convertView.findViewById(R.id.setting_oneclick_add_time_device_name_txtV);
			holder.itemNameText = (TextView) convertView.findViewById(R.id.setting_oneclick_add_time_item_name_txtV);
			holder.bubbleImage = (ImageView) convertView.findViewById(R.id.setting_oneclick_add_time_item_bubble_imgV);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.setting_oneclick_add_time_type_imgV);
			holder.divider = convertView.findViewById(R.id.setting_oneclick_item_divider);
			holder.switchImage = (ImageView) convertView.findViewById(R.id.imgSwitch);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.setting_detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageView checkImage = (ImageView)convertView.findViewById(R.id.setting_oneclick_img_check);

		if(item != null)
		{
 			holder.deviceNameText.setText(item.label);
			if(item.icon != null) {
				holder.bubbleImage.setImageBitmap(BitmapFileUtils.makeRoundBitmap(item.icon));
			}
			// look up the function type of the device's setting to pick its icon
			int typeCode = item.typeCode;
			// Stays 0 when no setting matches, and featureName then stays "" unless a function
			// type has id 0.
			int featureType = 0;
			for(LiteConfig.FeatureConfig.FeatureSetting fs : settings.settings){
				if(fs.settingId == typeCode) {
					featureType = fs.featureType;
					break;
				}
			}
			String featureName = "";
			for(LiteConfig.FeatureConfig.FunctionType ft : settings.functionTypes){
				if(featureType == ft.functionId) {
					featureName = ft.functionName;
					break;
				}
			}
			holder.typeImage.setImageResource(DeviceUtils.getDeviceIconRes(featureName));
			String subtitle = item.subtitle;
			String defaultType;
			// Only step 0, typeCode 19 and a defaultValue from 1 to 6 add a suffix; the value is a
			// 1-based index into the event type names, e.g. 6 appends the sixth name after a
			// space.
			if(item.condition != null && item.condition.step != 1 && item.condition.step == 0) {
				if (item.typeCode == 19) {
					if (item.condition.defaultValue > 0 && item.condition.defaultValue < 7) {
						defaultType = EventTypes.getEventTypeNames(context).get(item.condition.defaultValue - 1);
						subtitle += " " + defaultType;
					}
				}
			}
			holder.itemNameText.setText(subtitle);
			
			if(item.enabled){
				checkImage.setVisibility(View.VISIBLE);
			}else{
				checkImage.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.deviceNameText.setText("");
		}

        // INVISIBLE hides the last row's divider but keeps its space in the layout.
        if(position == devices.size() - 1){
        	holder.divider.setVisibility(View.INVISIBLE);
        } else {
        	holder.divider.setVisibility(View.VISIBLE);
        }

		if(!showSwitch){
			holder.switchImage.setVisibility(View.GONE);
		}else{
			holder.switchImage.setVisibility(View.VISIBLE);
			// Only maxValue 1 counts as on; any other value shows off, and tapping it then sets 1.
			if(item.condition.maxValue == 1) {
				holder.switchImage.setImageResource(R.drawable.oneclick_list_btn_on);
			} else {
				holder.switchImage.setImageResource(R.drawable.oneclick_list_btn_off);
			}
			// Final copy for the anonymous listener; a new listener is set on every bind, so a
			// recycled row acts on its current item.
			final ViewHolder holderCopy = holder;
			holder.switchImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.info("OneClickDeviceListAdapter", "imgSwitch", "onClick");
					if(item.condition.maxValue == 1) {
						item.condition.maxValue = 0;
						holderCopy.switchImage.setImageResource(R.drawable.oneclick_list_btn_off);
					} else {
						item.condition.maxValue = 1;
						holderCopy.switchImage.setImageResource(R.drawable.oneclick_list_btn_on);
					}
				}
			});
		}

		if(showDetailOption && item.typeCode == 19) {
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.detailLayout.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					// The condition is checked again at click time because the detail view can
					// still be tapped after the item has changed.
					if (item.condition != null && item.condition.step == 0) {
						if (item.typeCode == 19) {
							LocationFragment fragment = new LocationFragment();
							fragment.alarmInfo = item;
							// Passing this adapter as the callback routes the fragment's results
							// to onResult; the context must be a MainActivity for the cast below.
							fragment.callback = OneClickDeviceListAdapter.this;
							((MainActivity) context).addFragment(fragment, "OneclickActionAlarm", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
						}
					}
				}
			});
        } else {
			holder.detailLayout.setVisibility(View.GONE);
		}

		// The listener starts from item.enabled as it was at bind time.
		if(clickable)
			holder.itemLayout.setOnClickListener(new CheckClickListener(position, item.enabled));
		return convertView;
	}

	/**
	 * Keeps its own copy of the checked state, flips it on each tap and writes it back to the
	 * item; the clicked view must contain the check image. Unchecking uses INVISIBLE, whereas
	 * getView uses GONE.
	 */
	final class CheckClickListener implements View.OnClickListener {

		int position = 0;
		boolean checked = false;

		public CheckClickListener(int position, boolean checked) {
			this.position = position;
			this.checked = checked;
		}

		@Override
		public void onClick(View v) {
			ImageView checkImage = (ImageView)v.findViewById(R.id.setting_oneclick_img_check);
			checked = !checked;
			EventItem item = devices.get(position);
			item.enabled = checked;
			if(checked){
				checkImage.setVisibility(View.VISIBLE);
			}else{
				checkImage.setVisibility(View.INVISIBLE);
			}
		}

	};

	public final class ViewHolder{
		public LinearLayout itemLayout;
		public TextView deviceNameText;
		public TextView itemNameText;
		public ImageView bubbleImage;
		public ImageView typeImage;
		public View divider;
		public ImageView switchImage;
		public LinearLayout detailLayout;
	}

	/**
	 * Only the exact string "FragmentDestroy" triggers destroyCallback; any other result is
	 * ignored, and exceptions are printed rather than thrown.
	 */
	@Override
	public void onResult(Fragment fragment, Object result) {
		try {
			if (result != null) {
				if (result instanceof String
						&& ((String) result)
						.equals("FragmentDestroy")) {
					if (destroyCallback != null) {
						destroyCallback.onFragmentDestroy();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public interface DestroyCallback {
		void onFragmentDestroy();
	}
}
