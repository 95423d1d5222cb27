/*
 * Shows sensor rows from a list of maps that are read through the keys "name", "model" and
 * "photo". Each row shows a name line, a model line, a photo bitmap and a sensor image that is
 * always made visible, and the last row's divider is hidden. Rows are recycled through a
 * ViewHolder stored as the view's tag. The public sensors list is read again on every getCount and
 * getView call.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.omna.R;

import java.util.HashMap;
import java.util.List;

public final class SensorManagementListAdapter extends BaseAdapter
{
  final String TAG = "SensorManagementListAdapter";

  /**
   * Public and read live, so replacing or editing this list changes what the next getCount and
   * getView return. The list view only redraws after notifyDataSetChanged.
   */
  public List<HashMap<String, Object>> sensors;

  private LayoutInflater inflater;

  public SensorManagementListAdapter(Context context, List<HashMap<String, Object>> sensors)
  {
    this.inflater = LayoutInflater.from(context);
    this.sensors = sensors;
  }

  public final int getCount()
  {
    return this.sensors.size();
  }

  public final Object getItem(int position)
  {
    return this.sensors.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View view, ViewGroup parent)
  {
    ViewHolder holder;
    HashMap<String, Object> device = this.sensors.get(position);
    if (view == null)
    {
      holder = new ViewHolder();
      view = this.inflater.inflate(R.layout.fragment_sensor_management_list_item, null);
      holder.layout = ((LinearLayout)view.findViewById(R.id.sensor_management_list_item_layout));
      holder.nameText = ((TextView)view.findViewById(R.id.sensor_management_list_name_txtV));
      holder.modelText = ((TextView)view.findViewById(R.id.sensor_management_list_item_name));
      holder.deleteButton = ((ImageView)view.findViewById(R.id.sensor_management_list_item_delete));
      holder.divider = view.findViewById(R.id.sensor_management_list_item_divider);
      holder.photo = ((ImageView)view.findViewById(R.id.sensor_management_list_item_bubble_imgV));
      holder.sensorImage = ((ImageView)view.findViewById(R.id.sensorImageView));
      view.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)view.getTag();
    }
    if (device != null)
    {
      // A missing "name" falls back to the model. For example, {"model": "X1"} shows X1 on both
      // lines. String.valueOf turns a missing model into the text "null".
      holder.nameText.setText(device.get("name") == null ? String.valueOf(device.get("model")) : String.valueOf(device.get("name")));

      holder.modelText.setText(String.valueOf(device.get("model")));

      // The "photo" value must be a Bitmap or absent. When it is absent, null is passed and the
      // image is cleared.
      holder.photo.setImageBitmap((Bitmap)device.get("photo"));
    }
    else
    {
      // A null entry blanks only the name line.
      holder.nameText.setText("");
    }
    // The last row's divider becomes INVISIBLE, so its space stays while the line is hidden.
    if (position == this.sensors.size() - 1)
      holder.divider.setVisibility(View.INVISIBLE);
    else {
      holder.divider.setVisibility(View.VISIBLE);
    }
    // Shown for every row, whatever the entry holds.
    holder.sensorImage.setVisibility(View.VISIBLE);

    return view;
  }

  public final class ViewHolder
  {
    public LinearLayout layout;

    public TextView nameText;

    public TextView modelText;

    public ImageView photo;

    public ImageView deleteButton;

    public View divider;

    public ImageView sensorImage;

    public ViewHolder()
    {
    }
  }
}
