/*
 * Lets the user pick one of six display layouts. onCreateView shows progress, finds the six
 * layouts and their check marks, offers layout 3 or layout 5 depending on deviceSettings.quality,
 * and wires all six to one debounced click listener. When onViewMode reports the current type, it
 * checks the matching mark, records the type in both savedViewType and viewType, and dismisses
 * progress. Taps change only viewType and the preview image sent to viewModeListener.
 * handleBackPressed sends the type to viewModeRequester only when it differs from savedViewType,
 * and leaves once the reply arrives.
 */
package com.solsalix.unify.fragment.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarano.framework.camera.control.CameraManager;
import com.drarano.framework.camera.control.DisplayModeController;
import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.solsalix.core.DeviceInfo;
import com.drarano.solsalix.core.PlaybackState;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.util.DeviceUtils;

public final class ViewTypeFragment extends ViewReadyFragment implements DisplayModeController.DisplayStatusCallback, DisplayModeController.DisplayModeCallback {
	final String tag = "ViewTypeFragment";
	ViewModeListener viewModeListener;
	CameraManager viewModeRequester;
	ActionBarConfig displayConfig;
	/**
	 * This is the type picked on screen, compared with savedViewType on back press.
	 */
	int viewType;
	/**
	 * This is the type last reported by onViewMode, the baseline for detecting a change.
	 */
	int savedViewType;
	PlaybackState deviceSettings;
	DeviceInfo cameraSettings;
	/**
	 * Layout n pairs with check mark n, but the type number each one stands for differs from n
	 * (see the click listener).
	 */
	RelativeLayout viewTypeLayout1;
	RelativeLayout viewTypeLayout2;
	RelativeLayout viewTypeLayout3;
	RelativeLayout viewTypeLayout4;
	RelativeLayout viewTypeLayout5;
	RelativeLayout viewTypeLayout6;
	ImageView viewTypeCheck1;
	ImageView viewTypeCheck2;
	ImageView viewTypeCheck3;
	ImageView viewTypeCheck4;
	ImageView viewTypeCheck5;
	ImageView viewTypeCheck6;

	/**
	 * Receives the preview drawable for each picked type.
	 */
	public interface ViewModeListener {
        public void setImageResource(int resId);
    }
    
	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_device_setting_view_type;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		View v = super.onCreateView(inflater, container, saveInstanceState);

		try {
			// Progress stays up until onViewMode reports the current type.
			this.showProgress("");
		
			viewTypeLayout1 = (RelativeLayout) rootView.findViewById(R.id.ViewTypeLayout1);
			viewTypeLayout2 = (RelativeLayout) rootView.findViewById(R.id.ViewTypeLayout2);
			viewTypeLayout3 = (RelativeLayout) rootView.findViewById(R.id.ViewTypeLayout3);
			viewTypeLayout4 = (RelativeLayout) rootView.findViewById(R.id.ViewTypeLayout4);
			viewTypeLayout5 = (RelativeLayout) rootView.findViewById(R.id.ViewTypeLayout5);
			viewTypeLayout6 = (RelativeLayout) rootView.findViewById(R.id.ViewTypeLayout6);
	
			viewTypeCheck1 = (ImageView) rootView.findViewById(R.id.imgViewTypeCheck1);
			viewTypeCheck2 = (ImageView) rootView.findViewById(R.id.imgViewTypeCheck2);
			viewTypeCheck3 = (ImageView) rootView.findViewById(R.id.imgViewTypeCheck3);
			viewTypeCheck4 = (ImageView) rootView.findViewById(R.id.imgViewTypeCheck4);
			viewTypeCheck5 = (ImageView) rootView.findViewById(R.id.imgViewTypeCheck5);
			viewTypeCheck6 = (ImageView) rootView.findViewById(R.id.imgViewTypeCheck6);
			
			// With quality 1, layout 3 (type 6) is shown and layout 5 (type 3) is hidden. Any
			// other value swaps them, so only one of the two is offered.
			if (deviceSettings.quality == 1) {
				viewTypeLayout3.setVisibility(View.VISIBLE);
				viewTypeLayout5.setVisibility(View.GONE);
			} else {
				viewTypeLayout3.setVisibility(View.GONE);
				viewTypeLayout5.setVisibility(View.VISIBLE);
			}
			

			viewTypeLayout1.setOnClickListener(viewTypeClickListener);
			viewTypeLayout2.setOnClickListener(viewTypeClickListener);
			viewTypeLayout3.setOnClickListener(viewTypeClickListener);
			viewTypeLayout4.setOnClickListener(viewTypeClickListener);
			viewTypeLayout5.setOnClickListener(viewTypeClickListener);
			viewTypeLayout6.setOnClickListener(viewTypeClickListener);
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return v;
	}
	
	@Override
	public final void onMountType(int viewtype) {
	}

