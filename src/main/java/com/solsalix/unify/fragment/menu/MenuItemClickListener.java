/*
 * Handles a click on a menu entry: it first dismisses the owning dialog if it is visible, then
 * passes the stored item to the subclass's onItemSelected.
 */
package com.solsalix.unify.fragment.menu;

import android.view.View;

public abstract class MenuItemClickListener implements View.OnClickListener{

	private MenuDialog dialog;
	private MenuItem2 item;
	private final String tag = "MenuItemOnClickListener";
	public MenuItemClickListener(MenuDialog dialog, MenuItem2 item) {
		super();
		this.dialog = dialog;
		this.item = item;
	}
	@Override
	public void onClick(View v) {
		if (this.dialog != null && this.dialog.isVisible()) {
			this.dialog.dismiss();
		}
		this.onItemSelected(this.item);
		
	}
	public abstract void onItemSelected(MenuItem2 item);

}
