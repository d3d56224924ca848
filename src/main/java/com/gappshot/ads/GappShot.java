package com.gappshot.ads;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;
import models.Ad;
import network.FormRequest;
import settings.AdSettings;

/**
 * Entry point of the ad library. With an activity, each call loads the ad list and then starts its
 * ad screen; with a null activity (the screens' hand-back on closing) it tells the listener that
 * the ad closed.
 */
public class GappShot {

    public static void showInterstitial(Activity activity) {
        showInterstitial(activity, null);
    }

    public static void showInterstitial(Activity activity, AdListener listener) {
        show(activity, listener, InterstitialActivity.class);
    }

    public static void showCustomInterstitial(Activity activity, Integer portraitBackground, Integer landscapeBackground) {
        showCustomInterstitial(activity, portraitBackground, landscapeBackground, null);
    }

    public static void showCustomInterstitial(Activity activity, Integer portraitBackground, Integer landscapeBackground,
                                              AdListener listener) {
        if (activity != null) {
            AdSettings.portraitBackground = portraitBackground;
            AdSettings.landscapeBackground = landscapeBackground;
        }
        show(activity, listener, InterstitialCustomActivity.class);
    }

    public static void showList(Activity activity) {
        showList(activity, null);
    }

    public static void showList(Activity activity, AdListener listener) {
        show(activity, listener, ListActivity.class);
    }

    /**
     * Fetches the ads, keeps them in AdSettings and starts the screen. On an error no ads are kept,
     * and the screen, started all the same, takes its no-ad path.
     */
    private static void show(final Activity activity, AdListener listener, final Class<? extends Activity> screen) {
        if (activity == null) {
            if (AdSettings.listener != null) {
                AdSettings.listener.onAdClosed();
            }
            return;
        }
        AdSettings.listener = listener;
        Map<String, String> params = new HashMap<>();
        params.put("package_name", activity.getPackageName());
        new FormRequest(activity, Request.Method.POST, "https://www.adstats.example/GetAds", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            ArrayList<Ad> ads = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                ads.add(new Ad(array.getJSONObject(i)));
                            }
                            AdSettings.ads = ads;
                        } catch (JSONException e) {
                            AdSettings.ads = null;
                        }
                        activity.startActivity(new Intent(activity, screen));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AdSettings.ads = null;
                        activity.startActivity(new Intent(activity, screen));
                    }
                });
    }
}
