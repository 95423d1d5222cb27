/*
 * Posted to mainHandler after a 1059 reply: reapplies the editing flag, installs the new adapter
 * on the list, then posts NotifyAdapterRunnable to refresh it.
 */
package com.solsalix.unify.fragment.about;

final class SetAdapterRunnable implements Runnable {
    final AccessListFragment outer;

    SetAdapterRunnable(AccessListFragment fragment) {
        this.outer = fragment;
    }

    @Override
public final void run() {
        this.outer.accessAdapter.setSwipeEnabled(this.outer.editing);
        this.outer.accessListView.setAdapter(this.outer.accessAdapter);
        this.outer.mainHandler.post(new NotifyAdapterRunnable(this.outer));
    }
}
