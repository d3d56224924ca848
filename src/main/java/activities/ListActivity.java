/*
 * Shows a list of ads. onCreate takes the list from saved state or AdUtils.getAds, marks each ad
 * with display type "4", and adds them in order to an AdListAdapter that draws the rows. A row tap
 * reports a click for that row's ad, may start InstallAppService behind the same per-package
 * AdPrefs flag used by the interstitials, and passes the package to AdClickHandler. On a fresh
 * start, an ImpressionReportTask reports one impression per ad on a pool thread, 100 ms apart. A
 * null or empty list marks the list closed and leaves through closeAd.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gappshot.ads.GappShot;
import com.gappshot.ads.R;

import adapters.AdListAdapter;

import app.prefs.AdPrefs;

import dialogs.InfoDialog;

import events.EventTracker;
import events.InstallAppService;

import models.Ad;

import settings.AdSettings;

import utils.AdClickHandler;
import utils.AdUtils;
import utils.PackageUtils;
import utils.ResourceUtils;
import utils.ServiceUtils;

import java.util.ArrayList;

/**
 * Activity for List type ads.
 */
public class ListActivity extends AppCompatActivity {

    /**
     * Event tracker.
     */
    private EventTracker tracker;
    /**
     * Advertisements.
     */
    private ArrayList<Ad> ads;
    /**
     * Shortcut to activity.
     */
    private Activity activity;

