/*
 * Persists the time between artwork changes as a long of milliseconds and shows it as a summary in
 * days, hours and minutes. TimeIntervalPreferenceDialogFragment reads and writes the value through
 * getTimeInterval and setTimeInterval.
 */
package ca.belvira.folderformuzei.preferences;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import ca.belvira.folderformuzei.R;

public class TimeIntervalPreference extends DialogPreference {
    /**
     * 6 hours; scheduleNext uses it too for the same key.
     */
    public static final long DEFAULT_INTERVAL = 6 * 60 * 60 * 1000;

    public TimeIntervalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.interval_preference_layout);
    }

    /**
     * Each unit takes the whole count that fits and passes the rest down. For example, 5,400,000
     * ms becomes 324,000, which gives 0 days, then 1 hour with 108,000 left, then 30 minutes: "0
     * day(s), 1 hour(s), 30 minute(s)". Leftover seconds are dropped.
     */
    public String intervalToString(long interval) {
        // Seconds scaled by 60, so each divisor below is scaled by 60 as well
        long remaining = interval / 1000 * 60;
        long days = (long) Math.ceil(remaining / (60 * 60 * 24 * 60));
        remaining -= days * (60 * 60 * 24 * 60);
        long hours = (long) Math.ceil(remaining / (60 * 60 * 60));
        remaining -= hours * (60 * 60 * 60);
        long minutes = (long) Math.ceil(remaining / (60 * 60));
        return String.format("%d day(s), %d hour(s), %d minute(s)", (int) days, (int) hours, (int) minutes);
    }

    public long getTimeInterval() {
        return getPersistedLong(DEFAULT_INTERVAL);
    }

    public void setTimeInterval(long timeInterval) {
        persistLong(timeInterval);
    }

    @Override
    public CharSequence getSummary() {
        return intervalToString(getPersistedLong(DEFAULT_INTERVAL));
    }
}
