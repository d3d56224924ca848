/*
 * Shows one custom interstitial whose click target is a full background image chosen by
 * orientation. The image is AdSettings.portraitBackground or landscapeBackground, and transparent
 * when the matching one is unset. onCreate gets the ad from saved state or AdUtils.getAd, fills
 * the title, description and icon (cache first, download on a miss), and reports an impression
 * only on a fresh start. onConfigurationChanged repeats the background choice through the
 * background field that onCreate stored. A background tap reports a click, may start
 * InstallAppService behind a per-package AdPrefs flag, and passes the package to AdClickHandler.
 * Every exit goes through closeAd.
 */
package activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gappshot.ads.GappShot;
import com.gappshot.ads.R;

import events.EventTracker;
import events.InstallAppService;

import app.prefs.AdPrefs;

import models.Ad;

import settings.AdSettings;

import tasks.ImageLoadTask;

import dialogs.InfoDialog;

import utils.AdClickHandler;
import utils.AdUtils;
import utils.PackageUtils;
import utils.ResourceUtils;
import utils.ServiceUtils;

/**
 * Activity for Interstitial custom type ads.
 */
public class InterstitialCustomActivity extends AppCompatActivity {
    /**
     * Event tracker.
     */
    private EventTracker tracker;
    /**
     * Advertisement.
     */
    private Ad ad;
    /**
     * Shortcut to activity.
     */
    private Activity activity;
    /**
     * Set in onCreate and read again by onConfigurationChanged. It is looked up only inside the ad
     * branch, so with no ad it stays null, and both the theme step and orientation changes skip
     * it.
     */
    private ImageView background;
    /**
     * A field because the download callback fills it after onCreate returns.
     */
    private ImageView iconHd;

