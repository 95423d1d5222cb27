package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.drarano.omna.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The motion-area screen's grid: the camera's mask shows as cells, a tap toggles one, Clear empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MotionAreaGridTest {

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void tapTogglesCellAndMaskRoundTrips() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.cam_motion_activearea, null);
		MotionDetection grid = (MotionDetection) root.findViewById(R.id.motionView);
		grid.setLandCount(5);
		grid.setPortCount(5);
		grid.setMask("1000000000000000000000001");
		grid.layout(0, 0, 500, 500);

		tap(grid, 250, 150); // row 1, column 2: cell 7 on
		tap(grid, 50, 50);   // cell 0 off
		assertEquals("0000000100000000000000001", grid.getMaskString());

		grid.clearMask();
		assertEquals("0000000000000000000000000", grid.getMaskString());
	}
}
