package com.solsalix.unify.fragment.menu;

/** One menu item: its label and click listener. */
public final class MenuItem2 {

	public String label;
	
	/**
	 * Not wired by this class. Assigning it attaches nothing to a view.
	 */
	public MenuItemClickListener clickListener;
}
