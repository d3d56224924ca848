package com.zennora.password.all.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallServiceTest {

    @Test
    public void registeredEngineRedrawsEvery500msOnlyWhileVisible() {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        ServiceInfo info = found.get(0).serviceInfo;
        assertEquals(WallService.class.getName(), info.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
        assertEquals(com.zennora.password.all.R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));

        WallpaperService.Engine engine = Robolectric.setupService(WallService.class).onCreateEngine();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        engine.onVisibilityChanged(true);
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 500), looper.getNextScheduledTaskTime());
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 500), looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(false);
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }
}
