// Stand-in for MPAndroidChart's IBarDataSet (not on Maven Central), as BarBuffer and HorizontalBarBuffer (charting/buffer) read it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
	/** the number of entries */
	int getEntryCount();

	/** the entry at index */
	BarEntry getEntryForIndex(int index);
}
