/*
 * Lists every entry of one folder for the folder dialog's ListView. Folders get a folder icon,
 * pictures a round thumbnail loaded by Picasso, and other files a generic icon plus their
 * extension. Entries come from listFiles in the order it returns them, and each setCurrentFolder
 * lists the new folder again, so callers must call notifyDataSetChanged afterwards. A folder that
 * can't be listed leaves files null and shows as an empty list.
 */
package ca.belvira.folderformuzei.preferences.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ca.belvira.folderformuzei.R;
import ca.belvira.folderformuzei.preferences.transformers.CircleTransformation;
import ca.belvira.folderformuzei.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

public class FolderPreferenceListAdapter extends BaseAdapter {
    private static final String TAG = "FolderPreferenceListAdapter";

    public Context context;
    public File currentFolder;
    /**
     * Null when listFiles fails; getCount turns that into zero.
     */
    public File[] files;

    public FolderPreferenceListAdapter(Context context, String currentFolder) {
        this.context = context;
        this.currentFolder = new File(currentFolder);
        this.files = this.currentFolder.listFiles();
    }

    /**
     * A path that doesn't exist or isn't a directory is ignored, and the current folder is kept.
     */
    public void setCurrentFolder(String currentFolder) {
        File folder = new File(currentFolder);
        if (folder.exists() && folder.isDirectory()) {
            setCurrentFolder(folder);
        }
    }

    /**
     * Makes no checks, unlike the String overload; the dialog checks the folder before passing it.
     */
    public void setCurrentFolder(File currentFolder) {
        this.currentFolder = currentFolder;
        this.files = this.currentFolder.listFiles();
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    @Override
    public File getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0 and hasStableIds is false, so the list tracks rows by position only.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        // listFiles gives null for a folder that is missing or can't be read, which lists as empty
        return files == null ? 0 : files.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        File item = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_preference_item_layout, null);
        }

        ImageView icon = convertView.findViewById(R.id.item_icon);
        TextView title = convertView.findViewById(R.id.item_title);
        TextView type = convertView.findViewById(R.id.item_type);

        String name = item.getName();
        // "cat.jpg" gives "jpg". For a name without a dot, lastIndexOf gives -1 and the whole name
        // becomes the extension; the type label below is hidden in that case.
        String extension = name.substring(name.lastIndexOf(".") + 1, name.length());

        // 40 dp in pixels, the size both sides of a thumbnail are resized to before the circle
        // crop.
        int imageSize = (int) Utils.dpToPixels(context.getResources(), 40);

        // A recycled row may still be loading another file's thumbnail
        Picasso.with(context).cancelRequest(icon);
        if (item.isDirectory()) {
            icon.setImageResource(R.drawable.ic_folder_black_48dp);
        } else {
            if (Utils.PICTURE_EXTENSIONS.contains(extension)) {
                Picasso.with(context)
                        .load(item)
                        .transform(new CircleTransformation())
                        .placeholder(R.drawable.ic_insert_photo_black_48dp)
                        .error(R.drawable.ic_broken_image_black_48dp)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .into(icon);
            } else {
                icon.setImageResource(R.drawable.ic_description_black_48dp);
            }
        }

        title.setText(name);
        if (!item.isDirectory() && name.lastIndexOf(".") != -1) {
            type.setText(extension);
            type.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the row, unlike GONE.
            type.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
