package ca.belvira.folderformuzei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderForMuzeiTest {
    private FolderForMuzei activity;

    /** Opens the settings screen as the launcher does. */
    private PreferenceFragmentCompat open() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ca.belvira.folderformuzei");
        assertEquals(FolderForMuzei.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(FolderForMuzei.class, launch).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String shownSummary(PreferenceFragmentCompat fragment, int row) {
        RecyclerView list = fragment.getListView();
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void screenShowsBothPreferencesAndAsksForStorage() {
        PreferenceFragmentCompat fragment = open();

        assertEquals(Environment.getExternalStorageDirectory().getPath(), shownSummary(fragment, 0));
        assertEquals("0 day(s), 6 hour(s), 0 minute(s)", shownSummary(fragment, 1));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
