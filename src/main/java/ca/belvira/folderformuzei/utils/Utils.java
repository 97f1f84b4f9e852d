package ca.belvira.folderformuzei.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {
    /**
     * Density-independent pixels to pixels, by the display metrics of the given resources.
     */
    public static float dpToPixels(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
