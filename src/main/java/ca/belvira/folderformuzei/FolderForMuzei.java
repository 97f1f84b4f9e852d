/*
 * Settings screen activity for the art source. On each start it asks for storage read permission
 * if that is not yet granted. On a fresh start only, it puts a preference fragment built from the
 * preferences XML into the content area. The fragment opens its own dialog fragments for the
 * folder and time-interval preferences and links each dialog back to itself as target fragment;
 * any other preference gets the library's default dialog.
 */
package ca.belvira.folderformuzei;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import ca.belvira.folderformuzei.preferences.FolderPreference;
import ca.belvira.folderformuzei.preferences.FolderPreferenceDialogFragment;
import ca.belvira.folderformuzei.preferences.TimeIntervalPreference;
import ca.belvira.folderformuzei.preferences.TimeIntervalPreferenceDialogFragment;

public class FolderForMuzei extends AppCompatActivity {
    /**
     * Tag under which the custom preference dialogs are shown in the fragment manager.
     */
    private static final String DIALOG_TAG = "preference_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The art source's notification sends the user here when it may not read the folder.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
        }

        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            DialogFragment fragment;
            // The library's default handler covers only its own preference types, so each custom
            // type is mapped here to the dialog fragment that knows it.
            if (preference instanceof FolderPreference) {
                fragment = FolderPreferenceDialogFragment.newInstance(preference);
            } else if (preference instanceof TimeIntervalPreference) {
                fragment = TimeIntervalPreferenceDialogFragment.newInstance(preference);
            } else {
                // Other preferences get the library's default dialog, which shows itself, so there
                // is nothing left to show here.
                super.onDisplayPreferenceDialog(preference);
                return;
            }
            // getPreference() finds the preference through the target fragment.
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), DIALOG_TAG);
        }
    }
}