    /**
     * Close the ad.
     */
    private void closeAd() {
        // Hand back to GappShot, with the listener variant if a listener is set.
        if (AdSettings.listener != null) {
            // Takes the four-argument showCustomInterstitial only when AdSettings.listener is set,
            // and the three-argument form otherwise. It then finishes with no animation, whichever
            // of the callers above led here.
            GappShot.showCustomInterstitial(null, null, null, null);
        } else {
            GappShot.showCustomInterstitial(null, null, null);
        }
        //Close the ad.
        finish();
        //No transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Back takes the same exit as the close button, so GappShot is called back on this route too.
     */
    @Override
    public void onBackPressed() {
        closeAd();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only when the system delivers the change instead of recreating the activity. In
        // that case onCreate does not run again, and this is where the background follows the new
        // orientation.
        super.onConfigurationChanged(newConfig);
        if (background != null) {
            // Background logic.
            if (AdSettings.portraitBackground != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                background.setImageResource(AdSettings.portraitBackground);
            } else if (AdSettings.landscapeBackground != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                background.setImageResource(AdSettings.landscapeBackground);
            } else {
                background.setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any throwable during setup is caught and dropped, leaving the screen with only the steps
        // done before it and no log entry.
        try {
            super.onCreate(savedInstanceState);
            // The layout has to be in place before any of the findViewById calls that follow.
            setContentView(R.layout.gap_ac);
            // Black status bar on Lollipop or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            // Hide action bar.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (getActionBar() != null) {
                getActionBar().hide();
            }
            // A recreated activity reads the ad saved under "ad_object". If that entry is missing,
            // ad is null and the screen closes like the no-ad case.
            if (savedInstanceState != null) {
                // Get ad from bundle.
                ad = savedInstanceState.getParcelable("ad_object");
            } else {
                // Get ad.
                ad = AdUtils.getAd(this);
            }
            // These lookups happen before the ad check, so the theme step can still reach them
            // when there is no ad.
            ImageView closeButton = findViewById(R.id.ivClose);
            ImageView infoButton = findViewById(R.id.ivInfo);
            TextView titleView = findViewById(R.id.tvAppTitle);
            TextView descriptionView = findViewById(R.id.tvDescription);
            // Work that needs the ad stays in this branch. The else branch marks the custom
            // interstitial closed and exits.
            if (ad != null) {
                // Set activity.
                activity = this;
                // Set ad's display type.
                ad.setDisplayType("2");
                // Initialize tracker.
                tracker = new EventTracker(this);
                // A cache hit by image name is shown directly. Null means the icon has to be
                // downloaded from the image base URL plus the name.
                Bitmap iconBitmap = AdSettings.getImageCache().get(ad.getImageName());
                // Get the image.
                iconHd = findViewById(R.id.ivIconHd);
                if (iconHd != null) {
                    if (iconBitmap == null) {
                        // Create the image URL.
                        String iconHdUrl = AdUtils.getImageBaseUrl(this) + ad.getImageName();
                        // Create task.
                        new ImageLoadTask(this, iconHdUrl
                                , new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // After the download the bitmap goes into AdPrefs and the
                                // in-memory cache under the image name, so later displays of the
                                // ad skip the network.
                                iconHd.setImageBitmap(response);
                                // Store bitmap in cache.
                                new AdPrefs(getApplicationContext()).putBitmap(ad.getImageName(), response);
                                AdSettings.getImageCache().put(ad.getImageName(), response);
                            }
                        }
                                , 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                                new Response.ErrorListener() {
                                    // Download errors are ignored, so the icon keeps the layout's
                                    // default image.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // No action.
                                    }
                                });
                    } else {
                        iconHd.setImageBitmap(iconBitmap);
                    }
                }
                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeAd();
                        }
                    });
                }
                if (titleView != null) {
                    titleView.setText(ad.getTitle());
                }
                if (descriptionView != null) {
                    descriptionView.setText(ad.getDescription());
                }
                // Assigning the field here is what gives onConfigurationChanged a view to update
                // later.
                background = findViewById(R.id.ivBackground);
                if (background != null) {
                    // The same orientation choice also lives in onConfigurationChanged. Both
                    // copies must change together, or a rotation shows a different image than a
                    // fresh start.
                    int orientation = getResources().getConfiguration().orientation;
                    // Background logic.
                    if (AdSettings.portraitBackground != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
                        background.setImageResource(AdSettings.portraitBackground);
                    } else if (AdSettings.landscapeBackground != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        background.setImageResource(AdSettings.landscapeBackground);
                    } else {
                        background.setImageResource(android.R.color.transparent);
                    }
                    // The whole background image is the install tap target in this layout, unlike
                    // the separate install area of the plain interstitial.
                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Posted to a Handler on the UI thread, so the reporting and the
                            // service start run after the click callback returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Report click.
                                    tracker.reportClick(ad.getId(), ad.getPlatform(), ad.getPackageName(), ad.getCountryCode(), ad.getType());
                                    // Get preferences.
                                    AdPrefs prefs = new AdPrefs(getApplicationContext());
                                    // Check if the app is installed.
                                    boolean isAppInstalled = PackageUtils.isInstalled(getApplicationContext(), ad.getPackageName());
                                    // Check if the service is running.
                                    boolean isServiceRunning = ServiceUtils.isServiceRunning(getApplicationContext(), InstallAppService.class);
                                    // Clear a stale flag when the app is missing and no install service runs.
                                    if (prefs.getBoolean(ad.getPackageName()) && !isAppInstalled && !isServiceRunning) {
                                        // For example, a flag left true while the app is absent
                                        // and InstallAppService is stopped is reset to false, so
                                        // the block below runs again.
                                        prefs.putBoolean(ad.getPackageName(), false);
                                    }
                                    // Start the install service unless already flagged.
                                    if (!prefs.getBoolean(ad.getPackageName())) {
                                        // Put flag in prefs.
                                        prefs.putBoolean(ad.getPackageName(), true);
                                        //Create service intent.
                                        Intent serviceIntent = new Intent(InterstitialCustomActivity.this, InstallAppService.class);
                                        // Send data.
                                        serviceIntent.putExtra("platform", ad.getPlatform());
                                        // Platform, package name, country code and type are the
                                        // only ad fields the service receives.
                                        serviceIntent.putExtra("package_name", ad.getPackageName());
                                        serviceIntent.putExtra("country_code", ad.getCountryCode());
                                        serviceIntent.putExtra("type", ad.getType());
                                        // Start service.
                                        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (serviceIntent.resolveActivity(getPackageManager()) != null) {
                                            // The flag is already true at this point, so repeated
                                            // taps before the service ends do not start it again.
                                            startService(serviceIntent);
                                        }
                                    }
                                    // Handle the click for the package.
                                    AdClickHandler.handleClick(activity, ad.getPackageName());
                                }
                            });
                        }
                    });
                }
                if (infoButton != null) {
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Get preferences.
                            AdPrefs prefs = new AdPrefs(getApplicationContext());
                            // The dialog is shown only while AdPrefs says data collection is on.
                            // Otherwise the tap has no effect.
                            if (prefs.getCollectData()) {
                                new InfoDialog().show(getFragmentManager(), "");
                            }
                        }
                    });
                }
                // Report impression.
                if (savedInstanceState == null) {
                    // Guarded by a null bundle, so a recreation that restores the same ad does not
                    // count another impression.
                    tracker.reportImpression(ad.getId(), ad.getPlatform(), ad.getPackageName(), ad.getCountryCode(), ad.getType());
                }
            } else {
                // No ad.
                AdSettings.customClosed = true;
                // Close.
                closeAd();
            }
            // Theme "0" gives white texts, black close and info icons, and a black color behind
            // the background image.
            if (AdSettings.theme != null && AdSettings.theme.equals("0")) {
                if (titleView != null) {
                    titleView.setTextColor(ResourceUtils.getColor(this, R.color.gap_white_1001));
                }
                if (descriptionView != null) {
                    descriptionView.setTextColor(ResourceUtils.getColor(this, R.color.gap_white_1001));
                }
                // With the transparent fallback image, this black color is all that shows.
                if (background != null) {
                    background.setBackgroundColor(ResourceUtils.getColor(this, R.color.gap_black_1001));
                }
                if (closeButton != null) {
                    closeButton.setBackgroundResource(R.drawable.gap_scb);
                    closeButton.setImageResource(R.mipmap.gap_ic_close_black);
                }
                if (infoButton != null) {
                    infoButton.setImageResource(R.mipmap.gap_ic_info_black);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the ad under the key onCreate reads back. Without this entry, a recreated activity
        // would find no ad and close.
        super.onSaveInstanceState(savedInstanceState);
        //Store ad in the bundle.
        savedInstanceState.putParcelable("ad_object", ad);
    }
}
