/*
 * Plain value holding a label with the start and end times of one range.
 */
package ui.dateslider;

public final class DateSliderItem {
	public CharSequence text;
	public long startTime;
	public long endTime;
}
