/*
 * Drives the settings screen and the art source under Robolectric, and its static helpers serve
 * the tests as well. openSettings launches the settings activity through the package's launch
 * intent. send starts the art source service with a Muzei-style intent, drains the loopers and
 * reads back the last state the source published as a service start. nextUpdate peeks at the alarm
 * manager. The run method prints each preference, grants storage permission, stores the folder
 * given by the folder system property, then subscribes and asks twice for the next artwork,
 * printing each state and the next alarm.
 */
package ca.belvira.folderformuzei;

import static com.google.android.apps.muzei.api.internal.ProtocolConstants.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import ca.belvira.folderformuzei.preferences.FolderPreference;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;
import com.google.android.apps.muzei.api.internal.SourceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Date;

/**
 * Plays Muzei's part, with Robolectric as the Android host: not a test, it asserts nothing. Run it
 * with the README's start command, which gives the folder as -Dfolder.
 */
@RunWith(RobolectricTestRunner.class)
public class MuzeiExample {
    /**
     * Named as the subscriber in the subscribe intent; the source publishes its states as service
     * starts, which send reads back.
     */
    static final ComponentName SUBSCRIBER = new ComponentName("com.google.android.apps.muzei", "Muzei");

    /** Opens the settings screen as the launcher does. */
    static PreferenceFragmentCompat openSettings() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup() carries the activity through creation and resume, so the transaction from
        // onCreate is committed and the fragment can be found by its container id.
        FolderForMuzei activity = Robolectric.buildActivity(FolderForMuzei.class, launch).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Starts the art source with an intent as Muzei sends it, lets it work and returns the state
     * it published last, or null.
     */
    static SourceState send(Intent intent) {
        // create() and then startCommand with flags 0 and start id 1 deliver the intent the way a
        // started service receives it.
        Robolectric.buildService(FolderForMuzeiArtSource.class, intent).create().startCommand(0, 1);
        // The source may do its work on another looper; idling every looper, then the main one
        // again, runs that work and anything it posts back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        SourceState state = null;
        Intent published;
        // Each published state arrives as a started service carrying the state bundle. Draining
        // the queue keeps only the last state and also empties it, so the next call sees only its
        // own publishes.
        while ((published = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            state = SourceState.fromBundle(published.getBundleExtra(EXTRA_STATE));
        }
        return state;
    }

    static SourceState subscribe() {
        // A subscription carries the subscriber's component and a token.
        return send(new Intent(ACTION_SUBSCRIBE).putExtra(EXTRA_SUBSCRIBER_COMPONENT, SUBSCRIBER).putExtra(EXTRA_TOKEN, "token"));
    }

    static SourceState nextArtwork() {
        return send(new Intent(ACTION_HANDLE_COMMAND).putExtra(EXTRA_COMMAND_ID, MuzeiArtSource.BUILTIN_COMMAND_ID_NEXT_ARTWORK));
    }

    /** The alarm of the next scheduled update, or null. */
    static ShadowAlarmManager.ScheduledAlarm nextUpdate() {
        // Peeks without removing, so repeated calls see the same earliest alarm.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private static void print(String step, SourceState state) {
        Artwork artwork = state == null ? null : state.getCurrentArtwork();
        System.out.println(step + ": " + (artwork == null ? "no artwork"
                : artwork.getTitle() + ", " + artwork.getByline() + ", " + artwork.getImageUri()));
        ShadowAlarmManager.ScheduledAlarm alarm = nextUpdate();
        System.out.println("  next update: " + (alarm == null ? "none" : new Date(alarm.triggerAtTime)));
    }

    @Test
    public void run() {
        PreferenceScreen screen = openSettings().getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println(preference.getTitle() + ": " + preference.getSummary());
        }

        // Granted before the folder is stored and the source is started; without it the source
        // publishes nothing and only posts a notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FolderPreference folder = (FolderPreference) screen.getPreference(0);
        // Needs -Dfolder; with the property unset, new File(null) throws a NullPointerException.
        folder.setFolder(new File(System.getProperty("folder")));

        print("subscribe", subscribe());
        print("next artwork", nextArtwork());
        print("next artwork", nextArtwork());
    }
}
