/*
 * ViewPager for an adapter whose first and last pages stand in for the opposite ends. When
 * scrolling settles on either edge it jumps, without animation, to the matching inner page, so
 * paging appears endless. Callbacks reach the caller's listener from setMyPageListener through an
 * internal listener that forwards every event unchanged.
 */
package ui.custom.view.viewpager.loop;

import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环ViewPager：停在首页或末页时跳转到另一端对应的页面
 */
public class LoopViewPager extends ViewPager {
    public LoopViewPager(Context context) {
        super(context);
        // Registered on the superclass; calling setOnPageChangeListener directly would replace
        // this single listener and stop the edge jumps.
        super.setOnPageChangeListener(this.internalListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(this.internalListener);
    }

    private FragmentStatePagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageListener;

    private ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrolled(int position,
                float positionOffset, int positionOffsetPixels) {
            // Positions are passed through raw, so the caller's listener also sees the edge
            // positions 0 and count - 1.
            if (LoopViewPager.this.pageListener != null)
                LoopViewPager.this.pageListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
        }

        @Override
        public final void onPageSelected(int position) {
            if (LoopViewPager.this.pageListener != null)
                LoopViewPager.this.pageListener.onPageSelected(position);
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            // adapter must already be set; this reads adapter.getCount() on every state change.
            int curPosition = LoopViewPager.this
                    .getCurrentItem();
            // 滑动停止时，首尾两页跳转到对应的实际页面
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (curPosition == 0) {
                    // With getCount() returning 5, item 0 leads to setCurrentItem(3, false) and item 4 to setCurrentItem(1, false).
                    LoopViewPager.this.setCurrentItem(
                            LoopViewPager.this.adapter.getCount() - 2, false);
                } else if (curPosition == LoopViewPager.this.adapter
                        .getCount() - 1) {
                    LoopViewPager.this.setCurrentItem(1, false);
                }
            }
            // The caller hears the state change after any edge jump has been requested.
            if (LoopViewPager.this.pageListener != null)
                LoopViewPager.this.pageListener.onPageScrollStateChanged(state);
        }
    };

    public void setMyPageListener(OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Only this overload fills the adapter field read on scroll-state changes; it overloads
     * ViewPager.setAdapter rather than overriding it.
     */
    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
        // setCurrentItem is called with 1 right after the adapter is set, before any user interaction.
        this.setCurrentItem(1, false);
    }
}
