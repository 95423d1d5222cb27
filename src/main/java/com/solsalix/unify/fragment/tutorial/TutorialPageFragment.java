/*
 * Displays one tutorial page. The pager adapter assigns text and imageResId, onCreateView binds
 * them to the views, and a tap on the page or its button, debounced at 500 ms, closes the tutorial
 * through handleBackPressed.
 */
package com.solsalix.unify.fragment.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

public final class TutorialPageFragment extends ViewReadyFragment
{
    /**
     * Stays null until onCreateView runs; the pager adapter checks it to decide whether to push
     * new values into the views directly.
     */
    TextView textView;
    String text;
    ImageView imageView;
    Button tutorialButton;
    int imageResId;
    boolean initialized = false;
    /**
     * Shared by the page and its button, so taps on either count against one 500 ms window.
     */
    DebouncedClickListener tapListener = new DebouncedClickListener()
    {
        public final void onDebouncedClick(View v)
        {
            handleViewClick();
        }
    };

    // A tap on the page closes the tutorial, as the last page's button does.
    void handleViewClick() {
        handleBackPressed();
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final void onOkClick() {

    }

    @Override
    protected final void onBottomLeftClick() {

    }

    @Override
    protected final void onBottomRightClick() {

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_tutorial_item;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        this.textView=(TextView)contentView.findViewById(R.id.tvTutorial);
        this.imageView=(ImageView)contentView.findViewById(R.id.imgTutorial);
        this.tutorialButton=(Button)contentView.findViewById(R.id.btnTutorial);
        // Uses whatever the adapter assigned before creation; values assigned afterwards are
        // pushed in by the adapter itself.
        this.textView.setText(this.text);
        this.imageView.setImageResource(this.imageResId);
        this.contentView.setOnClickListener(this.tapListener);
        this.tutorialButton.setOnClickListener(this.tapListener);

        return v;

    }
}
