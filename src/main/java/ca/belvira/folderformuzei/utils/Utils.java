package ca.belvira.folderformuzei.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.List;

public class Utils {
    /**
     * The extensions taken for pictures: the folder dialog shows thumbnails for them and the art
     * source picks among them.
     */
    public static final List<String> PICTURE_EXTENSIONS = Arrays.asList("jpg", "png", "jpeg", "bmp");

    /**
     * Density-independent pixels to pixels, by the display metrics of the given resources.
     */
    public static float dpToPixels(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
