/*
 * Runs a paged tutorial. onCreateView builds the page list for the current mode, turns it into
 * parallel image and text arrays, and sets up a pager adapter that creates one
 * TutorialItemFragment per page on demand. The pager, the row of page radio buttons and the Next
 * button are kept in step: swiping checks the matching button, checking a button moves the pager,
 * and Next advances one page. On the last page Next reads OK and closes the tutorial through
 * handleBackPressed. The arrays must be filled before setAdapter, because getCount reads
 * items.length.
 */
package com.solsalix.unify.fragment.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

import java.util.ArrayList;
import java.util.List;

public final class TutorialFragment2 extends ViewReadyFragment {
	public static final class PresetMode {
		public static final int PRESET = 1;
		private static final int[] VALUES = { PRESET };

		/**
		 * Returns a copy, so callers cannot change VALUES.
		 */
		public static int[] getValues() {
			return VALUES.clone();
		}

		protected PresetMode() {
		}
	}
	private ViewPager pager;
	private RadioGroup pageGroup;
	private RadioButton pageButton1, pageButton2, pageButton3, pageButton4, pageButton5;
	private Button nextButton;
	
	final String tag = "TutorialLiveviewFragment";
	private TutorialPagerAdapter adapter;
	private TutorialItemFragment[] items;
	private Integer[] imageIds;
	private String[] texts;
	/**
	 * Chooses which page list onCreateView builds; only PRESET has one.
	 */
	private int mode = PresetMode.PRESET;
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
	/**
	 * Null image ids become 0 and null titles become empty text. items gets one empty slot per
	 * preset, so three presets give arrays of length 3, with every items slot null until getItem
	 * fills it.
	 */
	private void populatePresets(List<TutorialPreset> presets) {
		this.imageIds = new Integer[presets.size()];
		this.texts = new String[presets.size()];
		for (int i = 0; i < presets.size(); i++) {
			this.imageIds[i] = presets.get(i).imageResId == null ? 0 : presets.get(i).imageResId;
			this.texts[i] = presets.get(i).title == null ? "" : presets.get(i).title;
		}
		items = new TutorialItemFragment[imageIds.length];
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			//Populate all the pages with their content according to the page mode
			switch (mode) {
			case PresetMode.PRESET:
				List<TutorialPreset> presets = new ArrayList<TutorialPreset>();
				TutorialPreset page1 = new TutorialPreset();
				page1.imageResId = R.drawable.tutorial_preset_01;
				page1.title = getString(R.string.tutor_preset_1);
				presets.add(page1);
				TutorialPreset page2 = new TutorialPreset();
				page2.imageResId = R.drawable.tutorial_preset_02;
				page2.title = getString(R.string.tutor_preset_2);
				presets.add(page2);
				TutorialPreset page3 = new TutorialPreset();
				page3.imageResId = R.drawable.tutorial_preset_03;
				page3.title = getString(R.string.tutor_preset_3);
				presets.add(page3);
				populatePresets(presets);
				break;
			default:
				break;
			}		
			
			//set view pager
			this.adapter = new TutorialPagerAdapter(this.getChildFragmentManager());
			this.pager = (ViewPager) this.contentView.findViewById(R.id.loop_pager);
			this.nextButton = (Button) this.contentView.findViewById(R.id.btnNext);
			this.pageGroup = (RadioGroup) this.contentView.findViewById(R.id.rgPage);
			this.pageButton1 = (RadioButton) this.contentView.findViewById(R.id.rbPage01);
			this.pageButton2 = (RadioButton) this.contentView.findViewById(R.id.rbPage02);
			this.pageButton3 = (RadioButton) this.contentView.findViewById(R.id.rbPage03);
			this.pageButton4 = (RadioButton) this.contentView.findViewById(R.id.rbPage04);
			this.pageButton5 = (RadioButton) this.contentView.findViewById(R.id.rbPage05);
			this.nextButton.setText(this.getString(R.string.policy_next));
			// A single page is already the last one, so Next reads OK from the start.
			if (this.items.length == 1) {
				nextButton.setText(R.string.pop_btn_ok);
			} else {
				nextButton.setText(this.getString(R.string.policy_next));
			}
			//put buttons according to the number of pages
			switch (this.items.length) {
				case 5:
					this.pageButton5.setVisibility(View.VISIBLE);
				case 4:
					this.pageButton4.setVisibility(View.VISIBLE);
				case 3:
					this.pageButton3.setVisibility(View.VISIBLE);
				case 2:
					this.pageButton2.setVisibility(View.VISIBLE);
				case 1:
					this.pageButton1.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			//Check the first button
			this.pageGroup.check(R.id.rbPage01);
			this.pager.setAdapter(this.adapter);
			this.pager.setCurrentItem(0);
			// Keeps one page on each side of the current one alive.
			this.pager.setOffscreenPageLimit(1);
			// The pager and radio group listeners drive each other: a swipe checks the matching
			// button, and that button's listener then sets the pager to the page it already shows.
			this.pager.addOnPageChangeListener(pageChangeListener);
			this.pageGroup.setOnCheckedChangeListener(checkChangeListener);
			this.nextButton.setOnClickListener(nextClickListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_tutorial_liveview;
	}
	
	private final class TutorialPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
		
		
		TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}

		@Override
		public Fragment getItem(int index) {
			TutorialItemFragment fragment = items[index];
			if (fragment == null) {
				fragment = new TutorialItemFragment();
				Integer imageId = imageIds[index];
				String text = texts[index];
				fragment.imageResId = imageId;
				fragment.text = text;
				items[index] = fragment;
			}

				return fragment;
		}

		@Override
		public int getCount() {
			return items.length;
		}
		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The state adapter may return a fragment restored by the fragment manager instead of
            // one from getItem. Its fields are therefore set from the arrays again and it replaces
            // the slot in items, so items points at the fragments the scroll listener touches.
            Object item = super.instantiateItem(container, position);
            if (item instanceof TutorialItemFragment) {
                TutorialItemFragment fragment = (TutorialItemFragment) item;
                fragment.imageResId = imageIds[position];
                fragment.text = texts[position];
                // A page restored after rotation has built its view already, without them.
                if (fragment.textView != null) {
                    fragment.textView.setText(fragment.text);
                    fragment.imageView.setImageResource(fragment.imageResId);
                }
                items[position] = fragment;
            }
            return item;
        }
        
	};

	View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//if it is the last one, close the page
			if (pager.getCurrentItem() == items.length - 1) {
				handleBackPressed();
				return;
			}
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		}
	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == items.length - 1) {
				nextButton.setText(getString(R.string.pop_btn_ok));
			} else {
				nextButton.setText(getString(R.string.policy_next));
			}
			// Positions past 4 change the button label but check no radio button.
			switch(position) {
			case 0:
				pageGroup.check(R.id.rbPage01);
				break;
			case 1:
				pageGroup.check(R.id.rbPage02);
				break;
			case 2:
				pageGroup.check(R.id.rbPage03);
				break;
			case 3:
				pageGroup.check(R.id.rbPage04);
				break;
			case 4:
				pageGroup.check(R.id.rbPage05);
				break;
			default:
				break;

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Text on every created page is hidden while the user drags and faded back in once
			// scrolling stops, including pages that are off screen.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				for (TutorialItemFragment item : items) {
					if (item != null) {
						item.textView.setVisibility(View.GONE);
					}
				}
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				
				for (TutorialItemFragment item : items) {
					if (item != null) {
						item.fadeIn();
					}
				}
			}
		}
	};
	
	RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbPage01:
				pager.setCurrentItem(0, true);
				break;
			case R.id.rbPage02:
				pager.setCurrentItem(1, true);
				break;
			case R.id.rbPage03:
				pager.setCurrentItem(2, true);
				break;
			case R.id.rbPage04:
				pager.setCurrentItem(3, true);
				break;
			case R.id.rbPage05:
				pager.setCurrentItem(4, true);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onOkClick() {
		
	}
	/** Closing (OK on the last page, or back) hands the live view that paused for the tutorial its setting value 1, which restarts its player. */
	@Override
	public void handleBackPressed() {
		super.handleBackPressed();
		if (callback != null) {
			callback.onResult(this, 1);
		}
	}
	@Override
	protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
		return null;
	}

}
