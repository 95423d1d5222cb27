/*
 * Shows a scene's rules as a list in which each row holds two rule groups side by side. Rules are
 * bucketed by id into ScheduleData groups in first-seen order. Each group then collects the
 * distinct item types of its rules' first condition and first action. getView draws up to three
 * icons for each of those two type lists, resolving each icon through the feature config, and
 * numbers the groups from 1. Taps on a cell or its delete button reach the ItemClickListener with
 * that group, and setRules rebuilds the groups and refreshes the list.
 */
package com.solsalix.unify.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.scene.model.Action;
import com.drarano.framework.scene.model.Condition;
import com.drarano.framework.scene.model.ItemKey;
import com.drarano.framework.scene.model.Rule;
import com.drarano.framework.scene.model.Scene;
import com.drarano.omna.R;
import com.solsalix.unify.config.LiteConfig;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.model.ScheduleData;
import com.solsalix.unify.util.DeviceUtils;

import java.util.ArrayList;

/**
 * Lists the rules of a scene, grouped by group id, two groups per row.
 */
public final class PolicyTimeAdapter extends BaseAdapter {

    /**
     * Built once from the constructor's context and reused to inflate every row layout in getView.
     */
    private LayoutInflater inflater;
    private Context context;

    /**
     * Never null after construction: a null scene passed in is replaced by an empty Scene, so
     * reading its rules cannot dereference null.
     */
    private Scene policyData;

    /**
     * May be null; every click handler checks it before calling, so taps are simply ignored
     * without one.
     */
    private ItemClickListener listener;

    /** rule groups */
    protected ArrayList<ScheduleData> groups;
    /**
     * Read only in getView, so a change made through setDeleteMode shows up on the next rebind of
     * the rows.
     */
    protected boolean deleteMode;

    public final int viewTypeSingle = 0;
    public final int viewTypePair = 1;

    /**
     * Callbacks receive a whole ScheduleData group, not a single Rule, because a cell stands for
     * one group.
     */
    public interface ItemClickListener {
        public void onItemClick3(ScheduleData item);

        public void onDeleteClick(ScheduleData item);
    }

    /** cache for scene rules */
    protected ArrayList<Rule> rules;

    /**
     * Builds the groups right away, so getCount and getView can run as soon as the adapter is
     * attached.
     */
    public PolicyTimeAdapter(Context context, Scene data, ItemClickListener listener) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.policyData = data;
        this.listener = listener;

        if (policyData == null) {
            policyData = new Scene();
        }

        groups = new ArrayList<ScheduleData>();

