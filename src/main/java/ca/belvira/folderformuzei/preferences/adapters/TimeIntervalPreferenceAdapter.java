/*
 * Offers nine fixed intervals, from 30 minutes to 24 hours, as a list and tracks which one is
 * selected, drawing it in bold. INTERVALS and INTERVAL_DESC are paired by index, so an entry added
 * to one needs its match at the same position in the other. TimeIntervalPreferenceDialogFragment
 * sets the selection from the stored value, moves it on taps and reads the chosen milliseconds on
 * confirm.
 */
package ca.belvira.folderformuzei.preferences.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.belvira.folderformuzei.utils.Utils;

import java.util.Arrays;

public class TimeIntervalPreferenceAdapter extends BaseAdapter {
    /**
     * Kept in ascending order, which the binary search in setSelectedItemByInterval needs. Each
     * product fits in an int, the largest being 86,400,000.
     */
    public static final long[] INTERVALS = {
            30 * 60 * 1000,
            60 * 60 * 1000,
            2 * 60 * 60 * 1000,
            3 * 60 * 60 * 1000,
            4 * 60 * 60 * 1000,
            5 * 60 * 60 * 1000,
            6 * 60 * 60 * 1000,
            12 * 60 * 60 * 1000,
            24 * 60 * 60 * 1000,
    };
    public static final String[] INTERVAL_DESC = {
            "30 minutes",
            "1 hour",
            "2 hours",
            "3 hours",
            "4 hours",
            "5 hours",
            "6 hours",
            "12 hours",
            "24 hours",
    };

    public Context context;
    /**
     * Index into INTERVALS; 0, the 30-minute preset, until set.
     */
    public int selectedItem;

    private int itemPaddingHorizontal;
    private int itemPaddingVertical;

    public TimeIntervalPreferenceAdapter(Context context) {
        this.context = context;
        this.selectedItem = 0;

        // Padding is converted from dp once here rather than on each getView.
        this.itemPaddingHorizontal = (int) Utils.dpToPixels(context.getResources(), 24);
        this.itemPaddingVertical = (int) Utils.dpToPixels(context.getResources(), 16);
    }

    public void setSelectedItem(int item) {
        if (item <= getCount()) {
            this.selectedItem = item;
        }
    }

    public void setSelectedItemByInterval(long interval) {
        Log.d("interval", interval + "");
        // Get closest index by interval
        int index = Arrays.binarySearch(INTERVALS, interval);
        Log.d("INTERVALS", Arrays.toString(INTERVALS));
        Log.d("index", index + "");
        if (index < 0) {
            long smallestDifference = Math.abs(interval - INTERVALS[0]);
            int indexWithSmallestDifference = 0;

            for (int i = 1; i < INTERVALS.length; i++) {
                long difference = Math.abs(interval - INTERVALS[i]);
                // Strict less-than keeps the earlier, shorter preset on a tie. 9 hours is 3 hours
                // from both 6 and 12 hours, so 6 hours (index 6) wins, while 10 hours picks 12
                // hours (index 7).
                if (difference < smallestDifference) {
                    smallestDifference = difference;
                    indexWithSmallestDifference = i;
                }
            }
            this.selectedItem = indexWithSmallestDifference;
        } else {
            this.selectedItem = index;
        }

        Log.d("index", selectedItem + "");
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public long getSelectedTimeInterval() {
        return INTERVALS[getSelectedItem()];
    }

    public String getSelectedTimeIntervalDesc() {
        return INTERVAL_DESC[getSelectedItem()];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return INTERVALS.length;
    }

    @Override
    public Object getItem(int position) {
        return INTERVALS[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are plain TextViews built in code, so a recycled view can be cast back to
            // TextView.
            convertView = new TextView(context);
        }

        convertView.setPadding(
                itemPaddingHorizontal,
                itemPaddingVertical,
                itemPaddingHorizontal,
                itemPaddingVertical
        );
        ((TextView) convertView).setText(INTERVAL_DESC[position]);
        ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);

        // Only the selected row is bold; the other rows are reset because a recycled view may have
        // been bold.
        if (position == selectedItem) {
            ((TextView) convertView).setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ((TextView) convertView).setTypeface(Typeface.DEFAULT);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // The list is fixed and never empty.
        return false;
    }
}
