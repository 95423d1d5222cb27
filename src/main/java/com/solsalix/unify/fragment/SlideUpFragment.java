/*
 * Shows a single slide-up image and passes taps on it, filtered by DebouncedClickListener, to an
 * optional SlideUpListener. Returning null from getBottomBarConfig leaves out the bottom bar, and
 * the bar and OK callbacks do nothing.
 */
package com.solsalix.unify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

public final class SlideUpFragment extends FragmentBaseEx {
	private final String logTag = "MainSlideUp";
	private ImageView slideUpImage;
	/**
	 * Set by the owner of the fragment; while it is null, taps do nothing.
	 */
	SlideUpListener listener;

	/**
	 * Called once for each debounced tap on the image.
	 */
	public interface SlideUpListener {
	    void onSlideUp();
	}
	
	@Override
	protected BottomBarConfig getBottomBarConfig() {
		return null;
	}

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
	protected int getLayoutId() {
		return R.layout.fragment_slideup;
	}

	@Override
	protected void onOkClick() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		try {
			// contentView is filled by the base class during super.onCreateView; a missing image
			// is caught and simply stays unwired.
			slideUpImage = (ImageView)contentView.findViewById(R.id.imgSlideUp);
			slideUpImage.setOnClickListener(new DebouncedClickListener() {
			    @Override
			    public void onDebouncedClick(View v) {
			        if (listener != null) {
			        	listener.onSlideUp();
			        }
			    }
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootView;
	}
}
