/*
 * Binds a list of ItemData to rows that each show an icon, a name and a check mark. One mode for
 * the whole adapter decides how each item's value is read: as a numeric code turned into a display
 * string, as plain text, or as a PhotoEntry title shown with a bitmap. Tapping a row flips that
 * item's checked flag, shows or hides its check mark and notifies the OnSelectionChangeListener,
 * so callers read selections back from the same ItemData list they passed in. getView stores the
 * row's current ItemData in the ViewHolder tag, which is how onClick finds the item to toggle.
 */
package com.solsalix.unify.fragment.cnvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.util.DeviceUtils;

import java.util.List;

public final class FilterListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Compared against the ItemType constants in getView; a value that matches none of them leaves
     * the name and icon as the recycled row last showed them.
     */
    int mode;
    /**
     * The list is held by reference, not copied, so checked flags set by taps are visible to
     * whoever supplied it.
     */
    private List<ItemData> items;
    private Context context;
    private OnSelectionChangeListener listener;

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }

    public FilterListAdapter(Context context, List<ItemData> items, int mode, OnSelectionChangeListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the ViewHolder set in getView, so the view must be a row built there or this
        // cast fails.
        ViewHolder vh = (ViewHolder) v.getTag();
        vh.item.checked = !vh.item.checked;
        if (vh.item.checked)
            vh.check.setVisibility(View.VISIBLE);
        else
            vh.check.setVisibility(View.GONE);
        if (listener != null)
            listener.onSelectionChanged();
    }

    public static final class ItemType {
        public final static int TYPE_RESOURCE = 1;
        public final static int TYPE_TEXT = 2;
        public final static int TYPE_BITMAP = 3;
        public final static int TYPE_PLAIN = 4;
        private final static int[] VALUES = new int[]{
                TYPE_RESOURCE,
                TYPE_TEXT,
                TYPE_BITMAP,
                TYPE_PLAIN
        };

        protected ItemType() {

        }
    }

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
        // Ids are just positions, so they change when the order of the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        ItemData d = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_setting_policy_filter_list_item, null);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.policy_filter_item_icon);
            vh.name = (TextView) convertView.findViewById(R.id.policy_filter_item_name);
            vh.check = (ImageView) convertView.findViewById(R.id.policy_filter_item_check);
            vh.item = d;
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            // The recycled row's holder is pointed at the new item; otherwise a tap on it would
            // toggle whichever item the row showed before.
            vh.item = d;
        }
        if (mode == ItemType.TYPE_RESOURCE) {
            // In this mode value must be an Integer; a null or any other type throws here.
            int resType = (Integer) d.value;
            String res = "";
            // Map the numeric filter type to its display string
            switch (resType) {
                case 0:
                    res = context.getString(R.string.item_title_type_gateway);
                    break;
                case 1:
                    res = context.getString(R.string.filter_sort_type_temper);
                    break;
                case 2:
                    res = context.getString(R.string.filter_sort_type_humidity);
                    break;
                case 3:
                    res = context.getString(R.string.filter_sort_type_illuminance);
                    break;
                case 4:
                    res = context.getString(R.string.filter_sort_type_air_Quality);
                    break;
                case 5:
                    res = context.getString(R.string.filter_sort_type_audio);
                    break;
                case 6:
                    res = context.getString(R.string.filter_sort_type_power_Overload);
                    break;
                case 8:
                    res = context.getString(R.string.filter_sort_type_motion);
                    break;
                case 10:
                    res = context.getString(R.string.filter_sort_type_smoke);
                    break;
                case 11:
                case 12:
                    res = context.getString(R.string.filter_sort_type_alarm);
                    break;
                case 13:
                    res = context.getString(R.string.filter_sort_type_contact_open);
                    break;
                case 14:
                    res = context.getString(R.string.filter_sort_type_tamper);
                    break;
                case 16:
                    res = context.getString(R.string.filter_sort_type_low_battery);
                    break;
                // Codes with no case, such as 7, 9 or 15, leave res empty, so the row shows no
                // text and the icon is looked up for an empty name.
                default:
                    break;
            }

            vh.name.setText(res);
            vh.icon.setVisibility(View.VISIBLE);
            // The icon is picked from the display string rather than from the numeric code.
            vh.icon.setImageResource(DeviceUtils.getDeviceIconRes(res));
        } else if (mode == ItemType.TYPE_TEXT) {
            String s = (String) d.value;
            vh.name.setText(s);
            vh.icon.setVisibility(View.GONE);
        } else if (mode == ItemType.TYPE_BITMAP) {
            // In this mode value must be a PhotoEntry; the title comes from it, but the image
            // comes from the item's separate bitmap field.
            CnvrFilterFragment.PhotoEntry photo = (CnvrFilterFragment.PhotoEntry) d.value;
            String s = photo.title;
            vh.name.setText(s);
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setImageBitmap(d.bitmap);
        } else if (mode == ItemType.TYPE_PLAIN) {
            String timerName = (String) d.value;
            vh.name.setText(timerName);
            vh.icon.setVisibility(View.GONE);
        }


        // The check mark is set on every bind because a recycled row keeps the visibility left by
        // the item it showed before.
        if (vh.item.checked)
            vh.check.setVisibility(View.VISIBLE);
        else
            vh.check.setVisibility(View.GONE);

        // The same adapter is the click listener for every row; onClick tells the rows apart by
        // their tag.
        convertView.setOnClickListener(this);

        return convertView;
    }

    public static final class ItemData {
        /**
         * Flipped by onClick; it starts false unless the caller sets it.
         */
        public boolean checked;
        public Object value;
        public Bitmap bitmap;

        public ItemData() {
        }

        public ItemData(Object value) {
            this.value = value;
        }
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView check;
        public ItemData item;
    }
}
