/*
 * ListView that measures itself at the height of all its rows, so it can sit inside a scrolling
 * parent without its own scrolling.
 */
package ui.custom.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureListView extends ListView {
	public MeasureListView(Context context) {
		super(context);
	}

	public MeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使列表完整展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height spec is replaced; MeasureSpec keeps the mode in the top two bits, so the
		// shifted value is the largest size that fits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
