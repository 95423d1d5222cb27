package ui.custom.view.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Month calendar: a month header (a click on it goes to the view's OnClickListener), the weekday
 * names and a grid of days. Days in the record set ("MM/dd/yyyy") are marked. A click on a day
 * between the min and max date makes it the date and is passed to the item clicker.
 */
public class CalendarView extends LinearLayout {

	private static final int RECORD_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int DISABLED_COLOR = Color.GRAY;

	private final Calendar date = Calendar.getInstance();
	private long minDate = Long.MIN_VALUE;
	private long maxDate = Long.MAX_VALUE;
	private boolean showWeekNumber = true;
	private HashSet<String> recordDays = new HashSet<String>();
	private AdapterView.OnItemClickListener itemClicker;
	private final TextView monthText;
	private final LinearLayout weekdayRow;
	private final GridView grid;
	public CalendarAdapter adapter;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		monthText = new TextView(context);
		monthText.setGravity(Gravity.CENTER);
		monthText.setTextSize(18);
		monthText.setPadding(0, 16, 0, 16);
		addView(monthText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		weekdayRow = new LinearLayout(context);
		addView(weekdayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		grid = new GridView(context);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adapter = new CalendarAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				date.setTimeInMillis(adapter.getItemId(position));
				CalendarAdapter.refresh(adapter);
				adapter.notifyDataSetChanged();
				if (itemClicker != null)
					itemClicker.onItemClick(parent, view, position, id);
			}
		});
		update();
	}

	public void setShowWeekNumber(boolean show) {
		showWeekNumber = show;
		update();
	}

	public void setMinDate(long minDate) {
		this.minDate = minDate;
		update();
	}

	public void setMaxDate(long maxDate) {
		this.maxDate = maxDate;
		update();
	}

	public long getDate() {
		return date.getTimeInMillis();
	}

	public void setDate(long millis) {
		date.setTimeInMillis(millis);
		update();
	}

	public void setRecordDay(HashSet<String> days) {
		recordDays = days;
		update();
	}

	public void setOnItemClicker(AdapterView.OnItemClickListener listener) {
		itemClicker = listener;
	}

	private void update() {
		monthText.setText(new SimpleDateFormat("MMMM yyyy").format(date.getTime()));
		weekdayRow.removeAllViews();
		String[] names = new DateFormatSymbols().getShortWeekdays();
		if (showWeekNumber)
			weekdayRow.addView(cell(""), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		for (int i = 0; i < 7; i++) {
			int day = (date.getFirstDayOfWeek() - 1 + i) % 7 + 1;
			weekdayRow.addView(cell(names[day]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		grid.setNumColumns(showWeekNumber ? 8 : 7);
		CalendarAdapter.refresh(adapter);
		adapter.notifyDataSetChanged();
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setText(text);
		return tv;
	}

	// yyyyMMdd of a time, so that dates compare by day; the bounds may be the long extremes
	private static long dayKey(long millis) {
		if (millis == Long.MIN_VALUE || millis == Long.MAX_VALUE)
			return millis;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) * 10000L + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The month's cells: each holds the day's time in millis, 0 for a blank cell, or minus the week
	 * number for a week number cell.
	 */
	public static class CalendarAdapter extends BaseAdapter {
		private final ArrayList<Long> cells = new ArrayList<Long>();
		private final CalendarView view;

		CalendarAdapter(CalendarView view) {
			this.view = view;
		}

		/**
		 * Rebuilds the cells for the month of the view's date.
		 */
		public static void refresh(CalendarAdapter adapter) {
			adapter.cells.clear();
			Calendar day = (Calendar) adapter.view.date.clone();
			day.set(Calendar.DAY_OF_MONTH, 1);
			int blanks = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
			int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < blanks + days; i++) {
				if (i % 7 == 0 && adapter.view.showWeekNumber) {
					Calendar week = (Calendar) day.clone();
					week.set(Calendar.DAY_OF_MONTH, Math.max(1, i - blanks + 1));
					adapter.cells.add((long) -week.get(Calendar.WEEK_OF_YEAR));
				}
				if (i < blanks) {
					adapter.cells.add(0L);
				} else {
					day.set(Calendar.DAY_OF_MONTH, i - blanks + 1);
					adapter.cells.add(day.getTimeInMillis());
				}
			}
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return cells.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			long millis = cells.get(position);
			return millis > 0 && dayKey(millis) >= dayKey(view.minDate) && dayKey(millis) <= dayKey(view.maxDate);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : view.cell("");
			long millis = cells.get(position);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);
			if (millis == 0) {
				tv.setText("");
				return tv;
			}
			if (millis < 0) {
				tv.setText(String.valueOf(-millis));
				tv.setTextColor(DISABLED_COLOR);
				return tv;
			}
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(millis);
			tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			if (!isEnabled(position))
				tv.setTextColor(DISABLED_COLOR);
			// Days with recordings get a coloured cell with white text.
			if (view.recordDays != null && view.recordDays.contains(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()))) {
				tv.setBackgroundColor(RECORD_COLOR);
				tv.setTextColor(Color.WHITE);
			}
			if (dayKey(millis) == dayKey(view.getDate()))
				tv.setTypeface(null, Typeface.BOLD);
			return tv;
		}
	}
}
