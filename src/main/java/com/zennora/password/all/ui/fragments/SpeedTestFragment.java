/*
 * Runs a two-phase network speed test. The start button launches a download task, and once that
 * task's progress reaches 100 percent it launches an upload task. Both tasks drive a shared arc
 * gauge and progress bar. Each task registers a listener on its SpeedTestSocket in doInBackground
 * and passes the rate in megabits plus the percent through publishProgress, so view changes happen
 * in onProgressUpdate on the UI thread. The downloadFinished and uploadFinished flags let each
 * phase's completion step run once per run, and a transfer error only reveals the retry button.
 */
package com.zennora.password.all.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arc.module.ArcProgress;
import com.zennora.password.all.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.utils.SpeedTestUtils;

public class SpeedTestFragment extends Fragment {

    private View rootView;
    private ProgressBar progressBar;
    private LinearLayout beginTestLayout;
    private RelativeLayout mainLayout;
    private LinearLayout retryLayout;
    private TextView uploadSpeedText;
    private TextView downloadSpeedText;
    private ArcProgress arcProgress;

    /**
     * Guards against repeated 100 percent reports starting a second upload; both buttons reset
     * these flags before a new run.
     */
    private boolean downloadFinished = false;
    private boolean uploadFinished = false;
    /**
     * Set by removeAllTasks and checked only in onProgressUpdate, so a task stops itself and its
     * transfer at its next progress report.
     */
    private boolean stopRequested = false;

    public SpeedTestFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speed, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progressBar);
        arcProgress = view.findViewById(R.id.arc_progress);
        beginTestLayout = view.findViewById(R.id.linear_begin_test);
        mainLayout = view.findViewById(R.id.relative_main);
        retryLayout = view.findViewById(R.id.linear_retry_button);
        uploadSpeedText = view.findViewById(R.id.upload_speed_text);
        downloadSpeedText = view.findViewById(R.id.download_speed_text);

        // The start screen opens alone; the gauge and the retry button stay hidden until a test
        // begins.
        beginTestLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);

        arcProgress.setBottomText(getString(R.string.download));
        arcProgress.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorBlueGoogle));

        // Cleared here so that a fragment whose view is created again after removeAllTasks can
        // still run tests.
        stopRequested = false;

        view.findViewById(R.id.linear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the gauge, the bar and the finish flags, so progress left from an earlier
                // run cannot end the new download phase at once.
                arcProgress.setProgress(0f);
                progressBar.setProgress(0);
                downloadFinished = false;
                uploadFinished = false;

                uploadSpeedText.setText("");
                downloadSpeedText.setText("");

                mainLayout.setVisibility(View.VISIBLE);
                beginTestLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);

                new DownloadTask().execute();
            }
        });

        view.findViewById(R.id.linear_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the start button, retry leaves the arc gauge as it was, but it restores
                // the download label that the upload phase replaced.
                downloadFinished = false;
                uploadFinished = false;

                uploadSpeedText.setText("");
                downloadSpeedText.setText("");

                arcProgress.setBottomText(getString(R.string.download));
                progressBar.setProgress(0);

                new DownloadTask().execute();
                retryLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Converts bytes per second to megabits by dividing by 1024 and then by 128; for example,
     * 262144 bytes/s gives 256, then 2.0.
     */
    public float getMbps(BigDecimal transferRateOctet) {
        float mbps = transferRateOctet.floatValue() / 1024 / 128;
        float result = 0f;
        // Fixed locale so the formatted value can be parsed back by Float.valueOf
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setGroupingUsed(false);
        // Rounds through formatting to two decimals, e.g. 1.23456 becomes "1.23" and then 1.23; if
        // parsing fails, the result stays 0.
        nf.setMaximumFractionDigits(2);
        try {
            result = Float.valueOf(nf.format(mbps));
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * The input parameters are unused; each progress report carries {rate in megabits, percent}.
     */
    public class DownloadTask extends AsyncTask<Float, Float, Float> {

        private Float[] speeds;
        private SpeedTestSocket speedTestSocket;

        @Override
        protected Float doInBackground(Float... params) {
            // The same array is passed to every publishProgress call, so onProgressUpdate reads
            // whatever values were written into it last.
            speeds = new Float[2];
            speedTestSocket = new SpeedTestSocket();
            speedTestSocket.startDownload("ftp://speedtest.tele2.net/10MB.zip");
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {

                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    speeds[0] = getMbps(report.getTransferRateOctet());
                    speeds[1] = percent;
                    publishProgress(speeds);
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    // The listener runs off the UI thread, which is why showRetry posts its change
                    // to the view.
                    showRetry();
                }

                public void onInterruption() {

                }
            });
            return speeds[0];
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (stopRequested) {
                // cancel(true) marks the task as cancelled, so the isCancelled check below skips
                // this report's view changes.
                cancel(true);
                speedTestSocket.forceStopTask();
            }

            if (!isCancelled()) {
                arcProgress.setProgress(values[0]);
                progressBar.setProgress(values[1].intValue());

                // The percent is truncated to an int, so a report of 99.9 shows as 99 and does not
                // end the download phase.
                if (progressBar.getProgress() == 100 && !downloadFinished) {
                    downloadFinished = true;
                    arcProgress.setBottomText(getString(R.string.upload));
                    progressBar.setProgress(0);
                    // The download figure is the gauge value at this moment, truncated to whole
                    // megabits; for example, 12.87 shows as 12.
                    downloadSpeedText.setText((int)arcProgress.getProgress() + " mbps");
                    // Started from the UI thread, which chains the upload phase directly after the
                    // download phase.
                    new UploadTask().execute();
                }
            }
        }

        @Override
        protected void onPostExecute(Float aFloat) {
            super.onPostExecute(aFloat);
        }
    }

    /**
     * Raw AsyncTask, so progress values arrive as Objects and are cast back to Float below.
     */
    class UploadTask extends AsyncTask {

        private Float[] speeds;
        private SpeedTestSocket speedTestSocket;

        @Override
        protected Object doInBackground(Object[] params) {
            speeds = new Float[2];
            speedTestSocket = new SpeedTestSocket();
            String fileName = SpeedTestUtils.generateFileName() + ".txt";
            // Uploads 1000000 bytes to a file whose name comes from
            // SpeedTestUtils.generateFileName.
            speedTestSocket.startUpload("ftp://speedtest.tele2.net/upload/" + fileName, 1000000);
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {

                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    speeds[0] = getMbps(report.getTransferRateOctet());
                    speeds[1] = percent;
                    publishProgress(speeds);
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {
                    showRetry();
                }

                public void onInterruption() {

                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            if (stopRequested) {
                cancel(true);
                speedTestSocket.forceStopTask();
            }

            if (!isCancelled()) {
                arcProgress.setProgress((float) values[0]);
                progressBar.setProgress(((Float) values[1]).intValue());
                // Reaching 100 here ends the whole test, and the retry button becomes the way to
                // run it again.
                if (progressBar.getProgress() == 100 && !uploadFinished) {
                    uploadFinished = true;
                    retryLayout.setVisibility(View.VISIBLE);
                    // Truncated to whole megabits, the same way as the download figure.
                    uploadSpeedText.setText((int)arcProgress.getProgress() + "mbps");
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Shows the retry button on the UI thread after a failed download or upload.
     */
    private void showRetry() {
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only sets a flag. Running tasks cancel themselves and stop their transfer on their next
     * progress update.
     */
    public void removeAllTasks() {
        stopRequested = true;
    }
}
