/*
 * Drives a 32-step pattern clock on its own Looper thread and fires pads whose current step is
 * set. Each tick walks playingPads under its lock and triggers every unarmed pad with that step
 * on, subject to the stepCount grouping in triggerPad. It then broadcasts "new-tick" with the step
 * number through LocalBroadcastManager and advances the shared step. play and stopTicking
 * reference-count clock users in activeUsers, starting the thread on the first user and stopping
 * it on the last. stopPad and addWindow release the clock when playingPads shrinks to windowCount,
 * and playPad and removeWindow start it again from that point. pads, padButtons and context must
 * be assigned, and setTempo called, before play.
 */
package com.melvatia.drumpadmachine.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;

import com.melvatia.drumpadmachine.ui.PadButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Sequencer {
    public ArrayList<WeakReference<PadButton>> padButtons;

    public Context context;
    public ArrayList<PadState> pads;
    /**
     * Static and read by the tick thread; if setTempo has not run it stays 0, and each tick is
     * re-posted with no delay.
     */
    private static int tickMs;
    private static byte currentStep = 0;
    private Thread tickThread;
    private Handler tickHandler;
    private ArrayList<Integer> playingPads;
    /**
     * Static, so every Sequencer shares it. The list index is the step (0–31), the SparseArray key
     * is a stepCount, and the value lists pad indices in the order their step was set.
     */
    private static ArrayList<SparseArray<ArrayList<Integer>>> stepGroups = new ArrayList<SparseArray<ArrayList<Integer>>>(32);
    int activeUsers = 0;
    private byte windowCount = 0;


    public Sequencer() {
        playingPads = new ArrayList<Integer>();

        for (int i = 0; i < 32; i++)
            stepGroups.add(new SparseArray<ArrayList<Integer>>(0));
    }

    public void stop() {
        stopTicking(true);
    }

    /**
     * Resets the step to 0 only when a new thread starts, so a running clock keeps its position.
     */
    private void startTickThread() {
        if (tickThread == null) {
            currentStep = 0;
            tickThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // The no-argument Handler binds to the Looper just prepared on this thread, so
                    // every tick runs here and not on the UI thread.
                    tickHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // The interrupt from stopTickThread is seen here on the next tick;
                            // quitting the Looper lets run return, so join can finish.
                            if (getLooper().getThread().isInterrupted()) {
                                tickHandler.getLooper().quit();
                                tickHandler = null;
                            } else {
                                // The next tick is posted before this one does its work, so the
                                // time spent triggering pads and broadcasting does not push later
                                // ticks back.
                                sendEmptyMessageDelayed(0, tickMs);
                                PadState pad;
                                // The UI thread adds and removes playing pads under the same lock.
                                synchronized (playingPads) {
                                    for (int i = 0; i < playingPads.size(); i++) {
                                        pad = pads.get(playingPads.get(i));
                                        if (!pad.isArmed()) {
                                            if (currentStep < pad.getStepLength()) {
                                                if (pad.getSteps()[currentStep]) {
                                                    triggerPad(pad.getPadIndex());
                                                }
                                            } else {
                                                if (pad.getSteps()[currentStep - pad.getStepLength()]) {
                                                    triggerPad(pad.getPadIndex());
                                                }
                                            }
                                        }
                                    }
                                }
                                Intent intent = new Intent("new-tick");
                                // Adding data to the intent
                                intent.putExtra("tickNum", currentStep);

                                // Sending the intent
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                currentStep++;
                                if (currentStep >= 32) currentStep = 0;
                            }
                        }
                    };
                    tickHandler.sendEmptyMessage(0);
                    Looper.loop();
                }
            });
            tickThread.setName("dpm-tempo-thread");
            tickThread.setPriority(Thread.NORM_PRIORITY+5);
            tickThread.start();
        }
    }

    private void stopTickThread() {
        if (tickThread != null) {
            try {
                // join blocks the caller until the pending tick message sees the interrupt flag
                // and quits the Looper, which can take up to one tick period.
                tickThread.interrupt();
                tickThread.join();
            }  catch (InterruptedException e) {  }
            tickThread = null;
        }
    }

    /**
     * With stepCount 0 the pad always fires. Otherwise, pads grouped under the same stepCount on
     * the current step are checked from the last added backwards, and every pad added after this
     * one must be armed or the trigger is dropped. Example: the group [3, 7] fires pad 7 always,
     * and fires pad 3 only while pad 7 is armed.
     */
    private void triggerPad(int padIndex){
        final int masterStepCount = pads.get(padIndex).getStepCount();

        if (masterStepCount > 0) {
            final SparseArray<ArrayList <Integer>> valSteps = stepGroups.get(currentStep);
            final ArrayList<Integer> valPadsOfStep = valSteps.get(masterStepCount);
            int dpadIndex;
            if (valPadsOfStep != null) {
                for (int i = valPadsOfStep.size()-1; i >= 0; i--) {
                    dpadIndex = valPadsOfStep.get(i);
                    if(dpadIndex == padIndex) break;

                    if (!pads.get(dpadIndex).isArmed()) return;
                }
            }
        }

        // After the sound, the button's transition is scheduled; a cleared weak reference skips
        // it.
        PadSoundManager.triggerPad(padIndex, false);
        final PadButton padButton = padButtons.get(padIndex).get();
        if (padButton != null)
            padButton.scheduleTransition(200);

    }


    /**
     * A step is grouped only when stepCount > 0. Clearing it needs the same stepCount as when it
     * was set, and the step must have been set, or the removal finds nothing and does nothing.
     */
    public void setPadStep(int padIndex, int step, boolean active) {
        PadState pad = getPad(padIndex);
        PadButton padButton = getPadButton(padIndex);
        pad.setStep(step, active);

        // Setting the same step active twice adds padIndex twice to its group, and each clear
        // removes one copy.
        if (active) {
            if (!pad.isTriggered()) { //change visual state of padButton
                pad.setTriggered(true);
                if (padButton != null)
                    padButton.invalidate();
            }

            if (pad.getStepCount() > 0) {
                final SparseArray<ArrayList<Integer>> valSteps = stepGroups.get(step);
                ArrayList<Integer> valPadsOfStep = valSteps.get(pad.getStepCount());
                if (valPadsOfStep == null) {
                    valPadsOfStep = new ArrayList<Integer>(1);
                    valSteps.put(pad.getStepCount(), valPadsOfStep);
                }
                valPadsOfStep.add(padIndex);
            }
        } else {
            if(pad.isEmpty()) { //change visual state of padButton
                pad.setTriggered(false);
                if (padButton != null)
                    padButton.invalidate();
            }
            if (pad.getStepCount() > 0) {
                final ArrayList<Integer> valPadsOfStep = stepGroups.get(step).get(pad.getStepCount());
                int valIndex = valPadsOfStep == null ? -1 : valPadsOfStep.indexOf(padIndex);
                if (valIndex != -1) valPadsOfStep.remove(valIndex);
            }
        }
    }

    public void playPad(int padIndex) {
        final PadState pad = pads.get(padIndex);
        final PadButton padButton = padButtons.get(padIndex).get();
        // The screen is kept on, and the one user of the ticks added through play, only when this
        // pad is the first beyond the window count and has any steps; stopPad and addWindow
        // release that user through stopTicking.
        if (playingPads.size() == windowCount && !pad.isEmpty()) {
            keepButtonScreenOn(padButton);
            play();
        }
        // padIndex is appended even when already present; stopPad removes one occurrence per call.
        synchronized (playingPads) {
            playingPads.add(padIndex);
        }
    }

    void stopPad(int padIndex) {
        final int ind = playingPads.indexOf(padIndex);
        if (ind != -1) {
            final PadState pad = pads.get(padIndex);
            if (pad.isArmed())
                windowCount--;
            synchronized (playingPads) {
                playingPads.remove(ind);
            }
            // Example: windowCount 0 and one playing pad; removing it leaves 0 == 0, so the screen
            // flag is cleared and one clock user is released.
            if (allPadsPlaying()) {
                releaseButtonScreen(padButtons.get(padIndex).get());
                stopTicking(false);
            }
        }
    }

    public void stopAllSequences() {
        int padIndex;
        PadState pad;
        PadButton padButton;
        if (playingPads != null) {
            // The loop ends only once playingPads is empty, and this method removes nothing
            // itself, so untriggering each pad must lead to its removal.
            while (playingPads.size() > 0) {
                padIndex = playingPads.get(0);
                pad = getPad(padIndex);
                pad.setTriggered(false);
                pad.clearSteps();
                pad.setArmed(false);
                padButton = getPadButton(padIndex);
                if (padButton != null)
                    padButton.invalidate();
            }
            windowCount = 0;
        }
    }

    public void resetPads() {
        if (playingPads != null) {
            // Iterates a copy so that changes to playingPads while pads are untriggered cannot
            // disturb the loop.
            ArrayList<Integer> padIndices = (ArrayList<Integer>) playingPads.clone();
            int padId;
            PadState pad;
            for (int i = 0; i < padIndices.size(); i++) {
                padId = padIndices.get(i);
                pad = getPad(padId);
                pad.clearSteps();
                pad.setTriggered(false);
            }
        }
    }

    public void updateWindowFlags() {
        PadState pad;
        for (int i = 0; i < playingPads.size(); i++) {
            pad = getPad(playingPads.get(i));
            if (!pad.isArmed())
                pad.toggleKeepScreenOn();
        }
    }

    public void deactivatePad(int padIndex) {
        int padId;
        // Only a pad currently in playingPads is untriggered, and its steps are kept, unlike in
        // resetPads.
        ArrayList<Integer> padIndices = (ArrayList<Integer>) playingPads.clone();
        for (int i = 0; i < padIndices.size(); i++) {
            padId = padIndices.get(i);
            if (padId == padIndex) {
                getPad(padId).setTriggered(false);
                PadButton button = getPadButton(padIndex);
                if(button != null)
                    button.invalidate();
                break;
            }
        }
    }

    //Windows
    void addWindow(Window window) {
        windowCount++;
        // Example: with 2 playing pads, the second addWindow makes the counts equal, clears the
        // screen flag and releases one clock user.
        if (windowCount == playingPads.size()) {
            clearScreenFlag(window);
            stopTicking(false);
        }

    }

    void removeWindow(Window window) {
        // The check comes before the decrement: with 2 playing pads and windowCount 2, the clock
        // restarts and the flag is set, then windowCount drops to 1.
        if (allPadsPlaying()) {
            play();
            try {
                addScreenFlag(window);
            } catch (Exception e) {
            }
        }
        windowCount--;
    }

    void keepButtonScreenOn(PadButton padButton) {
        if (padButton != null) {
            try {
                // The button's context must be an Activity; a failed cast or window call is
                // swallowed.
                keepScreenOn((Activity) padButton.getContext());
            } catch (Exception ignored) {
            }
        }
    }

    void releaseButtonScreen(PadButton padButton) {
        if (padButton != null) {
            try {
                releaseScreenOn((Activity) padButton.getContext());
            } catch (Exception ignored) {
            }
        }
    }

    void keepScreenOn(final Activity activity) {
        try {
            addScreenFlag(activity.getWindow());
        } catch (Exception ignored) {
        }
    }

    void releaseScreenOn(final Activity activity) {
        clearScreenFlag(activity.getWindow());
    }

    void addScreenFlag(final Window window) {
        if (window != null)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void clearScreenFlag(final Window window) {
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void play() {
        if (activeUsers++ == 0) {
            startTickThread();
        }
    }

    void stopTicking(boolean forced) {
        // A forced stop ignores the count and zeroes it. Otherwise the count drops only while
        // positive, and the thread stops at zero, so two play calls need two stopTicking(false)
        // calls.
        if (forced || (activeUsers > 0 && --activeUsers == 0)) {
            activeUsers = 0;
            stopTickThread();
        }
    }

    //Setup
    public void setTempo(int bpm) {
        // Integer milliseconds per step at four steps per beat: 120 bpm gives 60000 / 120 / 4 =
        // 125, and 128 bpm gives 468 / 4 = 117. bpm must be non-zero.
        Sequencer.tickMs = 60000 / bpm / 4;
    }

    public byte getCurrentStep() {
        return Sequencer.currentStep;
    }


    public void setWindowCount(byte windowCounter) {
        this.windowCount = windowCounter;
    }

    /**
     * True when playingPads.size() equals windowCount; stopPad and removeWindow use it as the
     * point where the clock stops or restarts.
     */
    private boolean allPadsPlaying() {
        return (playingPads.size() == windowCount);
    }

    public PadState getPad(int padIndex) {
        return pads.get(padIndex);
    }

    public PadButton getPadButton(int padIndex) {
        return padButtons.get(padIndex).get();
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller affect what the tick thread
     * plays.
     */
    public ArrayList<Integer> getPlayingPads() {
        return playingPads;
    }
}
