/*
 * Mutable schedule holder with integer min and max bounds, a list of Rule items, and lists of
 * enabled and disabled ids, each list starting empty.
 */
package com.solsalix.unify.model;

import com.drarano.framework.scene.model.Rule;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleData {
	
	public int maxValue;
	public int minValue;
	public ArrayList<Rule> items = new ArrayList<Rule>();
	public List<Integer> enabledIds = new ArrayList<Integer>();
	public List<Integer> disabledIds = new ArrayList<Integer>();
	
}
