/*
 * Shows a list of ActionParam policies, each row with a fixed policy icon and the item's title,
 * and the last row's divider hidden. Rows are recycled through a ViewHolder kept as the view's
 * tag. Tapping a row stores its position in selectedPosition and then forwards the click to the
 * listener given to the constructor, so that listener can read selectedPosition to learn which
 * policy was picked.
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

import com.drarano.omna.R;
import com.solsalix.unify.fragment.policyevent.model.ActionParam;

import java.util.List;

public final class SchedulerPolicyAdapter extends BaseAdapter
{
  private Context context;
  private List<ActionParam> policies;
  private LayoutInflater inflater;
  private View.OnClickListener itemClickListener;

  /**
   * Written only by ItemClickListener, just before the outer listener runs. It starts at 0, so the
   * first entry counts as selected until a row is tapped.
   */
  public int selectedPosition = 0;

  public SchedulerPolicyAdapter(Context context, List<ActionParam> policies, View.OnClickListener listener)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.policies = policies;
    itemClickListener = listener;
  }

  public final int getCount()
  {
    return policies.size();
  }

  public final Object getItem(int position)
  {
    return policies.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View view, ViewGroup parent)
  {
    	ActionParam item = policies.get(position);
    	ViewHolder holder;
    	if (view == null)
    	{
    	  holder = new ViewHolder();
    	  // Inflated without a parent, so the row's root layout params come from the ListView
    	  // rather than the parent.
    	  view = inflater.inflate(R.layout.fragment_setting_scheduler_policy_list_item, null);
    	  holder.layout= ((LinearLayout)view.findViewById(R.id.setting_policy_add_time_item_layout));
    	  holder.icon = ((ImageView)view.findViewById(R.id.setting_scheduler_add_time_item_bubble_imgV));
    	  holder.title =  ((TextView)view.findViewById(R.id.setting_scheduler_add_time_item_name_txtV));
    	  holder.divider = view.findViewById(R.id.setting_scheduler_add_time_item_divider);
    	  view.setTag(holder);
    	}
    	else
    	{
    	  holder = (ViewHolder)view.getTag();
    	}
    	if (null != item)
    	{
    	  holder.icon.setImageResource(R.drawable.oneclick_list_img_policy);
    	  holder.title.setText(item.title);
    	}
    
    	    // Hiding the divider on the last row keeps its space, because INVISIBLE still takes up
    	    // layout room.
    	    if(position==policies.size()-1)
    	    {
    	      holder.divider.setVisibility(View.INVISIBLE);
    	    }
    	    else
    	    {
    	      holder.divider.setVisibility(View.VISIBLE);
    	    }
    
    	    //set listerner
    	    holder.layout.setOnClickListener(new ItemClickListener(position));
    
    	    return view;
  	}



  public final class ViewHolder
  {
    public LinearLayout layout;

	public ImageView icon;

	public TextView title;

	public View divider;

    
    public ViewHolder()
    {
    }
  }

  /**
   * Carries the position of the row it was bound to, for use when that row is clicked.
   */
  final class ItemClickListener
  implements View.OnClickListener
{
  int position = 0;

  boolean checked = false;

  public ItemClickListener(int pos)
  {
    position = pos;
    checked = false;
  }

  public final void onClick(View view)
  {
    // Only clicks on the row layout id update the selection and reach the outer listener; any
    // other view id returns without doing anything.
    switch (view.getId()) {
    default:
      return;
    case R.id.setting_policy_add_time_item_layout:
      // Set before forwarding, so the outer listener already sees the new index.
      selectedPosition=position;
      itemClickListener.onClick(view); 
      break;
    }
   
  }
  
}

}
