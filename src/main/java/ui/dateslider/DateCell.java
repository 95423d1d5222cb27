/*
 * Contract for a cell showing one time range: its text, start and end times, and an out-of-bounds
 * flag.
 */
package ui.dateslider;

public interface DateCell {
	public void setVals(DateSliderItem item);

	public void setVals(DateCell cell);

	public long getStartTime();

	public long getEndTime();

	public boolean isOutOfBounds();

	public void setOutOfBounds(boolean outOfBounds);

	public String getTimeText();
}
