/*
 * Shows location names with a check mark on the row at selectedPosition, and in edit mode an edit
 * handle on rows that may be deleted. Tapping a handle rotates it and slides that row's delete
 * button in; expandedHolder tracks the one open row, and closeSwipe or setEditMode slides it back.
 * A tap on a delete button passes the open row's shown name to LocationDeleteListener.
 */
package com.solsalix.unify.fragment.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.omna.R;
import com.solsalix.unify.fragment.setup2.RoomList;

import java.util.ArrayList;

public final class AddLocationAdapter extends ArrayAdapter<String> {

    static public interface LocationDeleteListener {
        public void onDelete(String item);
    }


    private final Activity activity;
    private final ArrayList<String> items;

    /**
     * Index of the checked row; public, so callers can change it directly and then rebind the
     * list.
     */
    public int selectedPosition;

    private boolean editMode = false;

    private LocationViewHolder expandedHolder = null;

    private LocationDeleteListener deleteListener = null;


    public final class LocationViewHolder {
        TextView editButton;
        FrameLayout editLayout;
        TextView nameText;
        ImageView checkImage;
        Button deleteButton;
    }


    public AddLocationAdapter(Activity act, ArrayList<String> items, int pos, LocationDeleteListener del) {
        super(act, R.layout.fragment_add_location_item, items);

        activity = act;
        this.items = items;
        selectedPosition = pos;
        deleteListener = del;
    }

    /**
     * Selects the first entry equal to the name; an unknown name leaves the selection as it was,
     * and nothing is redrawn here.
     */
    public final void selectLocation(String location) {

        int index = items.indexOf(location);

        if(index != -1)
            selectedPosition = index;
    }


    public final View getView(final int position, View convertView, ViewGroup parent) {

        // A holder is made only with a fresh view; recycled views bring theirs in the tag.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.fragment_add_location_item, null);

            LocationViewHolder newHolder = new LocationViewHolder();
            newHolder.editLayout = (FrameLayout) convertView.findViewById(R.id.accessList_edit_layout);
            newHolder.nameText = (TextView) convertView.findViewById(R.id.LocationTextView);
            newHolder.checkImage = (ImageView) convertView.findViewById(R.id.CheckImageView);
            newHolder.deleteButton = (Button) convertView.findViewById(R.id.accessList_delete_Btn);
            newHolder.editButton = (TextView) convertView.findViewById(R.id.accessList_edit_Btn);

            convertView.setTag(newHolder);
        }

        final LocationViewHolder holder = (LocationViewHolder) convertView.getTag();

        String item = items.get(position);

        holder.nameText.setText(item);

        // The first RoomList.defaultCount rows and the selected row never get an edit handle; with
        // a count of 3, rows 0 to 2 stay fixed.
        if(editMode && (position >= RoomList.defaultCount && selectedPosition != position))
            holder.editLayout.setVisibility(View.VISIBLE);
        else
            holder.editLayout.setVisibility(View.GONE);

        // Parks the delete button at the row's right edge, outside the visible area.
        holder.deleteButton.setX((float) convertView.getWidth());
        // Every bind turns the handle from 90 degrees back to 0 over 100 ms, undoing the turn on a
        // recycled row that was left open.
        ObjectAnimator anim = ObjectAnimator.ofFloat(holder.editButton, "rotation", 90f, 0f, 0f).setDuration(100);
        anim.start();

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeSwipe();

                // Closes the previous open row above, then records this one, so only one row is
                // open at a time.
                expandedHolder = holder;
                int deleteWidth = expandedHolder.deleteButton.getWidth();

                // The delete button slides left by its own width into view while the handle turns
                // to 90 degrees.
                ObjectAnimator anim = ObjectAnimator.ofFloat(expandedHolder.deleteButton, "translationX", 0f, -deleteWidth).setDuration(300);
                anim.start();

                anim = ObjectAnimator.ofFloat(expandedHolder.editButton, "rotation", 0f, 90f, 90f).setDuration(300);
                anim.start();
            }
        });

        if(selectedPosition != position)
            holder.checkImage.setVisibility(View.GONE);
        else
            holder.checkImage.setVisibility(View.VISIBLE);


        // One shared listener serves every row; it deletes the open row's item, not the row the
        // button was bound to.
        holder.deleteButton.setOnClickListener(deleteClickListener);

        return convertView;
    }


    /**
     * Turning edit mode on or off also closes any open row; handles on visible rows change only
     * when they are rebound.
     */
    public final void setEditMode(boolean set) {
        editMode = set;
        closeSwipe();
    }


    public final void closeSwipe() {
        if(expandedHolder != null) {
            int deleteWidth = expandedHolder.deleteButton.getWidth();

            ObjectAnimator anim = ObjectAnimator.ofFloat(expandedHolder.deleteButton, "translationX", -deleteWidth, 0f).setDuration(300);
            anim.start();

            anim = ObjectAnimator.ofFloat(expandedHolder.editButton, "rotation", 90f, 0f, 0f).setDuration(300);
            anim.start();

            expandedHolder = null;
        }
    }


    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(view.getId() == R.id.accessList_delete_Btn) {
                // A delete tap with no open row does nothing.
                if(deleteListener != null && expandedHolder != null) {
                    // The name is read back from the row's text, which getView set from the item
                    // string.
                    String item = expandedHolder.nameText.getText().toString();
                    deleteListener.onDelete(item);
                }
            }
        }
    };

}
