/*
 * Stores the chosen folder as a persisted string path and shows that path as its summary, with the
 * shared storage root as the default when none is stored. FolderPreferenceDialogFragment reads it
 * to start browsing and writes back the folder picked.
 */
package ca.belvira.folderformuzei.preferences;

import android.content.Context;
import android.os.Environment;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import ca.belvira.folderformuzei.R;

import java.io.File;

public class FolderPreference extends DialogPreference {
    private static final String TAG = "FolderPreference";
    private static final String DEFAULT_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath();

    public FolderPreference(Context context) {
        super(context);
        setDialogLayoutResource(R.layout.folder_preference_layout);
    }

    public FolderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.folder_preference_layout);
    }

    public void setFolder(String path) {
        persistString(path);
    }

    /**
     * Stores the absolute path, so a relative File is resolved against the working directory
     * first.
     */
    public void setFolder(File file) {
        setFolder(file.getAbsolutePath());
    }

    public String getFolderPath() {
        return getPersistedString(DEFAULT_FOLDER_PATH);
    }

    @Override
    public CharSequence getSummary() {
        return getPersistedString(DEFAULT_FOLDER_PATH);
    }
}
