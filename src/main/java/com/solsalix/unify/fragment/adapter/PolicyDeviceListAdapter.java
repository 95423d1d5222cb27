/*
 * Shows a list of policy EventItem rows, for events or actions depending on mode, and can add one
 * blank footer row after them. The first time a row is drawn, getView fills in a missing condition
 * from the FeatureConfig, then shows the label, icons and a summary line. Tapping a row toggles
 * the item's enabled flag. Tapping the details image opens a detail fragment through MainActivity,
 * with this adapter as its callback. When that fragment returns "FragmentDestroy" to onResult, the
 * list redraws, so edits made to the shared EventItem objects appear.
 */
package com.solsalix.unify.fragment.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.omna.R;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.activity.MainActivity;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.config.LiteConfig.FeatureConfig;
import com.solsalix.unify.config.LiteConfig.FeatureConfig.FeatureSetting;
import com.solsalix.unify.config.LiteConfig.FeatureConfig.FunctionType;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.policy.AlarmSoundFragment;
import com.solsalix.unify.fragment.policy.EventDetailFragment;
import com.solsalix.unify.fragment.policy.PolicyActionDetailFragment;
import com.solsalix.unify.fragment.policyevent.model.EventCondition;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.fragment.policyevent.model.EventTypes;
import com.solsalix.unify.util.DeviceUtils;

import java.util.List;

/**
 * Policy 主 list 的 Adapter
 */
