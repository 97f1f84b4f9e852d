/*
 * Robolectric tests of the settings screen opened as the launcher does: the summaries of its two
 * preferences, the folder-browsing dialog, the time-interval dialog, and the interval formatting
 * and selection rules. setUp builds Pictures with a text file and a Holiday subfolder, which holds
 * an empty Empty folder and a red 64 by 48 PNG. The helpers tap screen rows, dialog list entries
 * and buttons, then advance the main looper by 100 milliseconds so that posted work such as
 * showing or dismissing a dialog runs before the checks. Folder entries are located by name, so
 * the tests do not rely on list order.
 */
package ca.belvira.folderformuzei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.belvira.folderformuzei.preferences.TimeIntervalPreference;
import ca.belvira.folderformuzei.preferences.adapters.FolderPreferenceListAdapter;
import ca.belvira.folderformuzei.preferences.adapters.TimeIntervalPreferenceAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FolderForMuzeiTest {
    private static final long MINUTE = 60 * 1000;

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private Application application;
    private PreferenceFragmentCompat fragment;
    private File pictures;
    private File holiday;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        pictures = temporaryFolder.newFolder("Pictures");
        holiday = new File(pictures, "Holiday");
        new File(holiday, "Empty").mkdirs();
        new File(pictures, "notes.txt").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(holiday, "beach.png"))) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads the summary text of a settings row; row 0 is the folder preference and row 1 the
     * interval preference.
     */
    private String shownSummary(int row) {
        return ((TextView) fragment.getListView().getChildAt(row).findViewById(android.R.id.summary)).getText().toString();
    }

    /** Taps a row of the settings screen and returns the dialog it opens. */
    private AlertDialog click(int row) {
        // The dialog is shown through a fragment transaction that runs later, hence the idle
        // before fetching the latest dialog.
        fragment.getListView().getChildAt(row).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private void idle() {
        // Runs the main looper's tasks that fall due within the next 100 ms, including posted
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int position(ListView list, String name) {
        FolderPreferenceListAdapter adapter = (FolderPreferenceListAdapter) list.getAdapter();
        int position = 0;
        // Linear search from position 0; the caller must pass a name that the adapter lists.
        while (!adapter.getItem(position).getName().equals(name)) {
            position++;
        }
        return position;
    }

    /** Taps the folder dialog's entry of that name. */
    private void tap(ListView list, String name) {
        // The list's click handling here needs only the position, so no row view is passed.
        list.performItemClick(null, position(list, name), 0);
    }

    private View row(ListView list, String name) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so the
        // entry need not be laid out.
        return list.getAdapter().getView(position(list, name), null, list);
    }

    private Typeface typeface(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getTypeface();
    }

    private int iconOf(View row) {
        // Reads, through Robolectric's shadow, the resource id that the row's icon drawable was
        // created from.
        return shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId();
    }

    private void storeFolder(File folder) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(application.getString(R.string.folder_preference_key), folder.getPath()).apply();
    }

    private String storedFolder() {
        return PreferenceManager.getDefaultSharedPreferences(application)
                .getString(application.getString(R.string.folder_preference_key), null);
    }

    @Test
    public void screenShowsBothPreferencesAndAsksForStorage() {
        storeFolder(pictures);
        fragment = MuzeiExample.openSettings();

        assertEquals(FolderForMuzei.class.getName(), application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName()).getComponent().getClassName());
        assertEquals(pictures.getPath(), shownSummary(0));
        // No interval is stored, so the summary shows the six-hour default.
        assertEquals("0 day(s), 6 hour(s), 0 minute(s)", shownSummary(1));
        // The activity's onCreate asks for storage read permission because Robolectric starts
        // without it granted.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(fragment.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void folderDialogBrowsesAndOkStoresTheShownFolder() {
        storeFolder(pictures);
        fragment = MuzeiExample.openSettings();
        AlertDialog dialog = click(0);
        ListView list = dialog.findViewById(R.id.folder_list);

        // Enters Holiday, goes back up, then enters it again, checking both directions of
        // navigation; the header shows the parent and current folder names.
        tap(list, "Holiday");
        dialog.findViewById(R.id.nav_up).performClick();
        assertEquals("Pictures", text(dialog, R.id.nav_folder_current));
        tap(list, "Holiday");
        assertEquals("Pictures", text(dialog, R.id.nav_folder_parent));
        assertEquals("Holiday", text(dialog, R.id.nav_folder_current));
        // OK stores the folder on show as an absolute path, and the summary follows.
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(holiday.getAbsolutePath(), storedFolder());
        assertEquals(holiday.getAbsolutePath(), shownSummary(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void folderDialogShowsEntriesAndTheEmptyTextAndCancelKeepsTheFolder() throws Exception {
        storeFolder(pictures);
        fragment = MuzeiExample.openSettings();
        AlertDialog dialog = click(0);
        ListView list = dialog.findViewById(R.id.folder_list);

        // Folders get the folder icon and a hidden type label; other files get the document icon
        // with their extension, here txt.
        assertEquals(R.drawable.ic_folder_black_48dp, iconOf(row(list, "Holiday")));
        assertEquals(View.INVISIBLE, row(list, "Holiday").findViewById(R.id.item_type).getVisibility());
        assertEquals(R.drawable.ic_description_black_48dp, iconOf(row(list, "notes.txt")));
        assertEquals("txt", ((TextView) row(list, "notes.txt").findViewById(R.id.item_type)).getText().toString());

        tap(list, "Holiday");
        ImageView thumbnail = row(list, "beach.png").findViewById(R.id.item_icon);
        // Picasso decodes on its own threads and delivers on the main one after a short delay.
        for (int i = 0; i < 100 && thumbnail.getDrawable().getIntrinsicWidth() != 40; i++) {
            Thread.sleep(20);
            idle();
        }
        Bitmap round = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals(40, round.getWidth());
        assertEquals(40, round.getHeight());
        // The centre (20,20) lies inside the circle and keeps the picture's red; the corner (0,0)
        // lies outside it and stays transparent.
        assertEquals(Color.RED, round.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));

        tap(list, "Empty");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.folder_list_empty).getVisibility());
        // Cancel must leave the stored folder untouched even though the dialog moved into Empty.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(pictures.getPath(), storedFolder());

        // A stored folder that does not exist opens the dialog on the empty text as well.
        storeFolder(new File(pictures, "missing"));
        assertEquals(View.VISIBLE, click(0).findViewById(R.id.folder_list_empty).getVisibility());
    }

    @Test
    public void intervalDialogMovesTheBoldChoiceAndOkStoresIt() {
        fragment = MuzeiExample.openSettings();
        AlertDialog dialog = click(1);
        ListView list = dialog.findViewById(R.id.time_interval_list);
        // The bold entry marks the selected interval; with nothing stored it is position 6, the
        // six-hour default.
        assertEquals(Typeface.DEFAULT_BOLD, typeface(list, 6));

        // Tapping moves the bold mark at once, before OK; position 0 is the 30-minute choice, as
        // the stored value below shows.
        list.performItemClick(null, 0, 0);
        assertEquals(Typeface.DEFAULT_BOLD, typeface(list, 0));
        assertEquals(Typeface.DEFAULT, typeface(list, 6));
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(30 * MINUTE, PreferenceManager.getDefaultSharedPreferences(application)
                .getLong(application.getString(R.string.time_preference_key), 0));
        assertEquals("0 day(s), 0 hour(s), 30 minute(s)", shownSummary(1));

        // Choosing position 8 and then cancelling leaves the stored 30 minutes and its summary
        // unchanged.
        dialog = click(1);
        ((ListView) dialog.findViewById(R.id.time_interval_list)).performItemClick(null, 8, 0);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0 day(s), 0 hour(s), 30 minute(s)", shownSummary(1));
    }

    @Test
    public void intervalRules() {
        TimeIntervalPreference preference = new TimeIntervalPreference(application, null);
        // 1 day, 2 hours and 5 minutes in milliseconds splits into whole days, then hours, then
        // minutes.
        assertEquals("1 day(s), 2 hour(s), 5 minute(s)", preference.intervalToString((24 * 60 + 2 * 60 + 5) * MINUTE));

        TimeIntervalPreferenceAdapter adapter = new TimeIntervalPreferenceAdapter(application);
        // Values that match no choice select a lower one: 45 minutes selects 30 minutes, and 7
        // hours selects 6 hours.
        adapter.setSelectedItemByInterval(45 * MINUTE);
        assertEquals(30 * MINUTE, adapter.getSelectedTimeInterval());
        adapter.setSelectedItemByInterval(7 * 60 * MINUTE);
        assertEquals(6 * 60 * MINUTE, adapter.getSelectedTimeInterval());
    }
}
