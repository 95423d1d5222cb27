package com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar;

/**
 * Callbacks for slider item clicks, scrolls and selection.
 */
public abstract class OnSliderListener
{
	public abstract void OnItemClicked(int index);
	public abstract void OnItemScrolled(int lastPosition, int currentPosition);
	public abstract void OnItemSelected(int index);

	// CuvedSilderView reports through these; by default they reach the methods above.
	public void onItemClick(int index, int focusIndex)
	{
		OnItemClicked(index);
	}

	public void onItemLongClick(int index)
	{
	}

	public void onItemSelected(int index)
	{
		OnItemSelected(index);
	}
}
