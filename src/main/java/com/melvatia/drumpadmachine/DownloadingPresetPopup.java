/*
 * Runs a modal progress window while a preset is downloaded and unpacked. onCreate reads the
 * preset id, version, sample directory and sample count from the launching Intent and starts the
 * download with a callback. That callback posts progress to the UI thread and, on success,
 * broadcasts "load-preset" locally before closing after a delay. The shared cancelled flag, set by
 * the cancel button, stops close from acting once the user has left.
 */
package com.melvatia.drumpadmachine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvatia.drumpadmachine.redesign.network.PresetDownloader;
import com.melvatia.dubstepdrumpadmachine.R;

import java.io.File;

public class DownloadingPresetPopup extends BaseActivity {

    /**
     * Set only by cancel(); once it is true, close() ignores the download outcome.
     */
    private boolean cancelled;

    public DownloadingPresetPopup() {
        this.cancelled = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.progress_dialog);
        // Unit 1 is dip, so the window is 320 dp wide; -2 is WRAP_CONTENT for the height.
        this.getWindow().setLayout((int) TypedValue.applyDimension(1, 320.0F, this.getResources().getDisplayMetrics()), -2);
        // setFinishOnTouchOutside exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT > 10) {
            this.setFinishOnTouchOutside(false);
        }
        this.getIntent().getStringArrayExtra("presetUrl");
        new File(this.getIntent().getStringExtra("samplesDir"));
        final String presetId = this.getIntent().getStringExtra("presetId");
        final String presetVersion = this.getIntent().getStringExtra("presetVersion");
        // Used as the divisor for extraction progress; it defaults to 24 if the extra is missing.
        final int samplesAmount = this.getIntent().getIntExtra("samplesAmount", 24);
        final ProgressBar progressBar = (ProgressBar)this.findViewById(com.facebook.ads.R.id.progressBar);
        final TextView percentLabel = (TextView)this.findViewById(R.id.percentLabel);
        final TextView label = (TextView)this.findViewById(R.id.label);
        final boolean logOpen = this.getIntent().getBooleanExtra("logOpen", false);
        new PresetDownloader().downloadPreset(presetVersion, presetId, this.getIntent().getStringExtra("samplesDir"), new PresetDownloader.DownloadCallback() {
            @Override
            public void onProgress(final int i) {
                // Callbacks may arrive off the main thread, so view updates are posted to the UI
                // thread.
                percentLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(i);
                        // The progress value is on a 0–1000 scale, so 500 is shown as "50%".
                        percentLabel.setText(i / 10 + "%");
                    }
                });
            }

            @Override
            public void onFileExtracted(final int i) {
                percentLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        label.setText(R.string.extracting_preset);
                        // Turns the file count into a percentage and then onto the 0–1000 scale.
                        // For file 12 of 24, 12*100/24 = 50, and 50*10 = 500; integer division
                        // makes the bar move in steps of 10.
                        progressBar.setProgress(i * 100 / samplesAmount * 10);
                        percentLabel.setText(i * 100 / samplesAmount + "%");
                    }
                });
            }

            @Override
            public void close(final int state) {
                if (!cancelled) {
                    // State 0 is success; any other state shows a warning dialog and leaves the
                    // window open.
                    switch (state) {
                        case 0: {
                            // Only the preset id and logOpen are sent; receivers of "load-preset"
                            // look up the files themselves.
                            final Intent intent = new Intent("load-preset");
                            intent.putExtra("presetId", presetId);
                            intent.putExtra("logOpen", logOpen);
                            LocalBroadcastManager.getInstance(DownloadingPresetPopup.this).sendBroadcast(intent);
                            finishDelayed();
                            break;
                        }
                        default: {
                            AppDialogs.showDialog(DownloadingPresetPopup.this, R.string.warning, R.string.problem_during_download, -1, R.string.ok, -1, false, -1);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void cancel(final View view) {
        this.cancelled = true;
        this.finish();
    }

    /**
     * Waits one second on the main looper before closing, so the finished state stays on screen
     * briefly.
     */
    public void finishDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadingPresetPopup.this.finish();
            }
        }, 1000L);
    }
}
