/*
 * Shows one full-screen ad. onCreate takes the ad from the saved bundle when the activity is
 * recreated, and otherwise from AdUtils.getAd. It then fills the title, the description and a
 * large icon, wires the close, info and install taps, and reports an impression only on a fresh
 * start. The icon comes from the shared in-memory image cache, or on a miss is downloaded and then
 * stored in both AdPrefs and that cache. An install tap reports a click, may start
 * InstallAppService behind a per-package AdPrefs flag, and passes the package to AdClickHandler.
 * Back, close and a missing ad all leave through closeAd.
 */
package activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Activity for Interstitial type ads.
 */
public class InterstitialActivity extends AppCompatActivity {
    /**
     * Event tracker.
     */
    private EventTracker tracker;
    /**
     * Advertisement.
     */
    private Ad ad;
    /**
     * Kept as a field because the download callback sets its bitmap after onCreate has already
     * returned.
     */
    private ImageView iconHd;
    /**
     * Shortcut to activity.
     */
    private Activity activity;

    /**
     * Chooses the two-argument GappShot.showInterstitial only when AdSettings.listener is set,
     * then finishes with no exit animation. Back, the close button and the no-ad path all end
     * here, so a change here affects all three.
     */
    private void closeAd() {
        // Hand back to GappShot, with the listener variant if a listener is set.
        if (AdSettings.listener != null) {
            GappShot.showInterstitial(null, null);
        } else {
            GappShot.showInterstitial(null);
        }
        //Close the ad.
        finish();
        //No transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Back runs the same path as the close button instead of the default finish, so GappShot is
     * called back on this route too.
     */
    @Override
    public void onBackPressed() {
        closeAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception or error thrown during setup is caught and dropped. The activity then
        // stays with only the steps done before the failure, and nothing is logged.
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before the findViewById calls below, or they return null.
            setContentView(R.layout.gap_ai);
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
            // On recreation the ad comes from the bundle that onSaveInstanceState filled under
            // "ad_object". If that entry is absent, ad is null and the activity closes like the
            // no-ad case.
            if (savedInstanceState != null) {
                // Get ad from bundle.
                ad = savedInstanceState.getParcelable("ad_object");
            } else {
                // Get ad.
                ad = AdUtils.getAd(this);
            }
            // Get view components.
            ImageView closeButton = findViewById(R.id.ivClose);
            // Each of these views may be null if the layout lacks the id, so every later use
            // checks for null first.
            ImageView infoButton = findViewById(R.id.ivInfo);
            TextView titleView = findViewById(R.id.tvAppTitle);
            TextView descriptionView = findViewById(R.id.tvDescription);
            LinearLayout installLayout = findViewById(R.id.llClickInstall);
            // Everything that needs the ad stays inside this branch. The theme step after it uses
            // only the views, so it also runs when there is no ad.
            if (ad != null) {
                // Set activity.
                activity = this;
                // Initialize tracker.
                tracker = new EventTracker(this);
                // Set ad's display type.
                ad.setDisplayType("1");
                // Load image.
                iconHd = findViewById(R.id.ivIconHd);
                // The cache is keyed by image name. A null result sends the code to the download
                // below, and a hit shows at once with no network call.
                Bitmap iconHdBitmap = AdSettings.getImageCache().get(ad.getImageName());
                if (iconHd != null) {
                    // On a miss the URL is the image base URL with the image name appended as is.
                    // For example, a base ending in "/" and the name "x.png" give that base
                    // followed by "x.png".
                    if (iconHdBitmap == null) {
                        // Create the image URL.
                        String iconHdUrl = AdUtils.getImageBaseUrl(this) + ad.getImageName();
                        // Create task.
                        new ImageLoadTask(this, iconHdUrl
                                , new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // The bitmap is stored in AdPrefs and the in-memory cache under
                                // the same image name, so the next display of this ad takes the
                                // cached branch.
                                iconHd.setImageBitmap(response);
                                // Store bitmap in cache.
                                new AdPrefs(getApplicationContext()).putBitmap(ad.getImageName(), response);
                                AdSettings.getImageCache().put(ad.getImageName(), response);
                            }
                        }
                                , 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                                new Response.ErrorListener() {
                                    // A failed download is ignored, so the icon keeps whatever
                                    // image the layout gave it.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // No action.
                                    }
                                });
                    } else {
                        iconHd.setImageBitmap(iconHdBitmap);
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
                if (installLayout != null) {
                    installLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click work is posted to a Handler on the current (UI) thread
                            // instead of running inline, so it runs after this click event
                            // returns.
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
                                        // The flag is cleared only when all three hold. For
                                        // example, flag true, app not installed and service
                                        // stopped make it false, so the check below starts the
                                        // service again.
                                        prefs.putBoolean(ad.getPackageName(), false);
                                    }
                                    // Start the install service unless already flagged.
                                    if (!prefs.getBoolean(ad.getPackageName())) {
                                        // Put flag in prefs.
                                        prefs.putBoolean(ad.getPackageName(), true);
                                        //Create service intent.
                                        Intent serviceIntent = new Intent(InterstitialActivity.this, InstallAppService.class);
                                        // Send data.
                                        serviceIntent.putExtra("platform", ad.getPlatform());
                                        // Platform, package name, country code and type are the
                                        // only ad data handed to InstallAppService, each under its
                                        // own key.
                                        serviceIntent.putExtra("package_name", ad.getPackageName());
                                        serviceIntent.putExtra("country_code", ad.getCountryCode());
                                        serviceIntent.putExtra("type", ad.getType());
                                        // Start service.
                                        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (serviceIntent.resolveActivity(getPackageManager()) != null) {
                                            // The flag was set to true before this call, so a
                                            // second tap while the service is still running skips
                                            // this whole block.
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
                            // The info dialog opens only when AdPrefs reports data collection as
                            // on. Otherwise the tap does nothing.
                            if (prefs.getCollectData()) {
                                new InfoDialog().show(getFragmentManager(), "");
                            }
                        }
                    });
                }
                // Report impression.
                if (savedInstanceState == null) {
                    // Only on a fresh start. A recreated activity shows the same restored ad and
                    // must not count a second impression.
                    tracker.reportImpression(ad.getId(), ad.getPlatform(), ad.getPackageName(), ad.getCountryCode(), ad.getType());
                }
            } else {
                // No ad.
                AdSettings.interstitialClosed = true;
                // Close.
                closeAd();
            }
            // Theme "0" switches to the dark look: white texts, a black install area and the black
            // close and info icons. It runs even after closeAd, because finish does not stop
            // onCreate.
            if (AdSettings.theme != null && AdSettings.theme.equals("0")) {
                if (titleView != null) {
                    titleView.setTextColor(ResourceUtils.getColor(this, R.color.gap_white_1001));
                }
                if (descriptionView != null) {
                    descriptionView.setTextColor(ResourceUtils.getColor(this, R.color.gap_white_1001));
                }
                if (installLayout != null) {
                    installLayout.setBackgroundColor(ResourceUtils.getColor(this, R.color.gap_black_1001));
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
        // Writes the ad under the key onCreate reads on recreation. Without it, a recreated
        // activity would find no ad and close at once.
        super.onSaveInstanceState(savedInstanceState);
        //Store ad in the bundle.
        savedInstanceState.putParcelable("ad_object", ad);
    }
}
