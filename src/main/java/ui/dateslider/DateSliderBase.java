package ui.dateslider;

import java.util.Calendar;

public abstract class DateSliderBase {
	protected int visibleCount;
	int minIndex;
	int maxIndex;

	protected abstract DateSliderItem createRange();

	public abstract DateSliderItem getRange();

	/**
	 * The result comes only from createRange.
	 */
	public final DateSliderItem getRangeAt(long startTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		return createRange();
	}

	public final void setVisibleCount(int count) {
		this.visibleCount = count;
	}
}