public final class PolicyDeviceListAdapter extends BaseAdapter implements
		BaseFragment.FragmentCallback {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The adapter holds this list itself, not a copy, so changes to an EventItem made here or in a
	 * detail fragment show up in the caller's list.
	 */
	private List<EventItem> items;
	/**
	 * Must be non-null before the first getView, because condition setup, the type icon and
	 * summaries all read it.
	 */
	private LiteConfig.FeatureConfig config = null;
	// mode 為代表目前狀態的變數, 用來分辨此次所顯示清單為甚麼用途
	private int mode;
	// editable 代表是否能被編輯
	private boolean editable = true;
	/**
	 * When true, one extra row follows the items and is drawn as a blank footer; for example, 3
	 * items give a count of 4.
	 */
	private boolean showAddRow = true;
	
	/**
	 * Swaps in the new list and redraws it; the lazy condition setup runs again for any new item
	 * whose condition is null.
	 */
	public void setItems(List<EventItem> items) { 
		this.items = items;
		notifyDataSetChanged();
	};

	@Override
	public int getCount() {
		return showAddRow ? items.size() + 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past items.size() are the footer row, which has no data.
		if (position >= items.size()) {
			return null;
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parentView) {	
		if (position < items.size()) {
			// 準備資訊
			final EventItem item = items.get(position);
			// Builds the condition once per item and stores it on the item, so later draws and
			// detail fragments reuse it. The loop does not break, so if several settings share an
			// id the last one wins.
			if(item.condition == null){
				item.condition = new EventCondition();
				List<FeatureSetting> setting = (mode == PolicyMode.EVENT) ? config.statuses :  config.settings;
				for (FeatureSetting s : setting) {
					if(s.settingId == item.typeCode){
						// A range setting needs at least three values: the first is the lower
						// bound, the second the upper bound and the last the current value. For
						// example, [16, 30, 25] gives 16..30 with current 25.
						if(s.settingType == 2 && s.valueRange.size() >= 3){
							item.condition.lowerBound = s.valueRange.get(0);
							item.condition.upperBound = s.valueRange.get(1);
							item.condition.current = s.valueRange.get(s.valueRange.size() -1);
						}
						for (FunctionType f : config.functionTypes) {
							if(s.featureType == f.functionId){
								if(f.unitName != null)
									item.condition.unit = (f.unitName.equalsIgnoreCase("degree")) ? "\u00b0C" : f.unitName.toUpperCase();
								break;
							}
						} 
						item.condition.operator = s.dCondition;
						// Operator 1 also sets minValue 2, which getSummary reads as ">" when a
						// defaultValue is present.
						if(item.condition.operator == 1)
							item.condition.minValue = 2;
						// step copies settingType. Later code treats step 1 as a switch, step 0
						// with type 19 as an alarm sound, and step 4 as a row with no details.
						item.condition.step = s.settingType;
					}
				}
			}

			// If we don't have a reusable view, inflate a new one
			ItemViewHolder holder = null;
	
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.fragment_setting_policy_device_list_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.setting_policy_add_time_item_layout);
				holder.deviceName = (TextView) convertView.findViewById(R.id.setting_policy_add_time_device_name_txtV);
				holder.itemName = (TextView) convertView.findViewById(R.id.setting_policy_add_time_item_name_txtV);
				holder.bubble = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_item_bubble_imgV);
				holder.typeIcon = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_type_imgV);
				holder.divider = convertView.findViewById(R.id.setting_policy_item_divider);
				holder.details = (ImageView) convertView.findViewById(R.id.imgDetails);
				convertView.setTag(holder);
			} else {
				// A recycled footer TextView has no tag, so a fresh item layout is inflated in its
				// place.
				holder = (ItemViewHolder) convertView.getTag();
				if (holder == null) {
					holder = new ItemViewHolder();
					convertView = inflater.inflate(R.layout.fragment_setting_policy_device_list_item, null);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.setting_policy_add_time_item_layout);
					holder.deviceName = (TextView) convertView.findViewById(R.id.setting_policy_add_time_device_name_txtV);
					holder.itemName = (TextView) convertView.findViewById(R.id.setting_policy_add_time_item_name_txtV);
					holder.bubble = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_item_bubble_imgV);
					holder.typeIcon = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_type_imgV);
					holder.divider = convertView.findViewById(R.id.setting_policy_item_divider);
					holder.details = (ImageView) convertView.findViewById(R.id.imgDetails);
					convertView.setTag(holder);
				}
			}
			
			// These two views are looked up on every draw; the holder does not cache them.
			ImageView check = (ImageView) convertView.findViewById(R.id.setting_policy_img_check);
			TextView detail_line = (TextView) convertView.findViewById(R.id.setting_policy_detail_divider);

			// 資料整理
			if (item != null) {
				holder.deviceName.setText(item.label);

				if (item.label.length() == 0) {
					holder.deviceName.setVisibility(View.GONE);
				} else {
					holder.deviceName.setVisibility(View.VISIBLE);
				}

				// The round device icon is decoded once and cached on the item, so later draws
				// reuse the bitmap.
				if (item.icon != null) {
					holder.bubble.setImageBitmap(item.icon);
				} else {
					item.icon = BitmapFileUtils.makeRoundBitmap(BitmapFactory.decodeResource(
							this.context.getResources(),
							DeviceUtils.getDeviceIconRes(item.detail)));
					holder.bubble.setImageBitmap(item.icon);
				}
	
				// The type icon is chosen by function name, using the same settings/statuses
				// lookup as getDescription.
				holder.typeIcon.setImageResource(DeviceUtils.getDeviceIconRes(getDescription(item.typeCode, mode, config)));
				
				if (mode == PolicyMode.ACTION) {
					String summary = item.subtitle;
					if(item.condition != null){
						// For a switch, maxValue 1 means on and any other value means off.
						if(item.condition.step == 1){//Switch
							summary += " " + ((item.condition.maxValue == 1) ? context.getResources().getString(R.string.item_on) :
								context.getResources().getString(R.string.item_off));
						}else if(item.condition.step == 0 && item.typeCode == 19 && item.condition.maxValue > 0 && item.condition.maxValue < 7){// Alarm song
							// Only maxValue 1 to 6 has a name; for example, maxValue 3 picks the
							// third event type name.
							summary += " " + EventTypes.getEventTypeNames(context).get(item.condition.maxValue - 1);
						}
					}					
					holder.itemName.setText(summary);
				} else {
					holder.itemName.setText(getSummary(item));
				}

				// The check mark shows only when the list is editable and the item is enabled.
				if (editable && item.enabled) {
					check.setVisibility(View.VISIBLE);
				} else {
					check.setVisibility(View.GONE);
				}
				
				// Step 4 rows have no details screen, but they can still be toggled when the list
				// is editable.
				if(item.condition.step == 4){
					if(editable)
						holder.layout.setOnClickListener(new CheckClickListener(position, item.enabled));					
					holder.details.setVisibility(View.INVISIBLE);
					detail_line.setVisibility(View.INVISIBLE);
				}else if(editable){
					holder.layout.setOnClickListener(new CheckClickListener(position, item.enabled));					
					holder.details.setVisibility(View.VISIBLE);
					detail_line.setVisibility(View.VISIBLE);
				}else{
					holder.details.setVisibility(View.INVISIBLE);
					detail_line.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.deviceName.setText("");
			}
			
			// The divider is hidden under the last real item so it does not sit above the footer.
			if (position == items.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			
			holder.details.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					// Clicks are ignored on read-only lists, even though the listener is always
					// attached.
					if (editable && item != null) {
						Logger.info("PolicyDeviceListAdapter", "imgDetails", "onClick");
						
						// 如果目前狀態是在選擇事件的狀態
						if (mode == PolicyMode.EVENT) {
							EventDetailFragment detail = new EventDetailFragment();
							detail.item = item;
							detail.unit = mode;
							// The detail fragment reports back through onResult, which redraws
							// this list.
							detail.callback = PolicyDeviceListAdapter.this;
							
							((MainActivity) context).addFragment(
									detail, 
									"PolicyEventDetail", 
									R.anim.slide_right_in, 
									R.anim.slide_right_out, 
									R.anim.slide_right_back_in,
									R.anim.slide_right_back_out);
						} else if(item.condition != null && item.condition.step == 0){ // 如果目前狀態是在選擇動作單位的狀態
							// A step 0 item opens the alarm sound picker only for type 19; other
							// step 0 items do nothing.
							if(item.typeCode == 19){
								AlarmSoundFragment dialog = new AlarmSoundFragment();
								dialog.policyAction = item;
								dialog.callback = PolicyDeviceListAdapter.this;
								((MainActivity) context).addFragment(dialog, "PolicyActionAlarm", 
										R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in,
										R.anim.slide_right_back_out);
							}
						}else{
							PolicyActionDetailFragment detail = new PolicyActionDetailFragment();
							detail.policyAction = item;
							detail.policyIndex = mode;
							detail.callback = PolicyDeviceListAdapter.this;

							((MainActivity) context).addFragment(detail, "PolicyActionDetail", 
									R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in,
									R.anim.slide_right_back_out);
						}
					}
				}
			});
		} else {
			// The footer is a new empty TextView with the device-specific footer height and no
			// tag.
			convertView = new TextView(context);
			int footerHeight = (int) DeviceUtils.getListFooterHeight(this.context);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					footerHeight);
			convertView.setLayoutParams(params);
		}

		return convertView;
	}
	  /**
	* item view 的 holder, 可以避免重複用 findViewById 來查找元件
	*/
	public final class ItemViewHolder {
		public LinearLayout layout;
		public TextView deviceName;
		public TextView itemName;
		public ImageView bubble;
		public ImageView typeIcon;
		public View divider;
		public ImageView details;
	}
	
	public static final class PolicyMode {
		public static final int EVENT = 1;
		public static final int ACTION = 2;
		
		private static final int[] VALUES = {EVENT,ACTION};

		protected PolicyMode() {}
	}
	
	/**
	* check 的 onClick 事件
	*/
	final class CheckClickListener implements View.OnClickListener {
		/**
		 * Holds the row index and the enabled state from the time the row was drawn, and flips
		 * that state on each click.
		 */
		int position = 0;
		boolean checked = false;
		
		public CheckClickListener(int position, boolean checked) {
			this.position = position;
			this.checked = checked;
		}
		
		@Override
		public void onClick(View v) {
			ImageView check = (ImageView) v.findViewById(R.id.setting_policy_img_check);
			checked = !checked;
			
			// Writes to the shared list so the new state lasts past the next redraw.
			items.get(position).enabled = checked;
			
			if (checked) {
				check.setVisibility(View.VISIBLE);
			} else {
				// Hides with INVISIBLE, while getView hides with GONE, so the space the mark takes
				// up can differ until the row is redrawn.
				check.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Lists built this way are editable and show the footer row.
	 */
	public PolicyDeviceListAdapter(Context context, List<EventItem> items, LiteConfig.FeatureConfig config, int mode) {
		inflater = LayoutInflater.from(context);
		
		this.context = context;
		this.items = items;
		this.config = config;
		this.mode = mode;
	}
	
	/**
	 * Lists built this way are always read-only; only the footer row can be chosen.
	 */
	public PolicyDeviceListAdapter(Context context, List<EventItem> items, LiteConfig.FeatureConfig config, int mode, boolean showAddRow) {
		inflater = LayoutInflater.from(context);
		
		this.context = context;
		this.items = items;
		this.config = config;
		this.mode = mode;
		this.editable = false;
		this.showAddRow = showAddRow;
	}
	
	/**
	 * Finds the featureType for the id in settings (ACTION) or statuses (any other mode), then
	 * returns the matching function name. If nothing matches it returns "". If the id is not
	 * found, type stays 0 and can still match a function whose id is 0.
	 */
	public static String getDescription(int id, int mode, FeatureConfig config){
		String desc = "";
		int type = 0;
		if (mode == PolicyMode.ACTION) {
			for (FeatureSetting s : config.settings) {
				if(s.settingId == id){
					type = s.featureType;
					break;
				}
			}
		}else{
			for (FeatureSetting s : config.statuses) {
				if(s.settingId == id){
					type = s.featureType;
					break;
				}
			}
		}
		for (FunctionType f : config.functionTypes) {
			if(type == f.functionId){
				return f.functionName;
			}
		}
		
		return desc;
	}
	
	private String getSummary(EventItem item){	
		String dsp = "";
		if(item.condition == null){
			for (FeatureSetting s : config.statuses) {
				if(s.settingId == item.typeCode){
					int val = s.valueRange.get(s.valueRange.size() -1);
					String unit = "";
					for (FunctionType f : config.functionTypes) {
						if(s.featureType == f.functionId){
							unit = (f.unitName.equalsIgnoreCase("degree")) ? "\u00b0C" : f.unitName.toUpperCase();
							break;
						}
					}
					
					String operator = "";
					if(s.dCondition == 1){
						operator = "> " + val;
					}else if(s.dCondition == 2){
						operator = "> " + val;
					}else if(s.dCondition == 3){
						operator = "< " + val;
					}					

					dsp = operator + unit;
					break;
				}
			}
		}else{
			String operator = "";
			// With a defaultValue above 0, the sign comes from minValue (2 gives ">", 3 gives
			// "<"). Otherwise it comes from operator (1 or 2 gives ">", 3 gives "<").
			if(item.condition.defaultValue > 0){
				if(item.condition.minValue == 2){
					operator = "> ";
				}else if(item.condition.minValue == 3){
					operator = "< ";
				}
			}else{
				if(item.condition.operator == 2){
					operator = "> ";
				}else if(item.condition.operator == 3){
					operator = "< ";
				}else if(item.condition.operator == 1){
					operator = "> ";
				}
			}
			
			// For example, operator 3, defaultValue 0, current 25 and unit "°C" give "< 25°C".
			// Operator 0 shows the general event text instead.
			if(item.condition.operator != 0){
				int val = (item.condition.defaultValue > 0) ? item.condition.defaultValue : item.condition.current;
				dsp = operator + val + item.condition.unit;	
			}else{
				dsp = context.getString(R.string.policy_event_desc);
			}
		}
		
		return dsp;
	}

	@Override
	public void onResult(Fragment source, Object value) {
		try {
			// Only the exact string "FragmentDestroy" causes a redraw; other results are ignored.
			if (value != null && value instanceof String && ((String) value).equals("FragmentDestroy")) {
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