    /**
     * Close the ad.
     */
    private void closeAd() {
        // Hand back to GappShot, with the listener variant if a listener is set.
        if (AdSettings.listener != null) {
            // Picks the two-argument showList only when AdSettings.listener is set, then finishes
            // without animation. Back, the close button and the empty-list path all end here.
            GappShot.showList(null, null);
        } else {
            GappShot.showList(null);
        }
        //Close the ad.
        finish();
        //No transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back shares the close button's exit instead of the default finish.
        closeAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any throwable during setup is caught and dropped, so a failure leaves the screen partly
        // built with nothing logged.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_a_list);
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
            // A recreated activity reads the list saved under "ad_object". A missing entry gives
            // null, which closes the screen below.
            if (savedInstanceState != null) {
                // Get ads from bundle.
                ads = savedInstanceState.getParcelableArrayList("ad_object");
            } else {
                // Get ads.
                ads = AdUtils.getAds(this);
            }
            // Both restored and fresh lists are marked. The null guard matters because the list
            // can be null here, while an empty list simply skips the loop.
            if (ads != null) {
                //Set display type to all ads.
                for (int i = 0; i < ads.size(); i++) {
                    ads.get(i).setDisplayType("4");
                }
            }
            final RelativeLayout backgroundLayout = findViewById(R.id.rlBackground);
            ImageView infoButton = findViewById(R.id.ivInfo);
            // Both null and empty lists take the else branch. For example, getAds returning zero
            // ads closes the screen at once.
            if (ads != null && ads.size() > 0) {
                //Set activity.
                activity = this;
                // Initialize tracker.
                tracker = new EventTracker(this);
                //Populate list.
                final AdListAdapter adapter = new AdListAdapter(this, R.layout.gap_ad_list_adpter);
                // The adapter holds the same ads in the same order. A position from the list view
                // therefore indexes both adapter and ads, which the click handler and
                // ImpressionReportTask rely on.
                adapter.addAll(ads);
                // The ListView can be missing from the layout. The adapter is then never attached
                // and no row clicks are wired.
                final ListView listView = findViewById(R.id.lvAdList);
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
                final ImageView closeButton = findViewById(R.id.ivClose);
                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeAd();
                        }
                    });
                }
                if (infoButton != null) {
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Get preferences.
                            AdPrefs prefs = new AdPrefs(getApplicationContext());
                            if (prefs.getCollectData()) {
                                new InfoDialog().show(getFragmentManager(), "");
                            }
                        }
                    });
                }
                if (listView != null) {
                    //Set item click listener.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Both lookups use the same position and give the same Ad object,
                            // since addAll put the list's own elements into the adapter. The click
                            // report uses ad, and the rest uses item.
                            final Ad item = adapter.getItem(position);
                            final Ad ad = ads.get(position);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null item skips the whole handler, including the click
                                    // report.
                                    if (item != null) {
                                        // Report click.
                                        tracker.reportClick(ad.getId(), ad.getPlatform(), ad.getPackageName(), ad.getCountryCode(), ad.getType());
                                        // Get preferences.
                                        AdPrefs prefs = new AdPrefs(getApplicationContext());
                                        // Check if the app is installed.
                                        boolean isAppInstalled = PackageUtils.isInstalled(getApplicationContext(), item.getPackageName());
                                        // Check if the service is running.
                                        boolean isServiceRunning = ServiceUtils.isServiceRunning(getApplicationContext(), InstallAppService.class);
                                        // Clear a stale flag when the app is missing and no install service runs.
                                        if (prefs.getBoolean(item.getPackageName()) && !isAppInstalled && !isServiceRunning) {
                                            // For example, the flag is true, the app is not
                                            // installed and no InstallAppService is running. The
                                            // flag then becomes false, and the next check starts
                                            // the service for this package.
                                            prefs.putBoolean(item.getPackageName(), false);
                                        }
                                        // Start the install service unless already flagged.
                                        if (!prefs.getBoolean(item.getPackageName())) {
                                            // Put flag in prefs.
                                            prefs.putBoolean(item.getPackageName(), true);
                                            //Create service intent.
                                            Intent serviceIntent = new Intent(ListActivity.this, InstallAppService.class);
                                            // Send data.
                                            serviceIntent.putExtra("platform", item.getPlatform());
                                            // Each row's package gets its own flag, so tapping two
                                            // different rows can start the service for each of
                                            // them.
                                            serviceIntent.putExtra("package_name", item.getPackageName());
                                            serviceIntent.putExtra("country_code", item.getCountryCode());
                                            serviceIntent.putExtra("type", item.getType());
                                            // Start service.
                                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            if (serviceIntent.resolveActivity(getPackageManager()) != null) {
                                                // The flag is set before this call, so tapping the
                                                // same row again while the service runs skips the
                                                // start.
                                                startService(serviceIntent);
                                            }
                                        }
                                        // Handle the click for the package.
                                        AdClickHandler.handleClick(activity, item.getPackageName());
                                    }
                                }
                            });
                        }
                    });
                }
                //Report impressions.
                if (savedInstanceState == null) {
                    //Create and execute the task with thread pool executor.
                    new ImpressionReportTask(adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                //No ads.
                AdSettings.listClosed = true;
                // Sets no views up, so the theme step below has only the background and the info
                // button to change.
                closeAd();
            }
            // Only the background and the info icon are themed here. AdListAdapter.getView applies
            // the same theme to each row.
            if (AdSettings.theme != null && AdSettings.theme.equals("0")) {
                if (backgroundLayout != null) {
                    backgroundLayout.setBackgroundColor(ResourceUtils.getColor(this, R.color.gap_black_1001));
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
        // Stores the marked list under the key onCreate reads back on recreation.
        super.onSaveInstanceState(savedInstanceState);
        //Store ads in the bundle.
        savedInstanceState.putParcelableArrayList("ad_object", ads);
    }

    /**
     * Reports an impression for each listed ad.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImpressionReportTask extends AsyncTask<Void, Void, Void> {
        /**
         * Used here only for its count, while the ad data itself is read from the activity's ads
         * list.
         */
        private AdListAdapter adapter;

        ImpressionReportTask(AdListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts by the adapter but indexes ads, which relies on both holding the same number
            // of items. Three ads give three reports and three 100 ms pauses.
            for (int j = 0; j < adapter.getCount(); j++) {
                // Report impression.
                tracker.reportImpression(ads.get(j).getId(), ads.get(j).getPlatform()
                        , ads.get(j).getPackageName(), ads.get(j).getCountryCode(), ads.get(j).getType());
                try {
                    // Spaces the reports out, so five ads take at least half a second on this pool
                    // thread.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop goes on with the next report.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
