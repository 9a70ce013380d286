/*
 * Lists the sound files of the samples folder on external storage and, when one is tapped,
 * finishes with RESULT_OK, the file's path and the padNum extra it was started with (-1 if none
 * was given). The file list and the shown names are built in the same order, so a list position
 * maps straight back to its file.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the sound files of the samples folder on external storage and returns the one picked,
 * with the padNum it was given.
 */
public class PickSampleActivity extends Activity {

    static File getSamplesDir() {
        return new File(Environment.getExternalStorageDirectory(), "DubstepDPM/samples");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<File> samples = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read; the list is then
        // empty.
        File[] files = getSamplesDir().listFiles();
        if (files != null) {
            // Sorting by path gives the list a stable alphabetical order.
            Arrays.sort(files);
            for (File f : files) {
                // Case-insensitive match on the extension, with at least one character before the
                // dot: "Kick.WAV" passes, while ".wav" and "kick.flac" do not.
                if (f.getName().matches("(?i).+\\.(wav|ogg|mp3)")) samples.add(f);
            }
        }
        List<String> names = new ArrayList<>();
        for (File f : samples) names.add(f.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("padNum", getIntent().getIntExtra("padNum", -1));
                result.putExtra("samplePath", samples.get(position).getPath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
