/*
 * Stores ad settings and install-tracking fields in one private SharedPreferences file. Named
 * values use fixed keys prefixed gap_, while bitmaps and booleans use keys the caller supplies.
 * Each setter opens its own editor and applies a single value, so a run of setters is a series of
 * separate asynchronous writes, not one atomic batch. The four *Service strings hold what the
 * install-checking service reads back on each check. String values that were never set read back
 * as the empty string.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import util.BitmapUtils;

/**
 * Typed accessors over a preferences file named after the package, opened in private mode.
 * Writes use apply, so they reach disk asynchronously, but reads in this process see the new value
 * at once.
 */
public class AdPrefs {
    /**
     * Opened once in the constructor and used by every accessor, so all reads and writes go to the
     * same file.
     */
    private SharedPreferences prefs;

    public AdPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getAdType() {
        // An ad type that was never set reads as 0, which cannot be told apart from a stored 0.
        return prefs.getInt("gap_ad_type", 0);
    }

    public Bitmap getBitmap(String key) {
        // A missing key passes the empty string to BitmapUtils.decode, so an absent bitmap yields
        // whatever that helper returns for empty input.
        String encodedBitmap = prefs.getString(key, "");
        return BitmapUtils.decode(encodedBitmap);
    }

    public void setAdType(int adType) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("gap_ad_type", adType);
        edit.apply();
    }

    public void putBitmap(String key, Bitmap bmp) {
        // Bitmaps are stored as encoded strings in the same file, which SharedPreferences loads
        // into memory whole, so large images make every read of this file heavier.
        String encodedBitmap = BitmapUtils.encode(bmp);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, encodedBitmap);
        edit.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public void setCollectData(boolean isAllow) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("gap_collect_data", isAllow);
        edit.apply();
    }

    public int getLastAd() {
        return prefs.getInt("gap_last_ad", 0);
    }

    public void setLastAd(int lastAd) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("gap_last_ad", lastAd);
        edit.apply();
    }

    public void setCountry(String country) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gap_country", country);
        edit.apply();
    }

    public String getCountry() {
        return prefs.getString("gap_country", "");
    }

    public void setAdSize(int adSize) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("gap_ad_size", adSize);
        edit.apply();
    }

    public boolean getBoolean(String key) {
        // A key that was never set reads as false.
        return prefs.getBoolean(key, false);
    }

    public void setPackageNameService(String packageNameService) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gap_package_name_service", packageNameService);
        edit.apply();
    }

    public boolean getCollectData() {
        // Unlike the other flags here, this one defaults to true, so data collection counts as
        // allowed until setCollectData(false) is called.
        return prefs.getBoolean("gap_collect_data", true);
    }

    public String getPackageNameService() {
        return prefs.getString("gap_package_name_service", "");
    }

    public void setCountryCodeService(String code) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gap_country_code_service", code);
        edit.apply();
    }

    public String getCountryCodeService() {
        return prefs.getString("gap_country_code_service", "");
    }

    public void setPlatformService(String platform) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gap_platform_service", platform);
        edit.apply();
    }

    public String getPlatformService() {
        return prefs.getString("gap_platform_service", "");
    }

    public void setAdTypeService(String adType) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("gap_ad_type_service", adType);
        edit.apply();
    }

    public String getAdTypeService() {
        return prefs.getString("gap_ad_type_service", "");
    }
}