        // Holds the scene's own list reference; a null list leaves groups empty, giving zero rows.
        rules = policyData.rules;
        if (rules != null) {
            for (Rule rule : rules) {
                addRuleToGroup(rule, groups);
            }

            // Icons are computed only after every rule is grouped, since one group can gain rules
            // from anywhere in the list.
            for (ScheduleData group : groups) {
                computeIcons(group);
            }
        }
    }

    @Override
    public int getCount() {
        // Two groups per row, rounded up: 5 groups give ceil(2.5) = 3 rows, and the third row has
        // only a left group.
        return (int) Math.ceil(groups.size() / 2f);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Returns the left group of the row; the row at position 2 maps to the group at index 4.
        return groups.get(2 * position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScheduleData left, right;
        final ViewHolder holder;
        // For row 1, leftIndex is 2 and rightIndex is 3, so the cells are labelled rule 3 and rule
        // 4.
        final int leftIndex = 2 * position;
        final int rightIndex = leftIndex + 1;
        final int leftRuleNumber = leftIndex + 1;

        left = groups.get(leftIndex);
        // On an odd group count, the last row has no right group, and right stays null.
        if (rightIndex < groups.size()) {
            right = groups.get(rightIndex);
        } else {
            right = null;
        }

        if (convertView == null) {
            holder = new ViewHolder();
            // Layout lookups run only when a fresh row is inflated; recycled rows reuse the holder
            // stored as the view tag.
            convertView = inflater.inflate(R.layout.fragment_setting_policy_add_list_item, null);

            holder.leftLayout = convertView.findViewById(R.id.setting_policy_add_time_left_layout);
            holder.rightLayout = convertView.findViewById(R.id.setting_policy_add_time_right_layout);
            holder.leftSetting = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_settingV);
            holder.rightSetting = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_settingV);
            holder.leftCell = convertView.findViewById(R.id.setting_policy_add_time_l_layout);
            holder.rightCell = convertView.findViewById(R.id.setting_policy_add_time_r_layout);
            holder.leftDelete = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_delete_btn);
            holder.rightDelete = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_delete_btn);
            holder.leftName = (TextView) convertView.findViewById(R.id.setting_policy_add_time_l_nameV);
            holder.rightName = (TextView) convertView.findViewById(R.id.setting_policy_add_time_r_nameV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // check delete button mode
        if (!deleteMode) {
            holder.leftDelete.setVisibility(View.GONE);
            holder.rightDelete.setVisibility(View.GONE);
        } else {
            holder.leftDelete.setVisibility(View.VISIBLE);
            holder.rightDelete.setVisibility(View.VISIBLE);
        }

        if (left != null) {
            // Stores the group's 1-based display number on the group itself, so listeners can read
            // the number shown on screen.
            left.minValue = leftRuleNumber;
            holder.leftSetting.setImageResource(R.drawable.policy_event_rule_background);
            holder.leftName.setText(context.getString(R.string.policy_rule) + " " + leftRuleNumber);
            holder.leftLayout.setVisibility(View.VISIBLE);

            ImageView l_icon1 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_icon1);
            ImageView l_icon2 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_icon2);
            ImageView l_icon3 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_icon3);
            ImageView l_icon4 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_icon4);
            ImageView l_icon5 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_icon5);
            ImageView l_icon6 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_l_icon6);

            // Recycled rows may have slots hidden from an earlier bind, so all six slots are reset
            // to visible before the counts decide what to hide.
            l_icon1.setVisibility(View.VISIBLE);
            l_icon2.setVisibility(View.VISIBLE);
            l_icon3.setVisibility(View.VISIBLE);
            l_icon4.setVisibility(View.VISIBLE);
            l_icon5.setVisibility(View.VISIBLE);
            l_icon6.setVisibility(View.VISIBLE);

            // show left rule
            if (left.enabledIds.size() > 3) {
                l_icon1.setImageResource(getIconResource(left.enabledIds.get(0), 0));
                l_icon2.setImageResource(getIconResource(left.enabledIds.get(1), 0));
                l_icon3.setImageResource(R.drawable.policy_rule_more);
            } else if (left.enabledIds.size() == 3) {
                l_icon1.setImageResource(getIconResource(left.enabledIds.get(0), 0));
                l_icon2.setImageResource(getIconResource(left.enabledIds.get(1), 0));
                l_icon3.setImageResource(getIconResource(left.enabledIds.get(2), 0));
            } else if (left.enabledIds.size() == 2) {
                l_icon1.setImageResource(getIconResource(left.enabledIds.get(0), 0));
                l_icon2.setVisibility(View.GONE);
                l_icon3.setImageResource(getIconResource(left.enabledIds.get(1), 0));
            } else if (left.enabledIds.size() == 1) {
                l_icon1.setVisibility(View.GONE);
                l_icon2.setImageResource(getIconResource(left.enabledIds.get(0), 0));
                l_icon3.setVisibility(View.GONE);
            }

            // Slots 4-6 follow the same layout for action types, looked up among settings (type
            // 1).
            if (left.disabledIds.size() > 3) {
                l_icon4.setImageResource(getIconResource(left.disabledIds.get(0), 1));
                l_icon5.setImageResource(getIconResource(left.disabledIds.get(1), 1));
                l_icon6.setImageResource(R.drawable.policy_rule_more);
            } else if (left.disabledIds.size() == 3) {
                l_icon4.setImageResource(getIconResource(left.disabledIds.get(0), 1));
                l_icon5.setImageResource(getIconResource(left.disabledIds.get(1), 1));
                l_icon6.setImageResource(getIconResource(left.disabledIds.get(2), 1));
            } else if (left.disabledIds.size() == 2) {
                l_icon4.setImageResource(getIconResource(left.disabledIds.get(0), 1));
                l_icon5.setVisibility(View.GONE);
                l_icon6.setImageResource(getIconResource(left.disabledIds.get(1), 1));
            } else if (left.disabledIds.size() == 1) {
                l_icon4.setVisibility(View.GONE);
                l_icon5.setImageResource(getIconResource(left.disabledIds.get(0), 1));
                l_icon6.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE, so the cell keeps its space in the row.
            holder.leftLayout.setVisibility(View.INVISIBLE);
        }

        if (right != null) {
            right.minValue = rightIndex + 1;
            holder.rightSetting.setImageResource(R.drawable.policy_event_rule_background);
            holder.rightName.setText(context.getString(R.string.policy_rule) + " " + (rightIndex + 1));
            holder.rightLayout.setVisibility(View.VISIBLE);

            ImageView r_icon1 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_icon1);
            ImageView r_icon2 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_icon2);
            ImageView r_icon3 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_icon3);
            ImageView r_icon4 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_icon4);
            ImageView r_icon5 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_icon5);
            ImageView r_icon6 = (ImageView) convertView.findViewById(R.id.setting_policy_add_time_r_icon6);

            r_icon1.setVisibility(View.VISIBLE);
            r_icon2.setVisibility(View.VISIBLE);
            r_icon3.setVisibility(View.VISIBLE);
            r_icon4.setVisibility(View.VISIBLE);
            r_icon5.setVisibility(View.VISIBLE);
            r_icon6.setVisibility(View.VISIBLE);

            // show right rule
            if (right.enabledIds.size() > 3) {
                r_icon1.setImageResource(getIconResource(right.enabledIds.get(0), 0));
                r_icon2.setImageResource(getIconResource(right.enabledIds.get(1), 0));
                r_icon3.setImageResource(R.drawable.policy_rule_more);
            } else if (right.enabledIds.size() == 3) {
                r_icon1.setImageResource(getIconResource(right.enabledIds.get(0), 0));
                r_icon2.setImageResource(getIconResource(right.enabledIds.get(1), 0));
                r_icon3.setImageResource(getIconResource(right.enabledIds.get(2), 0));
            } else if (right.enabledIds.size() == 2) {
                r_icon1.setImageResource(getIconResource(right.enabledIds.get(0), 0));
                r_icon2.setVisibility(View.GONE);
                r_icon3.setImageResource(getIconResource(right.enabledIds.get(1), 0));
            } else if (right.enabledIds.size() == 1) {
                r_icon1.setVisibility(View.GONE);
                r_icon2.setImageResource(getIconResource(right.enabledIds.get(0), 0));
                r_icon3.setVisibility(View.GONE);
            }

            if (right.disabledIds.size() > 3) {
                r_icon4.setImageResource(getIconResource(right.disabledIds.get(0), 1));
                r_icon5.setImageResource(getIconResource(right.disabledIds.get(1), 1));
                r_icon6.setImageResource(R.drawable.policy_rule_more);
            } else if (right.disabledIds.size() == 3) {
                r_icon4.setImageResource(getIconResource(right.disabledIds.get(0), 1));
                r_icon5.setImageResource(getIconResource(right.disabledIds.get(1), 1));
                r_icon6.setImageResource(getIconResource(right.disabledIds.get(2), 1));
            } else if (right.disabledIds.size() == 2) {
                r_icon4.setImageResource(getIconResource(right.disabledIds.get(0), 1));
                r_icon5.setVisibility(View.GONE);
                r_icon6.setImageResource(getIconResource(right.disabledIds.get(1), 1));
            } else if (right.disabledIds.size() == 1) {
                r_icon4.setVisibility(View.GONE);
                r_icon5.setImageResource(getIconResource(right.disabledIds.get(0), 1));
                r_icon6.setVisibility(View.GONE);
            }
        } else {
            // A lone left group on the last row keeps its width because the empty right half still
            // takes up space.
            holder.rightLayout.setVisibility(View.INVISIBLE);
        }

        // The cell tags carry the groups that clickListener reads back; a missing right group
        // leaves a null tag.
        holder.leftCell.setOnClickListener(clickListener);
        holder.leftCell.setTag(left);
        holder.rightCell.setOnClickListener(clickListener);
        holder.rightCell.setTag(right);
        // A new listener is set on each bind, so it captures the group shown by this bind, not by
        // the row's earlier use.
        holder.leftDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(left);
                }
            }
        });

        final ScheduleData rightData = right;
        holder.rightDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(rightData);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's fixed views. The six icon slots per side are looked up on every bind
     * instead.
     */
    private final class ViewHolder {
        public View leftLayout;
        public View rightLayout;

        public ImageView leftSetting;
        public ImageView rightSetting;

        public View leftCell, rightCell;

        public ImageView leftDelete;
        public ImageView rightDelete;

        public TextView leftName, rightName;
    }

    /**
     * One shared debounced listener for every cell; it finds which group was tapped from the
     * cell's tag, not from the position.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            if (listener != null) {
                listener.onItemClick3((ScheduleData) v.getTag());
            }
        }

    };

    /**
     * Only stores the flag; the list needs a data-set refresh before the delete buttons change.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * Rebuilds both lists from scratch, so it can run again after items change. Each rule must
     * have at least one condition and one action, because only index 0 of each list is read.
     */
    private static void computeIcons(ScheduleData group) {
        int rulesTotal = group.items.size();

        group.enabledIds.clear();
        group.disabledIds.clear();

        Rule rule;
        Integer CT, AT;

        for (int j = 0; j < rulesTotal; j++) {
            rule = group.items.get(j);

            final ArrayList<Condition> conditions = rule.conditions;
            final ArrayList<Action> actions = rule.actions;

            ItemKey conditionKey = conditions.get(0).itemKey;
            ItemKey actionKey = actions.get(0).itemKey;

            CT = conditionKey.getType();
            AT = actionKey.getType();

            // check duplicate items
            if (!group.enabledIds.contains(CT)) {
                group.enabledIds.add(CT);
            }

            if (!group.disabledIds.contains(AT)) {
                group.disabledIds.add(AT);
            }
        }

    }

    /**
     * Replaces the cached list and regroups it in the same two passes as the constructor. A null
     * list empties the adapter, and notifyDataSetChanged redraws the rows.
     */
    public void setRules(ArrayList<Rule> rules) {
        this.rules = rules;
        groups.clear();

        if (this.rules != null) {
            for (Rule rule : this.rules) {
                addRuleToGroup(rule, groups);
            }
            for (ScheduleData group : groups) {
                computeIcons(group);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Groups are keyed by rule.id, which is stored in maxValue, and they keep the order in
     * which each id first appears. For example, ids 2, 1, 2 give group 2 with the first and third
     * rules, followed by group 1.
     */
    private static void addRuleToGroup(Rule rule, ArrayList<ScheduleData> groups) {
        ScheduleData groupData;
        final boolean hasSameGroup;

        // With no groups yet there is nothing to search, so the else branch opens the first group
        // straight away.
        hasSameGroup = groups.size() != 0;
        if (hasSameGroup) {
            // add to right group; if no, create group and add;
            boolean isExist = false;
            // A linear scan stops at the first group whose stored id matches. Grouping n rules
            // therefore takes up to n searches over the current groups.
            for (int i = 0; i < groups.size(); i++) {
                ScheduleData group = groups.get(i);
                if (group.maxValue == rule.id) {
                    isExist = true;
                    group.items.add(rule);
                    break;
                }
            }
            if (!isExist) {
                // add rule to new group;

                // add group;
                groupData = new ScheduleData();
                groupData.maxValue = rule.id;
                groupData.items.add(rule);
                groups.add(groupData);
            }
        } else {
            // add to new group;
            groupData = new ScheduleData();
            groupData.maxValue = rule.id;
            groupData.items.add(rule);
            groups.add(groupData);
        }
    }

    /**
     * Maps a condition or action type to an icon in two lookups: first type id to feature type,
     * then feature type to function name. A type of 1 searches the settings table and any other
     * value searches the statuses table.
     */
    private static int getIconResource(int id, int type) {
        LiteConfig.FeatureConfig featureConfig = LiteConfig.getFeatureConfig();
        // Stays 0 when no entry matches, and the function lookup then uses whichever function
        // entry has id 0, if any.
        int featureTypeId = 0;

        // get mapping feature id
        if (type == 1) {
            for (LiteConfig.FeatureConfig.FeatureSetting setting : featureConfig.settings) {
                if (setting.settingId == id) {
                    featureTypeId = setting.featureType;
                    break;
                }
            }
        } else {
            for (LiteConfig.FeatureConfig.FeatureSetting status : featureConfig.statuses) {
                if (status.settingId == id) {
                    featureTypeId = status.featureType;
                    break;
                }
            }
        }

        // get mapping function name
        String mappingName = "";
        for (LiteConfig.FeatureConfig.FunctionType funcType : featureConfig.functionTypes) {
            if (featureTypeId == funcType.functionId) {
                mappingName = funcType.functionName;
                break;
            }
        }
        int iconId = DeviceUtils.getDeviceIconRes(mappingName);
        return iconId;
    }

}
