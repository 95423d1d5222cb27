package ui.dateslider;

import java.util.Calendar;

public abstract class DateSliderBase {
	protected int visibleCount;
	int minIndex;
	int maxIndex;

	protected abstract DateSliderItem createRange(Calendar calendar);

	public abstract DateSliderItem getRange();

	/**
	 * The result comes from createRange, given a calendar set to startTime.
	 */
	public final DateSliderItem getRangeAt(long startTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		return createRange(calendar);
	}

	public final void setVisibleCount(int count) {
		this.visibleCount = count;
	}
}
