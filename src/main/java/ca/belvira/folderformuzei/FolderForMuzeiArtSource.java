/*
 * Picks a random picture from a folder on shared storage, publishes it to Muzei as the current
 * artwork, then asks Muzei for the next update after the interval the user chose. onCreate must
 * run first, because it loads the default SharedPreferences that onUpdate and scheduleNext read
 * the folder path and the interval from. Without the storage read permission, onUpdate posts a
 * notification leading to FolderForMuzei instead of choosing a picture. Both preference keys come
 * from string resources.
 */
package ca.belvira.folderformuzei;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;

import ca.belvira.folderformuzei.preferences.TimeIntervalPreference;
import ca.belvira.folderformuzei.utils.Utils;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;

import java.io.File;
import java.io.FileFilter;
import java.util.Random;

public class FolderForMuzeiArtSource extends MuzeiArtSource {
    private static final String SOURCE_NAME = "FolderForMuzeiArtSource";
    private static final String TAG = "FolderForMuzei";

    /**
     * Set in onCreate and null before it, so onUpdate and scheduleNext can't run earlier.
     */
    public SharedPreferences sharedPreferences;

    public FolderForMuzeiArtSource() {
        super(SOURCE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Enables Muzei's built-in next-artwork command, which makes Muzei call onUpdate again so
        // a new random picture is drawn.
        setUserCommands(BUILTIN_COMMAND_ID_NEXT_ARTWORK);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onUpdate(int reason) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This branch only posts the warning; no next update is scheduled from it.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, FolderForMuzei.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(FolderForMuzei.class);
            stackBuilder.addNextIntent(intent);
            // The stack puts FolderForMuzei's parent activities behind it, so pressing Back after
            // tapping the notification follows them.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_folder_black_48dp_no_padding)
                            .setContentTitle(getResources().getString(R.string.permissions_warning_notification_title))
                            .setContentText(getResources().getString(R.string.permissions_warning_notification_body))
                            .setContentIntent(resultPendingIntent)
                            .setPriority(Notification.PRIORITY_HIGH);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The notification id is always 0, so a repeated warning replaces the one already
            // shown rather than stacking.
            mNotificationManager.notify(0, mBuilder.build());
        } else {
            String folderPrefKey = getResources().getString(R.string.folder_preference_key);
            // Matches FolderPreference's default, so with no stored folder both read the shared
            // storage root.
            String folderDefaultPath = Environment.getExternalStorageDirectory().getPath();
            String folderPath = sharedPreferences.getString(folderPrefKey, folderDefaultPath);
            File folder = new File(folderPath);

            File[] files = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // The picture extensions the folder dialog shows thumbnails for, in any case
                    String name = file.getName().toLowerCase();
                    String extension = name.substring(name.lastIndexOf(".") + 1);
                    return file.isFile() && Utils.PICTURE_EXTENSIONS.contains(extension);
                }
            });
            // Nothing to pick from an unreadable folder or one without pictures
            if (files == null || files.length == 0) {
                scheduleNext();
                return;
            }
            // Every picture listFiles returned has an equal chance of being picked.
            File randomFile = files[new Random().nextInt(files.length)];

            // The title is the file name and the byline the folder name, e.g.
            // "/sdcard/Pictures/cat.jpg" gives "cat.jpg" and "From Pictures". Tapping the artwork
            // opens the file with an ACTION_VIEW intent.
            publishArtwork(new Artwork.Builder()
                    .imageUri(Uri.fromFile(randomFile))
                    .title(randomFile.getName())
                    .byline("From " + folder.getName())
                    .viewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(randomFile)))
                    .build());

            scheduleNext();
        }
    }

    /**
     * Reads the interval chosen in TimeIntervalPreference, with its DEFAULT_INTERVAL as default.
     */
    public void scheduleNext() {
        String intervalPrefKey = getResources().getString(R.string.time_preference_key);
        long interval = sharedPreferences.getLong(intervalPrefKey, TimeIntervalPreference.DEFAULT_INTERVAL);

        // A stored interval of zero or less schedules nothing, so no further automatic update is
        // requested. With the default, the next update is due 21,600,000 ms after now.
        if (interval > 0) {
            scheduleUpdate(System.currentTimeMillis() + interval);
        }
    }
}
