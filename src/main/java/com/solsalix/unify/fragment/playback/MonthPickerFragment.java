/*
 * Lets the user pick a month from a vertical list with one row per year, newest first, back to the
 * start year, each row holding twelve month buttons. Button labels are month names formatted with
 * pattern "LLLL", and a tapped label is parsed back into a month index with the same pattern and
 * default locale. A tap reports the year and month index to the listener, then leaves the fragment
 * through goBack.
 */
package com.solsalix.unify.fragment.playback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class MonthPickerFragment extends ViewReadyFragment {
	private RecyclerView yearView = null;
	/**
	 * Set by the caller; when null a tap still closes the picker but reports nothing.
	 */
	OnMonthSelectedListener listener = null;
	/**
	 * Replaced in onCreateView by one seventeenth of the screen height, e.g. 1920 pixels gives
	 * 112; holders are created at layout time, after that line runs.
	 */
	private int itemHeight = 40;
	
	public interface OnMonthSelectedListener {
		public void onMonthSelected(int year, int month);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		View v = super.onCreateView(inflater, container, savedInstanceState);
		yearView = (RecyclerView) v.findViewById(R.id.year_view);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		yearView.setLayoutManager(mLinearLayoutManager);
		RecyclerView.Adapter yearAdapter = new YearAdapter();
		yearView.setAdapter(yearAdapter);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		int deviceHeight = outMetrics.heightPixels;
		itemHeight = deviceHeight / 17;
		
		return v;
	}
	
	public final class YearAdapter extends RecyclerView.Adapter {
		private int startYear = 2016;
		private int currentYear = 0;
		
		public YearAdapter() {
			Calendar calendar = Calendar.getInstance();
			currentYear = calendar.get(Calendar.YEAR);
		}

		@Override
		public int getItemCount() {
			// One row per year including both ends: currentYear equal to startYear gives one row,
			// three years later gives four.
			return (currentYear - startYear + 1);
		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.calendar_year_item, parent, false);
			YearViewHolder vh = new YearViewHolder(v);
			
			for (int i=0; i<YearViewHolder.MONTH_COUNT; i++) {
				Button btn = vh.monthButtons.get(i);
				String text = "";
				if ((i >= 0) && (i <= YearViewHolder.MONTH_COUNT - 1)) {
					// The month name is taken from a calendar set to that month and to day 1, so a
					// current day such as 31 cannot roll the month forward.
					SimpleDateFormat format = new SimpleDateFormat("LLLL");
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MONTH, i);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					Date date = cal.getTime();
					text = format.format(date);
				}
				
				btn.setText(text);				
				btn.setOnClickListener(this.monthClickListener);
				btn.setMinHeight(itemHeight);
			}
			
			return vh;
		}
		
		private View.OnClickListener monthClickListener = new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				try {
					Button btn = (Button) v;
					// The year comes from the tag that onBindViewHolder sets; parseMonthIndex
					// returns -1 for a label it cannot parse, and that value is passed on
					// unchanged.
					int year = (Integer) btn.getTag();
					String month = btn.getText().toString();
					
					if (listener != null) {
						listener.onMonthSelected(year, parseMonthIndex(month));
					}					
					
					goBack();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
	    /**
	     * Parses the localized month name into a Date and reads Calendar.MONTH, giving 0 for
	     * January up to 11; empty text or a parse failure returns -1.
	     */
	    int parseMonthIndex(String month) {
	    	int index = -1;
	    	if (!TextUtils.isEmpty(month)) {
		    	try {
			    	SimpleDateFormat format = new SimpleDateFormat("LLLL");
			    	Date date = format.parse(month);
			    	
			    	Calendar calendar = Calendar.getInstance();
			    	calendar.setTime(date);
			    	
			    	index = calendar.get(Calendar.MONTH);
		    	} catch (ParseException e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	return index;
	    }
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			YearViewHolder vh = (YearViewHolder) holder;
			
			// Position 0 is the current year and position p shows currentYear - p.
			vh.yearLabel.setText(String.valueOf(currentYear - position));
			
			if (position == 0) {
				Calendar calendar = Calendar.getInstance();
				int currentMonth = calendar.get(Calendar.MONTH);
					
				// In the current year's row, months after the current one are disabled: with
				// currentMonth 3, buttons 11 down to 4 are greyed out.
				for (int i = YearViewHolder.MONTH_COUNT - 1; i > currentMonth; i--) {
					vh.monthButtons.get(i).setEnabled(false);					
					vh.monthButtons.get(i).setBackground(getResources().getDrawable(R.drawable.calendar_month_unable_bg));
					vh.monthButtons.get(i).setTextAppearance(getActivity(), R.style.calendar_text_unable);
				}
			} else {
				// Rows are recycled, so every other year re-enables all twelve buttons and
				// restores their normal look.
				for (Button btn : vh.monthButtons) {
					btn.setEnabled(true);
					btn.setBackground(getResources().getDrawable(R.drawable.calendar_month_bg));
					btn.setTextAppearance(getActivity(), R.style.calendar_text_enable);
				}
			}
			
			for (Button btn : vh.monthButtons) {
				// The year is re-tagged on every bind so a reused holder reports its new year.
				btn.setTag(currentYear - position);
			}			
		}
		
		public final class YearViewHolder extends RecyclerView.ViewHolder {
			public static final int MONTH_COUNT = 12;
			
			TextView yearLabel = null;
			ArrayList<Button> monthButtons = new ArrayList<Button>();
			
			public YearViewHolder(View itemView) {
				super(itemView);
				
				yearLabel = (TextView) itemView.findViewById(R.id.year);
				
				// Buttons are added January to December, so list index i matches Calendar.MONTH
				// value i used for labels and parsing.
				monthButtons.add((Button) itemView.findViewById(R.id.jan));
				monthButtons.add((Button) itemView.findViewById(R.id.feb));
				monthButtons.add((Button) itemView.findViewById(R.id.mar));
				monthButtons.add((Button) itemView.findViewById(R.id.apr));
				monthButtons.add((Button) itemView.findViewById(R.id.may));
				monthButtons.add((Button) itemView.findViewById(R.id.jun));
				monthButtons.add((Button) itemView.findViewById(R.id.jul));
				monthButtons.add((Button) itemView.findViewById(R.id.aug));
				monthButtons.add((Button) itemView.findViewById(R.id.sep));
				monthButtons.add((Button) itemView.findViewById(R.id.oct));
				monthButtons.add((Button) itemView.findViewById(R.id.nov));
				monthButtons.add((Button) itemView.findViewById(R.id.dec));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_calendar_month;
	}

	@Override
	protected void onLeftClick() {
		
	}

	@Override
	protected void onRightClick() {
		
	}
	
	@Override
	protected BottomBarConfig getBottomBarConfig() {
		return null;
	}

	@Override
	protected void onOkClick() {
		
	}

	@Override
	protected void onBottomLeftClick() {
		
	}

	@Override
	protected void onBottomRightClick() {
		
	}
	
	@Override
	protected ActionBarConfig getActionBarConfig() {
		// The action bar shows the "select month" title on a grey background.
		ActionBarConfig config = new ActionBarConfig();
		config.titleColor = getResources().getColor(R.color.actionbar_text_color);
		config.backgroundColor = getResources().getColor(R.color.grey_20);
		config.title = getString(R.string.select_month);
		return config;
	}
}
