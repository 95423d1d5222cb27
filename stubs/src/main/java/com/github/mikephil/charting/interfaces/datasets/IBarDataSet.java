// Stand-in for MPAndroidChart's IBarDataSet (not on Maven Central), as the first commit's buffer/BarBuffer and buffer/HorizontalBarBuffer read it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
	/** the number of entries */
	int getEntryCount();

	/** the entry at index */
	BarEntry getEntryForIndex(int index);
}
