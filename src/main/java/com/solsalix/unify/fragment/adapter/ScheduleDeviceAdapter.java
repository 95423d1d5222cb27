/*
 * Binds a list of EventItem entries to scheduler device rows and forwards row taps to a listener
 * supplied by the caller. getView reuses rows through DeviceViewHolder and fills in the name and
 * subtitle. It builds a round bubble icon once and caches it on the item. It picks a type icon by
 * resolving the item's typeCode through three lookups in the FeatureConfig. A tap on a row layout
 * stores that row's position in selectedIndex before the caller's listener runs, so the caller can
 * read selectedIndex inside its onClick.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.image.BitmapFileUtils;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.policyevent.model.EventItem;
import com.solsalix.unify.util.DeviceUtils;

import java.util.List;

public final class ScheduleDeviceAdapter extends BaseAdapter
{
	/**
	 * Position of the last tapped row. It starts at 0 and is written by DeviceItemClickListener
	 * just before the outer listener is called.
	 */
	public int selectedIndex = 0;

	public List<EventItem> devices;

	private Context context;

	private LayoutInflater inflater;

	private View.OnClickListener clickListener;

	private LiteConfig.FeatureConfig settings;

	/**
	 * A new instance is attached on every bind, so each one carries the position of the row it was
	 * last bound to.
	 */
	final class DeviceItemClickListener implements View.OnClickListener
	{
		int position = 0;

		boolean selected = false;

		public DeviceItemClickListener(int pos,boolean status)
		{
			position = pos;
			selected = status;
		}

		@Override
		public void onClick(View view)
		{
			// Taps are forwarded only when the view is the row layout that getView attached this
			// listener to.
			if (view.getId() == R.id.setting_scheduler_add_time_item_layout) {
				
				// Set before forwarding so that the outer listener already sees the tapped
				// position.
				selectedIndex = position;
				clickListener.onClick(view);
			}
		}
	};

	static public final class DeviceViewHolder
	{
		public LinearLayout itemLayout;

		public TextView deviceNameView;

		public TextView itemNameView;

		public ImageView bubbleImage;

		public ImageView typeImage;

		public View divider;
	}

	public ScheduleDeviceAdapter(Context context, List<EventItem> devices, LiteConfig.FeatureConfig settings, View.OnClickListener clickListener)
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.devices = devices;
		this.settings = settings;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount()
	{
		return devices.size();
	}

	@Override
	public Object getItem(int position)
	{
		return devices.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DeviceViewHolder holder = null;
		if (convertView == null) {
			holder = new DeviceViewHolder();
			convertView = inflater.inflate(R.layout.fragment_setting_scheduler_device_list_item, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.setting_scheduler_add_time_item_layout);
			holder.deviceNameView = (TextView) convertView.findViewById(R.id.setting_scheduler_add_time_device_name_txtV);
			holder.itemNameView = (TextView) convertView.findViewById(R.id.setting_scheduler_add_time_item_name_txtV);
			holder.bubbleImage = (ImageView) convertView.findViewById(R.id.setting_scheduler_add_time_item_bubble_imgV);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.setting_scheduler_add_time_type_imgV);
			holder.divider = convertView.findViewById(R.id.setting_scheduler_add_time_item_divider);
			convertView.setTag(holder);
		}
		else {
			holder = (DeviceViewHolder) convertView.getTag();
		}

		EventItem e = devices.get(position);
		if (e != null) {
			holder.deviceNameView.setText(e.label);
			holder.itemNameView.setText(e.subtitle);

			// The rounded bitmap is cached on the EventItem, so decoding and rounding happen once
			// per item rather than on every rebind.
			if (e.icon != null) {
				holder.bubbleImage.setImageBitmap(e.icon);
			}
			else {
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), DeviceUtils.getIconRes(e.detail));
				e.icon = BitmapFileUtils.makeRoundBitmap(icon);
				holder.bubbleImage.setImageBitmap(e.icon);
			}

			ImageView type = holder.typeImage;

			// resolve the function name of the item's type code through the feature config
			int logicId = e.typeCode;
			// Stays 0 when typeCode is not in schedule.values, and the ternary keeps the last
			// match. Example: with values [3, 7] and typeCode 7, funcId becomes 7.
			Integer funcId = 0;
			for (Integer i : settings.schedule.values) {
				funcId = i.equals(logicId) ? i : funcId;
			}
			String name = "";
			Integer settingId = 0;
			if (funcId == 0) {
				name = "";
			}
			else {
				// Maps funcId to the featureType of the last setting whose settingId matches.
				// settingId stays 0 when no setting matches.
				for (LiteConfig.FeatureConfig.FeatureSetting setting : settings.settings) {
					settingId = setting.settingId == funcId ? setting.featureType : settingId;
				}

				if (settingId == 0) {
					name = "";
				}
				else {
					// Takes the functionName of the last function type whose functionId matches.
					// name stays empty when none matches.
					for (LiteConfig.FeatureConfig.FunctionType functionType : settings.functionTypes) {
						name = settingId.equals(functionType.functionId) ? functionType.functionName : name;
					}
				}
			}

			// An empty name is still passed through, so unresolved type codes get whatever icon
			// getDeviceIconRes returns for it.
			type.setImageResource(DeviceUtils.getDeviceIconRes(name));
		}
		else {
			holder.deviceNameView.setText("");
		}

		// The divider is hidden on the final row so the list does not end with a separator line.
		if (position == devices.size() - 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		}
		else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		// Rebuilt on each bind because a recycled row may now show a different position.
		holder.itemLayout.setOnClickListener(new DeviceItemClickListener(position, e != null && e.enabled));

		return convertView;
	}

}
