/*
 * Builds a scrollable list of collapsible groups. setExpandGroups places one vertical LinearLayout
 * inside the ScrollView, and for each group it adds the header, an optional divider and a vertical
 * layout filled with one view per adapter item. The groupLayouts map links each group id to that
 * item layout, and each header carries its id as a tag. A header click looks up the layout,
 * animates its height open or shut, then tells the OnExpandedListener. setIsExpandedByDefault and
 * setBottomView only take effect on the next setExpandGroups call, while animateDuration is read
 * at click time.
 */
package ui.custom.view.expandale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.List;

public class ExpandableScrollList extends ScrollView {

    public ExpandableScrollList(Context context) {
        super(context);
        this.context = context;
    }

    public ExpandableScrollList(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ExpandableScrollList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Holds the same list as expandGroups and is assigned in setExpandGroups; refreshAdapter
     * iterates it, so a non-null list must be set before that method is called.
     */
    List<ExpandGroup> groups;

    /**
     * 每组ID对应的子项布局
     */
    HashMap<Integer, LinearLayout> groupLayouts = new HashMap<Integer, LinearLayout>();

    Context context;
    /**
     * Set to this view on the first build; the root layout of all groups is added directly to it.
     */
    ScrollView contentView;
    String TAG = "ExpandableScrollList";

    /**
     * 分组列表
     */
    List<ExpandGroup> expandGroups;
    /**
     * 默认所有组都展开
     */
    boolean expandedByDefault = true;

    OnExpandedListener expandListener;

    /**
     * 获取分组列表
     *
     * @return 返回分组列表
     */
    public List<ExpandGroup> getExpandGroups() {
        return expandGroups;
    }

    /**
     * 设置分组列表
     *
     * @param groups
     *            分组列表
     */
    public void setExpandGroups(List<ExpandGroup> groups) {
        this.expandGroups = groups;
        this.groups = getExpandGroups();
        // Cleared before rebuilding so ids from a previous list no longer map to detached layouts.
        this.groupLayouts.clear();

        if (this.groups != null) {
            LinearLayout tempLayout = null;
            for (int i = 0; i < this.groups.size(); i++) {
                ExpandGroup expandGroup = this.groups.get(i);
                // tempLayout starts null, so this branch runs once per call, on the first group,
                // and replaces whatever the ScrollView held with a fresh root, since a ScrollView
                // takes a single child. With an empty list the loop never runs, so earlier views
                // stay on screen while the map is empty.
                if (contentView == null || tempLayout == null) {
                    contentView = this;

                    tempLayout = new LinearLayout(this.context);
                    tempLayout.setOrientation(LinearLayout.VERTICAL);

                    // Children of the old root are removed first so headers and dividers reused by
                    // the new groups lose their former parent; addView on a view that still has a
                    // parent throws.
                    if (this.contentView.getChildCount() > 0
                            && this.contentView.getChildAt(0) instanceof ViewGroup) {
                        ((ViewGroup) this.contentView.getChildAt(0)).removeAllViews();
                    }
                    this.contentView.removeAllViews();
                    this.contentView.addView(tempLayout);
                }

                // A group missing its header or adapter is skipped entirely, so it gets no map
                // entry and refreshAdapter passes over it.
                if (expandGroup.header == null || expandGroup.adapter == null) {
                    continue;
                }
                tempLayout.addView(expandGroup.header);
                expandGroup.header.setTag(expandGroup.id);
                // Each header gets its own listener, whose expanded flag copies expandedByDefault
                // as it is at this moment.
                expandGroup.header.setOnClickListener(new ToggleClickListener());

                if (expandGroup.divider != null) {
                    tempLayout.addView(expandGroup.divider);
                }
                LinearLayout gList = new LinearLayout(this.context);
                gList.setOrientation(LinearLayout.VERTICAL);
                // The id serves as view id and as map key; with duplicate ids the later group
                // overwrites the map entry, so both headers toggle the later layout.
                gList.setId(expandGroup.id);
                gList.setTag(expandGroup.adapter);

                fillLayout(gList, expandGroup.adapter);

                tempLayout.addView(gList);
                // 如果默认为未展开，则隐藏
                if (!this.expandedByDefault) {
                    gList.setVisibility(View.GONE);
                }

                this.groupLayouts.put(expandGroup.id, gList);
            }
            // The bottom view goes after the last group, and only if a root was built, meaning the
            // list had at least one entry.
            if (this.bottomView != null && tempLayout != null) {
                tempLayout.addView(this.bottomView);
            }

            this.invalidate();
        }
    }

    /**
     * 某组是否默认展开
     *
     * @param b
     *            true为默认展开，false默认隐藏
     */
    public void setIsExpandedByDefault(boolean b) {
        this.expandedByDefault = b;
    }

    /**
     * 设置展开或隐藏动画时间
     *
     * @param millisecond
     *            动画时间（毫秒）
     */
    public void setAnimateDuration(int millisecond) {
        this.animateDuration = millisecond;
    }

    /**
     * Read on each click; zero or negative leaves the animation's own default duration in place.
     */
    int animateDuration = 200;

    public void setOnExpandedListener(OnExpandedListener l) {
        this.expandListener = l;
    }

    /**
     * Receives the group id and the new state after a header toggles its group.
     */
    public interface OnExpandedListener {
        void onExpanded(int groupId, boolean isExpanded);
    }

    /**
     * Calls getView with no convertView and no parent, so every row is created anew without
     * recycling; each row is tagged with its position, e.g. the third row gets tag 2.
     */
    private static void fillLayout(LinearLayout list, BaseAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View convertView = adapter.getView(i, null, null);
            convertView.setTag(i);
            list.addView(convertView);
        }
    }

