package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar;

/**
 * Callbacks for slider item clicks, scrolls and selection.
 */
public abstract class OnSliderListener
{
	public abstract void OnItemClicked(int index);
	public abstract void OnItemScrolled(int lastPosition, int currentPosition);
	public abstract void OnItemSelected(int index);
}
