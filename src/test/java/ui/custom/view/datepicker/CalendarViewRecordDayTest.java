package ui.custom.view.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.app.Application;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The playback calendar: record days are marked, a click on a day makes it the date the playback opens, days past the max can't be picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarViewRecordDayTest {

	private static int positionOf(CalendarView view, String day) {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
		for (int i = 0; i < view.adapter.getCount(); i++) {
			long millis = view.adapter.getItemId(i);
			if (millis > 0 && f.format(millis).equals(day))
				return i;
		}
		throw new AssertionError(day);
	}

	private static int background(View cell) {
		return cell.getBackground() instanceof ColorDrawable ? ((ColorDrawable) cell.getBackground()).getColor() : 0;
	}

	@Test
	public void clickOnARecordDaySetsTheDate() {
		CalendarView view = new CalendarView(RuntimeEnvironment.getApplication());
		view.setShowWeekNumber(false);
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 10);
		view.setDate(c.getTimeInMillis());
		c.set(2024, Calendar.MARCH, 20);
		view.setMaxDate(c.getTimeInMillis());
		HashSet<String> recordDays = new HashSet<String>();
		view.setRecordDay(recordDays);
		// the fragment fills its set later and refreshes the adapter
		recordDays.add("03/05/2024");
		CalendarView.CalendarAdapter.refresh(view.adapter);

		final String[] clicked = { null };
		view.setOnItemClicker(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				clicked[0] = new SimpleDateFormat("MM/dd/yyyy").format(((CalendarView) parent.getParent()).getDate());
			}
		});

		GridView grid = (GridView) view.getChildAt(2);
		int record = positionOf(view, "03/05/2024");
		int plain = positionOf(view, "03/06/2024");
		int late = positionOf(view, "03/25/2024");
		assertFalse(background(view.adapter.getView(record, null, grid)) == background(view.adapter.getView(plain, null, grid)));
		assertFalse(view.adapter.isEnabled(late));

		grid.performItemClick(null, record, view.adapter.getItemId(record));
		assertEquals("03/05/2024", clicked[0]);
	}

	/** the grid as drawn: laid out at a phone's size */
	private static void layout(CalendarView view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
	}

	private static boolean bold(GridView grid, int position) {
		android.widget.TextView cell = (android.widget.TextView) grid.getChildAt(position - grid.getFirstVisiblePosition());
		return cell.getTypeface() != null && cell.getTypeface().getStyle() == android.graphics.Typeface.BOLD;
	}

	@Test
	public void tappedDayIsShownBoldInPlaceOfTheOldOne() {
		CalendarView view = new CalendarView(RuntimeEnvironment.getApplication());
		view.setShowWeekNumber(false);
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 10);
		view.setDate(c.getTimeInMillis());
		GridView grid = (GridView) view.getChildAt(2);
		layout(view);
		int old = positionOf(view, "03/10/2024");
		int tapped = positionOf(view, "03/05/2024");
		assertTrue(bold(grid, old));

		grid.performItemClick(grid.getChildAt(tapped - grid.getFirstVisiblePosition()), tapped, view.adapter.getItemId(tapped));
		layout(view);
		assertTrue(bold(grid, tapped));
		assertFalse(bold(grid, old));
	}
}
