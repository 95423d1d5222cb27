/*
 * Shows one tutorial page: an image and a line of text. The owner fills imageResId and text before
 * the view exists; onCreateView then applies them and fades the text in. The owning pager calls
 * fadeIn again whenever scrolling stops.
 */
package com.solsalix.unify.fragment.tutorial;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

public final class TutorialItemFragment extends ViewReadyFragment {
	ImageView imageView;
	TextView textView;
	int imageResId;
	String text;
	private ObjectAnimator fadeAnimator;
	
	final String tag = "TutorialLiveviewItem";
	
	@Override
	protected void onBottomLeftClick() {

	}

	@Override
	protected void onBottomRightClick() {

	}

	@Override
	protected void onLeftClick() {

	}

	@Override
	protected void onRightClick() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);	
		
		this.imageView = (ImageView) this.contentView.findViewById(R.id.imgTutorial);
		this.textView = (TextView) this.contentView.findViewById(R.id.tvTutor);
		this.textView.setText(this.text);
		this.imageView.setImageResource(this.imageResId);
		this.fadeIn();
		
		return view;
	}
	
	/**
	 * Needs textView, so it works only after onCreateView. Each call makes the text visible and
	 * starts a fresh alpha animation from 0 to 1, replacing the stored animator.
	 */
	public final void fadeIn() {
		this.textView.setVisibility(View.VISIBLE);
		this.fadeAnimator = ObjectAnimator.ofFloat(this.textView, "alpha", 0, 1);
		this.fadeAnimator.start();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tutorial_liveview_item;
	}

	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected void onOkClick() {
		
	}
}
