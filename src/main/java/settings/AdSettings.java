package settings;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.gappshot.ads.AdListener;

import java.util.ArrayList;
import java.util.HashMap;

import models.Ad;

/**
 * State shared by GappShot and the ad screens: the host app's listener and settings, the loaded
 * ads, the in-memory image cache and the one Volley request queue.
 */
public class AdSettings {
    public static AdListener listener;
    /**
     * Set by the host app; "0" gives the screens their dark colours.
     */
    public static String theme;
    public static Integer portraitBackground;
    public static Integer landscapeBackground;
    public static boolean interstitialClosed;
    public static boolean customClosed;
    public static boolean listClosed;
    public static ArrayList<Ad> ads;

    private static HashMap<String, Bitmap> imageCache;
    private static RequestQueue requestQueue;

    /**
     * Bitmaps keyed by image name.
     */
    public static synchronized HashMap<String, Bitmap> getImageCache() {
        if (imageCache == null) {
            imageCache = new HashMap<>();
        }
        return imageCache;
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
