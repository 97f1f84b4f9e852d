/*
 * Shows TimeIntervalPreferenceAdapter's preset intervals as a list for TimeIntervalPreference,
 * with the preset nearest the stored interval marked when the dialog opens. Taps only move the
 * mark in the adapter; the chosen preset is persisted when the dialog is confirmed.
 */
package ca.belvira.folderformuzei.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ca.belvira.folderformuzei.R;
import ca.belvira.folderformuzei.preferences.adapters.TimeIntervalPreferenceAdapter;

public class TimeIntervalPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    private TimeIntervalPreferenceAdapter adapter;
    private ListView timeIntervalList;

    public static TimeIntervalPreferenceDialogFragment newInstance(Preference preference) {
        TimeIntervalPreferenceDialogFragment fragment = new TimeIntervalPreferenceDialogFragment();

        Bundle bundle = new Bundle(1);
        // getPreference finds the preference through the key stored under ARG_KEY.
        bundle.putString(ARG_KEY, preference.getKey());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeIntervalPreference preference = (TimeIntervalPreference) getPreference();
        adapter = new TimeIntervalPreferenceAdapter(getContext());
        // A stored value that isn't a preset, such as 10 hours, opens with the nearest preset
        // selected, here 12 hours.
        adapter.setSelectedItemByInterval(preference.getTimeInterval());
    }

    @Override
    protected View onCreateDialogView(Context context) {
        View view = super.onCreateDialogView(context);

        timeIntervalList = view.findViewById(R.id.time_interval_list);
        timeIntervalList.setAdapter(adapter);
        timeIntervalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeIntervalPreferenceAdapter adapter = (TimeIntervalPreferenceAdapter) parent.getAdapter();
                adapter.setSelectedItem(position);
                // Redrawing the list moves the bold mark to the tapped row.
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onDialogClosed(boolean positiveButtonClicked) {
        TimeIntervalPreference preference = (TimeIntervalPreference) getPreference();

        if (positiveButtonClicked) {
            // Stores the preset's milliseconds, e.g. 7,200,000 for "2 hours", while cancelling
            // keeps the old value. Setting the summary again makes the row show the new text.
            preference.setTimeInterval(adapter.getSelectedTimeInterval());
            preference.setSummary(preference.getSummary());
        }
    }
}
