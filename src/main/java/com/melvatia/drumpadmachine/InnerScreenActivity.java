/*
 * Builds one of three screens in code from the intent's byte "type", falling back to Settings when
 * the extra is absent. It then reports the screen to AppHelper and to analytics. Settings turns a
 * seek bar into a tempo and broadcasts each change locally. Video Feed downloads a line-based list
 * and fills a ListView whose positions index videoUrls. Info Dialog reads a JSON file named in the
 * "data" bundle. Any other type leaves the screen empty but is still tracked.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONException;
import com.melvatia.dubstepdrumpadmachine.R;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens opened over the pads, picked by the "type" extra: 3 Settings, 7 Video Feed and 10
 * Info Dialog.
 */
public class InnerScreenActivity extends BaseActivity {

    /**
     * The seek bar runs from 0 to MAX_BPM - MIN_BPM, which is 140 steps, and MIN_BPM is added
     * back, so progress 60 means 120 BPM.
     */
    static final int MIN_BPM = 60;
    static final int MAX_BPM = 200;

    /**
     * Feed links by list position, filled in the same order as the titles.
     */
    private final List<String> videoUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte type = getIntent().getByteExtra("type", (byte) 3);
        setTitle(MainActivity.getScreenName(type));
        switch (type) {
            case 3:
                showSettings();
                break;
            case 7:
                showVideoFeed();
                break;
            case 10:
                showInfoDialog(getIntent().getBundleExtra("data"));
                break;
        }
        AppHelper.onInnerScreenShown(this);
        AppDialogs.trackScreen(DrumPadMachineApplication.getInstance(), MainActivity.getScreenName(type));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every close, whichever screen type was shown.
        DrumPadMachineApplication.setEnabled(true);
    }

    /**
     * The tempo, stored under BPM; a change is broadcast to the pads' screen.
     */
    private void showSettings() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView label = new TextView(this);
        // Without a stored BPM the screen starts at 120, which is progress 60.
        int bpm = getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("BPM", 120);
        label.setText(getString(R.string.tempo, bpm));
        SeekBar tempo = new SeekBar(this);
        tempo.setId(R.id.tempoPicker);
        tempo.setMax(MAX_BPM - MIN_BPM);
        tempo.setProgress(bpm - MIN_BPM);
        tempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on every change, including programmatic ones, since fromUser is not
                // checked; each step sends its own broadcast with the new tempo.
                label.setText(getString(R.string.tempo, MIN_BPM + progress));
                Intent intent = new Intent("BROADCAST_EVENT_BPM_CHANGED");
                intent.putExtra("bpm", MIN_BPM + progress);
                LocalBroadcastManager.getInstance(InnerScreenActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(label);
        layout.addView(tempo);
        setContentView(layout);
    }

    /**
     * The feed lists one video a line, "title|link"; a tap opens the link.
     */
    private void showVideoFeed() {
        final ListView list = new ListView(this);
        list.setId(R.id.videoList);
        setContentView(list);
        // The download target is the files folder plus the last path segment of the feed URL, and
        // it is the same file that is read back below.
        final String target = getFilesDir() + "/" + AppDialogs.fileNameFromUrl(AppHelper.getVideoFeedUrl());
        new PresetConfigDownloader(this, AppHelper.getVideoFeedUrl(), target, true, new PresetConfigDownloader.DownloadListener() {
            @Override
            public void onDownloadFinished(int code) {
                // The listener ignores the code and reads whatever is at target; a missing file
                // reads as "", which yields an empty list.
                List<String> titles = new ArrayList<>();
                videoUrls.clear();
                for (String line : readFile(new File(target)).split("\n")) {
                    int bar = line.indexOf('|');
                    // Lines without a bar, or starting with one, are skipped, so a title is never
                    // empty; for example, "Intro|link" gives the title "Intro".
                    if (bar <= 0) continue;
                    titles.add(line.substring(0, bar).trim());
                    videoUrls.add(line.substring(bar + 1).trim());
                }
                list.setAdapter(new ArrayAdapter<>(InnerScreenActivity.this, android.R.layout.simple_list_item_1, titles));
            }
        }).execute();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes videoUrls because titles and links were filled together in the
                // same loop.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrls.get(position))));
            }
        });
    }

    /**
     * The info file is JSON with "title" and "text"; with a "package" in the data, the button
     * opens that app's store page.
     */
    private void showInfoDialog(final Bundle data) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(R.id.infoTitle);
        TextView text = new TextView(this);
        text.setId(R.id.infoText);
        Button button = new Button(this);
        button.setId(R.id.infoButton);
        try {
            JSONObject info = new JSONObject(readFile(new File(data.getString("file"))));
            title.setText(info.optString("title"));
            text.setText(info.optString("text"));
        } catch (JSONException e) {
            // A missing or unreadable file reads as "", which fails to parse, so that case also
            // lands here.
            text.setText(R.string.problem_during_download);
        }
        // getString returns null when no "package" was put, and null selects the plain OK button.
        final String promoted = data.getString("package");
        button.setText(promoted == null ? R.string.ok : R.string.open_store_page);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoted != null) AppDialogs.openAppPage(InnerScreenActivity.this, promoted);
                finish();
            }
        });
        layout.addView(title);
        layout.addView(text);
        layout.addView(button);
        setContentView(layout);
    }

    private static String readFile(File file) {
        try {
            return AppDialogs.readFile(file);
        } catch (IOException e) {
            // IO failures become an empty string, so callers treat them like empty content.
            return "";
        }
    }
}
