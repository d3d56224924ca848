/*
 * Checks every 5 seconds whether the package named in saved preferences is installed; once it is,
 * reports an install through EventTracker and stops. onStartCommand saves the package name,
 * country code, platform and type from the start intent into AdPrefs, and checkTask reads them
 * back on each pass. A timeout posted in onCreate ends the checks after 5 minutes whether or not
 * the package appears. Each callback except onDestroy catches and drops any Throwable, so failures
 * end quietly.
 */
package events;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.prefs.AdPrefs;
import utils.PackageUtils;

public class InstallAppService extends Service {

    private Handler handler;
    private AdPrefs prefs;
    /**
     * Set either by a check that finds the package or by the timeout; once set, checkTask stops
     * rescheduling itself.
     */
    private boolean installed;

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            try {
                boolean isInstalled = PackageUtils.isInstalled(getApplicationContext(),
                        prefs.getPackageNameService());
                if (isInstalled) {
                    // The install is reported before the flag is set, so each pass that finds the
                    // package sends exactly one report before the loop stops.
                    new EventTracker(InstallAppService.this).reportInstall(prefs.getPlatformService(),
                            prefs.getPackageNameService(), prefs.getCountryCodeService(),
                            prefs.getAdTypeService());
                    installed = true;
                }
                if (!installed) {
                    if (handler != null) {
                        // Posting this task again from inside itself forms the 5 second loop.
                        handler.postDelayed(checkTask, 5000);
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(checkTask);
                    }
                    stopSelf();
                }
            } catch (Throwable e) {
            }
        }
    };

    public InstallAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            installed = false;
            handler = new Handler();
            prefs = new AdPrefs(this);
            // Caps the whole run at 5 * 60 * 1000 = 300000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        installed = true;
                        if (handler != null && checkTask != null) {
                            handler.removeCallbacks(checkTask);
                        }
                        stopSelf();
                    } catch (Throwable e) {
                    }
                }
            }, 5 * 60 * 1000);
            // The first check is 5 seconds out, by which time onStartCommand has normally saved
            // the values it reads.
            handler.postDelayed(checkTask, 5000);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending check and timeout, so a stopped service neither reports nor stays held.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent; in that case, values saved earlier stay in
            // place and the checks use them.
            if (intent != null && intent.getExtras() != null) {
                prefs.setPackageNameService(intent.getExtras().getString("package_name"));
                prefs.setCountryCodeService(intent.getExtras().getString("country_code"));
                prefs.setPlatformService(intent.getExtras().getString("platform"));
                prefs.setAdTypeService(intent.getExtras().getString("type"));
            }
        } catch (Throwable e) {
        }

        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and restarts both the checks and the 5 minute timeout.
        return START_STICKY;
    }
}
