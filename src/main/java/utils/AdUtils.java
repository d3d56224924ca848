package utils;

import android.content.Context;

import com.gappshot.ads.R;

import java.util.ArrayList;

import app.prefs.AdPrefs;
import models.Ad;
import settings.AdSettings;

/**
 * Picks the loaded ads for the screens.
 */
public class AdUtils {

    /**
     * The loaded ads in turn: AdPrefs' last ad counts the ads shown so far. Null when none are
     * loaded.
     */
    public static Ad getAd(Context context) {
        ArrayList<Ad> ads = getAds(context);
        if (ads == null) {
            return null;
        }
        AdPrefs prefs = new AdPrefs(context);
        int index = prefs.getLastAd() % ads.size();
        prefs.setLastAd(index + 1);
        return ads.get(index);
    }

    /**
     * The loaded ads, or null when none are loaded.
     */
    public static ArrayList<Ad> getAds(Context context) {
        if (AdSettings.ads == null || AdSettings.ads.isEmpty()) {
            return null;
        }
        return AdSettings.ads;
    }

    public static String getImageBaseUrl(Context context) {
        return context.getString(R.string.gap_image_base_url);
    }
}
