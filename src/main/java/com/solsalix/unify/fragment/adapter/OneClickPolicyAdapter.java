/*
 * Binds ActionParam policies to rows showing a fixed policy bubble, the title and a check mark for
 * enabled entries. Tapping a row stores its position in selectedPosition and then forwards the
 * click to the listener given at construction, so that listener reads selectedPosition to learn
 * which policy was chosen. In switch mode a toggle image flips policy.type between 0 and 1 in
 * place and swaps its drawable.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;

import java.util.List;

public final class OneClickPolicyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<ActionParam> policies;
	private View.OnClickListener clickListener;
	/**
	 * Public and 0 until a row is tapped; it is always updated before the outer listener runs.
	 */
	public int selectedPosition = 0;
	private boolean showSwitch = false;

	public OneClickPolicyAdapter(Context context, List<ActionParam> policies, View.OnClickListener clickListener, boolean showSwitch){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.policies = policies;
		this.clickListener = clickListener;
		this.showSwitch = showSwitch;
	}

	@Override
	public int getCount() {
		return policies.size();
	}

	@Override
	public Object getItem(int position) {
		return policies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PolicyViewHolder holder;

		final ActionParam policy = policies.get(position);

		if (convertView == null)
		{
			holder = new PolicyViewHolder();
			convertView = inflater.inflate(R.layout.fragment_setting_oneclick_policy_list_item, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.setting_policy_item_layout);
			holder.bubbleImage = (ImageView) convertView.findViewById(R.id.setting_policy_item_bubble_imgV);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.setting_policy_img_check);
			holder.nameText = (TextView) convertView.findViewById(R.id.setting_scheduler_add_time_item_name_txtV);
			holder.switchImage = (ImageView) convertView.findViewById(R.id.imgSwitch);
			holder.divider = convertView.findViewById(R.id.setting_scheduler_add_time_item_divider);
			convertView.setTag(holder);
		} else {
			holder = (PolicyViewHolder) convertView.getTag();
		}

		// A null policy leaves the recycled row's previous bubble and title in place.
		if(policy != null)
		{
			holder.bubbleImage.setImageResource(R.drawable.oneclick_list_img_policy);
			holder.nameText.setText(policy.title);
		}

		if(position == policies.size() - 1){
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		if(policy != null && policy.enabled){
			holder.checkImage.setVisibility(View.VISIBLE);
		}else{
			holder.checkImage.setVisibility(View.GONE);
		}

		if(!showSwitch){
			// INVISIBLE keeps the switch's space, so rows align whether or not switches are shown.
			holder.switchImage.setVisibility(View.INVISIBLE);
		}else{
			holder.switchImage.setVisibility(View.VISIBLE);
			// Only type 1 shows on; any other value shows off.
			if(policy != null && policy.type == 1) {
				holder.switchImage.setImageResource(R.drawable.oneclick_list_btn_on);
			} else {
				holder.switchImage.setImageResource(R.drawable.oneclick_list_btn_off);
			}
			final PolicyViewHolder holderCopy = holder;
			holder.switchImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.info("OneClickPolicyAdapter", "imgSwitch", "onClick");
					// 0 becomes 1 and any other value becomes 0, so an item of type 2 first goes
					// to 0.
					if(policy.type == 0) {
						policy.type = 1;
						holderCopy.switchImage.setImageResource(R.drawable.oneclick_list_btn_on);
					} else {
						policy.type = 0;
						holderCopy.switchImage.setImageResource(R.drawable.oneclick_list_btn_off);
					}
				}
			});
		}

		// A new listener is set on each bind so that a recycled row reports its current position.
		holder.itemLayout.setOnClickListener(new PolicyClickListener(position));

		return convertView;
	}

	final class PolicyClickListener implements View.OnClickListener {

		int position = 0;

		public PolicyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			selectedPosition = position;
			if(clickListener != null)
				clickListener.onClick(v);
		}
	};

	public final class PolicyViewHolder{
		public LinearLayout itemLayout;
		public TextView nameText;
		public ImageView bubbleImage;
		public ImageView checkImage;
		public ImageView switchImage;
		public View divider;
	}
}
