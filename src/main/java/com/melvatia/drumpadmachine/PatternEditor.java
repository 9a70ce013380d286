/*
 * Shows the selected pad's 32 sequencer steps as an 8-by-4 grid of buttons, reading and writing
 * the pattern through PadSoundManager. onCreateView builds the grid and bindHeader attaches the
 * title view; both end in refresh, the one place that colours the buttons and sets the title. A
 * tap flips one step and redraws. "new-tick" broadcasts, received only between onStart and onStop,
 * move the highlighted playing step.
 */
package com.melvatia.drumpadmachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.dubstepdrumpadmachine.R;

/**
 * The sequencer's editor beside the pads: the 32 steps of the selected pad, eight rows of four. A
 * tap sets or clears a step; the step playing is marked on each "new-tick".
 */
public class PatternEditor extends Fragment {

    /**
     * Must stay a multiple of four: the grid builds STEP_COUNT / 4 rows of four buttons, and
     * refresh reads every index of steps, so every slot has to be filled.
     */
    static final int STEP_COUNT = 32;
    private static final int STEP_OFF = Color.rgb(51, 51, 51);
    private static final int STEP_ON = Color.rgb(30, 136, 229);
    private static final int STEP_PLAYING = Color.rgb(255, 193, 7);

    private LinearLayout grid;
    private final Button[] steps = new Button[STEP_COUNT];
    private TextView title;
    private int offset;
    /**
     * -1 means no step is playing, so no button gets the playing colour in refresh.
     */
    private int playingStep = -1;

    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tick number arrives as a byte extra. A broadcast without it falls back to -1,
            // which clears the highlight.
            playingStep = intent.getByteExtra("tickNum", (byte) -1);
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < STEP_COUNT / 4; row++) {
            LinearLayout line = new LinearLayout(getActivity());
            for (int col = 0; col < 4; col++) {
                // Steps run row by row: row 2, column 3 gives step 11, labelled "12" because
                // labels count from one.
                final int step = row * 4 + col;
                Button b = new Button(getActivity());
                b.setText(Integer.toString(step + 1));
                b.setTextColor(Color.WHITE);
                b.setTextSize(10);
                b.setPadding(0, 0, 0, 0);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleStep(step);
                    }
                });
                steps[step] = b;
                // Width 0 with weight 1 shares each row equally between its four buttons; the rows
                // share the grid's height the same way.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                params.setMargins(1, 1, 1, 1);
                line.addView(b, params);
            }
            grid.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // Applies an offset that setSequenceOffset stored before the view existed.
        grid.setPadding(offset, 0, 0, 0);
        refresh();
        return grid;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ticks are only received while the fragment is started; onStop unregisters this same
        // receiver object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tickReceiver, new IntentFilter("new-tick"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tickReceiver);
        super.onStop();
    }

    /**
     * The header shows which pad is being edited.
     */
    public void bindHeader(ViewGroup header) {
        title = (TextView) header.findViewById(R.id.sequencer_title);
        refresh();
    }

    /**
     * Moves the steps right by offset pixels, so they start beside the pads.
     */
    public void setSequenceOffset(int offset) {
        this.offset = offset;
        // Before onCreateView the grid is null, so the value is only kept here and applied when
        // the grid is built.
        if (grid != null) grid.setPadding(offset, 0, 0, 0);
    }

    private void toggleStep(int step) {
        int pad = PadSoundManager.getSelectedPad();
        // With no pad selected (-1) a tap does nothing.
        if (pad < 0) return;
        // Reads the step's current state and writes its inverse, so a set step is cleared and a
        // clear one is set.
        PadSoundManager.setPadStep(pad, step, !PadSoundManager.getPadSteps(pad)[step]);
        refresh();
    }

    /**
     * Redraws the steps of the selected pad and the step playing.
     */
    public void refresh() {
        int pad = PadSoundManager.getSelectedPad();
        // title stays null until bindHeader and grid stays null until onCreateView, so refresh can
        // run before either and do only the part that exists.
        if (title != null)
            title.setText(pad < 0 ? title.getResources().getString(R.string.select_pad) : title.getResources().getString(R.string.pad_number, pad + 1));
        if (grid == null) return;
        // With no pad selected, a fresh all-false array makes every step show as off.
        boolean[] set = pad < 0 ? new boolean[STEP_COUNT] : PadSoundManager.getPadSteps(pad);
        for (int i = 0; i < STEP_COUNT; i++) {
            // The playing colour wins over the set colour, which wins over off, so a set step that
            // is playing shows only as playing.
            steps[i].setBackgroundColor(i == playingStep ? STEP_PLAYING : set[i] ? STEP_ON : STEP_OFF);
        }
    }
}
