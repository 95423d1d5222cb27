/*
 * Fragment whose view is a FrameLayout built in code, filling its parent and painted with
 * backgroundColor.
 */
package ui.custom.view.viewpager.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class PageFragment extends Fragment {
    private ViewGroup container;
    private int backgroundColor = 0; // 透明

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The view is created with getActivity() as its context, so the fragment must be attached
        // when this runs; each call builds a new layout.
        this.container = new FrameLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);
        this.container.setBackgroundColor(this.backgroundColor);

        return this.container;
    }
}
