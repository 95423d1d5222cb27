/*
 * Hosts a CurvedSliderBar drawing and places item views along two arcs around its center: main
 * items on the inner belt and, for the chosen main item, copies of its children on the outer belt.
 * A plain full-size touch view sends events to SlideTouchListener. A down event sorts the touch by
 * its distance from the center, move events drag the items along the arc, and an up event snaps
 * the item whose angle is nearest 265 toward the center and shows that item's children. The snap
 * runs in background threads that post 1-pixel steps to handlers. Taps and long presses are
 * hit-tested against item boxes and reported through each item's listener. Item positions, angles
 * and the arc flags are shared state that the touch code and the handlers write and that the
 * layout methods read.
 */
package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CuvedSilderView extends RelativeLayout {

    /**
     * When false, move events never scroll the items, and layoutMainItems places main views with
     * rotation 0.
     */
    public boolean itemAlignEdge = true;
    /**
     * Set by handleTouch on every down and every click test; read by the move, up and long-press
     * code to decide which list the gesture acts on. Both are false when the touch lies outside
     * both belts.
     */
    boolean inMainArc = false, inSubArc = false;
    Handler mainScrollHandler, subScrollHandler;
    View touchView;
    GestureDetector gestureDetector;
    /**
     * mainCenterOffset and subCenterOffset hold the signed pixel distance of the last snap,
     * computed on an up event.
     */
    int mainCenterOffset = 0, itemIndex = 0, subCenterOffset = 0;
    /**
     * Incremented once per main snap; the handler uses it to drop steps from older snap threads.
     */
    int mainScrollGeneration = 0;
    /**
     * lastX is the reference x for move deltas. It is set on a down event and advanced only on
     * moves that actually scroll a list. deltaX is the x change of the current move.
     */
    float lastX, deltaX;
    private ArrayList<ChildItem> mainItems, subItems;
    private CurvedSliderBar curvedView;

    public CuvedSilderView(Context context) {
        super(context);

        init(context);
    }

    public CuvedSilderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public CuvedSilderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CuvedSilderView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public float getCuvedRadius() {
        return curvedView.getRadius();
    }

    public float getCuvedBelt() {
        return curvedView.getBeltWidth();
    }

    public float getCenterX() {
        return curvedView.getCenterPosX();
    }

    public float getCenterY() {
        return curvedView.getCenterPosY();
    }

    /**
     * The invalidate calls in the two colour setters make the change visible at once; setBeltWidth
     * and setRadius below request no redraw here.
     */
    public void setBackGroundColor(int color) {
        this.curvedView.setBackgroundColor(color);
        curvedView.invalidate();
    }

    public void setSlideBarColor(int color) {
        this.curvedView.setSlideBarColor(color);
        curvedView.invalidate();
    }

    public void setBeltWidth(final int beltWidth) {
        curvedView.setBeltWidth(beltWidth);
    }

    /**
     * Writes the two values straight into curvedView's viewWidth and viewHeight fields; no layout
     * or redraw is requested.
     */
    public final void setCenter(final float width, final float height) {
        curvedView.viewWidth = width;
        curvedView.viewHeight = height;
    }

    public void setRadius(final float r) {
        curvedView.setRadius(r);
    }

    public void setItemAlignEdge(boolean align) {
        curvedView.setItemAlignEdge(align);
    }

    private void init(Context context) {
        curvedView = new CurvedSliderBar(context);
        // arrangeItems spaces the inner items by itemWidth plus curvedView.additionWidth.
        curvedView.setAdditionWidth(80f);
        addView(curvedView);
        mainItems = new ArrayList();
        subItems = new ArrayList();
        touchView = new View(context);
        // Before the first layout, getWidth() and getHeight() return 0, so these params start
        // empty; onLayout later lays touchView out over the whole view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        touchView.setLayoutParams(layoutParams);
        touchView.setOnTouchListener(new SlideTouchListener());
        // Created with no Looper argument, so it runs on the thread that built the view, normally
        // the UI thread. Each message of the latest snap shifts every main item by msg.what pixels (+1 or -1), so
        // item positions are only changed on that thread.
        mainScrollHandler = new Handler() {
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // mainScrollGeneration is written only in the up handler, which runs on the same
                // thread as this handler, so the comparison needs no locking.
                if (msg.arg1 != mainScrollGeneration)
                    return;

                for (int m = 0; m < mainItems.size(); m++) {
                    mainItems.get(m).xPosition += msg.what;
                    int ajust = 0;
                    // The extra 5 px depends on the angle from before this step, so an item that
                    // has just crossed 260 or 280 gets or loses the offset one step late.
                    if (mainItems.get(m).angle > 260 && mainItems.get(m).angle < 280)
                        ajust = 5;
                    else
                        ajust = 0;
                    mainItems.get(m).yPosition = curvedView.getCenterPosY() - (float) curvedView.yOnArc(mainItems.get(m).xPosition) + ajust;
                    mainItems.get(m).angle = curvedView.angleOfPoint(mainItems.get(m).xPosition, mainItems.get(m).yPosition);
                    layoutMainItems();
                }
            }
        };
        subScrollHandler = new Handler() {
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                for (int m = 0; m < subItems.size(); m++) {
                    subItems.get(m).xPosition += msg.what;
                    // Sub items follow outerYOnArc, with no angle-based offset, and these messages
                    // carry no generation, so every posted step is applied.
                    subItems.get(m).yPosition = curvedView.getCenterPosY() - (float) curvedView.outerYOnArc(subItems.get(m).xPosition);
                    subItems.get(m).angle = curvedView.angleOfPoint(subItems.get(m).xPosition, subItems.get(m).yPosition);
                    layoutSubItems();
                }
            }
        };
        addView(touchView);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Returning true makes onTouch return true for the down event, so touchView keeps
            // getting the move and up events of the gesture.
            public final boolean onDown(MotionEvent e) {
                return true;
            }

            // Uses the arc flags left by the last handleTouch call, which was the one made on the
            // down event. The press point must fall in quadrant 3 or 4 relative to the center;
            // both branches test the same square from xPosition, yPosition with side itemWidth. A
            // press that overlaps several items fires each matching listener.
            public final void onLongPress(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                if (inMainArc) {
                    for (ChildItem childItem : mainItems) {
                        int q = CurvedSliderBar.quadrant(x - curvedView.getCenterPosX(), y - curvedView.getCenterPosY());
                        if (q == 3) {
                            if (x > childItem.xPosition && x < (childItem.xPosition + curvedView.getItemWidth()) && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                                childItem.listener.onItemLongClick(childItem.index);
                        } else if (q == 4) {
                            if (x < (childItem.xPosition + curvedView.getItemWidth()) && x > childItem.xPosition && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                                childItem.listener.onItemLongClick(childItem.index);
                        }
                    }
                } else if (inSubArc) {
                    int q = CurvedSliderBar.quadrant(x - curvedView.getCenterPosX(), y - curvedView.getCenterPosY());
                    for (ChildItem childItem : subItems) {
                        if (q == 3) {
                            if (x > childItem.xPosition && x < (childItem.xPosition + curvedView.getItemWidth()) && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                                childItem.listener.onItemLongClick(childItem.index);
                        } else if (q == 4) {
                            if (x < (childItem.xPosition + curvedView.getItemWidth()) && x > childItem.xPosition && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                                childItem.listener.onItemLongClick(childItem.index);
                        }
                    }
                }
            }
        });
    }

    /**
     * Classifies a point by its distance from the center. Just inside the radius, within
     * beltWidth, is the main belt; just outside is the sub belt. For example, with radius 300 and
     * belt 80, distances in (220, 300) select the main arc and distances in (300, 380) select the
     * sub arc; exactly 300 selects neither. With doClick, every item whose box contains the point
     * gets onItemClick.
     */
    public final void handleTouch(float x, float y, boolean doClick) {
        float distanceToCenter;
        float cuvedRaduis = curvedView.getRadius();
        float cuvedBelt = curvedView.getBeltWidth();

        distanceToCenter = (float) Math.sqrt((x - curvedView.getCenterPosX()) * (x - curvedView.getCenterPosX()) + (y - curvedView.getCenterPosY()) * (y - curvedView.getCenterPosY()));
        if (distanceToCenter < cuvedRaduis && distanceToCenter > (cuvedRaduis - cuvedBelt)) {
            inMainArc = true;
            inSubArc = false;
            if (doClick) {
                for (ChildItem childItem : mainItems) {
                    int q = CurvedSliderBar.quadrant(x - curvedView.getCenterPosX(), y - curvedView.getCenterPosY());
                    if (q == 3) {
                        if (x > childItem.xPosition && x < (childItem.xPosition + curvedView.getItemWidth()) && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                            childItem.listener.onItemClick(childItem.index, childItem.focusIndex);
                    } else if (q == 4) {
                        // For quadrant 4 the hit box top is the arc height at the item's right
                        // edge plus 5. This is the same top that layoutMainItems uses for
                        // quadrant-4 items, so the box matches the drawn view.
                        float top = (float) (curvedView.getCenterPosY() - curvedView.yOnArc(childItem.xPosition + curvedView.getItemWidth())) + 5;
                        if (x < (childItem.xPosition + curvedView.getItemWidth()) && x > childItem.xPosition && y > top && y < (top + curvedView.getItemWidth()))
                            childItem.listener.onItemClick(childItem.index, childItem.focusIndex);
                    }
                }
            }
        } else if (distanceToCenter > (cuvedRaduis) && distanceToCenter < (cuvedRaduis + cuvedBelt)) {
            inMainArc = false;
            inSubArc = true;

            if (doClick) {
                int q = CurvedSliderBar.quadrant(x - curvedView.getCenterPosX(), y - curvedView.getCenterPosY());
                for (ChildItem childItem : subItems) {
                    if (q == 3) {
                        if (x > childItem.xPosition && x < (childItem.xPosition + curvedView.getItemWidth()) && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                            childItem.listener.onItemClick(childItem.index, childItem.focusIndex);
                    } else if (q == 4) {
                        if (x < (childItem.xPosition + curvedView.getItemWidth()) && x > childItem.xPosition && y > childItem.yPosition && y < (childItem.yPosition + curvedView.getItemWidth()))
                            childItem.listener.onItemClick(childItem.index, childItem.focusIndex);
                    }
                }
            }
        } else {
            inMainArc = false;
            inSubArc = false;
        }
    }

    /**
     * Stores no position. The item keeps whatever xPosition and yPosition it carries until
     * arrangeItems, a drag or a snap changes them.
     */
    public final void addItem(ChildItem childItem) {
        mainItems.add(childItem);
        addView(childItem.view);
        curvedView.setChildView(childItem);
    }

    /**
     * Item views are placed by hand after super.onLayout, so RelativeLayout's own placement of
     * these children is overwritten on every layout pass.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        layoutMainItems();

        layoutSubItems();

        touchView.layout(0, 0, getWidth(), getHeight());
    }

    /**
     * Recomputes each main item's angle from its current position, then places its square view by
     * the quadrant of that position. Quadrant 3 uses yPosition plus 5 as the top. Quadrant 4 takes
     * the top from the arc at the item's right edge, posX plus itemWidth. Items in any other
     * quadrant are not laid out again and keep their previous bounds.
     */
    private void layoutMainItems() {
        for (int i = 0; i < mainItems.size(); i++) {
            View mainView = mainItems.get(i).view;
            float posX = mainItems.get(i).xPosition;
            float posY = mainItems.get(i).yPosition;

            mainItems.get(i).angle = curvedView.angleOfPoint(posX, posY);

            int q = CurvedSliderBar.quadrant(posX - curvedView.getCenterPosX(), posY - curvedView.getCenterPosY());

            if (!this.itemAlignEdge)
                switch (q) {
                    case 3:
                        mainView.layout((int) posX, (int) posY + 5, (int) (posX + curvedView.getItemWidth()), (int) (posY + curvedView.getItemWidth() + 5));
                        mainView.setRotation(0F);
                        break;
                    case 4:
                        double max_width2 = curvedView.getItemWidth() + posX;
                        double arcY = curvedView.yOnArc(max_width2);
                        double top = curvedView.getCenterPosY() - arcY;
                        mainView.layout((int) posX, (int) top + 5, (int) (posX + curvedView.getItemWidth()), (int) (top + curvedView.getItemWidth() + 5));
                        mainView.setRotation(0F);
                        break;
                }
            else
                switch (q) {
                    case 3:

                        mainView.layout((int) posX, (int) posY + 5, (int) (posX + curvedView.getItemWidth()), (int) (posY + curvedView.getItemWidth() + 5));
                        // The tilt follows the arc. For example, an item at angle 250 gets
                        // rotation 340, while one at 265 or more stays upright. In quadrant 4,
                        // angle 290 gives rotation 20, and 275 or less gives 0.
                        if (mainItems.get(i).angle < 265) {
                            mainView.setRotation((float) mainItems.get(i).angle + 90);
                        } else
                            mainView.setRotation(0F);
                        break;
                    case 4:
                        double max_width = curvedView.getItemWidth() + posX;
                        double arcY = curvedView.yOnArc(max_width);
                        double top = curvedView.getCenterPosY() - arcY;
                        mainView.layout((int) posX, (int) top + 5, (int) (posX + curvedView.getItemWidth()), (int) (top + curvedView.getItemWidth() + 5));

                        if (mainItems.get(i).angle > 275)
                            mainView.setRotation((float) mainItems.get(i).angle - 270);
                        else
                            mainView.setRotation(0F);
                        break;
                }

        }
    }

    /**
     * Same placement as the main arc without the 5 px drop or any rotation. Quadrant 4 takes its
     * top from outerYOnArc at the item's right edge.
     */
    private void layoutSubItems() {
        for (int i = 0; i < subItems.size(); i++) {
            View subView = subItems.get(i).view;
            float posX = subItems.get(i).xPosition;
            float posY = subItems.get(i).yPosition;
            subItems.get(i).angle = curvedView.angleOfPoint(posX, posY);

            int q = CurvedSliderBar.quadrant(posX - curvedView.getCenterPosX(), posY - curvedView.getCenterPosY());

            switch (q) {
                case 3:
                    subView.layout((int) posX, (int) posY, (int) (posX + curvedView.getItemWidth()), (int) (posY + curvedView.getItemWidth()));
                    break;
                case 4:
                    double max_width = curvedView.getItemWidth() + posX;
                    double arcY = curvedView.outerYOnArc(max_width);
                    double top = curvedView.getCenterPosY() - arcY;
                    subView.layout((int) posX, (int) top, (int) (posX + curvedView.getItemWidth()), (int) (top + curvedView.getItemWidth()));
                    break;
            }
        }
    }

    /**
     * Rebuilds the sub list from scratch. Old sub views are detached, then each child of the given
     * item is copied into a new ChildItem that shares the child's view and listener, so scrolling
     * never moves the originals. The selection is reported through onItemSelected even when the
     * item has no children.
     */
    public final void showChildItems(ChildItem item) {
        for (ChildItem subItem : subItems) {
            removeView(subItem.view);
        }
        subItems.clear();

        if (item.children != null)
            for (int i = 0; i < item.children.size(); i++) {
                ChildItem child = new ChildItem();
                child.index = item.children.get(i).index;
                child.focusIndex = item.children.get(i).focusIndex;
                child.view = item.children.get(i).view;
                child.listener = item.children.get(i).listener;
                if (i == 0) {
                    float leftPos = 0.0F;
                    // Picks the first x so the row is centered for small counts. For example, with
                    // centerX 540 and itemWidth 100, three children start at 540 - (150 + 60) =
                    // 330 and then sit at 490 and 650, so the middle one spans 490 to 590. Two
                    // children start at 540 - (100 + 30) = 410, then 570. Other odd counts, and
                    // any count above 6, start at x 0.
                    if (item.children.size() % 2 > 0)
                        if (item.children.size() == 1)
                            leftPos = getCenterX() - (curvedView.getItemWidth() / 2);
                        else if (item.children.size() == 3)
                            leftPos = getCenterX() - (((curvedView.getItemWidth() * item.children.size()) / 2) + 60);
                        else if (item.children.size() == 5)
                            leftPos = getCenterX() - (((curvedView.getItemWidth() * item.children.size()) / 2) + 125);
                        else
                            leftPos = 0.0F;
                    else
                        leftPos = getCenterX() - (((curvedView.getItemWidth() * item.children.size()) / (float) 2) + 30 * (item.children.size() - 1));
                    if (item.children.size() > 6)
                        leftPos = 0.0F;
                    child.xPosition = leftPos;
                    double arcY = curvedView.outerYOnArc(child.xPosition);
                    child.yPosition = (float) (curvedView.getCenterPosY() - arcY);
                } else {
                    // Each later child sits itemWidth + 60 px right of the previous one, matching
                    // the 60 px gaps assumed above.
                    child.xPosition = subItems.get(i - 1).xPosition + curvedView.getItemWidth() + 60;
                    double arcY = curvedView.outerYOnArc(child.xPosition);
                    child.yPosition = (float) (curvedView.getCenterPosY() - arcY);
                }
                subItems.add(child);
                addView(child.view);
            }
        item.listener.onItemSelected(item.index);
        layoutSubItems();
    }

    /**
     * Returns the live list itself, so callers that change it change the slider's items.
     */
    public ArrayList<ChildItem> getChildViews() {
        return mainItems;
    }

    public void setCenterItemIndex(int index) {
        curvedView.setDefaultCenterItemIndex(index);
    }

    /**
     * Empties the lists, detaches their views and clears curvedView's own item list.
     */
    public final void clearItems() {
        // Sub views are detached first. Then both lists and curvedView.childViews are emptied, so
        // a later arrangeItems finds nothing to place.
        removeSubViews();
        for (ChildItem mainItem : mainItems) {
            removeView(mainItem.view);
        }
        subItems.clear();
        mainItems.clear();
        curvedView.childViews.clear();
    }

    /**
     * Detaches the sub views but leaves subItems filled; clearItems or showChildItems empties the
     * list.
     */
    public final void removeSubViews() {
        for (int i = 0; i < subItems.size(); i++) {
            removeView(subItems.get(i).view);
        }
    }

    // Places the slider's items side by side along the inner arc.
    public final void arrangeItems() {
        // Reads curvedView's own item list and its centerX, centerY and itemWidth fields. The size
        // / 2 is integer division. For example, with centerX 540, itemWidth 100, additionWidth 80
        // and three items, the start is 540 - (180 * 1 + 60) = 300, followed by 480 and 660. Four
        // items start at 540 - (360 - 30) = 210. More than 6 items start at 0.
        for (int i = 0; i < curvedView.childViews.size(); i++) {
            ChildItem childItem = curvedView.childViews.get(i);
            if (i == 0) {
                float leftPos;
                if (curvedView.childViews.size() % 2 > 0)
                    leftPos = curvedView.centerX - ((curvedView.getItemWidth() + curvedView.additionWidth) * (curvedView.childViews.size() / 2) + 60);
                else
                    leftPos = curvedView.centerX - ((curvedView.getItemWidth() + curvedView.additionWidth) * (curvedView.childViews.size() / 2) - 30);
                if (curvedView.childViews.size() > 6)
                    leftPos = 0.0F;
                childItem.xPosition = leftPos;
                double arcY = curvedView.yOnArc(childItem.xPosition);
                childItem.yPosition = (float) (curvedView.centerY - arcY);
            } else {
                childItem.xPosition = curvedView.childViews.get(i - 1).xPosition + curvedView.itemWidth + curvedView.additionWidth;
                double arcY = curvedView.yOnArc(childItem.xPosition);
                childItem.yPosition = (float) (curvedView.centerY - arcY);
            }
        }
    }

    /**
     * Drives the whole gesture: a down event records the start, a move event scrolls the belt the
     * touch began in, and an up event snaps and checks for a tap. Every event is also passed to
     * gestureDetector for long presses.
     */
    private final class SlideTouchListener implements OnTouchListener {

        /**
         * downTime is the wall-clock time of the last down event and is used for the 200 ms tap
         * test. isMoverment records whether the latest move jumped more than 5 px.
         */
        long downTime = 0;
        boolean isMoverment = false;

        public final boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                // MotionEvent.ACTION_DOWN. This call only sets the arc flags; no click is fired
                // yet.
                case 0:
                    isMoverment = false;
                    lastX = event.getX();
                    downTime = System.currentTimeMillis();
                    handleTouch(event.getX(), event.getY(), false);

                    break;
                // MotionEvent.ACTION_UP. With no main items, the up event is ignored entirely,
                // including the tap check.
                case 1:

                    if (mainItems.size() == 0)
                        break;
                    if (inMainArc) {
                        // Find out which index of main array list is most
                        // closest to center.
                        double mindistanceToCenter = 180.0;
                        int centerIndex = 0;
                        for (int m = 0; m < mainItems.size(); m++) {
                            ChildItem mainItem = mainItems.get(m);
                            if (Math.abs(mainItem.angle - 265.0) < mindistanceToCenter) {
                                mindistanceToCenter = Math.abs(mainItem.angle - 265.0);
                                centerIndex = m;
                            }
                        }
                        // Distance that would put the chosen item's center on the arc center. For
                        // example, centerX 540, xPosition 480 and itemWidth 100 give 540 - 480 -
                        // 50 = 10, which is ten +1 steps.
                        mainCenterOffset = (int) (curvedView.getCenterPosX() - mainItems.get(centerIndex).xPosition - curvedView.getItemWidth() / (float) 2);

                        System.out.println("CenterItem:" + centerIndex);

                        // Posts one 1 px step per message about every millisecond. The handler
                        // applies the steps on the UI thread. The thread sends |offset| steps,
                        // using the offset taken when it is created; steps of an earlier snap are
                        // ignored once a newer one starts.
                        final int offset = mainCenterOffset;
                        // The pre-increment gives this snap a new generation before its thread
                        // starts, which turns any still-running older snap thread into a no-op.
                        final int generation = ++mainScrollGeneration;
                        Thread mainScrollThread = new Thread(new Runnable() {
                            public final void run() {

                                if (offset >= 0) {
                                    for (int m = 0; m < offset; m++) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.arg1 = generation;
                                        mainScrollHandler.sendMessage(msg);
                                        try {
                                            Thread.sleep(1L);
                                        } catch (Exception exception) {
                                        }
                                    }
                                } else {
                                    for (int m = 0; m > offset; m--) {
                                        Message msg = new Message();
                                        msg.what = -1;
                                        msg.arg1 = generation;
                                        mainScrollHandler.sendMessage(msg);
                                        try {
                                            Thread.sleep(1L);
                                        } catch (Exception exception) {
                                        }
                                    }
                                }
                            }
                        });
                        mainScrollThread.start();

                        // The children are shown at once, while the main items are still sliding.
                        showChildItems(mainItems.get(centerIndex));

                    } else if (inSubArc && subItems.size() > 5) {

                        double mindistanceToCenter = 180.0;
                        int centerIndex = 0;
                        for (int s = 0; s < subItems.size(); s++) {
                            ChildItem subItem = subItems.get(s);
                            if (Math.abs(subItem.angle - 265.0) < mindistanceToCenter) {
                                mindistanceToCenter = Math.abs(subItem.angle - 265.0);
                                centerIndex = s;
                            }
                        }
                        subCenterOffset = (int) (curvedView.getCenterPosX() - subItems.get(centerIndex).xPosition - curvedView.getItemWidth() / (float) 2);

                        // The thread reads the field subCenterOffset on each loop rather than a
                        // captured copy. For a non-negative offset the loop runs offset + 1 times,
                        // so 3 posts four +1 steps. A negative offset posts |offset| steps, so -3
                        // posts three -1 steps.
                        Thread subScrollThread = new Thread(new Runnable() {
                            public final void run() {

                                if (subCenterOffset >= 0) {
                                    for (int s = 0; s <= subCenterOffset; s++) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        subScrollHandler.sendMessage(msg);
                                        try {
                                            Thread.sleep(1L);
                                        } catch (Exception exception) {
                                        }
                                    }
                                } else {
                                    for (int s = 0; s > subCenterOffset; s--) {
                                        Message msg = new Message();
                                        msg.what = -1;
                                        subScrollHandler.sendMessage(msg);
                                        try {
                                            Thread.sleep(1L);
                                        } catch (Exception exception) {
                                        }
                                    }
                                }
                            }
                        });
                        subScrollThread.start();
                    }
                    // A click is an up within 200 ms of the down. isMoverment reflects only the
                    // last move event, and only a step of more than 5 px in either direction sets it.
                    if (System.currentTimeMillis() - downTime < 200 && !isMoverment) {
                        System.out.println("Click!!");
                        handleTouch(event.getX(), event.getY(), true);
                    }

                    break;

                // MotionEvent.ACTION_MOVE. Scrolling is skipped when itemAlignEdge is false, but
                // the event still reaches gestureDetector below.
                case 2:

                    if (!itemAlignEdge)
                        break;

                    // When neither arc scrolls, lastX stays at the down position, so this measures
                    // the jump from the start of the touch.
                    if (Math.abs(event.getX() - lastX) > 5) {
                        isMoverment = true;
                    } else
                        isMoverment = false;
                    if (inMainArc) {
                        deltaX = event.getX() - lastX;
                        lastX = event.getX();
                        // Refuses the whole move if it would push the first item to or past
                        // centerX + itemWidth/2, or the last item to or below centerX -
                        // itemWidth/2. For example, with centerX 540 and itemWidth 100, the limits
                        // are 590 for the first item and 490 for the last.
                        if (mainItems != null && mainItems.size() > 0 && (mainItems.get(0).xPosition + deltaX >= curvedView.getCenterPosX() + curvedView.getItemWidth() / 2 || mainItems.get(mainItems.size() - 1).xPosition + deltaX <= curvedView.getCenterPosX() - curvedView.getItemWidth() / 2))
                            break;
                        for (int m = 0; m < mainItems.size(); m++) {
                            mainItems.get(m).xPosition = mainItems.get(m).xPosition + deltaX;
                            if (mainItems.get(m).angle > 260 && mainItems.get(m).angle < 280)
                                mainItems.get(m).yPosition = curvedView.getCenterPosY() - (float) curvedView.yOnArc(mainItems.get(m).xPosition) + 5;
                            else
                                mainItems.get(m).yPosition = curvedView.getCenterPosY() - (float) curvedView.yOnArc(mainItems.get(m).xPosition);
                            mainItems.get(m).angle = curvedView.angleOfPoint(mainItems.get(m).xPosition, mainItems.get(m).yPosition);
                        }
                        layoutMainItems();
                    } else if (inSubArc) {
                        // With fewer than 6 sub items the move returns straight away, so the sub
                        // row stays fixed, as in the up handler.
                        if (subItems.size() < 6)
                            return gestureDetector.onTouchEvent(event);

                        deltaX = event.getX() - lastX;
                        lastX = event.getX();
                        // Both limits use centerX - itemWidth/2. The move is dropped once the
                        // first sub item would reach that x or the last would fall to it.
                        if (subItems != null && subItems.size() > 0 && (subItems.get(0).xPosition + deltaX >= (curvedView.getCenterPosX() - curvedView.getItemWidth() / 2) || subItems.get(subItems.size() - 1).xPosition + deltaX <= (curvedView.getCenterPosX() - curvedView.getItemWidth() / 2)))
                            break;
                        for (int s = 0; s < subItems.size(); s++) {
                            subItems.get(s).xPosition = subItems.get(s).xPosition + deltaX;
                            subItems.get(s).yPosition = curvedView.getCenterPosY() - (float) curvedView.outerYOnArc(subItems.get(s).xPosition);
                            subItems.get(s).angle = curvedView.angleOfPoint(subItems.get(s).xPosition, subItems.get(s).yPosition);
                        }
                        layoutSubItems();
                    }
                    break;
            }
            // Every action, including those that ended with break, goes to the detector, which is
            // where long presses come from; its result becomes the listener's return value.
            return gestureDetector.onTouchEvent(event);
        }
    }
}
