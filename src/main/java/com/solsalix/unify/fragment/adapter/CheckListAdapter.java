/*
 * Shows a list of strings with a check image visible only on the row at selectedPosition.
 */
package com.solsalix.unify.fragment.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.omna.R;

import java.util.ArrayList;

public final class CheckListAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final ArrayList<String> items;

    /**
     * When true, newly inflated rows use the layout with the check on the left; recycled rows keep
     * the layout they were made with.
     */
    private boolean leftCheck = false;

    /**
     * Public index of the checked row; a value matching no row leaves every check hidden.
     */
    public int selectedPosition;


    public final class CheckListViewHolder {
        TextView label;
        ImageView check;
    }


    public CheckListAdapter(Activity act, ArrayList<String> items, int pos) {
        super(act, R.layout.fragment_list_check_item, items);

        activity = act;
        this.items = items;
        selectedPosition = pos;
    }


    public final View getView(int position, View convertView, ViewGroup parent) {

        CheckListViewHolder holder;

        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(leftCheck ? R.layout.fragment_list_left_check_item : R.layout.fragment_list_check_item, null);

            holder = new CheckListViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.LocationTextView);
            holder.check = (ImageView) convertView.findViewById(R.id.CheckImageView);

            convertView.setTag(holder);

        } else {
            holder = (CheckListViewHolder) convertView.getTag();
        }

        String item = items.get(position);

        holder.label.setText(item);

        // INVISIBLE keeps the check's space so labels line up whether or not a row is checked.
        if(selectedPosition != position)
            holder.check.setVisibility(View.INVISIBLE);
        else
            holder.check.setVisibility(View.VISIBLE);

        return convertView;
    }

}
