// Stand-in for MPAndroidChart's (obfuscated) bar data set interface as the first commit's b/b_2 and b/c_2 read it.
package com.github.mikephil.charting.g.b;

import com.github.mikephil.charting.d.b_2;

public interface a_2 {
	/** the number of entries */
	int m();

	/** the entry at index */
	b_2 e(int index);
}
