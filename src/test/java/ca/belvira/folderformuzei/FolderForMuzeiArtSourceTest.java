/*
 * Robolectric tests of the art source, driven through the subscribe and next-artwork intents that
 * the MuzeiExample helpers send. Each test starts with a temporary Pictures folder holding two
 * empty files, a.jpg and b.png. The store helper writes the folder and update interval to the
 * default shared preferences and grants storage read permission, so a test that skips it runs
 * without permission. Assertions read the source state published last and the next alarm scheduled
 * with the alarm manager.
 */
package ca.belvira.folderformuzei;

import static ca.belvira.folderformuzei.MuzeiExample.nextArtwork;
import static ca.belvira.folderformuzei.MuzeiExample.nextUpdate;
import static ca.belvira.folderformuzei.MuzeiExample.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.support.v7.preference.PreferenceManager;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;
import com.google.android.apps.muzei.api.internal.SourceState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderForMuzeiArtSourceTest {
    /**
     * One hour in milliseconds, the unit of both the stored interval and the alarm trigger times.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private Application application;
    private File pictures;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        pictures = temporaryFolder.newFolder("Pictures");
        new File(pictures, "a.jpg").createNewFile();
        new File(pictures, "b.png").createNewFile();
    }

    /**
     * Must be called before subscribe or nextArtwork so the source finds the folder, the interval
     * and the permission when it runs.
     */
    private void store(File folder, long interval) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(application.getString(R.string.folder_preference_key), folder.getPath())
                .putLong(application.getString(R.string.time_preference_key), interval)
                .apply();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A picked artwork must be one of the two files, titled by its file name, with the image URI
     * and the view intent both pointing at that file and a byline naming the folder, here "From
     * Pictures".
     */
    private void assertFromPictures(Artwork artwork) {
        List<String> names = Arrays.asList("a.jpg", "b.png");
        assertTrue(names.contains(artwork.getTitle()));
        Uri uri = Uri.fromFile(new File(pictures, artwork.getTitle()));
        assertEquals(uri, artwork.getImageUri());
        assertEquals("From Pictures", artwork.getByline());
        assertEquals(uri, artwork.getViewIntent().getData());
    }

    @Test
    public void subscribingPublishesAPictureOfTheFolderAndSchedulesTheStoredInterval() {
        // Checks the manifest: the art source is the first service found for Muzei's action, and
        // its meta-data names the settings activity.
        ServiceInfo found = application.getPackageManager().queryIntentServices(
                new Intent(MuzeiArtSource.ACTION_MUZEI_ART_SOURCE), PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(FolderForMuzeiArtSource.class.getName(), found.name);
        assertEquals(".FolderForMuzei", found.metaData.getString("settingsActivity"));
        store(pictures, 2 * HOUR);

        assertFromPictures(subscribe().getCurrentArtwork());
        // The alarm should fall two hours after now, with a second of slack for the time the work
        // took.
        assertEquals(2 * HOUR, nextUpdate().triggerAtTime - System.currentTimeMillis(), 1000);
    }

    @Test
    public void nextArtworkCommandPublishesAnotherPick() {
        store(pictures, HOUR);
        String first = subscribe().getCurrentArtwork().getTitle();
        // Deleting the file on show leaves only the other one, so the next pick must differ
        // whatever the selection rule is.
        new File(pictures, first).delete();

        SourceState state = nextArtwork();

        // The source should list the built-in next-artwork command as its first user command.
        assertEquals(MuzeiArtSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK, state.getUserCommandAt(0).getId());
        assertFromPictures(state.getCurrentArtwork());
        assertNotEquals(first, state.getCurrentArtwork().getTitle());
    }

    @Test
    public void emptyMissingOrPicturelessFolderPublishesNothingButSchedules() throws Exception {
        // An empty folder publishes no artwork, yet an update is still scheduled.
        store(temporaryFolder.newFolder("Empty"), HOUR);
        assertNull(subscribe().getCurrentArtwork());
        assertNotNull(nextUpdate());

        // A missing folder, and then a folder holding only a subfolder and a text file, also
        // publish nothing on the next-artwork command.
        store(new File(pictures, "missing"), HOUR);
        assertNull(nextArtwork().getCurrentArtwork());

        File noPictures = temporaryFolder.newFolder("NoPictures");
        new File(noPictures, "Sub").mkdir();
        new File(noPictures, "notes.txt").createNewFile();
        store(noPictures, HOUR);
        assertNull(nextArtwork().getCurrentArtwork());
    }

    @Test
    public void withoutPermissionANotificationLeadsToTheSettingsScreen() {
        // No store call here, so storage permission is never granted.
        assertNull(subscribe().getCurrentArtwork());

        // Without permission no update is scheduled; a notification is posted instead.
        assertNull(nextUpdate());
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_folder_black_48dp_no_padding, notification.getSmallIcon().getResId());
        assertEquals(application.getString(R.string.permissions_warning_notification_title),
                shadowOf(notification).getContentTitle());
        assertEquals(application.getString(R.string.permissions_warning_notification_body),
                shadowOf(notification).getContentText());
        // Tapping the notification opens the settings activity, whose onCreate makes the
        // permission request.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FolderForMuzei.class.getName(), tap.getComponent().getClassName());
    }
}