	@Override
	public final void onViewMode(final int type){
		// The work is posted through handler, so the check marks and progress are updated on the
		// handler's thread rather than the caller's.
		handler.post(new Runnable() {
		@Override
		public void run() {
			// The type maps to a mark as 1 to check1, 2 to check4, 3 to check5, 4 to check2, 5 to
			// check6 and 6 to check3, the reverse of the click listener's pairing. Any other value
			// checks nothing but is still stored.
			switch (type) {
			case 1:
				viewTypeCheck1.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewTypeCheck4.setVisibility(View.VISIBLE);
				break;
			case 3:
				viewTypeCheck5.setVisibility(View.VISIBLE);
				break;
			case 4:
				viewTypeCheck2.setVisibility(View.VISIBLE);
				break;
			case 5:
				viewTypeCheck6.setVisibility(View.VISIBLE);
				break;
			case 6:
				viewTypeCheck3.setVisibility(View.VISIBLE);
				break;
			}

			// Setting both makes viewType equal savedViewType, so a back press with no tap sends
			// nothing.
			savedViewType = type;
			viewType = type;
			dismissProgress();
		}
		});
	}
	
	// Marks the tapped layout as selected and maps it to its view type and preview image
	DebouncedClickListener viewTypeClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			int src = 0;
		
			// Clearing all six first leaves only the tapped layout's mark visible.
			viewTypeCheck1.setVisibility(View.GONE);
			viewTypeCheck2.setVisibility(View.GONE);
			viewTypeCheck3.setVisibility(View.GONE);
			viewTypeCheck4.setVisibility(View.GONE);
			viewTypeCheck5.setVisibility(View.GONE);
			viewTypeCheck6.setVisibility(View.GONE);	


			// The checks are separate ifs, and v matches at most one of them; for example, tapping
			// layout 2 sets viewType 4 and the 1o3r preview.
			if (v == viewTypeLayout1) {
				src = R.drawable.liveview_sub_viewmode_1o_normal;
				viewTypeCheck1.setVisibility(View.VISIBLE);
				viewType = 1;
			}

			if (v == viewTypeLayout2) {
				src = R.drawable.liveview_sub_viewmode_1o3r_normal;
				viewTypeCheck2.setVisibility(View.VISIBLE);
				viewType = 4;
			}

			if (v == viewTypeLayout3) {
				src = R.drawable.liveview_sub_viewmode_1p2r_normal;
				viewTypeCheck3.setVisibility(View.VISIBLE);
				viewType = 6;
			}

			if (v == viewTypeLayout4) {
				src = R.drawable.liveview_sub_viewmode_1r_normal;
				viewTypeCheck4.setVisibility(View.VISIBLE);
				viewType = 2;
			}
			
			if (v == viewTypeLayout5) {
				src = R.drawable.liveview_sub_viewmode_2p_normal;
				viewTypeCheck5.setVisibility(View.VISIBLE);
				viewType = 3;
			}
			
			if (v == viewTypeLayout6) {
				src = R.drawable.liveview_sub_viewmode_4r_normal;
				viewTypeCheck6.setVisibility(View.VISIBLE);
				viewType = 5;
			}

			// If v matches none of the layouts, src stays 0, viewType is unchanged and no mark
			// remains visible.
			viewModeListener.setImageResource(src);
		}

	};

	// Sends a changed view type to the camera before leaving
	@Override
	public final void handleBackPressed() {
		// For example, with 1 saved and 4 picked, 4 is sent, progress shows and the fragment waits
		// for the callback before going back. With equal values, the default back handling runs
		// and the camera is not contacted.
		if(this.viewType != this.savedViewType){
			this.showProgress("");
			this.viewModeRequester.setDisplayMode(this.viewType, new DisplayModeController.DisplayModeCallback() {
				@Override
				public void onViewMode(int viewtype) {
					// Stores the type the callback reports, which may differ from the viewType
					// that was sent.
					ViewTypeFragment.this.deviceSettings.sessionId2 = viewtype;
					
					ViewTypeFragment.this.dismissProgress();
					ViewTypeFragment.this.goBack();
				}});
		} else {
			super.handleBackPressed();
		}
	}
	
	@Override
	protected final BottomBarConfig getBottomBarConfig() {
		return null;
	}
	
	@Override
	protected final void onBottomLeftClick() {
	}
	
	@Override
	protected final void onBottomRightClick() {
	}
	
	@Override
	protected final ActionBarConfig getActionBarConfig() {
		// displayConfig is built once and refreshed with colours and the display-format title on
		// every call.
		if(displayConfig == null) {
			displayConfig = new ActionBarConfig();
		}

		displayConfig.titleColor = getResources().getColor(R.color.white);
		displayConfig.backgroundColor= DeviceUtils.getBackgroundColor(getResources());
		displayConfig.title = getString(R.string.item_display_format);
		
		return displayConfig;
	}
	
	@Override
	protected final void onLeftClick() {

	}
	
	@Override
	protected final void onRightClick() {

	}
	
	@Override
	protected final void onOkClick() {
	}
}
