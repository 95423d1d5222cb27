package com.solsalix.unify.fragment.menu;

import android.app.DialogFragment;

/**
 * The dialog that lists MenuItem2 entries; MenuItemClickListener dismisses it when an item is picked.
 */
public class MenuDialog extends DialogFragment {
}
