package com.zennora.password.all.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennora.password.all.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SpeedTestServer;
import testing.Wait;

/** The speed test against the FTP stand-in, hosted as its host activity would host it. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    private SpeedTestFragment fragment;
    private View view;
    private TextView download;
    private TextView upload;

    @Before
    public void setUp() throws Exception {
        SpeedTestServer.start();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new SpeedTestFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
        download = view.findViewById(R.id.download_speed_text);
        upload = view.findViewById(R.id.upload_speed_text);
    }

    @Test
    public void startRunsDownloadThenUploadAndRetryRunsAgain() throws Exception {
        View retry = view.findViewById(R.id.linear_retry_button);
        view.findViewById(R.id.linear_button).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.relative_main).getVisibility());
        Wait.until(() -> upload.getText().length() > 0);
        assertTrue(download.getText().toString(), download.getText().toString().matches("\\d+ mbps"));
        assertTrue(upload.getText().toString(), upload.getText().toString().matches("\\d+mbps"));
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("", download.getText().toString());
        Wait.until(() -> upload.getText().length() > 0);
        assertTrue(download.getText().toString().matches("\\d+ mbps"));
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void anUnreachableServerShowsRetry() throws Exception {
        SpeedTestServer.stop();
        try {
            view.findViewById(R.id.linear_button).performClick();
            Wait.until(() -> view.findViewById(R.id.linear_retry_button).getVisibility() == View.VISIBLE);
            assertEquals("", download.getText().toString());
        } finally {
            SpeedTestServer.start();
        }
    }

    @Test
    public void removeAllTasksStopsARunningTestAtItsNextUpdate() throws Exception {
        view.findViewById(R.id.linear_button).performClick();
        fragment.removeAllTasks();
        Wait.during(3000);
        assertEquals("", download.getText().toString());
        assertEquals("", upload.getText().toString());
        assertEquals(0, ((ProgressBar) view.findViewById(R.id.progressBar)).getProgress());
    }
}
