package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gappshot.ads.GappShot;
import com.gappshot.ads.R;
import com.zennora.password.all.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.prefs.AdPrefs;
import events.InstallAppService;
import settings.AdSettings;
import standin.AdStatsServer;
import testing.Wait;

/** The three ad screens, each started from GappShot as the host app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private AdStatsServer server;
    private Activity host;
    private boolean closed;

    @Before
    public void setUp() throws Exception {
        server = AdStatsServer.start(new File("src/test/resources/adstats"));
        AdSettings.ads = null;
        AdSettings.theme = null;
        AdSettings.interstitialClosed = false;
        AdSettings.getImageCache().clear();
        host = Robolectric.setupActivity(MainActivity.class);
    }

    /** Waits for GappShot's fetch, then creates the screen that it started. */
    private <T extends Activity> T screen(Class<T> type) throws Exception {
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the click report, and checks the install tracking and store page it starts. */
    private void assertClickWork(Activity screen, String packageName) throws Exception {
        Wait.until(() -> server.count("click") == 1);
        assertEquals(packageName, server.forms.get(server.forms.size() - 1).get("package_name"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstallAppService.class.getName(), service.getComponent().getClassName());
        assertEquals(packageName, service.getStringExtra("package_name"));
        assertEquals("android", service.getStringExtra("platform"));
        assertEquals("market://details?id=" + packageName, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialShowsAdReportsImpressionAndClickAndClosesToListener() throws Exception {
        GappShot.showInterstitial(host, () -> closed = true);
        InterstitialActivity screen = screen(InterstitialActivity.class);
        assertEquals("First App", ((TextView) screen.findViewById(R.id.tvAppTitle)).getText().toString());
        assertEquals("The first ad", ((TextView) screen.findViewById(R.id.tvDescription)).getText().toString());
        ImageView icon = screen.findViewById(R.id.ivIconHd);
        Wait.until(() -> icon.getDrawable() != null && server.count("impression") == 1);

        screen.findViewById(R.id.llClickInstall).performClick();
        assertClickWork(screen, "com.example.first");

        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(closed);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void darkCustomInterstitialShowsPortraitBackgroundWhoseClickDoesTheClickWork() throws Exception {
        AdSettings.theme = "0";
        GappShot.showCustomInterstitial(host, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        InterstitialCustomActivity screen = screen(InterstitialCustomActivity.class);
        ImageView background = screen.findViewById(R.id.ivBackground);
        assertEquals(screen.getColor(android.R.color.holo_blue_dark), ((ColorDrawable) background.getDrawable()).getColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tvAppTitle)).getCurrentTextColor());
        Wait.until(() -> server.count("impression") == 1);

        background.performClick();
        assertClickWork(screen, "com.example.first");
    }

    @Test
    public void listShowsEveryAdReportsEachKeepsRecycledIconsAndAnItemClickWorksForThatItem() throws Exception {
        GappShot.showList(host, () -> closed = true);
        ListActivity screen = screen(ListActivity.class);
        ListView list = screen.findViewById(R.id.lvAdList);
        assertEquals(2, list.getAdapter().getCount());
        AdSettings.getImageCache().clear();
        View row = list.getAdapter().getView(0, null, list);
        Bitmap secondIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        AdSettings.getImageCache().put("icon2.png", secondIcon);
        assertSame(row, list.getAdapter().getView(1, row, list));
        assertEquals("Second App", ((TextView) row.findViewById(R.id.tvAdName)).getText().toString());
        Wait.until(() -> server.count("impression") == 2 && AdSettings.getImageCache().get("icon.png") != null);
        ImageView icon = row.findViewById(R.id.ivAdIcon);
        assertSame(secondIcon, ((BitmapDrawable) icon.getDrawable()).getBitmap());

        list.performItemClick(row, 1, 1);
        assertClickWork(screen, "com.example.second");

        screen.onBackPressed();
        assertTrue(closed);
    }

    @Test
    public void emptyAdListClosesTheScreenAndSetsItsFlag() throws Exception {
        File empty = Files.createTempDirectory("ads").toFile();
        Files.write(new File(empty, "ads.json").toPath(), "[]".getBytes());
        server.folder = empty;
        GappShot.showInterstitial(host, () -> closed = true);
        InterstitialActivity screen = screen(InterstitialActivity.class);
        assertTrue(AdSettings.interstitialClosed);
        assertTrue(screen.isFinishing());
        assertTrue(closed);
    }

    @Test
    public void infoDialogTurnsCollectionOffAndTheInfoButtonThenDoesNothing() throws Exception {
        GappShot.showInterstitial(host);
        InterstitialActivity screen = screen(InterstitialActivity.class);
        screen.findViewById(R.id.ivInfo).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> screen.getFragmentManager().findFragmentByTag("") == null);
        assertFalse(new AdPrefs(screen).getCollectData());

        screen.findViewById(R.id.ivInfo).performClick();
        Wait.during(100);
        assertNull(screen.getFragmentManager().findFragmentByTag(""));
    }
}