    /**
     * 刷新一个adapter
     *
     * @param adapter
     *            某组的adapter
     */
    public final void refreshAdapter(BaseAdapter adapter) {
        // Groups are matched by adapter identity, so every group sharing that instance is
        // refilled. Call this after changing the adapter's data, since nothing here listens to the
        // adapter's own change notifications.
        for (ExpandGroup group : this.groups)
            if (group.adapter == adapter) {
                LinearLayout gList = this.groupLayouts.get(group.id);
                if (gList == null)
                    continue;
                gList.removeAllViews();

                fillLayout(gList, adapter);
                gList.invalidate();
            }
    }

    /**
     * 点击时展开或者隐藏
     */
    final class ToggleClickListener implements OnClickListener {
        // true为展开状态
        boolean expanded;

        /**
         * The state is captured at build time, so changing the default later does not alter
         * listeners already attached.
         */
        ToggleClickListener() {
            this.expanded = expandedByDefault;
        }

        @Override
        public final void onClick(View view) {
            Integer tag = (Integer) view.getTag();
            if (groupLayouts == null)
                return;

            View resultView = groupLayouts.get(tag);
            if (resultView != null) {
                if (!expanded) {
                    // Measuring at the parent's exact width with unspecified height yields the
                    // full natural height, even while the view is GONE or collapsed.
                    resultView.measure(
                            MeasureSpec.makeMeasureSpec(
                                    ((View) resultView.getParent()).getWidth(),
                                    MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0,
                                    MeasureSpec.UNSPECIFIED));
                    int height = 0;
                    if (resultView instanceof ListView) {
                        ListView listView = (ListView) resultView;
                        // 获取ListView对应的Adapter
                        ListAdapter listAdapter = listView.getAdapter();

                        for (int i = 0; i < listAdapter.getCount(); i++) {
                            // listAdapter.getCount()返回数据项的数目
                            View listItem = listAdapter.getView(i, null,
                                    listView);
                            // 计算子项View的宽高
                            listItem.measure(
                                    MeasureSpec.makeMeasureSpec(0,
                                            MeasureSpec.UNSPECIFIED),
                                    MeasureSpec.makeMeasureSpec(0,
                                            MeasureSpec.UNSPECIFIED));
                            // 统计所有子项的总高度
                            height += listItem.getMeasuredHeight();
                        }
                    } else {
                        height = resultView.getMeasuredHeight();
                    }
                    // Height is zeroed before the view becomes visible so the first frame does not
                    // flash at full size.
                    resultView.getLayoutParams().height = 0;
                    resultView.setVisibility(View.VISIBLE);
                    Animation a = new AheadAnimation(resultView, height);
                    if (animateDuration > 0)
                        a.setDuration(animateDuration);
                    resultView.startAnimation(a);
                    expanded = true;
                } else {
                    // Collapse starts from the last measured height, which is the laid-out height
                    // while the group is shown.
                    int height = resultView.getMeasuredHeight();
                    Animation a = new BackAnimation(resultView, height);
                    if (animateDuration > 0)
                        a.setDuration(animateDuration);
                    resultView.startAnimation(a);
                    expanded = false;
                }
                // The listener fires right after the animation starts, with the new state, not
                // when the animation ends.
                if (expandListener != null)
                    expandListener.onExpanded(tag, expanded);
            }

        }
    }

    /**
     * 展开动画：高度从0增长到目标高度
     */
    final class AheadAnimation extends Animation {
        private final View target;
        private final int targetHeight;

        AheadAnimation(View target, int targetHeight) {
            this.target = target;
            this.targetHeight = targetHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            // Height grows as targetHeight times progress, e.g. 300 at 0.5 gives 150. The last
            // frame switches to WRAP_CONTENT so later content changes, such as a refreshAdapter
            // call, can resize the layout.
            target.getLayoutParams().height = interpolatedTime == 1
                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : (int) (targetHeight * interpolatedTime);
            // Changing LayoutParams alone does not re-lay the view out, so each frame requests it.
            target.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * 收起动画：高度从当前高度减少到0后隐藏
     */
    final class BackAnimation extends Animation {
        private final View target;
        private final int initialHeight;

        BackAnimation(View target, int initialHeight) {
            this.target = target;
            this.initialHeight = initialHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            // The last frame hides the view and leaves its height at the last shrunk value, which
            // the next expand resets to 0. Midway, 300 at 0.25 gives 300 - 75 = 225.
            if (interpolatedTime == 1) {
                target.setVisibility(View.GONE);
            } else {
                target.getLayoutParams().height = initialHeight
                        - (int) (initialHeight * interpolatedTime);
                target.requestLayout();
            }
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * 一个分组
     */
    public static final class ExpandGroup {
        /**
         * 每组对应的ID
         */
        public int id;

        /**
         * 每组ListView对应的Adapter
         */
        public BaseAdapter adapter;

        /**
         * 每组ListView对应的header
         */
        public View header;

        /**
         * header下面的分割栏，如果为null则不生效
         */
        public View divider;
    }

    /**
     * 底部的空白View
     */
    private View bottomView;

    /**
     * 设置底部View
     *
     * @param view
     *            底部的空白View
     */
    public void setBottomView(View view) {
        this.bottomView = view;
    }
}
