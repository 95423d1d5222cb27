// Stand-in for MPAndroidChart's Legend (not on Maven Central): only whether it is shown.
package com.github.mikephil.charting.components;

public class Legend {
	public boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
