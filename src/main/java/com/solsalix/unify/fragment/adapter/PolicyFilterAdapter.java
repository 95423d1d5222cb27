/*
 * Shows a list of filter choices with a check mark on each, where filterType decides how each
 * item's value is read and drawn. ID values are setting ids turned into a function name and icon
 * through the global feature config. ALARM values are DeviceItems shown with their title and the
 * item's bitmap. TEXT values are plain strings. Tapping a row flips its checked flag in place,
 * updates the mark and notifies the listener.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.config.LiteConfig.FeatureConfig;
import com.solsalix.unify.config.LiteConfig.FeatureConfig.FeatureSetting;
import com.solsalix.unify.config.LiteConfig.FeatureConfig.FunctionType;
import com.solsalix.unify.fragment.policy.PolicyFilterFragment;
import com.solsalix.unify.util.DeviceUtils;

import java.util.List;

/**
 * Policy 的 filter list 的 adapter
 */
public final class PolicyFilterAdapter extends BaseAdapter implements
		View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;

	private List<FilterItem> items;
	private int mode = FilterMode.DEVICE;
	private OnFilterChangedListener listener = null;

	/**
	 * Set by the constructor. It fixes the type each value must have: Integer for ID, DeviceItem
	 * for ALARM, String for TEXT.
	 */
	public int filterType;
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parentView) {
		// 準備資訊
		final FilterItem item = items.get(position);
		// If we don't have a reusable view, inflate a new one
		FilterViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_setting_policy_filter_list_item, null);

			holder = new FilterViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.policy_filter_item_icon);
			holder.name  = (TextView) convertView.findViewById(R.id.policy_filter_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.policy_filter_item_check);
			// The holder keeps a reference to the item it currently shows, so a click changes the
			// right FilterItem.
			holder.item = item;
			
			convertView.setTag(holder);
		}else {
			holder = (FilterViewHolder)convertView.getTag();
			// On reuse the holder is pointed at the new item; without this, a click would toggle
			// the item the view showed before.
			holder.item = item;
		}		

		if(filterType == FilterType.ID){			
			int id = (Integer) item.value;
			FeatureConfig config = LiteConfig.getFeatureConfig();
			int unit = 0;
			// POLICY mode looks ids up in settings; any other mode uses statuses. If nothing
			// matches, the name stays "".
			if (mode == FilterMode.POLICY) {
				for (FeatureSetting s : config.settings) {
					if(s.settingId == id){
						unit = s.featureType;
						break;
					}
				}
			} else {
				for (FeatureSetting s : config.statuses) {
					if(s.settingId == id){
						unit = s.featureType;
						break;
					}
				}
			}
			String name = "";
			for (FunctionType f : config.functionTypes) {
				if(unit == f.functionId){
					name = f.functionName;			
					break;
				}
			}
			
			holder.name.setText(name);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(DeviceUtils.getDeviceIconRes(name));
		}else if(filterType == FilterType.ALARM){
			// ALARM items must hold a PolicyFilterFragment.DeviceItem. The icon shows the item's
			// image, or is cleared when the item has none.
			PolicyFilterFragment.DeviceItem alarm = (PolicyFilterFragment.DeviceItem) item.value;
			String title = alarm.title;
			
			holder.name.setText(title);
			holder.icon.setVisibility(View.VISIBLE);
			if(item.image != null){
				holder.icon.setImageBitmap(item.image);	
			} else {
				// Clearing the image stops a recycled view from showing the previous item's
				// picture.
				holder.icon.setImageDrawable(null);
			}
		} else if (filterType == FilterType.TEXT) {
			String title = (String) item.value;
			
			holder.name.setText(title);
			holder.icon.setVisibility(View.GONE);
		}
		
		if (holder.item.checked) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}

		// The adapter handles every row click and finds the item through the view's holder tag.
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		FilterViewHolder holder =  (FilterViewHolder) v.getTag();
		// Only the clicked view is updated; the list is not redrawn. The listener runs after every
		// toggle, in both directions.
		holder.item.checked = !holder.item.checked;
		if (holder.item.checked) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}
		
		if (listener != null) {
			listener.onFilterChanged();
		}
	}

	public final class FilterViewHolder {
		public ImageView icon;
		public TextView name;
		public ImageView check;
		public FilterItem item;
	}
	
	/**
	 * 過濾狀態被改變的接口
	 */
	public interface OnFilterChangedListener {
		public abstract void onFilterChanged();
	}
	
	public static final class FilterMode {
		public static final int DEVICE = 1;
		public static final int POLICY = 2;

		private static final int[] VALUES = { DEVICE, POLICY };
		protected FilterMode() {}
	}
	
	/**
	 * 過濾項目的類型
	 */
	public static final class FilterType {
		public static final int ID = 1;
		public static final int ALARM = 2;
		public static final int TEXT = 3;

		private static final int[] VALUES = { ID, ALARM, TEXT };
		protected FilterType() {}
	}
	
	/**
	 * 過濾項目的 static class
	 */
	public static final class FilterItem {
		/**
		 * checked is the filter state that onClick changes; image is used only by ALARM rows.
		 */
		public Object value;
		public boolean checked;
		public Bitmap image;
		
		public FilterItem() {	}
		
		public FilterItem(Object value) {	
			this.value = value;
		}
	}
	
	/**
	 * mode decides which config table ID rows use; listener may be null, in which case clicks
	 * change only the check state.
	 */
	public PolicyFilterAdapter(Context context, List<FilterItem> items, int filterType, int mode, 
			OnFilterChangedListener listener) {
		inflater = LayoutInflater.from(context);
		
		this.context = context;
		this.filterType = filterType;
		this.items = items;
		this.mode = mode;
		this.listener = listener;
	}
}
