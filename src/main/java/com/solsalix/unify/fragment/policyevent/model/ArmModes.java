/*
 * Six arm mode indexes paired with a lazily built list of their display names.
 */
package com.solsalix.unify.fragment.policyevent.model;

import android.content.Context;

import com.drarano.omna.R;

import java.util.ArrayList;
import java.util.List;

public final class ArmModes {
	static public int MODE_HOME = 0;
	static public int MODE_AWAY = 1;
	static public int MODE_BEDTIME = 2;
	static public int MODE_WAKEUP = 3;
	static public int MODE_CLICK1 = 4;
	static public int MODE_CLICK2 = 5;
	static public ArrayList<String> modeNames = new ArrayList<String>();

	 /**
	  * Fills the shared static list on the first call only, in the order of the MODE constants so
	  * each constant indexes its name; later calls return that same list, keeping strings from the
	  * first context.
	  */
	 public static List<String> getModeNames(Context context) {
		if (modeNames.size() == 0) {
			modeNames.add(context.getString(R.string.wheel_home));
			modeNames.add(context.getString(R.string.wheel_away));
			modeNames.add(context.getString(R.string.wheel_bedtime));
			modeNames.add(context.getString(R.string.wheel_wakeup));
			modeNames.add(context.getString(R.string.wheel_myclick1));
			modeNames.add(context.getString(R.string.wheel_myclick2));
		}
		return modeNames;
	}

}
