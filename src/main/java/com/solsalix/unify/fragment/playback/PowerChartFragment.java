/*
 * Charts a device's usage as the change between consecutive readings for the month, day or hour
 * data group, which the user picks with a three-item curved slider. onCreateView sets up the chart
 * and slider and first charts the day group. Scrolling the slider calls
 * SliderChangeListener.OnItemScrolled, which charts the matching group and re-highlights the
 * chosen item. buildChartData combines entries from buildEntries, which also fills infoLabel with
 * the average and largest change, with x labels from buildAxisLabels, which fills dateLabel and
 * unitLabel. usageData and usageGroups must be set before the view is created.
 */
package com.solsalix.unify.fragment.playback;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.OnSliderListener;
import com.drarano.omna.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.devicedata.DeviceInfo;
import com.solsalix.unify.fragment.devicedata.DeviceRecords.TimedValue;
import com.solsalix.unify.fragment.devicedata.DeviceRecords.ValueGroup;
import com.solsalix.unify.util.DeviceUtils;
import ui.custom.view.circle.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PowerChartFragment extends ViewReadyFragment {
    final String logTag = "ControlPlugPower";

    CuvedSilderView sliderBar;
    LineChart lineChart;
    /**
     * Must be non-null when the action bar is built, because its deviceId becomes the title.
     */
    DeviceInfo usageData;
    /**
     * Groups are looked up in two ways. buildEntries matches them by name, while pointCount and
     * buildAxisLabels use hourIndex, dayIndex and monthIndex, so the groups at indexes 0, 1 and 2
     * must be named "hour", "day" and "month".
     */
    List<ValueGroup> usageGroups;
    TextView dateLabel, infoLabel;
    BaseFragment.ActionBarConfig chartSettings;
    private TextView unitLabel;

    /**
     * Holds the plain and highlighted colours for slider items and their background, read from
     * resources in onCreateView.
     */
    int activeColor, highlightColor, bgColor;

    /**
     * These values also serve as ChildItem.index. They come back as selectedIndex in OnItemScrolled and
     * pick both the data group and the highlighted item.
     */
    final int yearMode = 1;
    final int monthMode = 2;
    final int dayMode = 3;

    /**
     * These must match ValueGroup.name of the groups, since buildEntries compares them, and they
     * are the strings passed to buildChartData.
     */
    final String periodMonth = "month";
    final String periodDay = "day";
    final String periodHour = "hour";

    // index within the usage data set
    int monthIndex = 2;
    int dayIndex = 1;
    int hourIndex = 0;

    /**
     * Holds the reading count of the group about to be charted. buildAxisLabels reads this instead
     * of the group's own size, so it is set right before each buildChartData call.
     */
    int pointCount = 0;

	@Override
	protected BaseFragment.ActionBarConfig getActionBarConfig() {
        // A single config object is kept and refreshed on every call.
        if (chartSettings == null) {
            chartSettings = new BaseFragment.ActionBarConfig();
        }
        chartSettings.titleColor = getResources().getColor(R.color.white);
        chartSettings.backgroundColor = DeviceUtils.getThemeColor(getResources());
        chartSettings.title = usageData.deviceId;
		return chartSettings;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Setup errors, such as usageGroups being null or too short, are printed and the view is
        // still returned, even if only partly set up.
        try {
            unitLabel = (TextView)rootView.findViewById(R.id.tvDateUnit);
            lineChart = (LineChart) rootView.findViewById(R.id.LineChart);
            sliderBar = (CuvedSilderView) rootView.findViewById(R.id.layoutPanel_c);
            infoLabel = (TextView) rootView.findViewById(R.id.power_info);
            dateLabel = (TextView) rootView.findViewById(R.id.power_date);
            dateLabel.setText("");
            infoLabel.setText("");

            // The chart shows no description, markers or legend, zooms only horizontally, and
            // shows axis labels only on the left.
            lineChart.setDescription("");
            lineChart.setDrawMarkerViews(false);
            lineChart.setScaleEnabled(true);
            lineChart.setScaleYEnabled(false);
            lineChart.getLegend().setEnabled(false);

            XAxis xAx = lineChart.getXAxis();
            xAx.setPosition(XAxis.XAxisPosition.BOTTOM); // position

            YAxis yAxL = lineChart.getAxisLeft();
            yAxL.setDrawGridLines(false);
            YAxis yAxR = lineChart.getAxisRight();
            yAxR.setDrawLabels(false);
            yAxR.setDrawGridLines(false);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Slider geometry comes from the screen size in pixels. On a 1080 x 1920 display the
            // centre is (1080, 3920) and the radius is 1820, and the belt is two thirds of the
            // slider's layout height.
            int lineWidth = sliderBar.getLayoutParams().height;
            sliderBar.setCenter(metrics.widthPixels, (metrics.heightPixels + 40) * 2);
            sliderBar.setRadius(metrics.heightPixels - 100);
            sliderBar.setBeltWidth(lineWidth * 2 /3);
            sliderBar.setBackGroundColor(Color.WHITE);
            sliderBar.setSlideBarColor(getResources().getColor(R.color.setup_bg_color));
            activeColor = getResources().getColor(R.color.white);
            highlightColor = getResources().getColor(R.color.chart_circle_color);
            bgColor = getResources().getColor(R.color.setup_bg_color);

            // Items are added as day, month, year. Each one carries its mode so the listener can
            // match it against selectedIndex.
            sliderBar.clearItems();
            SliderChangeListener listener = new SliderChangeListener();
            // The month item starts highlighted, which matches the day group charted below and is
            // what OnItemScrolled shows for monthMode.
            ChildItem item3 = new ChildItem();
            CircularImageView c3 = new CircularImageView(rootView.getContext());
            c3.setCircularColor(activeColor);
            c3.setBgColor(bgColor);
            c3.setStirngColor(Color.GRAY);
            c3.setViewString(getString(R.string.day));
            item3.view = c3;
            item3.index = dayMode;
            item3.listener = listener;
            sliderBar.addItem(item3);

            ChildItem item2 = new ChildItem();
            CircularImageView c2 = new CircularImageView(rootView.getContext());
            c2.setCircularColor(highlightColor);
            c2.setBgColor(bgColor);
            c2.setStirngColor(highlightColor);
            c2.setViewString(getString(R.string.month));
            item2.view = c2;
            item2.index = monthMode;
            item2.listener = listener;
            sliderBar.addItem(item2);

            ChildItem item1 = new ChildItem();
            CircularImageView c1 = new CircularImageView(rootView.getContext());
            c1.setCircularColor(activeColor);
            c1.setBgColor(bgColor);
            c1.setStirngColor(Color.GRAY);
            c1.setViewString(getString(R.string.year));
            item1.view = c1;
            item1.index = yearMode;
            item1.listener = listener;
            sliderBar.addItem(item1);

            sliderBar.setCenterItemIndex(yearMode);
            sliderBar.arrangeItems();
            sliderBar.itemAlignEdge = false;

            // With fewer than two readings the chart is left empty, because one change needs two
            // readings.
            pointCount = usageGroups.get(dayIndex).items.size();

            if (pointCount > 1) {
                lineChart.setData(buildChartData("day"));
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_control_sensor_power;
    }

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() { return null; }

    @Override
    protected void onOkClick() {
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    protected void onBottomLeftClick() {
    }

    @Override
    protected void onBottomRightClick() {
    }

	final class SliderChangeListener extends OnSliderListener {
		
	    @Override
		public void OnItemScrolled(int selectedIndex, int currentPosition) {
			// The chart and labels are cleared first, so a group with fewer than two readings
			// shows nothing. In that case data stays null and is set as the chart data.
			lineChart.clear();
	        LineData data = null;
	        dateLabel.setText("");
	        infoLabel.setText("");
	        final ArrayList<ChildItem> childs = sliderBar.getChildViews();
	        // Each slider mode charts the next finer period: yearMode charts the month group,
	        // monthMode the day group, and dayMode the hour group.
	        if (selectedIndex == yearMode) {
	            pointCount = usageGroups.get(monthIndex).items.size();
	            if (pointCount > 1) {
	                data = buildChartData("month");
	            }
	        }
	        else if (selectedIndex == monthMode) {
	            pointCount = usageGroups.get(dayIndex).items.size();
	            if (pointCount > 1) {
	                data = buildChartData("day");
	            }
	        }
	        else if (selectedIndex == dayMode) {
	            pointCount = usageGroups.get(hourIndex).items.size();
	            if (pointCount > 1) {
	                data = buildChartData("hour");
	            }
	        }
	        lineChart.setData(data);
	        lineChart.notifyDataSetChanged();
	        lineChart.invalidate();

	        // Only the item whose index equals selectedIndex gets the highlight colour; all others go back
	        // to the plain colours.
	        ChildItem item;
			for(int i = 0;i < childs.size();i++){
				item = childs.get(i);
				if (item.view instanceof CircularImageView) {
					CircularImageView cv = (CircularImageView)item.view;
					if (selectedIndex == item.index) {
                        cv.setCircularColor(highlightColor);
                        cv.setStirngColor(highlightColor);
					}
					else {
                        cv.setCircularColor(activeColor);
                        cv.setStirngColor(Color.GRAY);
                    }
					cv.invalidate();
				}
			}
		}
		@Override
		public void OnItemClicked(int index) {
		}

		@Override
		public void OnItemSelected(int index) {
		}

    }

    /**
     * Entries are built before labels, so infoLabel is set before dateLabel and unitLabel. The
     * chart draws one filled orange line without value texts.
     */
    LineData buildChartData(final String period) {
        LineDataSet set1 =
                new LineDataSet(buildEntries(usageGroups, period));
        set1.setColor(Color.argb(0xFF, 0xFF, 0x8C, 0x00));
        set1.setCircleColor(Color.argb(0xFF, 0xFF, 0x8C, 0x00));
        set1.setDrawCircles(true);
        set1.setDrawFilled(true);
        set1.setFillDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.chart_backcolor));
        List<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(buildAxisLabels(period), dataSets);
        data.setDrawValues(false);
        return data;
    }

    /**
     * Plots the change from each reading to the one before it at x = k - 1, so n readings give n -
     * 1 points. Example: readings 100, 130, 145 and 190 give points 30, 15 and 45 at x 0, 1 and 2,
     * and the info label shows an average of 90 / 3 = 30 and a largest change of 45. Returns null
     * for fewer than two readings, and an empty list when no group has that name.
     */
    private List<Entry> buildEntries(List<ValueGroup> groups, String name) {
        List<Entry> result = new ArrayList<>();

        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).name.equals(name)) {
                    List<TimedValue> values = groups.get(i).items;
                    if (values.size() < 2) {
                        return null;
                    }
                    int hi = 0;
                    int sum = 0;
                    for (int k = 0; k < values.size(); k++) {
                        if (k > 0) {
                            TimedValue tValue = values.get(k);
                            TimedValue pValue = values.get(k-1);
                            Entry v = new Entry((float)(values.get(k).value - values.get(k-1).value), k-1);
                            result.add(v);
                            // The info label truncates each reading to int before subtracting and
                            // uses integer division, so fractional readings can give figures that
                            // differ from the plotted ones. hi starts at 0, so a series with only
                            // drops reports 0 as the largest change.
                            int dif = (int)tValue.value - (int)pValue.value;
                            sum += dif;
                            if (dif > hi) {
                                hi = dif;
                            }
                        }
                    }
                    if (values.size() > 1) {
                        infoLabel.setText(String.format(getString(R.string.control_plug_detail), (sum / (values.size() - 1)), hi));
                    }
                    infoLabel.setTextColor(Color.parseColor("#00b0d0"));
                }
            }
        }
        return result;
    }

    /**
     * Makes one x label per plotted point, using readings 1 to pointCount - 1, so each label is
     * the time of the later reading in its pair. Timestamps are in seconds and are multiplied by
     * 1000 for Date. SimpleDateFormat uses the device's default locale and time zone.
     */
    private List<String> buildAxisLabels(String type) {
        List<String> rest = new ArrayList<>();
        long date1 = 0;
        long date2 = 0;
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyy/MM");
        SimpleDateFormat year = new SimpleDateFormat("yyyy");

        // Hour labels use HH:mm, and the date label shows the span from the first to the last
        // labelled reading. The no-data text appears only when the loop adds no label.
        if (type.equals(periodHour)) {
            String dateF1 = null;
            String dateF2 = null;
            int i = 1;
            SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
            while (i < pointCount) {
                date1 = usageGroups.get(hourIndex).items.get(i).timestamp * 1000L;
                rest.add(hour.format(new Date(date1)));
                if (i == 1) {
                    dateF1 = date.format(new Date(date1));
                }
                if (i == pointCount - 1) {
                    dateF2 = date.format(new Date(date1));
                }
                i +=1;
            }
            if (dateF1 != null && dateF2 != null) {
                dateLabel.setText(dateF1 + " ~ " + dateF2);
            }
            else {
                dateLabel.setText(R.string.control_plug_no_data);
            }
            // Hour mode shows no unit text.
            unitLabel.setText("");
        }
        else if (type.equals(periodDay)) {
            int i = 1;
            SimpleDateFormat day = new SimpleDateFormat("dd");
            while (i < pointCount) {
                date1 = usageGroups.get(dayIndex).items.get(i).timestamp * 1000L;
                rest.add(day.format(new Date(date1)));
                i +=1;
            }
            unitLabel.setText("(day)");
            // Shows the year and month of the last labelled reading, taken from date1 as the loop
            // left it.
            dateLabel.setText(yearMonth.format(new Date(date1)));
        }
        else if (type.equals(periodMonth)) {
            int i = 1;
            SimpleDateFormat month = new SimpleDateFormat("MM");
            while (i < pointCount) {
                date2 = usageGroups.get(monthIndex).items.get(i).timestamp * 1000L;
                rest.add(month.format(new Date(date2)));
                i +=1;
            }
            unitLabel.setText("(month)");
            // Shows the year of the last labelled reading, taken from date2 as the loop left it.
            dateLabel.setText(year.format(new Date(date2)));
        }
        return rest;
    }


}
