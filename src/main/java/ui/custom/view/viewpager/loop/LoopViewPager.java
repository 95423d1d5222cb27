package ui.custom.view.viewpager.loop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环ViewPager：停在首页或末页时跳转到另一端对应的页面
 */
public class LoopViewPager extends ViewPager {
    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The caller's listener is set with setMyPageListener and every callback is forwarded to
        // it from here.
        super.setOnPageChangeListener(this.internalListener);
    }

    private android.support.b.a.c_2 adapter;
    private ViewPager.e pageListener;

    private ViewPager.e internalListener = new ViewPager.e() {
        @Override
        public final void a(int position,
                float positionOffset, int positionOffsetPixels) {
            if (LoopViewPager.this.pageListener != null)
                LoopViewPager.this.pageListener.a(position,
                        positionOffset, positionOffsetPixels);
        }

        @Override
        public final void a(int position) {
            if (LoopViewPager.this.pageListener != null)
                LoopViewPager.this.pageListener.a(position);
        }

        @Override
        public final void b(int state) {
            // adapter must already be set; this reads adapter.c() on every state change.
            int curPosition = ((ViewPager) LoopViewPager.this)
                    .getCurrentItem();
            // 滑动停止时，首尾两页跳转到对应的实际页面
            if (state == 0) {
                if (curPosition == 0) {
                    // With c() returning 5, item 0 leads to a(3, false) and item 4 to a(1, false).
                    LoopViewPager.this.a(
                            LoopViewPager.this.adapter.c() - 2, false);
                } else if (curPosition == LoopViewPager.this.adapter
                        .c() - 1) {
                    LoopViewPager.this.a(1, false);
                }
            }
            if (LoopViewPager.this.pageListener != null)
                LoopViewPager.this.pageListener.b(state);
        }
    };

    public void setMyPageListener(e listener) {
        this.pageListener = listener;
    }

    public void setAdapter(android.support.b.a.c_2 adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
        // a is called with 1 right after the adapter is set, before any user interaction.
        this.a(1, false);
    }
}
