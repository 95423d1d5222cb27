package com.solsalix.unify.fragment.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Linear layout manager that sizes its RecyclerView to its items when the view is not given both
 * an exact width and an exact height. The last measured child size is kept in mChildSize and
 * reused for any item that is not measured.
 */
public class DynamicLinearLayoutManager extends LinearLayoutManager {
    private final int[] mChildSize = new int[2];
    private boolean mSkipChildMeasure;
    private int mDefaultSize = 100;

    public DynamicLinearLayoutManager(Context context) {
        super(context);
    }

    public DynamicLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean hasWidthSize = widthMode == View.MeasureSpec.EXACTLY;
        final boolean hasHeightSize = heightMode == View.MeasureSpec.EXACTLY;
        int width = 0;
        int height = 0;

        // Children get UNSPECIFIED specs, so along the scroll axis they report their natural
        // length rather than a share of the parent.
        final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // When both dimensions are EXACTLY there is nothing to wrap, so the stock measurement is
        // used.
        if (hasWidthSize && hasHeightSize) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        } else {
            // Need to do manual measure
            // orientation value 1 is vertical
            final boolean vertical = getOrientation() == 1;
            // Start from the default child size when nothing has been measured yet.
            if (mChildSize[0] == 0 && mChildSize[1] == 0) {
                // These seed values stand in for every unmeasured item. For example, when vertical
                // with mSkipChildMeasure set, 4 items give a height of 4 × 100 = 400.
                if (vertical) {
                    mChildSize[0] = widthSize;
                    mChildSize[1] = mDefaultSize;
                } else {
                    mChildSize[0] = mDefaultSize;
                    mChildSize[1] = heightSize;
                }
            }

            recycler.clear();
            final int itemCount = state.getItemCount();

            final int adapterItemCount = getItemCount();

            for (int i = 0; i < adapterItemCount; i++) {
                if (vertical) {
                    // Positions at or beyond itemCount are not measured and reuse the previous
                    // child's size.
                    if (!mSkipChildMeasure && i < itemCount) {
                        measureChild(recycler, i, widthSpec, childHeightSpec, mChildSize);
                    }
                    height += mChildSize[1];
                    // The cross-axis size comes from the first child only.
                    if (i == 0) {
                        width = mChildSize[0];
                    }

                    // The loop stops once the items fill the space. With a spec size of 0, this
                    // happens after the first item.
                    if (height >= heightSize) {
                        // there no need to measure anymore
                        break;
                    }
                } else {
                    if (!mSkipChildMeasure && i < itemCount) {
                        measureChild(recycler, i, childWidthSpec, heightSpec, mChildSize);
                    }
                    width += mChildSize[0];
                    if (i == 0) {
                        height = mChildSize[1];
                    }

                    if (width >= widthSize) {
                        // there no need to measure anymore
                        break;
                    }
                }
            }

            // For example, with heightSize 600 and three items 150 tall, height is 450 < 600, so
            // the view is sized to 450 + the vertical padding. Otherwise super measures normally.
            if (vertical && height < heightSize || !vertical && width < widthSize) {
                // the items do not fill the available space, so wrap them
                setMeasuredDimension(
                        hasWidthSize ? widthSize : width + getPaddingLeft() + getPaddingRight(),
                        hasHeightSize ? heightSize : height + getPaddingTop() + getPaddingBottom());
            } else {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        }
    }

    /**
     * Measures the child at the given position and stores its size including
     * margins and decorations in {@code measuredDimension}.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        final View view = recycler.getViewForPosition(position);

        final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();

        final int hMargin = p.leftMargin + p.rightMargin;
        final int vMargin = p.topMargin + p.bottomMargin;

        final int decoratedWidth = getLeftDecorationWidth(view) + getRightDecorationWidth(view);
        final int decoratedHeight = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

        final int widthSpecChild = getChildMeasureSpec(widthSpec, hPadding + hMargin + decoratedWidth, p.width, canScrollHorizontally());
        final int heightSpecChild = getChildMeasureSpec(heightSpec, vPadding + vMargin + decoratedHeight, p.height, canScrollVertically());
        view.measure(widthSpecChild, heightSpecChild);
        // Margins are included in the stored size. For example, a measured width of 200 with
        // margins of 8 and 8 stores 216.
        measuredDimension[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
        measuredDimension[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;
        // The sizes are read before the view is passed to recycler.recycleView.
        recycler.recycleView(view);
    }

    /**
     * Forgets the cached child size when the orientation changes.
     */
    @Override
    public final void setOrientation(int orientation) {
        // mChildSize is null if this runs from the superclass constructor, before field
        // initializers run. The check against getOrientation() must come before super.setOrientation so it compares with the
        // old orientation. The reset makes the next onMeasure seed again for the new axis.
        if (mChildSize != null && getOrientation() != orientation) {
            mChildSize[0] = 0;
            mChildSize[1] = 0;
        }
        super.setOrientation(orientation);
    }
}
