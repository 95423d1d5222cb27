/*
 * Shows a scrolling wheel-style list and, when OK is pressed, reports the row in the middle of the
 * screen through OnDatePickListener. onCreateView wires the buttons and fills the list from
 * customItems if a caller set them first, or otherwise from the 24 hour labels of
 * buildDefaultItems. As the list scrolls, the scroll listener resizes and recolours the visible
 * rows so the third one stands out, and it stores the first visible position in selectedPosition.
 * The OK handler reads the item two rows below that position, turns it into a string, passes it to
 * the listener and then leaves with goBack.
 */
package com.solsalix.unify.fragment.playback;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DatePickFragment extends ViewReadyFragment {
    final String logTag = "DatePick";

    public interface OnDatePickListener {
        void onDatePicked(final String date);
    }

    /**
     * Must be set before OK is pressed, because the OK handler calls it without a null check.
     */
    public OnDatePickListener listener;
    ListView listView;
    Button okButton, cancelButton;
    SimpleAdapter adapter;
    /**
     * Each map holds a row label under the key "text", which the adapter binds to R.id.text.
     */
    List<Map<String, Object>> defaultItems;
    /**
     * When this is non-null at view creation, it replaces defaultItems in the adapter and switches
     * OK to the month/day/hour parsing branch. It needs the same leading padding as defaultItems,
     * because the middle row is read at selectedPosition + 2.
     */
    List<Map<String, Object>> customItems;
    ArrayList<String> dateValues = new ArrayList<>();
    /**
     * Holds the adapter position of the first visible row, and the highlighted middle row is this
     * plus 2. It starts at -1, so the first onScroll call always restyles the rows.
     */
    int selectedPosition = -1;
    /**
     * Row heights are in dp and are multiplied by display density when applied. Text sizes are in
     * sp, because the one-argument TextView.setTextSize uses sp.
     */
    int smallItemHeight;
    int mediumItemHeight;
    int largeItemHeight;
    int smallTextSize;
    int mediumTextSize;
    int largeTextSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Any exception while wiring the view is printed and the inflated view is still returned,
        // which leaves a partly set-up screen instead of a crash.
        try {
            okButton = (Button) rootView.findViewById(R.id.btnOK);
            cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
            listView = (ListView) rootView.findViewById(R.id.lvDate);

            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
            listView.setDividerHeight(1);

            okButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);

            // defaultItems is built even when customItems will be shown, but the OK handler reads
            // it only when customItems is null.
            defaultItems = buildDefaultItems();
            if (customItems == null) {
                adapter = new SimpleAdapter(getActivity(), defaultItems,
                        R.layout.fragment_model_list_item, new String[]{"text"}, new int[]{R.id.text});
            } else {
                adapter = new SimpleAdapter(getActivity(), customItems,
                        R.layout.fragment_model_list_item, new String[]{"text"}, new int[]{R.id.text});
            }
            smallItemHeight = 40;
            mediumItemHeight = 50;
            largeItemHeight = 60;

            smallTextSize = 14;
            mediumTextSize = 18;
            largeTextSize = 24;
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Once scrolling stops, the list smooth-scrolls back to the stored top
                        // row. This is skipped while selectedPosition is 0 or still -1.
                        if (selectedPosition > 0) {
                            listView.smoothScrollToPosition(selectedPosition);
                        }
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Restyling runs only when the top visible row has changed since the last
                    // call.
                    if (selectedPosition == firstVisibleItem) return;
                    final float scale = getResources().getDisplayMetrics().density;
                    int count = 0;
                    int selectedColor = getResources().getColor(R.color.dlink_orange);
                    int unselectedColor = getResources().getColor(R.color.dark_gray_55);
                    int leftHeight = listView.getHeight();
                    int checkHeight = 0, deltaHeight = 0;
                    // When the list is shorter than the 240 dp that five full rows need ((40 + 50)
                    // * 2 + 60), each row height is reduced by the same amount. Example: a 200 dp
                    // list gives deltaHeight (240 - 200) / 5 = 8, so the rows become 32, 42, 52,
                    // 42 and 32 dp, which adds up to 200.
                    if (leftHeight > 0) {
                        float listHeight = (float) leftHeight / scale; // dpi
                        int heightNeed = (smallItemHeight + mediumItemHeight) * 2 + largeItemHeight;
                        if (listHeight < heightNeed) {
                            deltaHeight = (int)((heightNeed - listHeight) / 5);
                        }
                    }
                    // getChildAt indexes only rows that are laid out, so count gives a row's place
                    // among the visible children, with 0 at the top and 2 in the middle.
                    for (int c = 0; c < totalItemCount; c++) {
                        if ( view.getChildAt(c) == null )
                            count++;
                        else {
                            View v = view.getChildAt(c);
                            ViewGroup.LayoutParams listParam= v.getLayoutParams();
                            TextView textView = (TextView)v.findViewById(R.id.text);
                            // Rows 0 and 4 are small and grey, rows 1 and 3 are medium and grey,
                            // and row 2 is large and uses the selected colour. Any further visible
                            // row is small, with text 2 sp smaller. Setting the height and then
                            // calling requestLayout applies the new size.
                            switch (count) {
                                case 0:
                                case 4:
                                    checkHeight = smallItemHeight - deltaHeight;
                                    listParam.height= (int) (checkHeight * scale);
                                    v.requestLayout();
                                    textView.setTextColor(unselectedColor);
                                    textView.setTextSize(smallTextSize);
                                    break;
                                case 1:
                                case 3:
                                    checkHeight = mediumItemHeight - deltaHeight;
                                    listParam.height= (int) (checkHeight * scale);
                                    v.requestLayout();
                                    textView.setTextColor(unselectedColor);
                                    textView.setTextSize(mediumTextSize);
                                    break;
                                case 2:
                                    checkHeight = largeItemHeight - deltaHeight;
                                    listParam.height= (int) (checkHeight * scale);
                                    v.requestLayout();
                                    textView.setTextColor(selectedColor);
                                    textView.setTextSize(largeTextSize);
                                    break;
                                default:
                                    checkHeight = smallItemHeight - deltaHeight;
                                    listParam.height= (int) (checkHeight * scale);
                                    v.requestLayout();
                                    textView.setTextColor(unselectedColor);
                                    textView.setTextSize(smallTextSize - 2);
                                    break;
                            }
                            count++;
                        }
                    }
                    // An empty list leaves the stored position unchanged.
                    if (totalItemCount != 0)
                        selectedPosition = firstVisibleItem;
                }
            });
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_datepick;
    }

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    /**
     * Left empty, because the fragment's own OK and Cancel buttons go through clickListener.
     */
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

    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            // OK reports the middle row, two positions below selectedPosition, and then leaves.
            // Cancel only leaves.
            if (v == okButton) {
                if (customItems != null) {
                    String month, day, hour;
                    // Custom rows are read as a month abbreviation, a day and an hour, separated
                    // by spaces, and joined as hour + month + day. Example: "Mar 5 14" gives "14"
                    // + "03" + "5" = "14035". Day and hour are copied as written, an unknown month
                    // gives an empty month part, and fewer than three parts give an empty string.
                    String item = (String) customItems.get(selectedPosition + 2).get("text").toString();
                    String[] split = item.split(" ");
                    if (split.length >= 3) {
                        switch (split[0]) {
                            case "Jan":
                                month = "01";
                                break;
                            case "Feb":
                                month = "02";
                                break;
                            case "Mar":
                                month = "03";
                                break;
                            case "Apr":
                                month = "04";
                                break;
                            case "May":
                                month = "05";
                                break;
                            case "Jun":
                                month = "06";
                                break;
                            case "Jul":
                                month = "07";
                                break;
                            case "Aug":
                                month = "08";
                                break;
                            case "Sep":
                                month = "09";
                                break;
                            case "Oct":
                                month = "10";
                                break;
                            case "Nov":
                                month = "11";
                                break;
                            case "Dec":
                                month = "12";
                                break;
                            default:
                                month = "";
                                break;
                        }
                        day = split[1];
                        hour = split[2];
                        item = hour + month + day;
                    } else
                        item = "";
                    listener.onDatePicked(item);
                } else {
                    String item = (String) defaultItems.get(selectedPosition + 2).get("text").toString();
                    String[] split = item.split(" ");
                    // Converts the 12-hour label to a 24-hour value. "12 AM" gives 12 % 12 + 0 =
                    // 0, "3 PM" gives 3 + 12 = 15, and "12 PM" gives 0 + 12 = 12, which are then
                    // formatted as "00:00", "15:00" and "12:00".
                    int hour = Integer.parseInt(split[0])%12 + (split[1].equals("AM")?0:12);
                    // Locale.US keeps the formatted digits ASCII whatever the device locale is.
                    item = String.format(Locale.US, "%02d", hour) + ":00";
                    listener.onDatePicked(item);
                    Logger.info(logTag, "onDatePick", item);
                }
                // goBack runs after the listener call, so the listener gets the value before the
                // fragment leaves.
                goBack();
            }
            if (v == cancelButton) {
                goBack();
            }
        }
    };

    /**
     * Builds 28 rows: two blank rows, the hours 12 AM to 11 AM and 12 PM to 11 PM, then two more
     * blank rows. The padding lets the first and last hour reach the middle of the five visible
     * rows, where they are highlighted and read by OK. All four blank rows share one map instance.
     */
    private static List<Map<String, Object>> buildDefaultItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> blank = new HashMap<>();
        blank.put("text", "");
        HashMap<String, Object> map;
        list.add(blank);
        list.add(blank);
        for (int i = 0; i < 24; i++) {
            map = new HashMap<>();
            if (i < 12) {
                map.put("text", (i == 0 ? 12 : i) + " AM");
            } else {
                map.put("text", (i - 12 == 0 ? 12 : i - 12) + " PM");
            }
            list.add(map);
        }
        list.add(blank);
        list.add(blank);
        return list;
    }
}
