/*
 * Condition settings read when building rules; defaultValue starts at -1, maxValue at 1.
 */
package com.solsalix.unify.fragment.policyevent.model;

public final class EventCondition {
	public int operator;
	public int defaultValue = -1;
	public String unit = "degree";
	public int lowerBound;
	public int upperBound;
	public int step;
	public int minValue = 0;
	public int maxValue = 1;
	public int current;
}
