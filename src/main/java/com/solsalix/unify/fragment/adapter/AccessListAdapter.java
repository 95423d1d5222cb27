/*
 * Shows two fixed groups of Label items in an ExpandableListView: group 0 holds pending requests
 * with approve and reject buttons, group 1 holds approved entries whose rows can slide open to
 * show a delete button. The first getGroupView call takes over the parent list: it registers the
 * adapter as scroll listener, expands both groups, stops them from collapsing, and closes any open
 * row on each touch-down. Button presses go through AccessItemTouchListener, which calls
 * AccessActionListener on ACTION_UP if the finger stayed on the button. expandedHolder tracks the
 * one open row, and closeSwipe slides it back whenever the list scrolls, is touched, changes data
 * or changes swipe mode.
 */
package com.solsalix.unify.fragment.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.scene.model.Label;
import com.drarano.omna.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class AccessListAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener {

    /**
     * Each callback gets the Label that was bound to the row when its button was pressed.
     */
    public static interface AccessActionListener {
        public void onApprove(Label item);
        public void onReject(Label item);
        public void onDelete(Label item);
    }


    private LayoutInflater inflater;
    private Context context;
    /**
     * Keys are group positions 0 (pending) and 1 (approved); the caller's lists are held as
     * passed, so changes made to them show once the list is rebound.
     */
    private HashMap<Integer, ArrayList<Label>> groups = new HashMap<Integer, ArrayList<Label>>();
    private AccessActionListener listener;
    /**
     * Captured from the parent on the first group view and used as the flag that the one-time list
     * setup has run.
     */
    private ExpandableListView listView;
    /**
     * Holder of the single row that is slid open, or null when none is; closeSwipe reads it to
     * animate that row back.
     */
    private AccessChildViewHolder expandedHolder;

    /**
     * While false, approved rows show no edit handle and so cannot be slid open.
     */
    private boolean swipeEnabled = false;

    /**
     * Approved items whose title starts with this prefix never get an edit handle.
     */
    private String ownPrefix;


    private final class AccessChildViewHolder {
        public LinearLayout pendingLayout;
        public TextView pendingName;
        public LinearLayout pendingBtnLayout;
        public Button approveBtn;
        public Button rejectBtn;

        public LinearLayout approveLayout;
        public LinearLayout approveNameLayout;
        public TextView approveName;
        public FrameLayout editLayout;
        public Button deleteBtn;

        public TextView pendingDivider;
    }

    private final class AccessGroupViewHolder {
        public TextView title;
    }


    public AccessListAdapter(Context context, ArrayList<Label> pending, ArrayList<Label> approve, String own, AccessActionListener listener) {
        groups.put(0, pending);
        groups.put(1, approve);

        inflater = LayoutInflater.from(context);

        ownPrefix = own;

        this.listener = listener;
        this.context = context;
    }


    /**
     * Reports the number of map keys, which is 2 after the constructor.
     */
    public final int getGroupCount() {

        int count = 0;
        try {
            count = groups.size();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * A null list for the group, or a position with no key, throws inside the try and the method
     * returns 0.
     */
    public final int getChildrenCount(int groupPosition) {

        int count = 0;

        try {
            count = groups.get(groupPosition).size();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * Returns the whole list for the group; positions other than 0 and 1 give null because the map
     * has no such key.
     */
    public final Object getGroup(int groupPosition) {

        Object group = null;

        try {
            group = groups.get(groupPosition);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return group;
    }


    /**
     * A missing group or an out-of-range child is caught and gives null.
     */
    public final Object getChild(int groupPosition, int childPosition) {

        Object child = null;

        try {
            child = groups.get(groupPosition).get(childPosition);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return child;
    }


    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }


    /**
     * Child ids repeat across groups (the first child of each group is 0), which fits hasStableIds
     * returning false.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    public final boolean hasStableIds() {
        return false;
    }


    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Runs once, on the first group view; parent must be an ExpandableListView or the cast
        // throws.
        if(listView == null) {
            listView = (ExpandableListView) parent;
            listView.setOnScrollListener(this);
            listView.expandGroup(0);
            listView.expandGroup(1);
            listView.setVerticalScrollBarEnabled(false);
            // Returning true consumes every group click, so the groups expanded above can never be
            // collapsed.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // Any touch-down on the list closes the open row; returning false leaves the touch for
            // the list to handle normally.
            listView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            closeSwipe();
                            break;

                        default:
                            break;
                    }

                    return false;
                }
            });
        }

        AccessGroupViewHolder holder;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_access_list_header, null);

            holder = new AccessGroupViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.accessList_header_txtV);

            convertView.setTag(holder);

        } else {
            holder = (AccessGroupViewHolder) convertView.getTag();
        }

        // Only positions 0 and 1 get a title; a recycled header for any other position keeps its
        // old text.
        if(groupPosition == 0)
            holder.title.setText(context.getString(R.string.item_title_access_requests));
        else if(groupPosition == 1)
            holder.title.setText(context.getString(R.string.item_approved_devices));

        return convertView;
    }


    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        AccessChildViewHolder holder;

        if(convertView == null) {

            convertView = inflater.inflate(R.layout.fragment_access_list_item, null);

            holder = new AccessChildViewHolder();
            holder.pendingLayout = (LinearLayout) convertView.findViewById(R.id.accessList_pending_layout);
            holder.pendingName = (TextView) convertView.findViewById(R.id.accessList_pendingName_txtV);
            holder.pendingBtnLayout = (LinearLayout) convertView.findViewById(R.id.accessList_pending_btn_layout);
            holder.approveBtn = (Button) convertView.findViewById(R.id.accessList_approve_Btn);
            holder.rejectBtn = (Button) convertView.findViewById(R.id.accessList_reject_Btn);

            holder.approveLayout = (LinearLayout) convertView.findViewById(R.id.accessList_approve_layout);
            holder.approveNameLayout = (LinearLayout) convertView.findViewById(R.id.accessList_approve_name_layout);
            holder.approveName = (TextView) convertView.findViewById(R.id.accessList_approveName_txtV);
            holder.editLayout = (FrameLayout) convertView.findViewById(R.id.accessList_edit_layout);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.accessList_delete_Btn);

            holder.pendingDivider = (TextView) convertView.findViewById(R.id.accessList_pending_divider);

            convertView.setTag(holder);

        } else {
            holder = (AccessChildViewHolder) convertView.getTag();
        }

        // The divider is hidden under the last child of each group and shown under the others,
        // since a recycled row may carry either state.
        if(isLastChild)
            holder.pendingDivider.setVisibility(View.GONE);
        else
            holder.pendingDivider.setVisibility(View.VISIBLE);

        // Unlike getChild, this lookup has no catch, so a bad position throws here.
        final Label item = groups.get(groupPosition).get(childPosition);

        if(groupPosition == 0) {
            holder.approveLayout.setVisibility(View.GONE);
            holder.pendingLayout.setVisibility(View.VISIBLE);

            // Items with index 1 show their name without the approve and reject buttons.
            if(item.index == 1)
                holder.pendingBtnLayout.setVisibility(View.GONE);
            else
                holder.pendingBtnLayout.setVisibility(View.VISIBLE);

            // A new listener is attached on every bind so it carries this row's item, since row
            // views are recycled across items.
            holder.approveBtn.setOnTouchListener(new AccessItemTouchListener(item));
            holder.rejectBtn.setOnTouchListener(new AccessItemTouchListener(item));

            holder.pendingName.setText(item.text);

        } else if(groupPosition == 1) {

            holder.pendingLayout.setVisibility(View.GONE);
            holder.approveLayout.setVisibility(View.VISIBLE);

            // The edit handle shows only in swipe mode and only for titles that do not start with
            // ownPrefix.
            if(swipeEnabled && !item.title.startsWith(ownPrefix))
                holder.editLayout.setVisibility(View.VISIBLE);
            else
                holder.editLayout.setVisibility(View.GONE);

            // Resets a recycled row: the name layout goes back to x 0 and the delete button sits
            // at the name layout's width, to its right.
            holder.approveNameLayout.setX(0);
            holder.deleteBtn.setX(holder.approveNameLayout.getWidth());
            // Tapping the edit handle closes any other open row first, so at most one row is ever
            // tracked as open.
            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    closeSwipe();

                    expandedHolder = holder;
                    int deleteWidth = expandedHolder.deleteBtn.getWidth();

                    // Name layout and delete button both move left by the delete button's width
                    // over 300 ms; with a 120 px button each goes from 0 to -120, bringing the
                    // button into view.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(expandedHolder.approveNameLayout, "translationX", 0f, -deleteWidth).setDuration(300);
                    anim.start();

                    anim = ObjectAnimator.ofFloat(expandedHolder.deleteBtn, "translationX", 0f, -deleteWidth).setDuration(300);
                    anim.start();
                }
            });
            holder.deleteBtn.setOnTouchListener(new AccessItemTouchListener(item));

            holder.approveName.setText(item.text);
        }

        return convertView;
    }


    /**
     * Rows are not selectable; all interaction goes through their buttons and the edit handle.
     */
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * A finger scroll or a fling closes the open row; reaching idle does nothing.
     */
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                closeSwipe();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
        }
    }


    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Closes the open row before rebinding, so expandedHolder does not outlive the row it points
     * to.
     */
    @Override
    public final void notifyDataSetChanged() {
        closeSwipe();
        super.notifyDataSetChanged();
    }


    /**
     * Tints a pressed button and, on release inside it, calls the listener method that matches the
     * button's id.
     */
    private final class AccessItemTouchListener implements View.OnTouchListener {

        private Label item;
        /**
         * Set when a move leaves the button's bounds; reset on each touch-down.
         */
        private boolean draggedOff;

        public AccessItemTouchListener(Label item) {
            this.item = item;
        }

        public final boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    draggedOff = false;
                    // A multiply of zero with this add colour replaces the background's colour
                    // with a flat grey while the finger is down.
                    view.getBackground().setColorFilter(new LightingColorFilter(0x00000000, 0x00D8D8D8));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    view.getBackground().clearColorFilter();
                    break;

                // A finger dragged off this view cancels the action, as it does a click.
                case MotionEvent.ACTION_MOVE:
                    if(motionEvent.getX() < 0 || motionEvent.getX() >= view.getWidth()
                            || motionEvent.getY() < 0 || motionEvent.getY() >= view.getHeight())
                        draggedOff = true;
                    break;

                // The action fires on an ACTION_UP unless the finger was dragged off this view.
                // ACTION_CANCEL only clears the tint.
                case MotionEvent.ACTION_UP:
                    view.getBackground().clearColorFilter();

                    if(listener != null && !draggedOff) {

                        // The same listener class serves all three buttons; the action is picked
                        // from the id of the view it is attached to.
                        int id = view.getId();

                        if(id == R.id.accessList_approve_Btn)
                            listener.onApprove(item);
                        else if(id == R.id.accessList_reject_Btn)
                            listener.onReject(item);
                        else if(id == R.id.accessList_delete_Btn)
                            listener.onDelete(item);
                    }

                    break;

                default:
                    break;
            }

            // Returning false leaves the event for the button's own handling.
            return false;
        }
    }


    /**
     * Visible rows pick up the new mode only when they are next bound, because no rebind is
     * requested here.
     */
    public final void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
        closeSwipe();
    }


    // Slides the currently opened row back and hides its delete button.
    private void closeSwipe() {
        if(expandedHolder != null) {
            // Animates from minus the delete width back to 0, then clears the holder so a second
            // call does nothing.
            int deleteWidth = expandedHolder.deleteBtn.getWidth();

            ObjectAnimator anim = ObjectAnimator.ofFloat(expandedHolder.approveNameLayout, "translationX", -deleteWidth, 0f).setDuration(300);
            anim.start();

            anim = ObjectAnimator.ofFloat(expandedHolder.deleteBtn, "translationX", -deleteWidth, 0f).setDuration(300);
            anim.start();

            expandedHolder = null;
        }
    }
}
