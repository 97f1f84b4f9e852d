/*
 * Shows a folder browser for FolderPreference in a dialog: the adapter lists the current folder,
 * tapping a subfolder enters it, the up button goes to the parent, and a header names the parent
 * and current folders. The adapter is built in onCreate from the stored path, before
 * onCreateDialogView wires it to the list. updateTitle needs the header views that
 * onCreateDialogView finds. Only confirming the dialog persists the folder being browsed.
 */
package ca.belvira.folderformuzei.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ca.belvira.folderformuzei.R;
import ca.belvira.folderformuzei.preferences.adapters.FolderPreferenceListAdapter;

import java.io.File;

public class FolderPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    private FolderPreferenceListAdapter adapter;
    private TextView currentFileName;
    private TextView fileNameDivider;
    private TextView parentFileName;
    private ListView folderList;

    public static FolderPreferenceDialogFragment newInstance(Preference preference) {
        FolderPreferenceDialogFragment fragment = new FolderPreferenceDialogFragment();

        Bundle bundle = new Bundle(1);
        // PreferenceDialogFragmentCompat looks up its preference by the key stored under ARG_KEY,
        // so getPreference depends on this argument.
        bundle.putString(ARG_KEY, preference.getKey());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FolderPreferenceListAdapter(getContext(), ((FolderPreference) getPreference()).getFolderPath());
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The header views drawn by updateTitle take the place of a dialog title.
        builder.setTitle(null);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        // The base class inflates the layout that FolderPreference set with
        // setDialogLayoutResource.
        View view = super.onCreateDialogView(context);

        currentFileName = view.findViewById(R.id.nav_folder_current);
        fileNameDivider = view.findViewById(R.id.nav_folder_divider);
        parentFileName = view.findViewById(R.id.nav_folder_parent);
        folderList = view.findViewById(R.id.folder_list);
        folderList.setEmptyView(view.findViewById(R.id.folder_list_empty));
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FolderPreferenceListAdapter adapter = (FolderPreferenceListAdapter) parent.getAdapter();
                File file = adapter.getItem(position);
                // Tapping a file does nothing; only folders can be entered.
                if (file.isDirectory()) {
                    adapter.setCurrentFolder(file);
                    adapter.notifyDataSetChanged();
                    updateTitle();
                }
            }
        });

        view.findViewById(R.id.nav_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = adapter.getCurrentFolder().getParentFile();
                // At the root getParentFile is null and the click changes nothing; a parent that
                // is missing or unreadable is skipped as well.
                if (file != null && file.exists() && file.canRead()) {
                    adapter.setCurrentFolder(file);
                    adapter.notifyDataSetChanged();
                }
                updateTitle();
            }
        });

        updateTitle();
        return view;
    }

    public void updateTitle() {
        File file = adapter.getCurrentFolder();
        // At the root the parent label and its divider are hidden, so only the current folder's
        // name shows. Browsing "/sdcard/Pictures" shows "sdcard" and "Pictures".
        if (file.getParentFile() != null && file.getParentFile().exists()) {
            parentFileName.setVisibility(View.VISIBLE);
            fileNameDivider.setVisibility(View.VISIBLE);
            parentFileName.setText(file.getParentFile().getName());
        } else {
            parentFileName.setVisibility(View.GONE);
            fileNameDivider.setVisibility(View.GONE);
        }
        currentFileName.setText(file.getName());
    }

    @Override
    public void onDialogClosed(boolean positiveButtonClicked) {
        FolderPreference preference = (FolderPreference) getPreference();

        if (positiveButtonClicked) {
            // The folder saved is the one being browsed, not a tapped item, and cancelling keeps
            // the stored path. Setting the summary from getSummary redraws the row with the new
            // path.
            preference.setFolder(adapter.getCurrentFolder());
            preference.setSummary(preference.getSummary());
        }
    }
}
