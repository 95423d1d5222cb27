/*
 * Centered TextView cell for the date slider that keeps a range's start and end times next to its
 * text. setVals copies all three from either a DateSliderItem or another DateCell, and getTimeText
 * returns the shown text. The bigger flag picks bold text and a separate color at construction.
 */
package ui.dateslider;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public final class DateSliderTextView extends TextView implements DateCell {
	protected long startTime;
	protected long endTime;
	protected boolean outOfBounds = false;
	private final boolean bigger;

	public DateSliderTextView(Context context, boolean bigger) {
		super(context);
		this.bigger = bigger;
		setGravity(Gravity.CENTER);
		// Size is in dip, so it scales with screen density but ignores the user's font scale
		// setting.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.0F);
		if (bigger) {
			setTypeface(Typeface.DEFAULT_BOLD);
			setTextColor(-13421773);
		} else {
			setTextColor(-10066330);
		}
	}

	@Override
	public final void setVals(DateSliderItem label) {
		setText(label.text);
		startTime = label.startTime;
		endTime = label.endTime;
	}

	@Override
	public final void setVals(DateCell range) {
		setText(range.getTimeText());
		startTime = range.getStartTime();
		endTime = range.getEndTime();
	}

	@Override
	public final long getStartTime() {
		return startTime;
	}

	@Override
	public final long getEndTime() {
		return endTime;
	}

	@Override
	public final String getTimeText() {
		return getText().toString();
	}

	@Override
	public final boolean isOutOfBounds() {
		return outOfBounds;
	}

	@Override
	public final void setOutOfBounds(boolean outOfBounds) {
		// The color changes only on a transition, so repeating the same value keeps any color set
		// elsewhere; the flag is stored either way.
		if (outOfBounds && !this.outOfBounds) {
			setTextColor(1147561574);
		} else if (!outOfBounds && this.outOfBounds) {
			// Restores the color the cell was created with.
			setTextColor(bigger ? -13421773 : -10066330);
		}
		this.outOfBounds = outOfBounds;
	}
}
