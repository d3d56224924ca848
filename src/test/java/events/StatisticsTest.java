package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.AdStatsServer;
import testing.Wait;

/** Statistics reach the statistics server; install tracking reports one install, or gives up. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private AdStatsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdStatsServer.start(new File("src/test/resources/adstats"));
        app = RuntimeEnvironment.getApplication();
    }

    private InstallAppService startTracking() {
        Intent intent = new Intent(app, InstallAppService.class)
                .putExtra("package_name", "com.example.first").putExtra("platform", "android")
                .putExtra("country_code", "US").putExtra("type", "app");
        return Robolectric.buildService(InstallAppService.class, intent).create().startCommand(0, 1).get();
    }

    private static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void impressionArrivesAsAFormWithItsKeys() throws Exception {
        new EventTracker(app).reportImpression("7", "android", "com.example.first", "US", "app");
        Wait.until(() -> server.forms.size() == 1);
        Map<String, String> form = new HashMap<>();
        form.put("key_code", "impression");
        form.put("id_developer", "7");
        form.put("platform", "android");
        form.put("package_name", "com.example.first");
        form.put("country_code", "US");
        form.put("type", "app");
        assertEquals(form, server.forms.get(0));
    }

    @Test
    public void installIsReportedOnceWhenThePackageAppearsAndTheServiceStops() throws Exception {
        InstallAppService service = startTracking();
        advance(Duration.ofSeconds(5));
        assertFalse(shadowOf(service).isStoppedBySelf());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.first";
        shadowOf(app.getPackageManager()).installPackage(info);
        advance(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Wait.until(() -> server.count("install") == 1);
        Map<String, String> form = server.forms.get(0);
        assertEquals("com.example.first", form.get("package_name"));
        assertEquals("US", form.get("country_code"));
        assertEquals("android", form.get("platform"));
        assertEquals("app", form.get("type"));

        advance(Duration.ofSeconds(15));
        Wait.during(200);
        assertEquals(1, server.forms.size());
    }

    @Test
    public void trackingGivesUpAfterFiveMinutesWithoutAReport() throws Exception {
        InstallAppService service = startTracking();
        advance(Duration.ofMinutes(5).minusSeconds(1));
        assertFalse(shadowOf(service).isStoppedBySelf());
        advance(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Wait.during(200);
        assertEquals(0, server.forms.size());
    }
}
