package ui.custom.view.circle;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.solsalix.unify.model.Dimensions;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The schedule dial: saved (start, end) minutes come back as circle fractions, and a drag or a tap edits them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleTimeSettingViewTest {

	private static Dimensions pair(int start, int end) {
		Dimensions d = new Dimensions();
		d.width = start;
		d.height = end;
		return d;
	}

	// start and end minute of a part (a full circle is 1440 minutes)
	private static String minutes(CircleTimeSettingView.TimePart p) {
		return Math.round(p.start * 1440.0) + "-" + Math.round((p.start + p.length) * 1440.0);
	}

	private static void touch(CircleTimeSettingView view, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void timePairsComeBackAsTheMinutesSent() {
		CircleTimeSettingView view = new CircleTimeSettingView(RuntimeEnvironment.getApplication());
		ArrayList<Dimensions> slots = new ArrayList<Dimensions>();
		slots.add(pair(360, 540));
		slots.add(pair(1320, 60));
		view.setTimePairs(slots);

		ArrayList<CircleTimeSettingView.TimePart> parts = view.getTimeParts();
		assertEquals(2, parts.size());
		assertEquals("360-540", minutes(parts.get(0)));
		// 22:00 to 01:00 runs past midnight: 1320 + 180 minutes
		assertEquals("1320-1500", minutes(parts.get(1)));
	}

	@Test
	public void dragAddsAPartAndTapSelectsItForDelete() {
		CircleTimeSettingView view = new CircleTimeSettingView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 400, 400);
		final boolean[] shown = { false };
		view.setListener(new CircleTimeSettingView.OnPartSelectListener() {
			@Override
			public void onPartSelected(boolean isShowDelete) {
				shown[0] = isShowDelete;
			}
		});

		// not in edit mode: touches change nothing
		touch(view, MotionEvent.ACTION_DOWN, 380, 200);
		touch(view, MotionEvent.ACTION_UP, 200, 380);
		assertEquals(0, view.getTimeParts().size());

		view.setIsEdit(true);
		// from 3 o'clock (06:00) clockwise to 6 o'clock (12:00)
		touch(view, MotionEvent.ACTION_DOWN, 380, 200);
		touch(view, MotionEvent.ACTION_MOVE, 327, 327);
		touch(view, MotionEvent.ACTION_UP, 200, 380);
		assertEquals(1, view.getTimeParts().size());
		assertEquals("360-720", minutes(view.getTimeParts().get(0)));

		// a tap at 07:30, inside the part, selects it
		touch(view, MotionEvent.ACTION_DOWN, 366, 269);
		touch(view, MotionEvent.ACTION_UP, 366, 269);
		assertEquals(0, view.selectedIndex);
		assertEquals(true, shown[0]);

		view.deleteSelectedPart();
		assertEquals(0, view.getTimeParts().size());
		assertEquals(false, shown[0]);
	}
}
