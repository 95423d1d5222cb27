/*
 * Adds to OfflineFragment a viewReady flag, set once onCreateView has built the view, and a helper
 * that shows a short toast.
 */
package com.solsalix.unify.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class ViewReadyFragment extends OfflineFragment {
    public boolean viewReady;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Set after the base class has finished, even when it returned a null view.
        this.viewReady = true;
        return view;
    }

    @Override
    public void handleBackPressed() {
        super.handleBackPressed();
    }

    public final void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
