/*
 * Second step of the hand-off that SetAdapterRunnable posts: it redraws the access list adapter
 * and, if the loading control exists, calls its onCancel2.
 */
package com.solsalix.unify.fragment.about;

final class NotifyAdapterRunnable implements Runnable {
    final AccessListFragment fragment;

    NotifyAdapterRunnable(AccessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
public final void run() {
        this.fragment.accessAdapter.notifyDataSetChanged();
        if(this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.onCancel2();
        }

    }
}
