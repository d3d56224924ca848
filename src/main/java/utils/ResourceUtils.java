package utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Resource lookups.
 */
public class ResourceUtils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
